package ru.peldatro.meanwhileinrussia.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.activities.PostViewFragmentActivity;

/**
 * NotificationUtils
 * Contains different neat methods for creating and manipulate with the notifications for a posting
 */
public class NotificationUtils {

    // Instance values
    private static NotificationUtils _instance;
    /**
     * Static and replaced on every get_instance call, so notifications are built with the most
     * recently passed context.
     */
    private static Context _context;
    private NotificationManager _notificationManager;
    private HashMap<Integer, Notification> _notifications;
    /**
     * The first createNotification returns id 0, and each later call returns the next id.
     */
    private int _lastId = 0;
    private final String TAG = "TAG.NotificationUtils";

    private Notification _currentNotification;

    /**
     * Progress runs from 0 to 100.
     */
    public static final int MAX_PROGRESS = 100;


    /**
     * NotificationUtils static getter for singleton,
     * setting last used context for the singleton
     */
    public static NotificationUtils get_instance(Context newContext) {

        // Only the first call constructs the instance, so the notification manager always comes
        // from the first context.
        if (_instance == null) {
            _instance = new NotificationUtils(newContext);
        }
        else {
            // Replace last used context
            _instance.set_context(newContext);
        }

        return _instance;
    }


    /**
     * NotificationUtils private constructor,
     * use to hide the constructor because of singleton
     */
    private NotificationUtils(Context context) {

        // Save last context
        _context = context;

        // Get the notification manager system service
        _notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        _notifications = new HashMap<Integer, Notification>();
    }


    private Handler mHandler = new Handler();


    /**
     * NotificationUtils create simple notification
     */
    public int createNotification(String text, Activity launchActivity, int iconResourceId) {

        // What happens when the notification item is clicked
        Intent notificationIntent = null;
        // A null launchActivity gives an empty intent.
        if(launchActivity != null)
            notificationIntent = new Intent(_context, launchActivity.getClass());
        else
            notificationIntent = new Intent();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context)
                .setSmallIcon(iconResourceId)
                .setAutoCancel(true)
                .setTicker(text)
                .setContentIntent(PendingIntent.getActivity(_context, _lastId, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setContentTitle("Meanwhile")
                .setContentText(text);

        _currentNotification = builder.getNotification();

        RemoteViews remoteView = new RemoteViews(_context.getPackageName(),
                                                 R.layout.post_notification);

        remoteView.setProgressBar(R.id.post_notification_progress_bar, MAX_PROGRESS,0,false);
        // Replaces the standard content with the progress layout, starting at 0 of MAX_PROGRESS.
        _currentNotification.contentView = remoteView;

        _notificationManager.notify(_lastId, _currentNotification);
        // Stored so updateNotificationWithProgressValue can find the notification by id.
        _notifications.put(_lastId, _currentNotification);

        // Returns the current id, then increments it.
        return _lastId++;
    }


    /**
     * NotificationUtils update progress bar in notification
     */
    public void updateNotificationWithProgressValue(int notificationId, int value){

        // Values above 100 are clamped to 100. Values below 0 are passed through unchanged.
        if (value > MAX_PROGRESS){
            value = MAX_PROGRESS;
        }

        // notificationId must be one returned by createNotification.
        Notification notification = _notifications.get(notificationId);

        notification.contentView.setProgressBar(R.id.post_notification_progress_bar,
                                                MAX_PROGRESS, value,false);

        // For example, a value of 42 is shown as "42 %".
        notification.contentView.setTextViewText(R.id.post_notification_percentage, value + " %");

        // Posting again under the same id updates the notification in place.
        _notificationManager.notify(notificationId, notification);
    }


    /**
     * NotificationUtils update basic notification
     */
    public int updateNotification(int id, String text, String photoThumbPath, String imageId) {
        Intent notificationIntent = new Intent();

        notificationIntent.setClass(_context, PostViewFragmentActivity.class);
        // The finished notification opens PostViewFragmentActivity with the "imageId" extra.
        notificationIntent.putExtra("imageId", imageId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context)
                .setSmallIcon(R.drawable.ic_stat_published)
                .setAutoCancel(true)
                .setTicker(text)
                .setContentIntent(PendingIntent.getActivity(_context, id, notificationIntent,
                                                            PendingIntent.FLAG_CANCEL_CURRENT))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(_context.getString(R.string.post_notification_title_single))
                .setContentText(text);

        Notification notification = builder.getNotification();

        // Change the view of the notification with the desired layout
        RemoteViews remoteView = new RemoteViews(_context.getPackageName(), R.layout.post_notification_finish);

        // Insert the date and time
        Date dt = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        // Get the current time formatted
        String time = sdf.format(dt);

        // And insert it in the view
        remoteView.setTextViewText(R.id.post_notification_when, time);

        // And add the picture
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of each side, so a 600 by 600 thumbnail comes
        // out as 150 by 150.
        bfo.inSampleSize = 4;
        bfo.outWidth = 150;
        bfo.outHeight = 150;

        // decodeFile returns null if the file cannot be decoded.
        Bitmap photo = BitmapFactory.decodeFile(photoThumbPath, bfo);

        remoteView.setBitmap(R.id.post_notification_main_picture, "setImageBitmap", photo);

        // The request code (the notification id) and intent are the same as the builder's, so this
        // returns the PendingIntent just created, carrying the current imageId.
        PendingIntent contentIntent = PendingIntent.getActivity(_context, id, notificationIntent, 0);

        // Finish the build and launched the notification
        notification.contentIntent = contentIntent;
        notification.contentView = remoteView;

        // Posting under the caller's id replaces the progress notification with the finished
        // layout. The map keeps the old progress entry.
        _notificationManager.notify(id, notification);

        return id;
    }


    /**
     * NotificationUtils updates the application Context
     */
    public void set_context(Context context) {
        _context = context;
    }

}
