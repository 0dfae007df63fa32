/*
 * Stand-in for the one member of the Android support library (com.android.support:support-v4)
 * that the ShowcaseView library calls; no registry here serves that library. It loads the
 * drawable through the framework's own themed call.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme)
            throws Resources.NotFoundException {
        // Always themed here, while the support library drops the theme below API 21.
        return res.getDrawable(id, theme);
    }
}
