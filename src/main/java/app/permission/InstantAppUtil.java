/*
 * Reports whether the app runs as an instant app and caches the answer per application context. On
 * Android O and later it asks PackageManager; on older versions it checks whether the instant apps
 * runtime class can be loaded. The static method is synchronized because the two static cache
 * fields are read and written together.
 */
package app.permission;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class InstantAppUtil {
    private static Context cachedContext;
    private static Boolean cachedInstantApp;

    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        Context previousContext = cachedContext;
        // A cached answer is reused only when both fields are set and the caller's application
        // context is the same object; any other context recomputes.
        if (!(previousContext == null || cachedInstantApp == null || previousContext != applicationContext)) {
            return cachedInstantApp;
        }
        // Reset first so the recomputation starts from an empty cache.
        cachedInstantApp = null;
        if (PlatformVersion.isAtLeastO()) {
            cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
        } else {
            // Without the platform API, look for the instant apps runtime class instead.
            boolean runtimeFound = true;
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
            } catch (ClassNotFoundException e) {
                runtimeFound = false;
            }
            cachedInstantApp = runtimeFound;
        }
        // The context is stored only after the answer is known, keeping both cache fields in step.
        cachedContext = applicationContext;
        return cachedInstantApp;
    }
}
