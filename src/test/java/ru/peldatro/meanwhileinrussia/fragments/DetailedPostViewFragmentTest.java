/*
 * Robolectric tests of the post screen, PostViewFragmentActivity and its DetailedPostViewFragment,
 * run against the test server. A reader likes, comments, answers, attaches photos and stickers,
 * complains and subscribes. The author edits, deletes and pays to push the post. A missing post id
 * or a signed-out link closes the screen early. Most tests first create data with postWithComment
 * or authorsPost, which set mAuthor and mPostId. They then call open, which sets mActivity and
 * waits until the header and the comment list match the server. The view helpers all read through
 * mActivity and the list's header, so the screen must be opened first.
 */
package ru.peldatro.meanwhileinrussia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.FullscreenPhotoCommentActivity;
import ru.peldatro.meanwhileinrussia.activities.PhotoCreateActivity;
import ru.peldatro.meanwhileinrussia.activities.PostCreateActivity;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.ProfileActivity;
import ru.peldatro.meanwhileinrussia.activities.StartActivity;
import ru.peldatro.meanwhileinrussia.adapters.CommentsAdapter;
import ru.peldatro.meanwhileinrussia.dialogs.StickersDialog;
import ru.peldatro.meanwhileinrussia.messanger.CommentsChatService;
import ru.peldatro.meanwhileinrussia.models.NotificationType;
import ru.peldatro.meanwhileinrussia.models.stickers.StickersSet;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailedPostViewFragmentTest extends AppTest {

    /**
     * The post's author, as the JSON the sign-up or sign-in helper returned.
     */
    private JsonObject mAuthor;
    private String mPostId;
    /**
     * The screen under test; the view helpers read every view through it.
     */
    private PostViewFragmentActivity mActivity;

    @Test
    public void userReadsLikesCommentsComplainsAndOpensByLink() throws Exception {
        // The author writes "Hello" before the reader signs in, so the post starts with one
        // comment.
        postWithComment();
        signIn("vk=reader");
        open(new Intent().putExtra("imageId", mPostId));
        assertEquals("Snow", text(R.id.detailed_post_view_description_text_view));
        assertEquals("Hello", comments().getItem(0).getCommentText());
        // The reader is not the author, so the edit, delete and promote controls must all stay
        // hidden.
        for (int id : new int[]{R.id.detailed_post_view_edit_button, R.id.detailed_post_view_delete_button,
                R.id.detailed_post_view_promote_button}) {
            assertEquals(View.GONE, header().findViewById(id).getVisibility());
        }
        header().findViewById(R.id.detailed_post_view_author_image_view).performClick();
        Intent profile = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(mAuthor.get("id").getAsString(), profile.getStringExtra("extra_user_id"));

        click(R.id.detailed_post_view_like_image_view);
        // The like goes to the server first, so the count is polled until it reads 1.
        waitUntil(() -> "1".equals(text(R.id.detailed_post_view_likes_count_text_view)));
        assertEquals(1, post().get("is_liked").getAsInt());

        send("Nice");
        // Answering comment 0 prefills the author's name followed by ", ". The next send appends
        // "thanks", but the stored comment must hold only "thanks" plus an answer that points at
        // the author, so the prefix is not sent as text.
        answer(0);
        assertEquals(mAuthor.get("name").getAsString() + ", ", edit().getText().toString());
        send(edit().getText() + "thanks");

        click(R.id.detailed_post_view_attach_photo_button);
        // Item 0 of the attach chooser leads to PhotoCreateActivity. Its result hands back the
        // temp file's path as "imgpath".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult photo = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(PhotoCreateActivity.class.getName(), photo.intent.getComponent().getClassName());
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), jpeg(0x00ff00));
        shadowOf(mActivity).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().putExtra("imgpath", file.getPath()));
        // There are now four comments: Hello, Nice, thanks and the photo.
        waitUntil(() -> comments().getCount() == 4);

        click(R.id.detailed_post_view_stickers_button);
        waitUntil(() -> mActivity.getFragmentManager().findFragmentByTag("stickersDialog") != null);
        DialogFragment stickers = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("stickersDialog");
        GridView grid = (GridView) stickers.getDialog().findViewById(R.id.fragment_stickers_grid_view);
        // Tapping the first sticker in the grid sends it as the fifth comment.
        grid.getChildAt(0).findViewById(R.id.item_grid_sticker_image_view).performClick();
        waitUntil(() -> comments().getCount() == 5);
        assertTrue(comments().getItem(4).isSticker());

        // The author reads the list back from the server; indices 1 to 4 are the four new comments
        // in the order they were sent.
        JsonArray stored = comments(mAuthor);
        assertEquals(5, stored.size());
        assertEquals("Nice", stored.get(1).getAsJsonObject().get("comment").getAsString());
        JsonObject answer = stored.get(2).getAsJsonObject();
        assertEquals("thanks", answer.get("comment").getAsString());
        assertEquals(mAuthor.get("id"), answer.getAsJsonObject("answer").getAsJsonObject("user").get("id"));
        assertTrue(stored.get(3).getAsJsonObject().get("is_img").getAsBoolean());
        assertTrue(stored.get(4).getAsJsonObject().get("is_sticker").getAsBoolean());

        // The photo comment was just sent from this screen, so opening it fullscreen uses the
        // local file path as its image.
        fullscreen(3, file.getPath());

        options(0);
        row(0).findViewById(R.id.comment_list_item_options_complain_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Complaining about "Hello" takes it out of the local list, so "Nice" moves to index 0.
        // The server's list for the reader drops to four in its own time.
        assertEquals("Nice", comments().getItem(0).getCommentText());
        waitUntil(() -> comments(null).size() == 4);

        // Opening by link, with the id in the path, must load the same post. It then holds four
        // comments, the photo sits at index 2, and it opens from the stored image URL instead of
        // the local file.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/posts/" + mPostId)));
        assertEquals("Snow", text(R.id.detailed_post_view_description_text_view));
        assertEquals(4, comments().getCount());
        fullscreen(2, stored.get(3).getAsJsonObject().get("img").getAsString());
    }

    @Test
    public void secondTapOnAnswerCancelsIt() throws Exception {
        postWithComment();
        signIn("vk=reader");
        open(new Intent().putExtra("imageId", mPostId));
        answer(0);
        answer(0);
        // A second tap on the same answer clears the prefilled name. The comment sent next must be
        // stored with its answer flag at 0.
        assertEquals("", edit().getText().toString());
        send("Plain");
        assertEquals(0, comments(null).get(1).getAsJsonObject().getAsJsonObject("answer").get("is_answer").getAsInt());
    }

    @Test
    public void answerInARowTheAnsweredCommentLeftGoesToTheCommentItNowShows() throws Exception {
        postWithComment();
        JsonObject other = signUp("vk=other");
        // Another user adds "Hi", so it is the next comment after "Hello".
        http("POST", "/comment/add", auth(other), "application/x-www-form-urlencoded",
                ("post_id=" + mPostId + "&comment=Hi").getBytes());
        signIn("vk=reader");
        open(new Intent().putExtra("imageId", mPostId));
        answer(0);
        // The reader answers "Hello" and then hides it by complaining. The row that was answered
        // now shows "Hi", and answering that row must prefill Hi's author, not Hello's.
        options(0);
        row(0).findViewById(R.id.comment_list_item_options_complain_view).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Hi", comments().getItem(0).getCommentText());
        answer(0);
        assertEquals(other.get("name").getAsString() + ", ", edit().getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void anAttachedPhotoTakesItsSizeOnADenseScreen() throws Exception {
        postWithComment();
        signIn("vk=reader");
        open(new Intent().putExtra("imageId", mPostId));
        click(R.id.detailed_post_view_attach_photo_button);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), jpeg(0x00ff00));
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("imgpath", file.getPath()));
        waitUntil(() -> comments().getCount() == 2);
        ImageView photo = (ImageView) row(1).findViewById(R.id.comment_list_item_attached_photo_image_view);
        // Like fullscreen, the clock is moved on each poll until the image has loaded.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return photo.getDrawable() != null;
        });
        assertEquals(mActivity.getResources().getDimensionPixelSize(R.dimen.comment_attached_photo_size),
                ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void commentingNotAllowedShowsTheNoAccessDialog() throws Exception {
        postWithComment();
        signIn("vk=reader");
        // With commenting turned off, each of the three buttons must show the no-access dialog.
        // The dialogs are reset before each click so every check sees that click's own dialog.
        PreferenceUtil.setUserAccessComment(false);
        open(new Intent().putExtra("imageId", mPostId));
        edit().setText("Hi");
        for (int id : new int[]{R.id.detailed_post_view_send_button, R.id.detailed_post_view_attach_photo_button,
                R.id.detailed_post_view_stickers_button}) {
            ShadowDialog.reset();
            click(id);
            assertEquals(mActivity.getString(R.string.post_view_no_access_to_comment_text),
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        }
        // After a second, no screen has been started and the server still holds only "Hello".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(1, comments(null).size());
    }

    @Test
    public void missingPostIdClosesTheScreen() throws Exception {
        signIn("vk=reader");
        // The post id is null, with a comment notification type. The screen must close with the
        // load-error toast and start nothing.
        Intent intent = new Intent().putExtra("imageId", (String) null)
                .putExtra("notificationType", NotificationType.COMMENT_NOTIFICATION.ordinal());
        mActivity = Robolectric.buildActivity(PostViewFragmentActivity.class, intent).setup().get();
        assertTrue(mActivity.isFinishing());
        assertEquals(mActivity.getString(R.string.post_view_activity_load_error), ShadowToast.getTextOfLatestToast());
        assertClosedEarly();
    }

    @Test
    public void linkWhileSignedOutGoesToStart() {
        // This test signs no one in, so a link sends the user to the start screen with no toast.
        mActivity = Robolectric.buildActivity(PostViewFragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/posts/1"))).setup().get();
        assertTrue(mActivity.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());
        assertClosedEarly();
    }

    @Test
    public void aScreenRecreatedWithItsStickersOpenKeepsOnePostFragment() throws Exception {
        postWithComment();
        signIn("vk=reader");
        ActivityController<PostViewFragmentActivity> screen = Robolectric.buildActivity(PostViewFragmentActivity.class,
                new Intent().putExtra("imageId", mPostId)).setup();
        mActivity = screen.get();
        // A filled date shows that the post has loaded.
        waitUntil(() -> !text(R.id.detailed_post_view_date_text_view).isEmpty());
        click(R.id.detailed_post_view_stickers_button);
        waitUntil(() -> mActivity.getFragmentManager().findFragmentByTag("stickersDialog") != null);
        // After the recreate, the restored screen must hold exactly one post fragment, not one
        // restored from saved state plus a newly added one.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DetailedPostViewFragment).count());
    }

    @Test
    public void stickerSetsWithoutStickersAreAllLeftOut() {
        StartActivity host = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Two sets with no stickers are passed, and the pager must end up with no pages.
        StickersDialog stickers = new StickersDialog(new ArrayList<>(Arrays.asList(new StickersSet(), new StickersSet())), null);
        stickers.show(host.getFragmentManager(), "stickersDialog");
        host.getFragmentManager().executePendingTransactions();
        ViewPager pager = (ViewPager) stickers.getDialog().findViewById(R.id.stickers_dialog_view_viewpager);
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void authorEditsDescriptionAndPlace() throws Exception {
        authorsPost();
        click(R.id.detailed_post_view_edit_button);
        ShadowActivity.IntentForResult edit = shadowOf(mActivity).getNextStartedActivityForResult();
        // The edit screen is opened for result with code 502 and the update action. The intent
        // goes through a parcel so the editor reads it as it would after crossing between screens.
        assertEquals(502, edit.requestCode);
        assertEquals("action_post_update", edit.intent.getAction());
        PostCreateActivity editor = Robolectric.buildActivity(PostCreateActivity.class, parcelled(edit.intent)).setup().get();
        ((EditText) editor.findViewById(R.id.activity_create_post_comment_edit_text)).setText("Fresh snow");
        editor.findViewById(R.id.activity_create_post_static_map_image_view).performClick();
        // The map picker's result carries the new location. The address text is filled in later,
        // so the test waits for it.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("location", new LatLng(59.93, 30.31)));
        TextView address = (TextView) editor.findViewById(R.id.activity_create_post_address_text_view);
        waitUntil(() -> address.length() > 0);
        editor.findViewById(R.id.activity_create_post_publish_image_button).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is handed back to the post screen, again through a parcel.
        shadowOf(mActivity).receiveResult(edit.intent, shadowOf(editor).getResultCode(),
                parcelled(shadowOf(editor).getResultIntent()));

        assertEquals("Fresh snow", text(R.id.detailed_post_view_description_text_view));
        assertEquals(address.getText().toString(), text(R.id.detailed_post_view_address_text_view));
        // The server update is polled by its latitude; then description, address and longitude
        // must match exactly.
        waitUntil(() -> post().get("lat").getAsDouble() == 59.93);
        JsonObject stored = post();
        assertEquals("Fresh snow", stored.get("description").getAsString());
        assertEquals(address.getText().toString(), stored.get("address").getAsString());
        assertEquals(30.31, stored.get("lng").getAsDouble(), 0);
    }

    @Test
    public void authorDeletesPost() throws Exception {
        authorsPost();
        click(R.id.detailed_post_view_delete_button);
        waitUntil(() -> mActivity.isFinishing());
        // After the delete, the author's stream as the server returns it must be empty.
        assertEquals(0, json(http("GET", "/post/stream/1/15/s", auth(mAuthor), null, null)).getAsJsonArray("stream").size());
    }

    @Test
    public void followerSubscribesAndUnsubscribes() throws Exception {
        postWithComment();
        signIn("vk=reader");
        open(new Intent().putExtra("imageId", mPostId));
        // Two taps: the first must subscribe (1) and the second unsubscribe (0). Each is checked
        // on the server and on the button label.
        for (int subscribed : new int[]{1, 0}) {
            click(R.id.detailed_post_view_subscribe_button);
            waitUntil(() -> post().getAsJsonObject("subscribe").get("is_user_subscribe").getAsInt() == subscribed);
            waitUntil(() -> text(R.id.detailed_post_view_subscribe_button).equals(mActivity.getString(
                    subscribed == 1 ? R.string.post_view_unsubscribe : R.string.post_view_subscribe)));
        }
    }

    @Test
    public void paidPushIsRefusedWhileUnpaidAndSentOncePaid() throws Exception {
        // This user is placed at the post's coordinates, so the promote button offers a push to
        // one user.
        JsonObject near = signUp("vk=near");
        http("PUT", "/user/set_cordinate", auth(near), "application/x-www-form-urlencoded", "lat=55.75&lng=37.61".getBytes());
        authorsPost();
        assertEquals(mActivity.getString(R.string.post_view_promote, 1), text(R.id.detailed_post_view_promote_button));
        click(R.id.detailed_post_view_promote_button);
        // The default billing object refuses, so a toast shows and the server records no payment.
        assertEquals(mActivity.getString(R.string.post_view_push_not_paid), ShadowToast.getTextOfLatestToast());
        assertTrue(server.payments().isEmpty());

        // The replacement starts a plain activity for result carrying the sku, so the purchase can
        // be finished by hand through receiveResult. The finally block puts back a fresh instance
        // so later tests do not see this one.
        InAppBilling.sInstance = new InAppBilling() {
            @Override
            protected void startPurchase(Activity activity, String sku, int requestCode) {
                activity.startActivityForResult(new Intent("store.PURCHASE").putExtra("sku", sku), requestCode);
            }
        };
        String json = "{\"productId\":\"push_post\",\"purchaseToken\":\"t1\"}";
        try {
            click(R.id.detailed_post_view_promote_button);
            ShadowActivity.IntentForResult purchase = shadowOf(mActivity).getNextStartedActivityForResult();
            assertEquals(10001, purchase.requestCode);
            assertEquals("push_post", purchase.intent.getStringExtra("sku"));
            shadowOf(mActivity).receiveResult(purchase.intent, Activity.RESULT_OK,
                    new Intent().putExtra(InAppBilling.INAPP_PURCHASE_DATA, json));
        } finally {
            InAppBilling.sInstance = new InAppBilling();
        }
        // The server must record the payment with the exact purchase JSON and one push to the
        // nearby user, and the promote button then hides.
        waitUntil(() -> server.payments().size() == 1);
        assertEquals(json, server.payments().get(0).get("google_json_payment"));
        assertEquals(near.get("id").getAsString(), server.pushes().get(0).get("to"));
        waitUntil(() -> header().findViewById(R.id.detailed_post_view_promote_button).getVisibility() == View.GONE);
    }

    private void postWithComment() throws Exception {
        // The author is registered and left in place, so a test can sign someone else in after
        // this.
        mAuthor = signUp("vk=author");
        mPostId = addPost(mAuthor, "Snow", 55.75, 37.61, jpeg(0xff0000));
        http("POST", "/comment/add", auth(mAuthor), "application/x-www-form-urlencoded",
                ("post_id=" + mPostId + "&comment=Hello").getBytes());
    }

    private void authorsPost() throws Exception {
        // The author is signed in here, so the screen shows the author-only controls.
        mAuthor = signIn("vk=author");
        mPostId = addPost(mAuthor, "Snow", 55.75, 37.61, jpeg(0xff0000));
        open(new Intent().putExtra("imageId", mPostId));
    }

    /**
     * Opens the post screen and waits for the post and its comments.
     */
    private void open(Intent intent) throws Exception {
        mActivity = Robolectric.buildActivity(PostViewFragmentActivity.class, intent).setup().get();
        // The date fills once the post has loaded. The list is ready when its count equals the
        // server's comment count for the signed-in user.
        waitUntil(() -> !text(R.id.detailed_post_view_date_text_view).isEmpty());
        waitUntil(() -> comments().getCount() == comments(null).size());
    }

    /**
     * The post fragment must never have been added. The loop drains every recorded service start
     * and checks that none is the comments chat service.
     */
    private void assertClosedEarly() {
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("detailedPostViewFragment"));
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(CommentsChatService.class.getName(), service.getComponent().getClassName());
        }
    }

    private void send(String text) throws Exception {
        int count = comments().getCount();
        edit().setText(text);
        click(R.id.detailed_post_view_send_button);
        // One more comment must appear, and the input must then be cleared.
        waitUntil(() -> comments().getCount() == count + 1);
        assertEquals("", edit().getText().toString());
    }

    private void answer(int comment) {
        options(comment);
        row(comment).findViewById(R.id.comment_list_item_options_answer_view).performClick();
        // Moving the clock by a second lets delayed UI work run before the next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void fullscreen(int comment, String image) throws Exception {
        row(comment).findViewById(R.id.comment_list_item_attached_photo_image_view).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(image, intent.getStringExtra("extra_image_url"));
        Activity photo = Robolectric.buildActivity(FullscreenPhotoCommentActivity.class, intent).setup().get();
        // Picasso batches its answers on a delay, so the clock moves on while it loads.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ((ImageView) photo.findViewById(R.id.fullscreen_photo_comment_image_view)).getDrawable() != null;
        });
    }

    /**
     * Taps a comment so its options show.
     */
    private void options(int comment) {
        // Position is comment + 1 because the list's header takes position 0.
        list().performItemClick(row(comment), comment + 1, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scrolls the list to the comment and gives its row.
     */
    private View row(int comment) {
        ListView list = list();
        list.setSelection(comment + 1);
        ShadowLooper.idleMainLooper();
        // setSelection scrolls the row into view; its child index is its adapter position minus
        // the first visible position.
        return list.getChildAt(comment + 1 - list.getFirstVisiblePosition());
    }

    private void click(int id) {
        View view = mActivity.findViewById(id);
        (view != null ? view : header().findViewById(id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private EditText edit() {
        return (EditText) mActivity.findViewById(R.id.detailed_post_view_comment_edit_text);
    }

    private ListView list() {
        return (ListView) mActivity.findViewById(R.id.detailed_post_view_comments_list_view);
    }

    /**
     * The post's header view, which the list keeps whether or not it is scrolled into sight.
     */
    private View header() {
        // Position 0 is the header, and HeaderViewListAdapter hands back the header view itself,
        // so reads and clicks reach the live view.
        return list().getAdapter().getView(0, null, list());
    }

    private CommentsAdapter comments() {
        // The list's adapter wraps the comments adapter because of the header.
        return (CommentsAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private String text(int id) {
        return ((TextView) header().findViewById(id)).getText().toString();
    }

    /**
     * The post as the signed-in user gets it from the server.
     */
    private JsonObject post() throws Exception {
        // Read as the signed-in user, so per-user fields such as is_liked and subscribe reflect
        // that user.
        return json(http("GET", "/post/" + mPostId + "/l", signedIn(), null, null));
    }

    /**
     * The post's comments as the user (null: the signed-in one) gets them from the server.
     */
    private JsonArray comments(JsonObject user) throws Exception {
        String body = http("GET", "/comment/" + mPostId, user != null ? auth(user) : signedIn(), null, null);
        // A null body counts as no comments.
        return body == null ? new JsonArray() : json(body).getAsJsonArray("data");
    }

    private static String signedIn() {
        // The auth header value is built from the profile's current access token.
        return "Meanwhile=" + UserProfile.getInstance().getAccessToken();
    }

    private static JsonObject json(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    /**
     * The intent as it comes out of a Parcel, as when it passes between screens.
     */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Setting the class loader lets Parcelable extras, such as the location, be read back from
        // the copy.
        copy.setExtrasClassLoader(DetailedPostViewFragmentTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }
}
