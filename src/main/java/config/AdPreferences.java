package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored "ads removed" purchase flag, and the saved picks of the transfer search screens.
 */
public class AdPreferences {
    private static final String PREFS_NAME = "ad_preferences";
    private static final String ADS_REMOVED_KEY = "ads_removed";
    private static final String SELECTION_KEY = "selection_";
    /**
     * Slots 0 to 6 are stored under the keys "selection_0" to "selection_6".
     */
    private static final int SELECTION_COUNT = 7;

    /**
     * Set from the stored purchase flag by initialize; the app itself never stores it.
     */
    public static boolean adsRemoved = false;

    public static void initialize(Context context) {
        adsRemoved = prefs(context).getBoolean(ADS_REMOVED_KEY, false);
    }

    /**
     * The seven saved slots of a search screen; slots never saved are null.
     */
    public static String[] loadSelections(Context context) {
        SharedPreferences prefs = prefs(context);
        String[] selections = new String[SELECTION_COUNT];
        for (int i = 0; i < SELECTION_COUNT; i++) {
            selections[i] = prefs.getString(SELECTION_KEY + i, null);
        }
        return selections;
    }

    public static void saveSelections(String[] selections, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (int i = 0; i < SELECTION_COUNT; i++) {
            // The array needs at least seven entries or this throws. A null entry removes that
            // key, so it loads back as null.
            editor.putString(SELECTION_KEY + i, selections[i]);
        }
        // apply writes to disk in the background, but a load made right after in this process
        // already sees the new values.
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
