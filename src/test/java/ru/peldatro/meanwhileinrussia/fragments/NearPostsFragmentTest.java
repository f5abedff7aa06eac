/*
 * Checks the near-posts list on the tab screen against the test server, with the device position
 * set as a last known GPS fix through Robolectric's LocationManager shadow. Each test signs in as
 * me, then adds posts or targets as another user, sets a place and opens TabActivity through open.
 * open waits until the list holds the expected number of rows. Row 0 holds a map; in these tests
 * row 1 holds a target when one is in range, and post cards follow nearest first. row lays the
 * list out so a position has a view holder, and detail reads a post back from the server as the
 * signed-in user so likes and stored distances can be checked.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Collections;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.TabActivity;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.preferences.PreferencesConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearPostsFragmentTest extends AppTest {

    /**
     * Auth value of the signed-in user, used by detail and the like request so replies describe
     * this user's view of a post.
     */
    private String mAuth;

    @Before
    public void signInMe() throws Exception {
        mAuth = auth(signIn("vk=me"));
    }

    @Test
    public void othersPostsNearbyListNearestFirstAndCardsLikeAndDial() throws Exception {
        JsonObject other = signUp("vk=other");
        addPost(other, "far", 55.77, 37.6, jpeg(0xff0000));
        String near = addPost(other, "near", 55.7505, 37.6, jpeg(0x00ff00));
        // A call_number target centred on the user's place with a 500 m radius, so it is in range
        // and shows as row 1.
        server.addTarget("{\"lat\":55.75,\"lng\":37.6,\"radius_m\":500,\"type\":\"call_number\","
                + "\"number\":\"+74950000000\",\"description\":\"Call us\"}");
        place(55.75, 37.6);
        // Four rows: map, target, near post and far post.
        TabActivity tabs = open(4);
        RecyclerView list = list(tabs);

        // An array so the lambda can store the map it is handed.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) row(list, 0).findViewById(R.id.item_near_posts_map_view)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers on the main looper, so idling runs the callback before map[0] is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(55.75, 37.6), map[0].getCameraPosition().target);
        assertEquals("Call us", text(row(list, 1), R.id.item_card_view_near_target_text_view));
        // near lies 0.0005° of latitude north, about 0.0005 × 111 km ≈ 56 m. far lies 0.02° north,
        // about 2.2 km, shown rounded as 2 km. The row order proves nearest first.
        assertCard(row(list, 2), "near", "56 m");
        assertCard(row(list, 3), "far", "2 km");

        ImageView like = (ImageView) row(list, 2).findViewById(R.id.item_card_view_near_post_like_image_view);
        like.performClick();
        // The icon changes only after the server answers, so the test waits for the on drawable
        // before asking the server.
        waitUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_post_like_on);
        assertEquals(1, detail(near).get("is_liked").getAsInt());

        // Tapping the call_number target opens the dialer with its number rather than placing a
        // call.
        row(list, 1).performClick();
        Intent dial = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74950000000", dial.getDataString());
    }

    @Test
    public void withoutLocationTheFallbackIsUsedAndSettingsBringAFreshFix() throws Exception {
        // No place is set in this test, so the list must use a fallback position, which lies about
        // 56 m from this post.
        String post = addPost(signUp("vk=other"), "square", 55.7525, 37.617, jpeg(0));
        TabActivity tabs = open(2);
        RecyclerView list = list(tabs);
        assertCard(row(list, 1), "square", "56 m");
        // The fallback is not stored as the user's location.
        assertEquals(0, detail(post).get("distance").getAsFloat(), 0);

        // The missing fix is reported in a snackbar whose action leads to the location settings.
        waitUntil(() -> tabs.findViewById(R.id.snackbar_action) != null);
        assertEquals("Location unavailable", text(tabs.getWindow().getDecorView(), R.id.snackbar_text));
        tabs.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Coming back from settings, even with RESULT_CANCELED, makes the screen look for a fix
        // again; the simulated location below is that fresh fix.
        shadowOf(tabs).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        shadowOf(locationManager()).simulateLocation(location(55.75, 37.6));
        // From 55.75, 37.6 the post lies 0.0025° north (about 278 m) and 0.017° east (about 1.07
        // km at this latitude), roughly 1.1 km in all, shown as 1 km. Unlike the fallback, this
        // fix also reaches the server, which then stores a distance over 1000 m.
        waitUntil(() -> "1 km".equals(text(row(list, 1), R.id.item_card_view_near_post_distance_text_view)));
        waitUntil(() -> detail(post).get("distance").getAsFloat() > 1000);
    }

    @Test
    public void withNoPostsTheNoDataViewShows() throws Exception {
        place(55.75, 37.6);
        // Built without open because the wait here is on the no-data view, not on a row count.
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        waitUntil(() -> tabs.findViewById(R.id.fragment_near_posts_no_data_view).isShown());
        assertEquals("No posts nearby", text(tabs.findViewById(R.id.fragment_near_posts_no_data_view),
                R.id.no_data_text_view));
    }

    @Test
    public void aLikedCardUnlikesAndOpensItsPost() throws Exception {
        String post = addPost(signUp("vk=other"), "liked", 55.75, 37.6, jpeg(0));
        // The like is placed on the server before the screen opens, so the card must start in the
        // liked state.
        http("POST", "/like", mAuth, "application/x-www-form-urlencoded", ("post_id=" + post).getBytes("UTF-8"));
        place(55.75, 37.6);
        View card = row(list(open(2)), 1);
        ImageView like = (ImageView) card.findViewById(R.id.item_card_view_near_post_like_image_view);
        assertEquals(R.drawable.ic_post_like_on, shadowOf(like.getDrawable()).getCreatedFromResId());

        like.performClick();
        // Unliking switches to ic_near_post_like, not to an off version of ic_post_like_on.
        waitUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_near_post_like);
        assertEquals(0, detail(post).get("is_liked").getAsInt());

        card.performClick();
        // Tapping the card body opens the post screen with the post id under imageId. The start is
        // recorded on the application shadow, not the activity.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PostViewFragmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(post, open.getStringExtra("imageId"));
    }

    @Test
    public void aLinkTargetOpensItsLinkAndAPlainOneNothing() throws Exception {
        addPost(signUp("vk=other"), "post", 55.75, 37.6, jpeg(0));
        // A link target in range of the first place, and a text target 0.25° north, about 28 km
        // away. Each has a 100 m radius.
        server.addTarget("{\"lat\":55.75,\"lng\":37.6,\"radius_m\":100,\"type\":\"link\","
                + "\"link\":\"http://example.org/a\",\"description\":\"Link\"}");
        server.addTarget("{\"lat\":56.0,\"lng\":37.6,\"radius_m\":100,\"type\":\"text\",\"description\":\"Plain\"}");
        place(55.75, 37.6);
        // Three rows: the map, the link target and the post.
        row(list(open(3)), 1).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/a", view.getDataString());

        // At the plain target's centre, row 1 becomes the text target.
        place(56.0, 37.6);
        View plain = row(list(open(3)), 1);
        assertEquals("Plain", text(plain, R.id.item_card_view_near_target_text_view));
        plain.performClick();
        // A text target has no action, so tapping it starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aJumpToTheEndPagesOnAndSoDoesScrollingAfterComingBack() throws Exception {
        JsonObject other = signUp("vk=other");
        // The first page fills 21 rows, the map row and 20 posts, so the last of these 21 posts
        // needs a second page.
        for (int i = 0; i < 21; i++) {
            addPost(other, "p" + i, 55.75, 37.6, jpeg(0));
        }
        place(55.75, 37.6);
        ActivityController<TabActivity> screen = Robolectric.buildActivity(TabActivity.class).setup();
        RecyclerView list = list(screen.get());
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) screen.get().findViewById(R.id.fragment_near_posts_refresh_layout);
        // Both conditions are checked because the count can be reached while the spinner is still
        // showing.
        waitUntil(() -> list.getAdapter().getItemCount() == 21 && !spinner.isRefreshing());
        // One scroll event takes the list from its top to its end.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 22 && !spinner.isRefreshing());

        // Taking the screen through stop and restart checks that paging still works after coming
        // back.
        screen.pause().stop().restart().start().resume();
        // A small scroll up first, so the move to the end below is a fresh scroll that can trigger
        // a page.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // A page is asked for again, but no posts are left, so no row is added and the count stays
        // at 22.
        assertTrue(spinner.isRefreshing());
        waitUntil(() -> !spinner.isRefreshing());
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void theInvitePromptShowsOnceOnTheSecondWeekdayWithoutInvitedFriends() throws Exception {
        String post = addPost(signUp("vk=other"), "post", 55.75, 37.6, jpeg(0));
        // The prompt shows the user's avatar; this user has one.
        UserProfile.getInstance().setImageUrl(server.baseUrl() + "/media/posts/" + post + "/s.jpg");
        place(55.75, 37.6);
        // DAY_OF_WEEK runs 1 to 7, and % 7 + 1 gives the next day: Monday (2) gives 3, Saturday
        // (7) wraps to Sunday (1). The stored set therefore holds one earlier prompt day that is
        // never today.
        int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        // Written to the preferences file named pref, not the package-named file the login tests
        // read.
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putStringSet(
                PreferencesConstants.PREF_INVITE_FRIENDS_DAYS_COUNT, Collections.singleton("" + otherDay)).commit();
        TabActivity tabs = open(2);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        View content = prompt.getWindow().getDecorView();
        assertEquals("Invite friends", text(content, R.id.invite_friends_dialog_layout_title_text_view));
        // This user has invited nobody yet.
        assertEquals("0", text(content, R.id.invite_friends_dialog_layout_friends_invited_count_text_view));
        // The positive button opens a share chooser.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(tabs).getNextStartedActivity().getAction());

        // Clears remembered dialogs so a missing prompt on the next open reads as null.
        ShadowDialog.reset();
        // The prompt has already shown once, so opening again must not show it.
        open(2);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The list loads asynchronously, and list(tabs) can be null until the fragment is attached, so
     * both are checked inside the wait.
     */
    private TabActivity open(int rows) throws Exception {
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        waitUntil(() -> list(tabs) != null && list(tabs).getAdapter().getItemCount() == rows);
        return tabs;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.fragment_near_posts_recycler_view);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling only records the target position. Measuring and laying out at the current size
        // makes the list bind that row now, so the view holder lookup finds it.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertCard(View card, String description, String distance) {
        assertEquals(description, text(card, R.id.item_card_view_near_post_description_text_view));
        assertEquals(distance, text(card, R.id.item_card_view_near_post_distance_text_view));
    }

    /**
     * GET /post/<id>/l with the user's auth; the tests read is_liked and distance from the reply.
     */
    private JsonObject detail(String post) throws Exception {
        return new JsonParser().parse(http("GET", "/post/" + post + "/l", mAuth, null, null)).getAsJsonObject();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sets only the GPS provider's last known fix, which the screen reads when it starts.
     */
    private void place(double lat, double lng) {
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(lat, lng));
    }
}
