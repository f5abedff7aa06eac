/*
 * Checks when the map in LocationChooseActivity asks the server for the visible region again. It
 * does so by watching whether the fragment's exploreMapRequest field is replaced. The screen opens
 * at a given point, which makes a first request. The my-location button then moves the map to the
 * last known GPS fix, and the zoom-in button changes the zoom.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.LocationChooseActivity;
import ru.peldatro.meanwhileinrussia.network.requests.ExploreMapRequest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class WlrMapFragmentTest extends AppTest {

    @Test
    public void theRegionReloadsOnANewZoomOrAMovePastTheThreshold() throws Exception {
        signIn("vk=explorer");
        Intent intent = new Intent(app, LocationChooseActivity.class).putExtra("latLngExif", location(59.5, 30.25));
        LocationChooseActivity chooser = Robolectric.buildActivity(LocationChooseActivity.class, intent).setup().get();
        WlrMapFragment map = (WlrMapFragment) chooser.getSupportFragmentManager()
                .findFragmentById(R.id.location_choose_activity_map_fragment);
        View myLocation = map.getView().findViewById(R.id.map_my_location_button);
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Kept for identity checks: the same object means no reload happened.
        ExploreMapRequest loaded = map.exploreMapRequest;
        assertNotNull(loaded);

        // About 55 m at the same zoom: under the threshold.
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(59.5005, 30.25));
        myLocation.performClick();
        assertSame(loaded, map.exploreMapRequest);

        // About 2 km: past it.
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(59.52, 30.25));
        myLocation.performClick();
        // 0.02° of latitude is about 2.2 km, so the region is asked for again.
        assertNotSame(loaded, map.exploreMapRequest);

        // Resets the reference so the zoom check sees only its own request.
        loaded = map.exploreMapRequest;
        map.getView().findViewById(R.id.map_zoom_in_button).performClick();
        // A zoom change alone reloads, with the centre unchanged.
        assertNotSame(loaded, map.exploreMapRequest);
    }
}
