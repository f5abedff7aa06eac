// Stand-in for Google Maps' CameraUpdate: either a new target with a zoom, or a zoom step around the current target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;

    /** A null target keeps the current one and adds zoom to the current zoom. */
    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        return mTarget != null
                ? builder.target(mTarget).zoom(mZoom).build()
                : builder.target(camera.target).zoom(camera.zoom + mZoom).build();
    }
}
