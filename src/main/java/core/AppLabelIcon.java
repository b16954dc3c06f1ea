package core;

import android.graphics.drawable.Drawable;

/**
 * An app's display label and icon, as PackageHelper.getAppDisplay reads them.
 */
public final class AppLabelIcon {
    public final CharSequence label;
    public final Drawable icon;

    private AppLabelIcon(CharSequence label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }

    public static AppLabelIcon create(CharSequence label, Drawable icon) {
        return new AppLabelIcon(label, icon);
    }
}
