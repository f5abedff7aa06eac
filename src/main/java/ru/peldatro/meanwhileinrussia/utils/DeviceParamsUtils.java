/*
 * Reports screen dimensions, density buckets, tablet status, memory class and API level, mostly
 * from the system-wide DisplayMetrics or from services of the application instance. getScreenSize
 * reduces the display to a smallest-width value in dp and maps it to a ScreenSize bucket at the
 * 600 dp and 720 dp thresholds. getDensityToStickers instead reads the physical horizontal dpi and
 * maps it to a path suffix for sticker images. The methods keep no state between calls, except the
 * constants.
 */
package ru.peldatro.meanwhileinrussia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;

public class DeviceParamsUtils {

    private static final String TAG = DeviceParamsUtils.class.getSimpleName();
    /**
     * Megabytes, compared inclusively in isWeakDevice.
     */
    private static final int LOW_MEMORY_TRESHOLD = 32;

    public enum ScreenSize {
        SW_LESS_600DP,
        SW_600DP,
        SW_720DP,
        DEFAULT
    }

    public static int getScreenWidthInPixels() {
        // System metrics describe the whole display, independent of any activity window or app
        // configuration.
        DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
        return displaymetrics.widthPixels;
    }

    public static int getScreenHeightInPixels() {
        DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
        return displaymetrics.heightPixels;
    }

    public static boolean isTablet(Context context) {

        // Uses the configured screen size class rather than the measured dp, so it can disagree
        // with getScreenSize.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        return (xlarge || large);
    }

    /**
     * Calculate size of the current screen
     * @return {@code ScreenSize}
     */
    public static ScreenSize getScreenSize() {

        ScreenSize screenSize;

        // For example, 1080x1920 px at density 3.0 is 360x640 dp, giving 360 and SW_LESS_600DP.
        // 800x1280 px at density 1.333 gives about 600 and SW_600DP.
        float screenDp = getScreenSWinDp();

        if (screenDp < 600) {
            screenSize = ScreenSize.SW_LESS_600DP;
        } else if (600 <= screenDp && screenDp < 720) {
            screenSize = ScreenSize.SW_600DP;
        } else {
            screenSize = ScreenSize.SW_720DP;
        }

        return screenSize;
    }

    /**
     * Calculates screen size as SW<value>dp
     */
    public static float getScreenSWinDp() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        float screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;

        Utils.logDebug(
                "DeviceParamUtils",
                "screenWidthDp = "  + screenWidthDp + "dp / " +
                "screenHeightDp = " + screenHeightDp + "dp"
        );

        // Takes the smaller dimension, so the result is the same in portrait and landscape.
        return screenWidthDp < screenHeightDp ? screenWidthDp : screenHeightDp;
    }

    public static Point getDeviceScreenSize() {
        WindowManager wm = (WindowManager) MeanwhileInRussia.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Fills the point with the width and height of the default display as reported by getSize.
        display.getSize(size);
        return size;
    }

    public static int getDisplayDensityDpi() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Checks memory class limit of the application on the current device and compares it with the threshold.
     * on Android 4+: Number of megabytes available to your application on this device.
     */
    public static boolean isWeakDevice(){
        ActivityManager activityManager = (ActivityManager) MeanwhileInRussia.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memoryLimit = activityManager.getMemoryClass();
        Utils.logDebug(TAG, "Memory limit: " + memoryLimit);
        // Inclusive: a memory class of exactly 32 MB counts as weak.
        return memoryLimit <= LOW_MEMORY_TRESHOLD;
    }

    public static boolean hasJellyBean(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static String getDensityToStickers() {

        String size;

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // Uses xdpi, the measured horizontal pixels per inch, rather than the densityDpi bucket,
        // so values need not be round numbers.
        float dens = metrics.xdpi;

        // Exactly 240 matches none of the ranged branches and falls to the final else, giving
        // "/s". For example, 300 also gives "/s", 320 gives "/m" and 700 gives "/original".
        if (dens < 240)
            size = "/xs";
        else if (dens > 240 && dens < 320)
            size = "/s";
        else if (dens >= 320 && dens < 480)
            size = "/m";
        else if (dens >= 480 && dens < 640)
            size = "/l";
        else if (dens >= 640)
            size = "/original";
        else
            size = "/s";

        return size;
    }
}
