// Stand-in for Google Maps' SupportMapFragment: owns a GoogleMap from creation and shows it in a MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        if (options.mCamera != null) {
            fragment.mMap.mCamera = options.mCamera;
        }
        return fragment;
    }

    /**
     * Returns the same map from construction on, even before onCreateView has run, whereas Google
     * Maps' getMap gives null until the fragment's view exists.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /** A restored fragment gets back the camera it saved. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mMap.mCamera = new CameraPosition.Builder()
                    .target(savedInstanceState.<LatLng>getParcelable("camera_target"))
                    .zoom(savedInstanceState.getFloat("camera_zoom"))
                    .build();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), null, mMap);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_target", mMap.mCamera.target);
        outState.putFloat("camera_zoom", mMap.mCamera.zoom);
    }
}
