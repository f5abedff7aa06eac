/*
 * Uploads a photo post with its description, address and coordinates, then reports the outcome
 * through a system notification or a toast. showProgress creates the upload notification, stores
 * its id in currentNotificationId and animates its progress bar. loadDataFromNetwork later updates
 * that same notification when the server returns a post, so showProgress needs to run first. On a
 * null result the toast text depends on whether the stored preference lets the user create posts.
 */
package ru.peldatro.meanwhileinrussia.network.requests;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedFile;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.posts.PreviewPost;
import ru.peldatro.meanwhileinrussia.preferences.PreferenceUtil;
import ru.peldatro.meanwhileinrussia.utils.NotificationUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class AddPostRequest extends BaseRequest<Void> {

    private String imagePath;
    private String description;
    private String address;
    private LatLng latLng;

    /**
     * Id of the notification that showProgress creates; it keeps its default 0 until showProgress
     * assigns it.
     */
    private int currentNotificationId;
    /**
     * Number of 100 ms progress steps that showProgress runs through.
     */
    private float holdTime = 5;

    public AddPostRequest(String imagePath, String description, String address, LatLng latLng) {
        super(Void.class);
        this.imagePath = imagePath;
        this.description = description;
        this.address = address;
        this.latLng = latLng;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        File imageFile = new File(imagePath);
        TypedFile photoTypedFile = new TypedFile("image/*", imageFile);

        Map<String, String> map = new HashMap<>(4);
        map.put("description", description);
        map.put("address", address);
        map.put("lat", String.valueOf(latLng.latitude));
        map.put("lng", String.valueOf(latLng.longitude));

        PreviewPost post = getService().addPost(getToken(), photoTypedFile, map);
        // A returned post switches the notification to the success text and hands it the image
        // path and the new post id.
        if (post != null) {
            String successfullyPostedMessage = MeanwhileInRussia.getInstance()
                    .getResources().getString(R.string.post_create_activity_successfully_posted);
            NotificationUtils.get_instance(MeanwhileInRussia.getInstance()).
                    updateNotification(currentNotificationId, successfullyPostedMessage,
                            imagePath, post.getId());
        } else {
            // When no post comes back, the toast says posting is not allowed if the stored
            // preference denies access, and otherwise reports an upload error.
            if (!PreferenceUtil.getUserAccessPost()) {
                Utils.showToast(R.string.no_access_to_create_posts_text);
            } else {
                Utils.showToast(R.string.post_create_activity_post_pic_error);
            }
        }

        return null;
    }

    public void showProgress() {
        try {
            String currentUploadingInProgressMessage = MeanwhileInRussia.getInstance().getResources()
                    .getString(R.string.post_create_activity_photo_uploading_text);

            currentNotificationId = NotificationUtils.get_instance(MeanwhileInRussia.getInstance()).
                    createNotification(currentUploadingInProgressMessage, null, R.drawable.ic_stat_upload);

            // With holdTime 5, 100f / 5 = 20, so the loop reports 20, 40, 60, 80 and 100 over
            // about half a second; with 3 it would stop at 99 because the step is cast to int.
            int percentsForOneIncrement = (int) (100f / holdTime);
            int percent = 0;
            for (int i = 0; i < holdTime; i++) {
                percent += percentsForOneIncrement;
                updateNotification(percent);
                TimeUnit.MILLISECONDS.sleep(100);
            }
        } catch (InterruptedException ignored) {
        }
    }

    private void updateNotification(int progress) {
        NotificationUtils.get_instance(MeanwhileInRussia.getInstance()).
                updateNotificationWithProgressValue(currentNotificationId, progress);
    }
}
