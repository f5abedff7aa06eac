package ru.peldatro.meanwhileinrussia.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.fragments.WlrMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {PostCreateActivityTest.DeviceGeocoder.class, PostCreateActivityTest.DeviceBitmapFactory.class})
public class LocationChooseActivityTest extends AppTest {

    /** The titles of the markers on the map (the maps stand-in draws nothing). */
    @SuppressWarnings("unchecked")
    private static List<String> markers(GoogleMap map) throws Exception {
        Field field = GoogleMap.class.getDeclaredField("mMarkers");
        field.setAccessible(true);
        List<String> titles = new ArrayList<>();
        for (Marker marker : (List<Marker>) field.get(map)) {
            titles.add(marker.getTitle());
        }
        titles.sort(null);
        return titles;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnTheMapBecomesThePostsPlace() throws Exception {
        JsonObject neighbour = signUp("vk=neighbour");
        addPost(neighbour, "centre", 59.5, 30.25, jpeg(0xFF0000));
        addPost(neighbour, "east", 59.502, 30.253, jpeg(0x00FF00));
        addPost(neighbour, "west", 59.498, 30.247, jpeg(0x0000FF));
        addPost(neighbour, "north-west", 59.502, 30.247, jpeg(0xFFFF00));
        addPost(neighbour, "elsewhere", 50.0, 40.0, jpeg(0x00FFFF));
        signIn("vk=chooser");
        PostCreateActivityTest.deviceAddress("Saint Petersburg");
        PostCreateActivity create = PostCreateActivityTest.postCreate(
                PostCreateActivityTest.photo(app, "59/1,30/1,0/1", "30/1,15/1,0/1"));
        PostCreateActivityTest.address(create);

        create.findViewById(R.id.activity_create_post_static_map_image_view).performClick();
        Intent choose = shadowOf(create).getNextStartedActivity();
        LocationChooseActivity chooser = Robolectric.buildActivity(LocationChooseActivity.class, choose).setup().get();
        WlrMapFragment wlr = (WlrMapFragment) chooser.getSupportFragmentManager()
                .findFragmentById(R.id.location_choose_activity_map_fragment);
        SupportMapFragment map = (SupportMapFragment) wlr.getChildFragmentManager().findFragmentById(R.id.map_container);
        // The server makes three of the four nearby posts top ones.
        List<String> expected = Arrays.asList("Non-top Post", "Top Post", "Top Post", "Top Post");
        waitUntil(() -> markers(map.getMap()).equals(expected));

        View mapView = map.getView();
        waitUntil(() -> mapView.getHeight() > 0);
        // The chooser takes every marker tap (here the centre post's), so it opens nothing.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(expected, markers(map.getMap()));

        // North of the centre, clear of the markers: the chosen place.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 4f);
        assertEquals(1, markers(map.getMap()).size());
        PostCreateActivityTest.deviceAddress("Kronshtadt");
        shadowOf(chooser).clickMenuItem(R.id.confirm_location_menu_item);
        assertTrue(chooser.isFinishing());
        shadowOf(create).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        TextView address = (TextView) create.findViewById(R.id.activity_create_post_address_text_view);
        waitUntil(() -> address.getText().toString().equals("Russia, Kronshtadt"));
        Location place = PostCreateActivityTest.placeOnTheMap(create);
        assertEquals(30.25, place.getLongitude(), 1e-6);
        assertTrue(place.getLatitude() > 59.501);
    }

    @Test
    public void confirmingWithoutATapReturnsTheIncomingPlace() throws Exception {
        signIn("vk=chooser");
        Intent choose = new Intent(app, LocationChooseActivity.class)
                .putExtra(LocationChooseActivity.LOCATION_CHOOSE_ACTIVITY_LAT_LNG, location(55.79, 49.12));
        LocationChooseActivity chooser = Robolectric.buildActivity(LocationChooseActivity.class, choose).setup().get();
        shadowOf(chooser).clickMenuItem(R.id.confirm_location_menu_item);
        LatLng place = shadowOf(chooser).getResultIntent().getParcelableExtra("location");
        assertEquals(new LatLng(55.79, 49.12), place);
    }
}
