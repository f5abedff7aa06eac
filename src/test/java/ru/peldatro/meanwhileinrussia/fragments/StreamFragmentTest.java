/*
 * Checks the stream tab's paged list of other users' posts against the test server, using
 * TabTest's drag, pull and tap gestures. postsByAnother signs in, adds n posts as another user,
 * opens tab 1 and keeps the list and its spinner in fields that adapter and the gestures use, so
 * it must run first. A page holds 15 posts, newest first, so 16 posts need a second page.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.adapters.StreamAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StreamFragmentTest extends TabTest {

    private RecyclerView list;
    private SwipeRefreshLayout spinner;

    /**
     * ids are kept in creation order, so ids[n - 1] is the newest.
     */
    private String[] postsByAnother(int n) throws Exception {
        signIn("vk=me");
        JsonObject other = signUp("vk=other");
        byte[] img = jpeg(0x336699);
        String[] ids = new String[n];
        for (int i = 0; i < n; i++) {
            ids[i] = addPost(other, "p" + i, 55.7, 37.6, img);
        }
        openTab(1);
        list = (RecyclerView) tabs.findViewById(R.id.fragment_stream_recycler_view);
        spinner = (SwipeRefreshLayout) tabs.findViewById(R.id.fragment_stream_refresh_layout);
        return ids;
    }

    private StreamAdapter adapter() {
        return (StreamAdapter) list.getAdapter();
    }

    @Test
    public void showsOthersPostsNewestFirstPagesOnAndOpensTheTappedPost() throws Exception {
        String[] ids = postsByAnother(16);
        waitUntil(() -> adapter().getItemCount() == 15);
        // With 16 posts the first page shows ids[15] down to ids[1]; position i holds ids[15 - i],
        // e.g. i = 0 gives ids[15].
        for (int i = 0; i < 15; i++) {
            assertEquals(ids[15 - i], adapter().getItem(i).getId());
        }
        // true means the spinner showed during the drag, that is, the second page was asked for.
        assertTrue(dragToEnd(list, spinner));
        waitUntil(() -> adapter().getItemCount() == 16);
        assertEquals(ids[0], adapter().getItem(15).getId());
        // Drags again so the row the second page added is in view before the last child is tapped.
        dragToEnd(list, spinner);
        tap(list, list.getChildAt(list.getChildCount() - 1));
        Intent post = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PostViewFragmentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(ids[0], post.getStringExtra("imageId"));
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        postsByAnother(16);
        waitUntil(() -> adapter().getItemCount() == 15 && !spinner.isRefreshing());
        // With the network off, the page request fails and the spinner stops with no rows added.
        online(false);
        assertTrue(dragToEnd(list, spinner));
        waitUntil(() -> !spinner.isRefreshing());
        online(true);
        // The failed page was not counted as loaded, so the next drag asks for it again.
        assertTrue(dragToEnd(list, spinner));
        waitUntil(() -> adapter().getItemCount() == 16);
    }

    @Test
    public void emptyPageStopsPagingAndRefreshStartsAgainFromPageOne() throws Exception {
        String[] ids = postsByAnother(15);
        waitUntil(() -> adapter().getItemCount() == 15);
        // With exactly 15 posts, the second page comes back empty.
        assertTrue(dragToEnd(list, spinner));
        waitUntil(() -> !spinner.isRefreshing());
        assertEquals(15, adapter().getItemCount());
        // After an empty page, reaching the end asks for nothing more.
        assertFalse(dragToEnd(list, spinner));

        String newest = addPost(signUp("vk=other"), "new", 55.7, 37.6, jpeg(0));
        // A refresh resets paging: page one now starts with the new post, and the oldest post
        // moves to page two.
        pullToRefresh(list, spinner);
        waitUntil(() -> adapter().getItemCount() == 15 && !spinner.isRefreshing());
        assertEquals(newest, adapter().getItem(0).getId());
        assertTrue(dragToEnd(list, spinner));
        waitUntil(() -> adapter().getItemCount() == 16);
        assertEquals(ids[0], adapter().getItem(15).getId());
    }

    @Test
    public void offlineRefreshShowsTheNetworkErrorDialog() throws Exception {
        postsByAnother(0);
        waitUntil(() -> !spinner.isRefreshing());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        pullToRefresh(list, spinner);
        // Offline, the spinner does not stay up; the network-error dialog shows instead.
        assertFalse(spinner.isRefreshing());
        assertEquals(app.getString(R.string.show_dialog_network_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
