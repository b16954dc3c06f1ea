package config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import yz.traffic.com.traffictrain.R;

/**
 * Debug switch and the small shared helpers of the app: train name splitting, the bundled station
 * data, the installed version and the train-number rules of the transfer pages.
 */
public class DebugConfig {
    /**
     * Turns on debug logging; off in the app.
     */
    public static boolean enabled = false;

    /**
     * Index of the first digit, where the train number starts ("自強123" gives 2); -1 when the text
     * has no digit or is null.
     */
    public static int findTrainNameIndex(String text) {
        if (text == null) {
            return -1;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, such as full-width ones.
            if (Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Text of the bundled station data file (res/raw) whose name a string resource holds; null
     * when it cannot be read.
     */
    public static String readRawJson(Context context, String name) {
        // getIdentifier gives 0 when no raw resource has this name. The name must therefore name
        // an existing raw file, or openRawResource throws NotFoundException rather than returning
        // null here.
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read reports end of stream with -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The file is decoded as UTF-8.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package info cannot be found.
            return 0;
        }
    }

    /**
     * True when the cell starts a high-speed train: a 3 or 4 digit number followed by a space or
     * the end ("0803", "0803 南港"), never a time ("08:03") or a conventional train ("自強123").
     */
    public static boolean getHasTrainIDs(String text) {
        // matches needs the whole text to fit. "080" and "0803 X" pass, while "12345" and "08:03"
        // do not. Null text throws.
        return text.matches("\\d{3,4}( .*)?");
    }

    /**
     * True when the text names one of the conventional train types kept in string resources.
     */
    public static boolean getZh_TWCheckedTrainIDs(Context context, String text) {
        int[] types = {R.string.tz_type, R.string.chg_type, R.string.muk_type, R.string.atq_type,
                R.string.tas_type, R.string.puy_type};
        for (int type : types) {
            // This is a substring test, so a type name anywhere in the text counts.
            if (text.contains(context.getString(type))) {
                return true;
            }
        }
        return false;
    }
}
