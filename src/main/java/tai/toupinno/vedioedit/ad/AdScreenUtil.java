/*
 * Reads the full display size from the WindowManager and converts pixels to dp with the resources'
 * density. Each call queries the display anew, so the values follow rotation.
 */
package tai.toupinno.vedioedit.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes for the ad requests: the real screen, in pixels or dp.
 */
public final class AdScreenUtil {
    private AdScreenUtil() {
    }

    /**
     * getRealMetrics reports the whole panel, system bars included, unlike the metrics from
     * Resources.
     */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return pxToDp(context, getScreenWidth(context));
    }

    /**
     * Divides by density, e.g. 1080 px at density 3.0 gives 360 dp.
     */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
