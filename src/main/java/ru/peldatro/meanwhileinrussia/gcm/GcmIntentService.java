/*
 * Turns incoming GCM messages into status-bar notifications, subject to the user's notification
 * settings. onHandleIntent sorts each intent by message type and payload keys. A "post" key goes
 * through parseGcmPost and handleGcmPost to an asynchronous image load, and the load's listener
 * posts the notification. A "type" key selects a like, comment or status notification, built on
 * the worker thread with a tap target from preparePendingIntent. Every path must end by completing
 * the wakeful intent, either through releaseWakeLock, which reads the shared mIntent, or through
 * the listener's own copy of the intent.
 */
package ru.peldatro.meanwhileinrussia.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;
import ru.peldatro.meanwhileinrussia.activities.StartActivity;
import ru.peldatro.meanwhileinrussia.json_parsers.GcmPostParser;
import ru.peldatro.meanwhileinrussia.models.NotificationType;
import ru.peldatro.meanwhileinrussia.models.posts.GcmBestPost;
import ru.peldatro.meanwhileinrussia.models.user.User;
import ru.peldatro.meanwhileinrussia.utils.DeviceParamsUtils;
import ru.peldatro.meanwhileinrussia.utils.UserSettingsManager;
import ru.peldatro.meanwhileinrussia.utils.Utils;

/**
 * Handles GCM intents passed in by GcmBroadcastReceiver. The wake lock it holds is released
 * through releaseWakeLock() by the show*Notification methods and by the branches that ignore a
 * message, or later by the image listener for best posts, which keeps its own intent.
 */
public class GcmIntentService extends IntentService {

    /**
     * With the light on for 10000 ms and off for 10 ms, the LED looks almost steady rather than
     * blinking.
     */
    private static final int NOTIFICATION_LIGHT_ON_MS = 10000;
    private static final int NOTIFICATION_LIGHT_OFF_MS = 10;
    private static final long NOTIFICATION_VIBRATION_DURATION_MS = 200;

    /**
     * Every notification is posted under this one id, so a new notification replaces whichever one
     * this service showed before.
     */
    private static final int NOTIFICATION_ID = 500;
    /**
     * The intent being handled, which releaseWakeLock() completes. The next intent replaces it, so
     * the best-post image listener, firing later on the main thread, completes the one it was given.
     */
    private Intent mIntent;

    private static final String TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must be assigned before any branch can call releaseWakeLock, which completes whatever
        // intent this field holds.
        mIntent = intent;

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        Utils.logDebug(TAG, "messageType: " + messageType + ", extras.isEmpty() " + extras.isEmpty());

