/*
 * Robolectric tests of the activity feed tab (tab index 2), run against the test server. A second
 * account likes and comments on the signed-in user's posts. The tests then check the rows, the
 * screens that taps open, paging in steps of twenty, pull-to-refresh and the empty-state view. The
 * first myPost call creates me and other, and later calls reuse them. openFeed binds list and
 * spinner, and it must run before adapter() or the drag and refresh helpers are used.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.ProfileActivity;
import ru.peldatro.meanwhileinrussia.adapters.ActivityFeedAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityFeedFragmentTest extends TabTest {

    /**
     * The signed-in user whose posts the feed reports on.
     */
    private JsonObject me;
    /**
     * The second account; it acts on me's posts through send.
     */
    private JsonObject other;
    private RecyclerView list;
    private SwipeRefreshLayout spinner;

    /**
     * Every call adds a new post by me and returns its id. Only the first call signs me in and
     * registers other, so posts made in a loop all share the same two users.
     */
    private String myPost() throws Exception {
        if (me == null) {
            me = signIn("vk=me");
            other = signUp("vk=other");
        }
        return addPost(me, "mine", 55.7, 37.6, jpeg(0xcc3300));
    }

    /**
     * The other user acts on the server, e.g. send("POST", "/like", "post_id=1").
     */
    private String send(String method, String path, String form) throws Exception {
        // A null form sends no body, as the GET and DELETE calls in these tests need.
        return http(method, path, auth(other),
                "application/x-www-form-urlencoded", form == null ? null : form.getBytes("UTF-8"));
    }

    private void openFeed() {
        openTab(2);
        // The views are looked up on the tab activity only after the tab is open, so they exist.
        list = (RecyclerView) tabs.findViewById(R.id.fragment_activity_feed_recycler_view);
        spinner = (SwipeRefreshLayout) tabs.findViewById(R.id._fragment_activity_feed_refresh_layout);
    }

    private ActivityFeedAdapter adapter() {
        return (ActivityFeedAdapter) list.getAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOthersLikeAndCommentAndOpensWhatIsTapped() throws Exception {
        String post = myPost();
        send("POST", "/like", "post_id=" + post);
        send("POST", "/comment/add", "post_id=" + post + "&comment=Nice");
        // The id of the first comment on the post is kept, so the opened screen can be checked for
        // pointing at that exact comment.
        String commentId = new JsonParser().parse(send("GET", "/comment/" + post, null)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        String name = other.get("name").getAsString();
        openFeed();
        // Two rows are expected: the one comment and the one like, both by other.
        waitUntil(() -> list.getChildCount() == 2);

        // The comment was sent after the like, and the feed lists newest first, so the comment is
        // row 0 and the like is row 1.
        View comment = list.getChildAt(0);
        View like = list.getChildAt(1);
        assertEquals(name, text(comment, R.id.item_feed_comment_user_name_text_view));
        assertEquals("Nice", text(comment, R.id.item_feed_comment_text_view));
        TextView badge = (TextView) comment.findViewById(R.id.item_feed_comment_new_count_image_view);
        // The badge counts the single comment the user has not yet seen.
        assertEquals("1", badge.getText().toString());
        assertEquals(name, text(like, R.id.item_feed_like_user_name_text_view));

        comment.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(PostViewFragmentActivity.class.getName(), opened.intent.getComponent().getClassName());
        // An activity started from a fragment gets extra high bits added to its request code by
        // FragmentActivity, so only the low 16 bits are compared.
        assertEquals(423, opened.requestCode & 0xffff);
        assertEquals(post, opened.intent.getStringExtra("imageId"));
        assertEquals(commentId, opened.intent.getStringExtra("commentId"));
        // A RESULT_OK carrying the post id must hide the new-comment badge. Idling lets the list
        // redraw before the check.
        shadowOf(tabs).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("imageId", post));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_feed_comment_new_count_image_view).getVisibility());

        // Tapping the liker's avatar opens their profile with their id, while tapping the post
        // thumbnail opens the post itself.
        like.findViewById(R.id.item_feed_like_user_image_view).performClick();
        Intent profile = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.get("id").getAsString(), profile.getStringExtra("extra_user_id"));
        like.findViewById(R.id.item_feed_like_post_image_view).performClick();
        assertEquals(post, shadowOf(tabs).getNextStartedActivity().getStringExtra("imageId"));
    }

    @Test
    public void emptyOrShortPageStopsPagingAndRefreshReloadsFromPageOne() throws Exception {
        // Twenty likes on twenty posts exactly fill the first page, so reaching the end must still
        // ask for a second page.
        for (int i = 0; i < 20; i++) {
            send("POST", "/like", "post_id=" + myPost());
        }
        openFeed();
        waitUntil(() -> adapter().getItemCount() == 20 && !spinner.isRefreshing());
        // The first drag is expected to start loading page two. That page comes back empty, so the
        // count stays at 20 and a second drag starts nothing.
        assertTrue(dragToEnd(list, spinner));
        waitUntil(() -> !spinner.isRefreshing());
        assertEquals(20, adapter().getItemCount());
        // An empty later page does not count as an empty feed, so the no-data view stays hidden.
        assertEquals(View.GONE, tabs.findViewById(R.id.fragment_activity_feed_no_data_view).getVisibility());
        assertFalse(dragToEnd(list, spinner));

        // This like arrives after paging has stopped; only a reload from page one can bring it in.
        String newest = myPost();
        send("POST", "/like", "post_id=" + newest);
        pullToRefresh(list, spinner);
        // The user scrolls on while the reload runs.
        list.scrollBy(0, 400);
        // Even with the scroll during the reload, the list must end at exactly one page of 20,
        // with the newest like on top.
        waitUntil(() -> adapter().getItemCount() == 20 && !spinner.isRefreshing());
        assertEquals(newest, adapter().getItem(0).getPostId());
        // The refresh turns paging back on. There are now 21 likes, so page two holds one item;
        // that short page stops paging again.
        assertTrue(dragToEnd(list, spinner));
        waitUntil(() -> adapter().getItemCount() == 21);
        assertFalse(dragToEnd(list, spinner));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAJumpToTheEndPagesOn() throws Exception {
        // Twenty-one likes make a second page of one item.
        for (int i = 0; i < 21; i++) {
            send("POST", "/like", "post_id=" + myPost());
        }
        openFeed();
        waitUntil(() -> adapter().getItemCount() == 20 && !spinner.isRefreshing());
        // Offline, the page-two request fails and the feed's load-error toast must show.
        online(false);
        // One scroll event takes the list from its top to its end.
        list.scrollBy(0, 100000);
        waitUntil(() -> !spinner.isRefreshing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_load_feed_activity)));

        online(true);
        // After the failure, dragging to the end must ask for the same page again, which brings in
        // the 21st item.
        assertTrue(dragToEnd(list, spinner));
        waitUntil(() -> adapter().getItemCount() == 21);
    }

    @Test
    public void theNoDataViewShowsOnlyWhileARefreshedFirstPageIsEmpty() throws Exception {
        String post = myPost();
        send("POST", "/like", "post_id=" + post);
        openFeed();
        waitUntil(() -> list.getChildCount() == 1);

        // Deleting the only like leaves the refreshed first page empty, the one case in which the
        // no-data view shows.
        send("DELETE", "/like/" + post, null);
        pullToRefresh(list, spinner);
        View noData = tabs.findViewById(R.id.fragment_activity_feed_no_data_view);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        // Idling lets the cleared adapter reach the list before its children are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getChildCount());

        // Once the like is back, a refresh must fill the list again and hide the no-data view.
        send("POST", "/like", "post_id=" + post);
        pullToRefresh(list, spinner);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, noData.getVisibility());
    }
}
