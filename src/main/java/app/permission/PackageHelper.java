/*
 * Thin wrapper over one Context and its PackageManager for permission checks and package lookups
 * by name. The lookup methods rethrow NameNotFoundException for unknown packages.
 * isCallerInstantApp works on the uid of the current Binder caller and uses InstantAppUtil when
 * the call comes from this same process.
 */
package app.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.util.Pair;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {
    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * Counts as granted if either the current IPC caller or this process holds the permission;
     * returns PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public int checkCallingPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String packageName) {
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // Looks up the application with flags 0 only to get the label; an unknown package throws
        // before any label is read.
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public Pair<CharSequence, Drawable> getAppDisplay(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(packageName, 0);
        // Label and icon both come from the single ApplicationInfo fetched above.
        return Pair.create(this.context.getPackageManager().getApplicationLabel(appInfo), this.context.getPackageManager().getApplicationIcon(appInfo));
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        String nameForUid;
        // The caller uid equals our own when there is no IPC in progress or the call is a
        // self-call, so the answer is this app's own cached status.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppUtil.isInstantApp(this.context);
        }
        // Before O there is no per-package instant check, and a uid with no package name cannot be
        // checked, so both give false.
        if (!PlatformVersion.isAtLeastO() || (nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid())) == null) {
            return false;
        }
        return this.context.getPackageManager().isInstantApp(nameForUid);
    }
}
