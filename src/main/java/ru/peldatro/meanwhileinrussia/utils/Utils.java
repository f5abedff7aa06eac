package ru.peldatro.meanwhileinrussia.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.location.Location;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;
import ru.peldatro.meanwhileinrussia.R;

/**
 * Util class with various useful functions and definitions.
 */
public class Utils {

	/**
	 * Does nothing, so debug messages such as received SMS codes are not written anywhere.
	 */
	public static void logDebug(String tag, String info) {
		// debug logging is disabled
	}

	public static void logError(String tag, String info) {
		// Errors go to the Crashlytics log that is attached to crash reports, not to logcat.
		Crashlytics.log(Log.ERROR, tag, info);
	}

	/**
	 * Shows popup message in Toast style.
	 *
	 * @param resString resource id for string message that should be shown.
	 */
	public static void showToast(int resString) {
		// Uses the application context. Unlike getTypeface, this requires
		// MeanwhileInRussia.getInstance() to be non-null.
		Application application = MeanwhileInRussia.getInstance();
		Toast.makeText(application, application.getString(resString),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows popup message in Toast style.
	 *
	 * @param string string message that should be shown.
	 */
	public static void showToast(String string) {
		Application application = MeanwhileInRussia.getInstance();
		Toast.makeText(application, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * User Snackbar for showing string. If view is null, just ignore.
	 *
	 * @param view view for Snackbar
	 * @param resString resource id for string
	 */
	public static void showSnackBar(View view, int resString) {
        if (view != null) {
            Snackbar.make(view, resString, Snackbar.LENGTH_LONG).show();
        }
	}

	/**
	 * Get current application version code.
	 *
	 * @return application version
	 */
    public static int getAppVersion() {
        // The app's own package is always installed, so NameNotFoundException is rethrown
        // unchecked.
        try {
            Application application = MeanwhileInRussia.getInstance();
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(
	            application.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

	/**
	 * Return Circle Bitmap image from ordinary square Bitmap.
	 */
	public static Bitmap createCircleBitmap(Bitmap originalBitmap) {
		// The output has the input's size, and ARGB_8888 keeps the corners outside the circle
		// transparent. A 200x200 input gives center (100,100) and radius 100.
		final Bitmap circleImage = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		final BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);

		final Canvas canvas = new Canvas(circleImage);
		canvas.drawCircle(originalBitmap.getWidth()/2, originalBitmap.getHeight()/2,
				originalBitmap.getWidth()/2, paint);

		// The input is recycled, so callers must not use originalBitmap afterwards.
		originalBitmap.recycle();
		return circleImage;
	}

	public static float distanceBetweenTwoPoints(final LatLng pointA, final LatLng pointB) {
	    float distance = 0;
        if ((pointA != null) && (pointB != null)) {
            // distanceBetween writes the metres into result[0] and bearings into [1] and [2]. If
            // either point is null, 0 is returned after logging.
            float[] result = new float[3];
            Location.distanceBetween(
		            pointA.latitude, pointA.longitude,
		            pointB.latitude, pointB.longitude,
		            result);
            distance = result[0];
        } else {
            Utils.logError("Utils", "At least one of the passed LatLng objects is NULL!");
        }
		return distance;
	}

    public static String formatDistance(final float distance) {
        String formattedDistanceString;
	    String space = " ";
	    final String language = Locale.getDefault().getLanguage();
	    // Russian formatting puts no space between the number and the unit.
	    if (language.equals("ru")) {
		    space = "";
	    }
        // Under 1000 m the value is shown in whole metres, so 742.6 becomes "743". Under 999 km it
        // is shown in rounded kilometres, so 12499 becomes 12. Beyond that the infinity symbol is
        // shown.
        if (distance < 1000.0f) {
            formattedDistanceString =
		            Math.round(distance) + space + MeanwhileInRussia.getInstance().getResources()
			            .getString(R.string.metres);
        } else if (distance < 999000.0f) {
            formattedDistanceString =
		            Math.round(distance/1000) + space + MeanwhileInRussia.getInstance()
			            .getResources()
			            .getString(R.string.kilometres);
        } else {
            formattedDistanceString = MeanwhileInRussia.getInstance().getResources().getString(
		            R.string.infinity_symbol);
        }
		return formattedDistanceString;
	}

	public static String getImageSize() {
		/*
		 * - small bitmap = "s"
		 * - middle bitmap = "m"
		 * - big bitmap = "l"
		 * - very big bitmap = "xl"
		 */
		String imageSize = "l";
		// Buckets by screen width: up to 350 is "s", 351–500 is "m", 501–800 is "l", above 800 is
		// "xl". A width of 720 gives "l".
		Point point = DeviceParamsUtils.getDeviceScreenSize();

		if (point.x <= 350) {
			imageSize = "s";
		} else if ((point.x > 350) && (point.x <= 500)) {
			imageSize = "m";
		} else if ((point.x > 500) && (point.x <= 800)) {
			imageSize = "l";
		} else if (point.x > 800) {
			imageSize = "xl";
		}

		return imageSize;
	}
}
