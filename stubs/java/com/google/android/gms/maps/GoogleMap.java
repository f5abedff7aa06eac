// Stand-in for Google Maps' GoogleMap: keeps camera, markers and listeners, and draws nothing.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Taps within this distance of a marker's position hit the marker. */
    private static final float MARKER_HIT_DP = 24;

    CameraPosition mCamera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    /** The MapView showing this map, or null before it is created. */
    View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** Moves the camera at once (there is no animation) and reports the change. */
    public void animateCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera);
        onCameraChange();
    }

    /** Uses the view's size, or the display size while the view has none. */
    public Projection getProjection() {
        DisplayMetrics metrics = (mView != null ? mView.getResources() : Resources.getSystem()).getDisplayMetrics();
        boolean sized = mView != null && mView.getWidth() > 0 && mView.getHeight() > 0;
        return new Projection(mCamera, sized ? mView.getWidth() : metrics.widthPixels,
                sized ? mView.getHeight() : metrics.heightPixels, metrics.density);
    }

    void onCameraChange() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /** A tap at view pixel (x, y) clicks the nearest marker in reach, or else the map. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        double nearest = MARKER_HIT_DP * mView.getResources().getDisplayMetrics().density;
        for (Marker marker : mMarkers) {
            PointF point = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(point.x - x, point.y - y);
            if (distance <= nearest) {
                nearest = distance;
                hit = marker;
            }
        }
        if (hit != null) {
            if (mOnMarkerClickListener != null) {
                mOnMarkerClickListener.onMarkerClick(hit);
            }
        } else if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(projection.fromScreenLocation(x, y));
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
