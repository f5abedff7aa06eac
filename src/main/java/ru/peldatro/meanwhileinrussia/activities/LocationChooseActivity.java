/*
 * Lets the user pick a point on a Google map and returns it to the caller. When the map fragment
 * hands over its GoogleMap, a tap clears the map and marks the tapped point, and marker clicks are
 * swallowed. A Location passed in under LOCATION_CHOOSE_ACTIVITY_LAT_LNG is forwarded to the
 * fragment, marked and taken as the default choice. The confirm menu item finishes with RESULT_OK
 * and the chosen LatLng under the "location" extra.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.fragments.WlrMapFragment;

public class LocationChooseActivity extends BaseMeanwhileActivity implements WlrMapFragment.GoogleMapState {

    /**
     * Extra key under which a caller passes a Location; it is read with a cast, so a value of any
     * other type stored there throws.
     */
    public static final String LOCATION_CHOOSE_ACTIVITY_LAT_LNG = "latLngExif";

    private WlrMapFragment mWlrMapFragment;
    /**
     * Written only by map taps and by the incoming-Location default in onGoogleMapInitialized.
     */
    private LatLng mSelectedMapPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_choose_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.map_title);

        mWlrMapFragment = ((WlrMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.location_choose_activity_map_fragment));

        if (mWlrMapFragment != null) {
            // The fragment reports its ready map back through onGoogleMapInitialized, where all
            // map listeners are set.
            mWlrMapFragment.setGoogleMapStateDelegate(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.location_choose_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean myResult;

        // Only the confirm item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.confirm_location_menu_item) {
            Intent intent = new Intent();
            // The incoming Location until a map tap replaces it; null when neither is there.
            intent.putExtra("location", mSelectedMapPosition);
            setResult(RESULT_OK, intent);
            finish();
            myResult = true;
        } else {
            myResult = super.onOptionsItemSelected(item);
        }

        return myResult;
    }

    @Override
    public void onGoogleMapInitialized(final GoogleMap googleMap) {

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the map skips its default of centring on
                // the marker and opening its info window.
                return true;
            }
        });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // clear removes every marker, including the one for the incoming location, so one
                // marker, at the latest tap, stays on the map.
                googleMap.clear();
                mSelectedMapPosition = latLng;
                googleMap.addMarker(new MarkerOptions().position(mSelectedMapPosition));
            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            Location location = (Location) getIntent().getExtras().get(LOCATION_CHOOSE_ACTIVITY_LAT_LNG);
            if (location != null) {
                mWlrMapFragment.onLocationChanged(location);
                googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())));
                // Confirmed without a tap, the marked incoming point is the choice; a later resume
                // keeps a tapped one.
                if (mSelectedMapPosition == null) {
                    mSelectedMapPosition = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        }
    }
}
