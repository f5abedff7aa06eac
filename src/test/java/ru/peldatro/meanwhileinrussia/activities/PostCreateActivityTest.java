/*
 * Exercises the path from picking, sharing or shooting a photo, through the crop screen, to the
 * post screen and its publishing, under Robolectric. The nested geocoder shadow and media provider
 * read static fields, and deviceAddress and media set those fields, so a test arranges them before
 * it opens any screen. photo writes a JPEG with optional EXIF GPS, screen and postCreate open the
 * post screen directly on such a file, and address and placeOnTheMap read back what the screen
 * resolved. Tests then check the outcome through the server API, notifications, dialogs and
 * toasts, and state kept across restarts and recreation.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both shadows apply to every test in the class, so all geocoding and file-descriptor decoding
 * here goes through them.
 */
@Config(shadows = {PostCreateActivityTest.DeviceGeocoder.class, PostCreateActivityTest.DeviceBitmapFactory.class})
public class PostCreateActivityTest extends AppTest {

    /** The device's geocoder (the host's part): answers the address a run sets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by every geocoder call; the default empty list means no address is found unless
         * deviceAddress has set one.
         */
        static List<Address> sAddresses = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Latitude, longitude and max are ignored, so every point resolves to the same list.
            return sAddresses;
        }
    }

    /** A device's decoder leaves the descriptor open at its offset; Robolectric's default one closes it. */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect padding, BitmapFactory.Options options) {
            try {
                // The stream is never closed, which keeps fd usable for whoever passed it in.
                FileInputStream in = new FileInputStream(fd);
                // Reads from the descriptor's current position to its end.
                byte[] bytes = IOUtils.toByteArray(in);
                // Rewinding to 0 lets a later reader of the same descriptor start from the
                // beginning instead of at end-of-file.
                in.getChannel().position(0);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } catch (IOException e) {
                // A read failure gives null, the same result a failed decode gives.
                return null;
            }
        }
    }

    /** The device's media store (the host's part): one photo, with its path in the DATA column. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by media; query and openFile both dereference it, so media must run before the
         * screen touches the provider.
         */
        static File sPhoto;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column and one row for any uri, projection or selection, so any lookup of the
            // picked image finds this file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sPhoto.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // If the file does not exist this throws FileNotFoundException; the failed-load test
            // relies on that with a file it never writes.
            return ParcelFileDescriptor.open(sPhoto, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /** The scan a camera's output file gets on its way out: its file Uri comes back. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is taken as a file path and returned as its file Uri; method and extras are
            // ignored.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert yields null, and delete and update report no rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // The screen is expected to join country and locality, so deviceAddress("Kazan") leads to
    // "Russia, Kazan" in the address view.
    static void deviceAddress(String locality) {
        Address address = new Address(Locale.getDefault());
        address.setCountryName("Russia");
        address.setLocality(locality);
        DeviceGeocoder.sAddresses = Collections.singletonList(address);
    }

    /** A JPEG in the app's cache; with EXIF GPS when lat and lng are given (degrees/1,minutes/1,seconds/1). */
    static File photo(Context context, String lat, String lng) throws Exception {
        // System.nanoTime gives each call its own file, so two photos made in one test do not
        // overwrite each other.
        File file = new File(context.getCacheDir(), "DSC_" + System.nanoTime() + ".jpg");
        Files.write(file.toPath(), jpeg(0x3366CC));
        // lng is only written when lat is given. Both refs are fixed to N and E, so
        // "59/1,30/1,0/1" becomes 59 + 30/60 + 0/3600 = 59.5 degrees north.
        if (lat != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        return file;
    }

    /** The photo as the media store's content Uri. */
    static Uri media(File photo) {
        MediaStoreProvider.sPhoto = photo;
        // The provider is registered under the authority "media", which is the authority of the
        // returned uri; the provider ignores the path after it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return Uri.parse("content://media/external/images/media/1");
    }

    /** The screen as the crop screen opens it. */
    static PostCreateActivity postCreate(File photo) {
        return screen(photo).get();
    }

    static ActivityController<PostCreateActivity> screen(File photo) {
        // The same path goes in both extras, so the post screen treats the cropped image and the
        // original as one file.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("imgpath", photo.getPath())
                .putExtra("imgpathoriginal", photo.getPath());
        // setup() drives the activity through create, start, resume and visible, so the returned
        // screen is already showing.
        return Robolectric.buildActivity(PostCreateActivity.class, intent).setup();
    }

    /** The crop screen as it opens for the gallery or the camera. */
    private static ActivityController<PhotoCreateActivity> crop(int type) {
        return Robolectric.buildActivity(PhotoCreateActivity.class, new Intent().putExtra("type", type)).setup();
    }

    static TextView address(Activity create) throws Exception {
        TextView address = (TextView) create.findViewById(R.id.activity_create_post_address_text_view);
        // Blocks until the screen has put some text there, either a geocoded address or its
        // fallback string.
        waitUntil(() -> address.getText().length() > 0);
        return address;
    }

    /** The "latLngExif" the static map hands to the chooser. */
    static Location placeOnTheMap(Activity create) {
        create.findViewById(R.id.activity_create_post_static_map_image_view).performClick();
        // The map click starts the chooser for a result; this takes that intent off the queue, so
        // each call needs its own click.
        return shadowOf(create).getNextStartedActivityForResult().intent.getParcelableExtra("latLngExif");
    }

    private ImageView cropImage(Activity crop) {
        return (ImageView) crop.findViewById(com.edmodo.cropper.R.id.ImageView_image);
    }

    @Test
    public void publishFromTheFloatingButtonWithAGalleryPhoto() throws Exception {
        JsonObject user = signIn("vk=poster");
        deviceAddress("Saint Petersburg");
        // The EXIF place is 59 + 30/60 = 59.5 N and 30 + 15/60 = 30.25 E, which the post's lat and
        // lng must match at the end.
        Uri picked = media(photo(app, "59/1,30/1,0/1", "30/1,15/1,0/1"));

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        tabs.findViewById(R.id.activity_main_floating_action_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work queued by the click before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        PhotoCreateActivity crop = Robolectric.buildActivity(PhotoCreateActivity.class, next).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the content uri as the gallery's answer; the crop screen then loads it through
        // MediaStoreProvider.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(cropImage(crop).getDrawable());
        // Runs main-thread tasks scheduled up to a second ahead, so the crop screen has settled
        // before OK is pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(crop).clickMenuItem(R.id.photo_create_ok_item);

        PostCreateActivity create = Robolectric.buildActivity(PostCreateActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup().get();
        assertEquals("Russia, Saint Petersburg", address(create).getText().toString());
        ((EditText) create.findViewById(R.id.activity_create_post_comment_edit_text)).setText("White nights");
        create.findViewById(R.id.activity_create_post_publish_image_button).performClick();
        // Publishing ends the screen at once; the outcome is only seen later through the
        // notification.
        assertTrue(create.isFinishing());

        String published = app.getString(R.string.post_create_activity_successfully_posted);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until exactly one notification exists and its ticker is the success text.
        waitUntil(() -> {
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            return all.size() == 1 && published.equals(all.get(0).tickerText);
        });
        String token = auth(user);
        JsonArray stream = new JsonParser().parse(http("GET", "/post/stream/1/10/l", token, null, null))
                .getAsJsonObject().getAsJsonArray("stream");
        // The first entry of the stream page is taken as the post just published.
        String id = stream.get(0).getAsJsonObject().get("id").getAsString();
        JsonObject post = new JsonParser().parse(http("GET", "/post/" + id + "/l", token, null, null))
                .getAsJsonObject();
        assertEquals("White nights", post.get("description").getAsString());
        assertEquals("Russia, Saint Petersburg", post.get("address").getAsString());
        // Compared with a 1e-6 tolerance because the values went through an EXIF rational and a
        // JSON double.
        assertEquals(59.5, post.get("lat").getAsDouble(), 1e-6);
        assertEquals(30.25, post.get("lng").getAsDouble(), 1e-6);
    }

    @Test
    public void twoPostsInARowEachOpenFromTheirOwnNotification() throws Exception {
        String token = auth(signIn("vk=poster"));
        deviceAddress("Kazan");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String published = app.getString(R.string.post_create_activity_successfully_posted);
        List<Notification> shown = new ArrayList<>();
        for (int id = 0; id < 2; id++) {
            // Each loop pass makes a fresh photo file and a fresh screen with the same EXIF place.
            PostCreateActivity create = postCreate(photo(app, "59/1,30/1,0/1", "30/1,15/1,0/1"));
            address(create);
            create.findViewById(R.id.activity_create_post_publish_image_button).performClick();
            // Read as soon as shown: the request service's stopForeground here cancels id 0.
            waitUntil(() -> {
                Notification n = shadowOf(notifications).getNotification(shown.size());
                // shown.size() is 0 on the first pass and 1 on the second, so each wait reads the
                // notification with that id; add returns true, which ends the wait once it is
                // captured.
                return n != null && published.equals(n.tickerText) && shown.add(n);
            });
        }
        Set<String> posts = new HashSet<>();
        for (JsonElement post : new JsonParser().parse(http("GET", "/post/stream/1/10/l", token, null, null))
                .getAsJsonObject().getAsJsonArray("stream")) {
            posts.add(post.getAsJsonObject().get("id").getAsString());
        }
        Set<String> opened = new HashSet<>();
        for (Notification n : shown) {
            // Fires the notification's PendingIntent as a tap would; the activity it starts
            // carries the post id in "imageId".
            n.contentIntent.send();
            opened.add(shadowOf(app).getNextStartedActivity().getStringExtra("imageId"));
        }
        // Set equality means the two notifications opened two different posts and together cover
        // every post in the stream.
        assertEquals(posts, opened);
    }

    @Test
    public void aSharedImageReachesTheCropScreen() throws Exception {
        signIn("vk=sharer");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, media(photo(app, null, null)));
        // The share is handled while the screen is created; with a signed-in user it should stay
        // open.
        PhotoCreateActivity crop = Robolectric.buildActivity(PhotoCreateActivity.class, share).setup().get();
        assertFalse(crop.isFinishing());
        // Width 64 is that of the JPEG written by the jpeg helper, so the shared file itself
        // reached the crop view.
        assertEquals(64, ((BitmapDrawable) cropImage(crop).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aSignedOutShareIsSentToSignIn() throws Exception {
        // No sign-in here, so the share comes from a signed-out user.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, media(photo(app, null, null)));
        PhotoCreateActivity crop = Robolectric.buildActivity(PhotoCreateActivity.class, share).setup().get();
        assertEquals(app.getString(R.string.unauthtorized_post_create_attempt), ShadowToast.getTextOfLatestToast());
        assertEquals(StartActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        // The crop screen shows the toast, hands over to StartActivity and closes itself.
        assertTrue(crop.isFinishing());
    }

    @Test
    public void withoutAnExifPlaceThePostTakesTheDeviceLocation() throws Exception {
        deviceAddress("Kazan");
        // The photo has no EXIF GPS, so the only place the screen can use is this last known GPS
        // fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location(55.79, 49.12));

        PostCreateActivity create = postCreate(photo(app, null, null));
        assertEquals("Russia, Kazan", address(create).getText().toString());
        Location place = placeOnTheMap(create);
        assertEquals(55.79, place.getLatitude(), 1e-9);
        // The chooser receives the device fix unchanged, to within 1e-9.
        assertEquals(49.12, place.getLongitude(), 1e-9);
    }

    @Test
    public void withoutAnyLocationTheFallbackIsShownWithTheLocationSnackbar() throws Exception {
        PostCreateActivity create = postCreate(photo(app, null, null));
        // Without a geocoded address or any known location, the address view falls back to the
        // unknown-address text.
        assertEquals(app.getString(R.string.post_create_activity_unknown_address), address(create).getText().toString());
        waitUntil(() -> {
            TextView text = (TextView) create.getWindow().getDecorView()
                    .findViewById(android.support.design.R.id.snackbar_text);
            return text != null && text.getText().toString().equals(app.getString(R.string.location_error_text));
        });
        Location place = placeOnTheMap(create);
        assertEquals(55.752, place.getLatitude(), 1e-9);
        // With no location at all, the chooser gets these fixed default coordinates.
        assertEquals(37.617, place.getLongitude(), 1e-9);
    }

    @Test
    public void publishingOfflineShowsTheNetworkErrorDialog() throws Exception {
        JsonObject user = signIn("vk=offline");
        PostCreateActivity create = postCreate(photo(app, "59/1,30/1,0/1", "30/1,15/1,0/1"));
        // The network goes away after the screen opened but before publishing, so only the publish
        // click sees it offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        create.findViewById(R.id.activity_create_post_publish_image_button).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.show_dialog_network_error_title), shadowOf(dialog).getTitle().toString());
        assertFalse(create.isFinishing());
        // An empty stream shows that nothing was sent to the server.
        assertEquals(0, new JsonParser().parse(http("GET", "/post/stream/1/10/l",
                auth(user), null, null)).getAsJsonObject()
                .getAsJsonArray("stream").size());
    }

    @Test
    public void aChosenPlaceOutlivesTheReturnFromTheChooser() throws Exception {
        deviceAddress("Kazan");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location(55.79, 49.12));
        ActivityController<PostCreateActivity> screen = screen(photo(app, null, null));
        PostCreateActivity create = screen.get();
        address(create);
        create.findViewById(R.id.activity_create_post_static_map_image_view).performClick();
        Intent choose = shadowOf(create).getNextStartedActivityForResult().intent;

        // Back from the chooser the screen starts again before it gets the result.
        screen.pause().stop().restart();
        // The chosen LatLng(60, 29.77) is delivered between restart and resume, as it would be
        // after returning from the chooser.
        shadowOf(create).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("location", new LatLng(60, 29.77)));
        screen.resume();
        // Lets any work posted during resume run, so a late reload cannot go unnoticed by the
        // check below.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // 60 must win over the device fix of 55.79 that the screen started with.
        assertEquals(60, placeOnTheMap(create).getLatitude(), 1e-9);
    }

    @Test
    public void theDiscardQuestionOutlivesARotation() throws Exception {
        ActivityController<PostCreateActivity> screen = screen(photo(app, "59/1,30/1,0/1", "30/1,15/1,0/1"));
        // Back on the post screen asks whether to discard the post, in a dialog.
        screen.get().onBackPressed();
        // recreate replaces the activity as a rotation does; screen.get() returns the new instance
        // from here on.
        screen.recreate();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The recreated screen, not the old one, must be the one that finishes.
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aPhotoThatFailedToLoadIsNeitherRotatedNorCropped() throws Exception {
        PhotoCreateActivity crop = crop(PhotoCreateActivity.CREATE_FROM_SD).get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        // gone.jpg is never written, so the provider's openFile throws and the crop screen cannot
        // load the image.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media(new File(app.getCacheDir(), "gone.jpg"))));
        assertEquals(app.getString(R.string.photo_create_activity_file_init_error), ShadowToast.getTextOfLatestToast());
        shadowOf(crop).clickMenuItem(R.id.photo_create_rotate_left_item);
        shadowOf(crop).clickMenuItem(R.id.photo_create_ok_item);
        // Rotate and OK must both do nothing when no image loaded, so the screen stays open.
        assertFalse(crop.isFinishing());
    }

    @Test
    public void aRotationWhileTheCameraIsOpenKeepsItsShot() throws Exception {
        // Storage is reported as mounted and paths are initialised so the crop screen can create
        // the camera's output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.initPaths(app);
        // The provider is registered first so the media scan the camera's output gets has
        // something to answer it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityController<PhotoCreateActivity> crop = crop(PhotoCreateActivity.CREATE_FROM_CAMERA);
        Intent shoot = shadowOf(crop.get()).getNextStartedActivityForResult().intent;
        crop.recreate();
        // The recreated screen must not open the camera a second time.
        assertNull(shadowOf(crop.get()).getNextStartedActivityForResult());
        // Writes a JPEG to the EXTRA_OUTPUT path, as a camera app would before returning.
        Files.write(new File(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(0x3366CC));
        // The camera result carries no data intent, so the screen must find the shot through the
        // output path it set earlier.
        shadowOf(crop.get()).receiveResult(shoot, Activity.RESULT_OK, null);
        assertNotNull(cropImage(crop.get()).getDrawable());
    }
}
