// Stand-in for Google Maps' Marker: keeps position, title and alpha (ObjectAnimator sets "alpha" by reflection).
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private float mAlpha = 1.0f;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Anchors only matter for drawing, and nothing is drawn. */
    public void setAnchor(float anchorU, float anchorV) {
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }
}
