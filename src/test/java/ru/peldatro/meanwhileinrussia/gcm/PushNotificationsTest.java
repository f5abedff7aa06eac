/*
 * Runs GCM pushes through the app's broadcast receiver and GcmIntentService under Robolectric,
 * then checks the notifications and the screens a tap leads to. deliver is the usual path. It
 * calls receive, which sends the GCM broadcast, asserts that a wake lock is held and returns the
 * service intent; the service then handles that intent, and deliver waits for the lock to be
 * released before reading the notification. Pushes come either from the test server through
 * lastPush, after a comment, like or paid post, or are built by hand with push. tap fires a
 * notification's pending intent, follows it through StartActivity and returns the screen
 * StartActivity starts next.
 */
package ru.peldatro.meanwhileinrussia.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.StartActivity;
import ru.peldatro.meanwhileinrussia.activities.TabActivity;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushNotificationsTest extends AppTest {

    @Test
    public void registersThenCommentOpensThePostAtTheCommentAndLikeOpensTheActivityTab() throws Exception {
        JsonObject me = signIn("vk=me");
        String myId = me.get("id").getAsString();
        // Opening the tab screen registers with GCM, and the server records the id for this user.
        Robolectric.buildActivity(TabActivity.class).setup();
        waitUntil(() -> !server.gcmIds(myId).isEmpty());
        String regId = PreferenceUtil.getGcmRegId();
        // Exactly one id, the same one stored on the device.
        assertEquals(Collections.singleton(regId), server.gcmIds(myId));

        String post = addPost(me, "Snow", 55.75, 37.61, jpeg(0xffffff));
        JsonObject other = signUp("vk=other");
        // Another user's comment on my post makes the server push to me.
        form("/comment/add", "POST", other, "post_id=" + post + "&comment=Nice");
        Map<String, String> push = lastPush();
        assertEquals(regId, push.get("registration_ids"));
        Notification n = deliver(push);
        assertEquals(push.get("message"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // LED colour with default settings; the settings test shows it is 0 when the indicator is
        // off.
        assertEquals(Color.BLUE, n.ledARGB);
        Intent next = tap(n);
        assertEquals(PostViewFragmentActivity.class.getName(), next.getComponent().getClassName());
        PostViewFragmentActivity screen = Robolectric.buildActivity(PostViewFragmentActivity.class, next).setup().get();
        Fragment detail = screen.getSupportFragmentManager().getFragments().get(0);
        // The post screen's first fragment receives the post id and the push's comment id as
        // arguments.
        assertEquals(post, detail.getArguments().getString(PostViewFragmentActivity.POST_ID_FRAGMENT_BUNDLE_KEY));
        assertEquals(push.get("comment_id"), detail.getArguments().getString(PostViewFragmentActivity.COMMENT_ID_FRAGMENT_BUNDLE_KEY));

        form("/like", "POST", other, "post_id=" + post);
        next = tap(deliver(lastPush()));
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
        // Advances the looper's clock by 2 seconds so work posted with a delay runs before the
        // selected tab is read.
        shadowOf(tabs.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ((TabLayout) tabs.findViewById(R.id.tab_activity_tab_layout)).getSelectedTabPosition());

        setTypes("comments");
        // With only comments enabled, the like push shows nothing.
        assertNull(deliver(lastPush()));
    }

    @Test
    public void aNewAppVersionDropsTheStoredIdAndRegistersAgain() throws Exception {
        String myId = signIn("vk=me").get("id").getAsString();
        PreferenceUtil.saveGcmRegId("old");
        PreferenceUtil.saveAppVersion(Utils.getAppVersion());
        Robolectric.buildActivity(TabActivity.class).setup();
        // With the same app version stored, the old id is kept.
        assertEquals("old", PreferenceUtil.getGcmRegId());

        // A different stored version makes the next start drop the old id and register again.
        PreferenceUtil.saveAppVersion(Utils.getAppVersion() + 1);
        Robolectric.buildActivity(TabActivity.class).setup();
        waitUntil(() -> !server.gcmIds(myId).isEmpty());
        assertNotEquals("old", PreferenceUtil.getGcmRegId());
        assertEquals(Collections.singleton(PreferenceUtil.getGcmRegId()), server.gcmIds(myId));
    }

    @Test
    public void bestPostNearbyShowsItsPictureAndOpensThePost() throws Exception {
        JsonObject me = signIn("vk=me");
        // Places me 0.001° north and east of the post added below, about 128 m away.
        form("/user/set_cordinate", "PUT", me, "lat=55.75&lng=37.61");
        JsonObject author = signUp("vk=author");
        String post = addPost(author, "Bridge", 55.751, 37.611, jpeg(0x3366cc));
        form("/push/send/android/" + post, "POST", author, "google_json_payment=paid");

        Notification n = deliver(lastPush());
        assertEquals("Bridge", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The post's picture is set as the large icon.
        assertNotNull(n.getLargeIcon());
        Intent next = tap(n);
        assertEquals(PostViewFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The post id goes under imageId and, unlike a comment push, no commentId is set.
        assertEquals(post, next.getStringExtra("imageId"));
        assertNull(next.getStringExtra("commentId"));
    }

    @Test
    public void settingsGateNotificationsAndSetTheirLightAndVibration() throws Exception {
        // Hand-built best-post JSON whose image URL points at the test server.
        String best = "{\"id\":\"1\",\"img\":\"" + server.baseUrl() + "/none.jpg\",\"lat\":1,\"lng\":1}";
        setTypes("action", "comments");
        // The enabled types leave out best posts, so nothing shows.
        assertNull(deliver(push("post_id", "1", "post", best)));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_notification_tumbler_key), false).commit();
        // With the master switch off, even an enabled comment push shows nothing.
        assertNull(deliver(push("type", "comment", "post_id", "1", "comment_id", "2", "message", "Hi")));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_notification_tumbler_key), true)
                .putBoolean(app.getString(R.string.settings_indicator_notification_key), false)
                .putBoolean(app.getString(R.string.settings_vibration_notification_key), true).commit();
        // The indicator off gives an LED colour of 0, and vibration on gives a 200 ms vibration.
        Notification n = deliver(push("type", "like", "post_id", "1", "message", "Liked"));
        assertEquals(0, n.ledARGB);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void specialStatusOpensTheAchievementDialog() throws Exception {
        signIn("vk=me");
        // The author carries an id and a status image; this kind of push shows the invite text.
        Notification n = deliver(push("type", "change_status", "author", "{\"id\":\"7\",\"status\":{\"img\":\"s.png\"}}"));
        assertEquals(app.getString(R.string.invite_friends_push_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent next = tap(n);
        Robolectric.buildActivity(TabActivity.class, next).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushesThatShowNothingReleaseTheWakeLock() throws Exception {
        // Each push here shows no notification. The cases are a missing or unparsable author, a
        // status that is a plain string, a target, a post that is not JSON, a bare message with no
        // type, and GCM's send_error and deleted_messages kinds. In every case deliver still waits
        // for the lock to be released.
        assertNull(deliver(push("type", "change_status")));
        assertNull(deliver(push("type", "change_status", "author", "{")));
        assertNull(deliver(push("type", "change_status", "author", "{\"status\":\"x\"}")));
        assertNull(deliver(push("type", "target", "message", "Hi")));
        assertNull(deliver(push("post_id", "1", "post", "{")));
        assertNull(deliver(push("message", "Hi")));
        assertNull(deliver(push("message_type", "send_error", "error", "x")));
        assertNull(deliver(push("message_type", "deleted_messages", "total_deleted", "3")));
    }

    @Test
    public void aPushWhileABestPostsPictureLoadsLeavesTheBestPostItsOwnWakeLock() throws Exception {
        String best = "{\"id\":\"1\",\"img\":\"" + server.baseUrl() + "/none.jpg\",\"lat\":1,\"lng\":1}";
        Intent first = receive(push("post_id", "1", "post", best));
        // Captured before the second broadcast replaces the latest wake lock.
        PowerManager.WakeLock bestLock = ShadowPowerManager.getLatestWakeLock();
        Intent second = receive(push("message", "Hi"));
        // One service takes both in turn, as on a device; the picture loads after both.
        Robolectric.buildIntentService(GcmIntentService.class, first).create().handleIntent().get()
                .onHandleIntent(second);
        // The second push's lock is released as soon as its handling ends.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The best post's lock is released separately, once the picture load ends.
        waitUntil(() -> !bestLock.isHeld());
    }

    private void form(String path, String method, JsonObject user, String body) throws Exception {
        http(method, path, auth(user), "application/x-www-form-urlencoded",
                body.getBytes("UTF-8"));
    }

    /**
     * The server's last push as GCM hands its data over (less the recipient's user id).
     */
    private Map<String, String> lastPush() {
        List<Map<String, String>> pushes = server.pushes();
        // Copied so removing the key does not change the server's record.
        Map<String, String> push = new HashMap<>(pushes.get(pushes.size() - 1));
        push.remove("to");
        return push;
    }

    /**
     * Arguments come in key, value pairs: push("a", "b") gives {a=b}.
     */
    private static Map<String, String> push(String... keysAndValues) {
        Map<String, String> push = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return push;
    }

    /**
     * Replaces the set of enabled notification types in the default preferences.
     */
    private void setTypes(String... types) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putStringSet(app.getString(R.string.settings_notification_types_key), new HashSet<>(Arrays.asList(types)))
                .commit();
    }

    /**
     * The host's part of a push: the GCM broadcast, then the service it starts. Returns the
     * notification shown, or null; the wake lock is released either way.
     */
    private Notification deliver(Map<String, String> push) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so a null result means this push posted nothing.
        manager.cancelAll();
        Intent started = receive(push);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // Handling can go on after handleIntent returns, as with the best post's picture, so the
        // wait is on the lock.
        waitUntil(() -> !lock.isHeld());
        // Reads the notification posted under id 500, or null when there is none.
        return shadowOf(manager).getNotification(500);
    }

    /**
     * The GCM broadcast; returns the intent it starts the service with, its wake lock held.
     */
    private Intent receive(Map<String, String> push) {
        // The action GCM uses for incoming messages; each map entry becomes a string extra.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : push.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        // Clears earlier starts so the next started service is the one this broadcast began.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Taps the notification; returns the screen StartActivity goes on to.
     */
    private Intent tap(Notification n) throws Exception {
        // Sending the pending intent records the activity start on the application shadow.
        n.contentIntent.send();
        Intent started;
        // Skips activities started earlier, up to the StartActivity that the tap launched.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!StartActivity.class.getName().equals(started.getComponent().getClassName()));
        // StartActivity is set up with the tap's intent, and the screen it starts next is
        // returned.
        Robolectric.buildActivity(StartActivity.class, started).setup();
        return shadowOf(app).getNextStartedActivity();
    }
}
