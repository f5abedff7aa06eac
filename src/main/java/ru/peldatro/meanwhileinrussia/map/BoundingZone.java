package ru.peldatro.meanwhileinrussia.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * The map region between its north-west and south-east corners.
 */
public class BoundingZone {

    private final LatLng mNorthWestPoint;
    private final LatLng mSouthEastPoint;

    public BoundingZone(LatLng northWestPoint, LatLng southEastPoint) {
        mNorthWestPoint = northWestPoint;
        mSouthEastPoint = southEastPoint;
    }

    public LatLng getNothWestPoint() {
        return mNorthWestPoint;
    }

    public LatLng getSouthEastPoint() {
        return mSouthEastPoint;
    }
}
