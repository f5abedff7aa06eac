package ru.peldatro.meanwhileinrussia.utils;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class ConvertationUtils {

    /**
     * Density-independent pixels to pixels on this screen, e.g. 10dp is 20px at xhdpi.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Location convertLatLngToLocation(LatLng latLng) {
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }
}
