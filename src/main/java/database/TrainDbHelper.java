package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Favourite routes. Readers take the columns of train_store by index, so their order is fixed:
 * start code, id, train type, time, title, arrive code.
 */
public class TrainDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "train_store.db";
    /**
     * Raising this runs onUpgrade, which drops every saved favourite.
     */
    private static final int DATABASE_VERSION = 1;

    public TrainDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers use column indexes, so a new column must go at the end. _id stays second.
        db.execSQL("CREATE TABLE train_store (_fromstationcode TEXT, "
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _type TEXT, _time TEXT, _title TEXT, "
                + "_tostationcode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: any version change deletes all rows.
        db.execSQL("DROP TABLE IF EXISTS train_store");
        onCreate(db);
    }
}
