/*
 * Checks PackageHelper against the app's own package as Robolectric's package manager sees it: its
 * label, its label and icon pair, two permission checks and the caller's instant-app state. It
 * also checks that InstantAppUtil keeps its instant-app answer per application context, so
 * changing the package flags only shows up through a context with a different application context.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/** Package and instant-app queries for the app's own package. */
@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {
    /**
     * The Robolectric application; every helper call in these tests goes through its package
     * manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageHelper helper = new PackageHelper(context);

    @Test
    public void answersForTheAppsOwnPackage() throws Exception {
        String own = context.getPackageName();
        assertEquals("火車時刻", helper.getAppLabel(own).toString());
        // getAppDisplay pairs the same label that getAppLabel returns with the package's icon,
        // which must not be null.
        Pair<CharSequence, Drawable> display = helper.getAppDisplay(own);
        assertEquals("火車時刻", display.first.toString());
        assertNotNull(display.second);
        // One permission is granted and one denied for the same package, so the helper reports the
        // package manager's answer for each permission rather than a fixed result.
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkPackagePermission(Manifest.permission.INTERNET, own));
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkPackagePermission(Manifest.permission.CAMERA, own));
        assertFalse(helper.isCallerInstantApp());
    }

    @Test(expected = PackageManager.NameNotFoundException.class)
    public void anUnknownPackageIsNotFound() throws Exception {
        // A name the package manager does not know makes getAppLabel throw NameNotFoundException
        // to the caller.
        helper.getAppLabel("no.such.package");
    }

    @Test
    public void theInstantAppAnswerIsCachedPerApplicationContext() {
        // This first call stores false for the application's own context, before the flag is
        // changed below.
        assertFalse(InstantAppUtil.isInstantApp(context));
        // mark the app instant (ApplicationInfo.PRIVATE_FLAG_INSTANT, a hidden flag)
        ReflectionHelpers.setField(shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo, "privateFlags", 1 << 7);
        // same application context: the cached answer stands
        assertFalse(InstantAppUtil.isInstantApp(context));
        // The wrapper reports itself as its application context, so it is a new cache key and the
        // lookup runs again, this time seeing the flag.
        assertTrue(InstantAppUtil.isInstantApp(new android.content.ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        }));
    }
}
