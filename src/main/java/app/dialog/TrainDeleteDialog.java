/*
 * Confirmation dialog that deletes one saved train and reports back. On the delete button it
 * removes the train_store row whose _id equals the id given at construction, calls the optional
 * DeleteListener, then dismisses. Cancel just dismisses. A TrainDbHelper is created and closed
 * inside each delete, so no database handle outlives the click.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

import database.TrainDbHelper;
import yz.traffic.com.traffictrain.R;

public class TrainDeleteDialog extends AppCompatDialog implements View.OnClickListener {
    private Button cancelButton;
    private Context context;
    private Button deleteButton;
    private TrainDbHelper dbHelper;
    private DeleteListener listener;
    /**
     * The _id value matched by the delete; for 7 the where clause becomes "_id=7".
     */
    private int trainId;

    public interface DeleteListener {
        void onDeleted();
    }

    public TrainDeleteDialog(Context context, int trainId) {
        super(context);
        this.context = context;
        this.trainId = trainId;
        setCancelable(false);
    }

    private void openDatabase() {
        this.dbHelper = new TrainDbHelper(this.context);
    }

    private void closeDatabase() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }
    }

    /**
     * Opens a fresh helper, deletes every row matching the id through a writable database, then
     * closes it; a missing row deletes nothing and raises no error.
     */
    private void deleteTrain(int trainId) {
        openDatabase();
        if (this.dbHelper != null) {
            this.dbHelper.getWritableDatabase().delete("train_store", "_id=" + trainId, null);
        }
        closeDatabase();
    }

    public void setListener(DeleteListener deleteListener) {
        this.listener = deleteListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks from any view other than the two buttons fall through and leave the dialog open.
        if (id != R.id.cancelButton) {
            if (id == R.id.deleteButton) {
                deleteTrain(this.trainId);
                // The listener is only set through setListener, so it may still be null here.
                if (this.listener != null) {
                    this.listener.onDeleted();
                }
                super.dismiss();
            }
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_delete);
        this.cancelButton = findViewById(R.id.cancelButton);
        this.cancelButton.setOnClickListener(this);
        this.deleteButton = findViewById(R.id.deleteButton);
        this.deleteButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }
}
