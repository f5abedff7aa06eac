// Stand-in for Google Maps' Projection: Web Mercator, 256 dp per tile at zoom 0, for a snapshot of the camera and view size.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double mWorldSize;
    private final double mLeft;
    private final double mTop;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorldSize = 256 * density * Math.pow(2, camera.zoom);
        mWidth = width;
        mHeight = height;
        mLeft = worldX(camera.target) - width / 2.0;
        mTop = worldY(camera.target) - height / 2.0;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(0, mHeight), fromScreenLocation(mWidth, mHeight),
                fromScreenLocation(0, 0), fromScreenLocation(mWidth, 0));
    }

    /**
     * Both screen methods are package-private here and use doubles and PointF, whereas Google
     * Maps' public ones use android.graphics.Point.
     */
    LatLng fromScreenLocation(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (mTop + y) / mWorldSize))));
        return new LatLng(latitude, (mLeft + x) / mWorldSize * 360 - 180);
    }

    PointF toScreenLocation(LatLng point) {
        return new PointF((float) (worldX(point) - mLeft), (float) (worldY(point) - mTop));
    }

    private double worldX(LatLng point) {
        return (point.longitude + 180) / 360 * mWorldSize;
    }

    private double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
    }
}
