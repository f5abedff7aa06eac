/*
 * Checks the profile screen against the server, using the test base's sign-in, post and http
 * helpers. One test opens another user's profile, expects its two posts newest first, then opens
 * the signed-in user's own empty profile from the tab screen's avatar. Another posts 21 times so
 * that a second page is needed, fails that page offline and expects a later scroll to ask for it
 * again. The last changes the user's own avatar through the screen and compares the server's user
 * record with the stored UserProfile. open, scrollToEnd and title are the shared steps for
 * building the screen, scrolling its list and reading its toolbar.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends AppTest {

    @Test
    public void profilesShowTheirUserAndPosts() throws Exception {
        String myName = signIn("vk=me").get("name").getAsString();
        JsonObject other = signUp("vk=other");
        addPost(other, "First", 55.75, 37.61, jpeg(0xff0000));
        addPost(other, "Second", 55.75, 37.61, jpeg(0x00ff00));

        ProfileActivity profile = open(new Intent().putExtra("extra_user_id", other.get("id").getAsString()));
        ListView list = (ListView) profile.findViewById(R.id.profile_feed_list);
        // The title and the list fill independently, so the wait covers both before any row is
        // read.
        waitUntil(() -> title(profile).equals(other.get("name").getAsString())
                && list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TextView description = (TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.feed_post_description_text);
        // "Second" was added last and shows at position 0, so the feed lists newest first.
        assertEquals("Second", description.getText().toString());

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.tab_activity_toolbar_avatar_image_view).performClick();
        ProfileActivity own = open(shadowOf(tabs).getNextStartedActivity());
        waitUntil(() -> title(own).equals(myName)
                && own.findViewById(R.id.fragment_profile_feed_no_data).isShown());
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        signIn("vk=me");
        JsonObject other = signUp("vk=other");
        // 21 posts: one more than the first page's 20, so the last post needs a second page.
        for (int i = 0; i < 21; i++) {
            addPost(other, "Post " + i, 55.75, 37.61, jpeg(0xff0000));
        }
        ProfileActivity profile = open(new Intent().putExtra("extra_user_id", other.get("id").getAsString()));
        ListView list = (ListView) profile.findViewById(R.id.profile_feed_list);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) profile.findViewById(R.id.profile_feed_refreshLayout);
        // The first page must be fully loaded, with the spinner stopped, before going offline.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 && !spinner.isRefreshing());
        online(false);
        // Reaching the end asks for the next page, which fails while offline.
        scrollToEnd(list);
        waitUntil(() -> !spinner.isRefreshing());
        online(true);
        // The user scrolls a few posts back up and down to the end again.
        while (list.getFirstVisiblePosition() > 16) {
            list.scrollListBy(-100);
        }
        // Back at the end the failed page must be asked for again; a count of 21 shows that it
        // was.
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void ownAvatarChangeReachesTheServerAndTheStoredProfile() throws Exception {
        JsonObject me = signIn("vk=me");
        String auth = auth(me);
        String path = "/user/id" + me.get("id").getAsString();
        // about and place are set beforehand so the test can check the avatar change keeps them.
        http("POST", "/user", auth, "application/x-www-form-urlencoded", "about=Hi&place=Tver".getBytes("UTF-8"));

        ProfileActivity profile = open(new Intent().putExtra("extra_user_id", me.get("id").getAsString()));
        waitUntil(() -> title(profile).equals(me.get("name").getAsString()));
        profile.findViewById(R.id.activity_profile_avatar_image_view).performClick();
        // Item 1 in the avatar dialog is the choice that starts a photo screen for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        IntentForResult photo = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(208, photo.requestCode);

        File file = new File(app.getCacheDir(), "avatar.jpg");
        Files.write(file.toPath(), jpeg(0x0000ff));
        // Answers with an image path extra, in the form PhotoCreateActivity returns it.
        shadowOf(profile).receiveResult(photo.intent, Activity.RESULT_OK,
                new Intent().putExtra(PhotoCreateActivity.IMAGE_PATH_EXTRA_PARAM, file.getPath()));
        // The stored image url stays empty until the upload has finished.
        waitUntil(() -> !UserProfile.getInstance().getImageUrl().isEmpty());

        JsonObject user = new JsonParser().parse(http("GET", path, auth, null, null)).getAsJsonObject();
        // The stored profile must hold the same avatar url the server reports.
        assertEquals(user.get("avatar").getAsString(), UserProfile.getInstance().getImageUrl());
        assertEquals(me.get("name").getAsString(), user.get("name").getAsString());
        assertEquals("Hi", user.get("about").getAsString());
        assertEquals("Tver", user.get("place").getAsString());
    }

    private ProfileActivity open(Intent intent) {
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static void scrollToEnd(ListView list) {
        // canScrollList(1) checks downward scrolling; 16-pixel steps move through the list until
        // no more scrolling is possible.
        while (list.canScrollList(1)) {
            list.scrollListBy(16);
        }
    }

    private static String title(ProfileActivity profile) {
        // String.valueOf turns a missing title into "null" rather than throwing, so the waits
        // above can poll before the title is set.
        return String.valueOf(((Toolbar) profile.findViewById(R.id.activity_profile_toolbar)).getTitle());
    }
}