        // An intent with no extras carries nothing to show and is completed at once in the final
        // else.
        if (!extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                Utils.logError(TAG, "Send error: " + extras.toString());
                releaseWakeLock();

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

                Utils.logDebug(TAG, "Deleted messages on server: " + extras.toString());
                releaseWakeLock();

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                Utils.logDebug(TAG, "Incoming GCM message: " + extras.toString());

                // Settings are read once per message. notificationsEnabled is a master switch, and
                // the other three gate single categories.
                boolean notificationsEnabled = UserSettingsManager.areNotificationsEnabled(getApplicationContext());
                boolean interestingNearNotificationsEnabled = UserSettingsManager.areInterestingNearNotificationsEnabled(getApplicationContext());
                boolean actionNotificationsEnabled = UserSettingsManager.areActionNotificationsEnabled(getApplicationContext());
                boolean commentNotificationsEnabled = UserSettingsManager.areCommentNotificationsEnabled(getApplicationContext());

                // handling "best post" GCM
                if (extras.containsKey("post")) {
                    // A best post is shown only when both the master switch and the
                    // interesting-near switch are on.
                    if (notificationsEnabled && interestingNearNotificationsEnabled) {
                        String postJson = extras.getString("post");
                        GcmBestPost gcmPost = parseGcmPost(postJson);
                        handleGcmPost(gcmPost);
                    } else {
                        Utils.logDebug(TAG, "Ignoring Interesting Near GCM: user has disabled it in Settings");
                        releaseWakeLock();
                    }
                }

                // handling new notification GCM
                if (extras.containsKey("type")) {
                    // Lowercased so that "Like" or "LIKE" still matches the "like" branch below.
                    final String type = extras.getString("type").toLowerCase();
                    // Stays empty when the payload has no message, so the notification shows blank
                    // text rather than receiving null.
                    String message = "";
                    if (extras.containsKey("message")) {
                        message = extras.getString("message");
                    }

                    String ignoreGcmDebugMsg = "Ignoring GCM message with type=" + type + ": user has disabled it in Settings";

                    // Stays null when absent. preparePendingIntent then adds no imageId extra, and
                    // it does the same for an empty string.
                    String postId = null;
                    if (extras.containsKey("post_id")) {
                        postId = extras.getString("post_id");
                    }

                    // Defaults to "" rather than null, so a comment notification always carries a
                    // commentId extra, empty when the payload had none.
                    String commentId = "";
                    if (extras.containsKey("comment_id")) {
                        commentId = extras.getString("comment_id");
                    }

                    // The master switch is checked before the type, so turning it off silences
                    // every type, including unknown ones.
                    if (!notificationsEnabled) {
                        Utils.logDebug(TAG, ignoreGcmDebugMsg);
                        releaseWakeLock();
                    } else if (type.equals("like")) {
                        if (actionNotificationsEnabled) {
                            showLikeNotification(postId, message);
                        } else {
                            Utils.logDebug(TAG, ignoreGcmDebugMsg);
                            releaseWakeLock();
                        }
                    } else if (type.equals("comment")) {
                        if (commentNotificationsEnabled) {
                            showCommentNotification(postId, message, commentId);
                        } else {
                            Utils.logDebug(TAG, ignoreGcmDebugMsg);
                            releaseWakeLock();
                        }
                    } else if (type.equals("change_status")) {
                        // A change_status message without an "author" key shows nothing and only
                        // completes the intent.
                        if (extras.containsKey("author")) {
                            try {
                                // The payload must parse as a JSONObject before Gson maps it to
                                // User. Malformed JSON throws JSONException, a wrong shape
                                // JsonSyntaxException, and no notification is shown.
                                JSONObject authorJsonObj = new JSONObject(extras.getString("author"));
                                // The JSONObject is turned back into a string here, so Gson only
                                // ever parses text that org.json has already accepted.
                                User specialStatusAuthor = new Gson().fromJson(authorJsonObj.toString(), User.class);

                                showStatusNotification(specialStatusAuthor);
                            } catch (JSONException | JsonSyntaxException e) {
                                Utils.logError(TAG, "Json error: " + e.getMessage());
                                releaseWakeLock();
                            }
                        } else {
                            releaseWakeLock();
                        }
                    } else {
                        Utils.logError(TAG, "Unknown type=" + type + " received, cannot display notification");
                        releaseWakeLock();
                    }
                } else if (!extras.containsKey("post")) {
                    releaseWakeLock();
                }
            } else {
                // Message types other than send error, deleted and message are logged nowhere and
                // simply completed.
                releaseWakeLock();
            }
        } else {
            releaseWakeLock();
        }
    }

    private void releaseWakeLock() {
        // Completes the intent currently stored in mIntent. Code that runs after a later intent
        // has arrived must complete its own saved copy instead.
        GcmBroadcastReceiver.completeWakefulIntent(mIntent);
    }

    @SuppressLint("NewApi")
    private void showInterestingNearNotification(GcmBestPost post, Bitmap postImage) {
        // A best post opens with its post id only; it has no comment id and no author.
        PendingIntent pIntent = preparePendingIntent(NotificationType.INTERESTING_NEAR_NOTIFICATION, post.getPostId(), null, null);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The large icon is the bitmap the image listener has already loaded, which is why this
        // method runs only from onLoadingComplete.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.best_post_notification_icon)
                .setLargeIcon(postImage)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(post.getDescription())
                .setContentIntent(pIntent);

        // enable LED indicator if needed
        showLedIndicatorIfEnabled(builder);
        // vibrate device if vibration is enabled
        vibrateIfEnabled();

        Notification n;
        // build() exists from Jelly Bean on. Older releases only have the getNotification() call.
        if (DeviceParamsUtils.hasJellyBean()) {
            n = builder.build();
        } else {
            n = builder.getNotification();
        }
        // The notification is removed once the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // No releaseWakeLock here, unlike the other show methods. The image listener completes its
        // own saved intent after this returns.
        notificationManager.notify(NOTIFICATION_ID, n);
    }

    @SuppressLint("NewApi")
    private void showLikeNotification(String postId, String message) {
        PendingIntent pIntent = preparePendingIntent(NotificationType.ACTION_NOTIFICATION, postId, null, null);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.best_post_notification_icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pIntent);

        // enable LED indicator if needed
        showLedIndicatorIfEnabled(builder);
        // vibrate device if vibration is enabled
        vibrateIfEnabled();

        Notification n;
        if (DeviceParamsUtils.hasJellyBean()) {
            n = builder.build();
        } else {
            n = builder.getNotification();
        }
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFICATION_ID, n);

        releaseWakeLock();
    }

    @SuppressLint("NewApi")
    private void showCommentNotification(String postId, String message, String commentId) {
        PendingIntent pIntent = preparePendingIntent(NotificationType.COMMENT_NOTIFICATION, postId, commentId, null);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.best_post_notification_icon)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pIntent);

        // enable LED indicator if needed
        showLedIndicatorIfEnabled(builder);
        // vibrate device if vibration is enabled
        vibrateIfEnabled();

        Notification n;
        if (DeviceParamsUtils.hasJellyBean()) {
            n = builder.build();
        } else {
            n = builder.getNotification();
        }
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFICATION_ID, n);

        releaseWakeLock();
    }

    @SuppressLint("NewApi")
    private void showStatusNotification(User author) {
        // A status notification has no post or comment. The parsed author is attached to the tap
        // intent instead.
        PendingIntent pIntent = preparePendingIntent(NotificationType.SPECIAL_STATUS, null, null, author);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.invite_friends_push_text))
                .setContentIntent(pIntent);

        // enable LED indicator if needed
        showLedIndicatorIfEnabled(builder);
        // vibrate device if vibration is enabled
        vibrateIfEnabled();

        Notification n;
        if (DeviceParamsUtils.hasJellyBean()) {
            n = builder.build();
        } else {
            n = builder.getNotification();
        }
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFICATION_ID, n);

        releaseWakeLock();
    }

    @SuppressLint("NewApi")
    private void showTarget(String post, String image) {
        // The tap target carries only the NEW_TARGET type, so StartActivity gets no post data for
        // it.
        PendingIntent pIntent = prepareTargetPendingIntent(post);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(post)
                .setContentIntent(pIntent);

        // enable LED indicator if needed
        showLedIndicatorIfEnabled(builder);
        // vibrate device if vibration is enabled
        vibrateIfEnabled();

        Notification n;
        if (DeviceParamsUtils.hasJellyBean()) {
            n = builder.build();
        } else {
            n = builder.getNotification();
        }
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // The notification is shown first with the launcher icon. Picasso then loads the image
        // into the icon slot of its content view and re-posts it under the same id.
        notificationManager.notify(NOTIFICATION_ID, n);

        Picasso.with(MeanwhileInRussia.getInstance()).load(image).into(n.contentView, android.R.id.icon, NOTIFICATION_ID, n);

        releaseWakeLock();
    }

    /**
     * All extras are attached to one StartActivity intent. Every call uses request code 0 with
     * FLAG_UPDATE_CURRENT, so a new PendingIntent for an equal intent overwrites the extras of the
     * previous one instead of creating a separate one.
     */
    private PendingIntent preparePendingIntent(NotificationType type, @Nullable String postId, @Nullable String commentId, @Nullable User author) {
        Intent newIntent = new Intent(this, StartActivity.class);
        // pass the notification data to StartActivity as extras
        if (postId != null && !postId.isEmpty()) {
            newIntent.putExtra("imageId", postId);
        }
        // Unlike postId, an empty commentId is still added. Only null is skipped.
        if (commentId != null) {
            newIntent.putExtra("commentId", commentId);
        }
        if (author != null) {
            newIntent.putExtra("special_status_author", author);
        }

        // The type travels as its ordinal, so reordering the NotificationType constants changes
        // how intents that were already posted are read.
        newIntent.putExtra("notificationType", type.ordinal());

        PendingIntent resultPendingIntent;

        // Comment and best-post taps rebuild a back stack from PostViewFragmentActivity's declared
        // parents, so Back leads into the app. Likes, status and other types launch StartActivity
        // alone.
        if (type == NotificationType.COMMENT_NOTIFICATION || type == NotificationType.INTERESTING_NEAR_NOTIFICATION) {
            // Create the TaskStackBuilder and add the intent, which inflates
            // the back stack
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the parent activities declared for PostViewFragmentActivity. StartActivity,
            // with the extras, is then placed on top.
            stackBuilder.addParentStack(PostViewFragmentActivity.class);
            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(newIntent);
            // Gets a PendingIntent containing the entire back stack
            resultPendingIntent =
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // simple pending intent for the other notification types
            resultPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            newIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
        }

        return resultPendingIntent;
    }

    private PendingIntent prepareTargetPendingIntent(String post) {
        Intent newIntent = new Intent(this, StartActivity.class);

        // Only the type is passed. Unlike preparePendingIntent, no post, comment or author extras
        // are added.
        newIntent.putExtra("notificationType", NotificationType.NEW_TARGET.ordinal());

        return PendingIntent.getActivity(
                this,
                0,
                newIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Applies the LED only when the user setting is on. Otherwise the builder keeps its default
     * lights.
     */
    private void showLedIndicatorIfEnabled(Notification.Builder builder) {
        boolean indicatorOn = UserSettingsManager.isLedIndicatorEnabled(this);
        if (indicatorOn) {
            // always use default (blue) color for now
            int color = Color.BLUE;
            builder.setLights(color, NOTIFICATION_LIGHT_ON_MS, NOTIFICATION_LIGHT_OFF_MS);
        }
    }

    private void vibrateIfEnabled() {
        // The device vibrates directly for 200 ms at the moment the notification is built, instead
        // of through the notification itself.
        boolean vibroOn = UserSettingsManager.isVibrationEnabled(this);
        if (vibroOn) {
            Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(NOTIFICATION_VIBRATION_DURATION_MS);
        }
    }

    /**
     * Returns null both for a null payload and for JSON that org.json rejects. handleGcmPost
     * treats null as "nothing to show" and completes the intent.
     */
    private GcmBestPost parseGcmPost(String json) {
        if (json == null) {
            Utils.logError(TAG, "Failed to parse GCM 'Best Post': passed json is NULL");
            return null;
        }

        GcmBestPost result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            result = new GcmPostParser().parse(jsonObject);
        } catch (JSONException e) {
            Utils.logError(TAG, "Json error: " + e.getMessage());
        }

        return result;
    }

    private void handleGcmPost(final GcmBestPost gcmPost) {
        if (gcmPost == null) {
            releaseWakeLock();
            return;
        }

        // Captured now because the next intent replaces mIntent before the image has loaded, so
        // the listener must hold the intent it belongs to.
        final String imgUrl = gcmPost.getImgUrl();
        final Intent intent = mIntent;

        // The load is started from the main looper, so the listener runs there after
        // onHandleIntent has returned. The wake lock stays held until it fires.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // loading post's image
                ImageLoader.getInstance().loadImage(imgUrl, new NotificationImageLoadingListener(gcmPost, intent));
            }
        });
    }

    /**
     * Shows the best-post notification only once its image has loaded. Both the success and the
     * failure path release the wake lock of the post's own intent.
     */
    private class NotificationImageLoadingListener extends SimpleImageLoadingListener {
        /**
         * Post to show once its image arrives.
         */
        private GcmBestPost mGcmBestPost;
        /**
         * The intent whose wake lock this listener releases, kept apart from the service's
         * changing mIntent.
         */
        private Intent mWakefulIntent;

        public NotificationImageLoadingListener(GcmBestPost gcmBestPost, Intent wakefulIntent) {
            mGcmBestPost = gcmBestPost;
            mWakefulIntent = wakefulIntent;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Utils.logError(TAG, "Failed to load post's image: " + failReason);
            // On failure nothing is shown. The intent is still completed so its wake lock is not
            // held.
            GcmBroadcastReceiver.completeWakefulIntent(mWakefulIntent);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The notification is posted before the intent is completed, so the device stays awake
            // until it is shown.
            showInterestingNearNotification(mGcmBestPost, loadedImage);
            GcmBroadcastReceiver.completeWakefulIntent(mWakefulIntent);
        }
    }
}
