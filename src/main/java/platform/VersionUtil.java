package platform;

import android.os.Build;

public final class VersionUtil {
    private VersionUtil() {
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
