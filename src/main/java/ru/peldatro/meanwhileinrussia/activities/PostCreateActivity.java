/*
 * Builds the screen for composing a new photo post or editing an existing one, chosen by the
 * launching intent's action. The location comes from GPS tags in the original image file read
 * during onCreate, from the last fused location once the Google API client connects, or from a
 * point returned by the location chooser. Each of these paths renders a static map image and
 * starts an asynchronous address lookup, whose callback fills the address label and retries once
 * on failure. Publishing checks connectivity, location and image, then either queues an add-post
 * request or returns the edited post to the caller and queues an update. The activity finishes in
 * both cases.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import ru.peldatro.meanwhileinrussia.MeanwhileInRussia;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.posts.DetailedPost;
import ru.peldatro.meanwhileinrussia.network.MeanwhileSpiceService;
import ru.peldatro.meanwhileinrussia.network.requests.AddPostRequest;
import ru.peldatro.meanwhileinrussia.network.requests.UpdatePostRequest;
import ru.peldatro.meanwhileinrussia.play_services.location.AddressFromLocationLoaderTask;
import ru.peldatro.meanwhileinrussia.utils.ConnectionUtils;
import ru.peldatro.meanwhileinrussia.utils.ConvertationUtils;
import ru.peldatro.meanwhileinrussia.utils.DeviceParamsUtils;
import ru.peldatro.meanwhileinrussia.utils.DialogUtils;
import ru.peldatro.meanwhileinrussia.utils.EditTextWatcher;
import ru.peldatro.meanwhileinrussia.utils.TypefaceUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;
import ru.peldatro.meanwhileinrussia.widgets.SelectableImageView;

public class PostCreateActivity extends BaseMeanwhileActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the system location settings screen opened from the missing-location
     * snackbar; its result is not acted on, since onActivityResult reacts only to
     * CHOOSE_LOCATION_REQUEST_CODE.
     */
    public static final int REQUEST_OPEN_LOCATION_SETTINGS = 345;
    /**
     * Extra key under which the edited DetailedPost is returned to the caller together with
     * RESULT_OK.
     */
    public static final String UPDATED_POST_INTENT_NAME = "updated post";
    /**
     * Request code for LocationChooseActivity; a RESULT_OK from it replaces the current location,
     * map and address.
     */
    public static final int CHOOSE_LOCATION_REQUEST_CODE = 100;

    private static final String TAG = PostCreateActivity.class.getSimpleName();

    /**
     * Built only when no location was read from the image's EXIF data and stays null otherwise,
     * which is why onStart and onStop check it for null.
     */
    private GoogleApiClient mGoogleApiClient;

    private View mRootView;
    private ImageView mImageView;
    /**
     * Current post location, set from EXIF, the fused provider, the chooser or a fixed fallback;
     * read by publishing, the geocoder retry and the chooser launch.
     */
    private Location mLocation;
    private TextView mAddressText;
    private EditText mCommentText;

    private SelectableImageView mStaticMapImageView;
    private ImageView mStaticMapStubImageView;

    /**
     * Path of the image file to upload, read only for a new post; publishing a new post with it
     * null shows an error toast instead.
     */
    private String pathToImage;

    /**
     * True when the intent action is action_post_update; it switches the location source in
     * onConnected, the back behaviour and the publish path.
     */
    private Boolean mIsPostUpdate;

    private DetailedPost postToUpdate;

    /**
     * Allows exactly one geocoder retry per activity instance: cleared in onCreate, set on the
     * first failed lookup.
     */
    private boolean mIsRetryRequestForGeocoder;

    /**
     * Whether onStart may connect the location client; cleared once EXIF or the chooser supplies a
     * location, so the device location cannot overwrite it.
     */
    private boolean mIsLocationClientEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);

        mIsPostUpdate = false;
        Intent intent = getIntent();
        // An update intent carries the existing post as a parcelable; any other action is handled
        // as a new post whose image path is in the extras.
        if ("action_post_update".equals(intent.getAction())) {
            mIsPostUpdate = true;
            postToUpdate = intent.getExtras().getParcelable("post_to_update");
        } else {
            pathToImage = intent.getExtras().getString("imgpath");
        }

        // The map view is looked up before the EXIF read because setLocationFromImage renders the
        // static map into it straight away.
        mStaticMapImageView = (SelectableImageView) findViewById(R.id.activity_create_post_static_map_image_view);
        Drawable mapSelector = getResources().getDrawable(R.drawable.selector_post_create_static_map);
        mStaticMapImageView.setTouchFeedbackDrawable(mapSelector);

        boolean isLocationLoadedFromExif = false;

        // Path of the unprocessed source image, read only for its EXIF GPS tags; when absent, the
        // device location is used instead.
        String originalPath = intent.getExtras().getString("imgpathoriginal");

        if (originalPath != null) {
            try {
                // A file that cannot be read is handled like one without GPS tags: the exception
                // is swallowed, the flag stays false and the location client is built.
                isLocationLoadedFromExif  = setLocationFromImage(originalPath);
            } catch (IOException e) {
                // Do nothing
            }
        }

        // When EXIF gave no location, the client is built and the flag lets onStart connect it.
        // When EXIF did give one, the flag stays false and no client exists.
        if (!isLocationLoadedFromExif) {
            buildGoogleApiClient();
            mIsLocationClientEnabled = true;
        } else {
            mIsLocationClientEnabled = false;
        }

        mIsRetryRequestForGeocoder = false;
        createUI();
    }

    /**
     * Registers this activity for both connection callbacks and adds the location API; the actual
     * connect happens later in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped once EXIF or the chooser has supplied a location, so onConnected does not
        // replace it.
        if (mGoogleApiClient != null && mIsLocationClientEnabled) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Disconnects whatever the flag says; whether onStart connects again depends on
        // mIsLocationClientEnabled.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chooser's result is handled; other request codes, the settings screen included,
        // are ignored.
        if (requestCode == CHOOSE_LOCATION_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    mIsLocationClientEnabled = false;
                    // onStart ran before this result and connected again; its onConnected would
                    // replace the chosen point with the device location.
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.disconnect();
                    }

                    if (data != null) {
                        LatLng result = data.getParcelableExtra("location");
                        if (result != null) {
                            // The chosen point is wrapped in a Location so that the map, the
                            // geocoder and publishing take the same type as on the fused path;
                            // zoom 15 matches a detected device location.
                            Location location = new Location("gps");
                            location.setLatitude(result.latitude);
                            location.setLongitude(result.longitude);
                            initStaticMapFromLocation(location, 15);
                            mLocation = location;

                            AddressFromLocationLoaderTask addressFromLocationLoaderTask =
                                    new AddressFromLocationLoaderTask(this, mAdressRetrivingCallback);
                            addressFromLocationLoaderTask.execute(location);
                        }
                    }
                    break;
                // Cancelling also stops later reconnects in onStart, so whatever location is
                // current is kept.
                case Activity.RESULT_CANCELED:
                    mIsLocationClientEnabled = false;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A new post asks for confirmation through the dialog before leaving; an edit leaves
        // directly with the default back handling.
        if (!mIsPostUpdate) {
            InterruptPostCreateWarningDialogFragment dialogFragment = new InterruptPostCreateWarningDialogFragment();
            dialogFragment.show(getFragmentManager(), "interruptPostCreateWarningDialogFragment");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A new post takes the last known device location, an updated post keeps its own location

        if (!mIsPostUpdate) {
            // getLastLocation returns null when the provider has no cached fix, which leads to the
            // fallback below.
            mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        } else {
            mLocation = ConvertationUtils.convertLatLngToLocation(postToUpdate.getLatLng());
        }
        boolean isLocationDetected = true;

        // Without a location, the user gets a snackbar that opens location settings, the address
        // reads as unknown, and a fixed fallback point is used so the map still shows something.
        if (mLocation == null) {
            Snackbar.make(mRootView, R.string.location_error_text, Snackbar.LENGTH_LONG)
                    .setAction(R.string.location_error_button_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(viewIntent, REQUEST_OPEN_LOCATION_SETTINGS);
                        }
                    }).show();

            if (mAddressText != null) {
                mAddressText.setText(getString(R.string.post_create_activity_unknown_address));
            }

            // Fall back to a default location
            mLocation = new Location("gps");
            mLocation.setLatitude(55.752);
            mLocation.setLongitude(37.617);
            // Marking the fallback as undetected picks the wider zoom 6 below and skips the
            // address lookup, keeping the unknown-address text.
            isLocationDetected = false;

        }

        int zoomLevel = isLocationDetected?15:6;

        initStaticMapFromLocation(mLocation, zoomLevel);

        if (isLocationDetected) {
            AddressFromLocationLoaderTask addressFromLocationLoaderTask =
                    new AddressFromLocationLoaderTask(this, mAdressRetrivingCallback);

            addressFromLocationLoaderTask.execute(mLocation);
        }

        // The resulting point, fallback included, is also stored app-wide as the current position.
        MeanwhileInRussia.getInstance().setCurrentLatLng(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()));
    }

    /**
     * Failures and suspensions are ignored. With no EXIF location, mLocation then stays null and
     * publishing shows the location error toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Static, so the system can create it again after a rotation; Yes closes the activity it is
     * attached to then.
     */
    public static class InterruptPostCreateWarningDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.post_create_activity_interrupt))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Finishes as the base onBackPressed does; calling onBackPressed()
                            // would show this dialog again.
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Receives the resolved address text. A result equal to the unknown-address string is treated
     * as a geocoder failure rather than a real address.
     */
    private AddressFromLocationLoaderTask.IAdressFromLocationCallback mAdressRetrivingCallback =
            new AddressFromLocationLoaderTask.IAdressFromLocationCallback() {
        @Override
        public void onAdressReceived(String adress) {
            String error = getString(R.string.post_create_activity_unknown_address);
            // Retry the geocoder once if it could not resolve the address
            if (!mIsRetryRequestForGeocoder && adress.equals(error) && mLocation != null) {
                // Set before re-running, so a second failure falls through to the else branch and
                // displays the unknown-address text instead of retrying again.
                mIsRetryRequestForGeocoder = true;
                AddressFromLocationLoaderTask addressFromLocationLoaderTask =
                        new AddressFromLocationLoaderTask(PostCreateActivity.this, mAdressRetrivingCallback);
                addressFromLocationLoaderTask.execute(mLocation);
            } else {
                mAddressText.setText(adress);
            }

        }
    };

    /**
     * Looks up the views, fills them from postToUpdate in update mode and wires the publish and
     * map click handlers; called once at the end of onCreate.
     */
    private void createUI() {
        mRootView = findViewById(R.id.activity_create_post_root_view);
        mImageView = (ImageView) findViewById(R.id.post_create_activity_image);
        mAddressText = (TextView) findViewById(R.id.activity_create_post_address_text_view);
        mCommentText = (EditText) findViewById(R.id.activity_create_post_comment_edit_text);
        if (mIsPostUpdate) {
            mCommentText.setText(postToUpdate.getDescription());
        }
        ImageButton publicateButtom = (ImageButton) findViewById(R.id.activity_create_post_publish_image_button);

        Typeface robotoRegular = TypefaceUtils.getTypeface(TypefaceUtils.TypefaceType.ROBOTO_REGULAR);

        // The image area is made square: its height becomes the screen width returned by
        // calculateImageHeigth.
        mImageView.getLayoutParams().height = calculateImageHeigth();
        // A local file takes precedence; in update mode the post's remote image is loaded through
        // Picasso.
        if (pathToImage != null) {
            mImageView.setImageBitmap(BitmapFactory.decodeFile(pathToImage));
        } else if (postToUpdate != null) {
            String url = postToUpdate.getImageUrl();
            Picasso.with(this).load(url).into(mImageView);
        }

        mAddressText.setTypeface(robotoRegular);

        // Getting maximum width of comment
        int separatorWidth = findViewById(R.id.content_post_view_separator).getWidth();
        int publishButtonWidth = findViewById(R.id.activity_create_post_publish_image_button).getWidth();
        int parentWidth = findViewById(R.id.activity_create_post_bottom_rl).getWidth();
        // Example: a 720 px bottom bar with a 2 px separator and a 96 px button leaves 622 px for
        // the comment.
        int maxCommentTextWidth = parentWidth - separatorWidth - publishButtonWidth;

        // Limit the comment to the space left in the bottom bar
        mCommentText.setMaxWidth(maxCommentTextWidth);
        mCommentText.addTextChangedListener(new EditTextWatcher(mCommentText));

        publicateButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: connectivity, then location, then, for new posts only, an
                // image path. Only when all of them pass is a request sent.
                if (ConnectionUtils.isOnline(PostCreateActivity.this)) {
                    if (mLocation == null) {
                        Toast.makeText(PostCreateActivity.this, getString(R.string.post_create_activity_location_error), Toast.LENGTH_LONG).show();
                    } else if (pathToImage == null && !mIsPostUpdate) {
                        Toast.makeText(PostCreateActivity.this, getString(R.string.post_create_activity_try_post_pic_error), Toast.LENGTH_SHORT).show();
                    } else {
                        String description = mCommentText.getText().toString();
                        String address = mAddressText.getText().toString();

                        // addPost sends the new post and finishes the activity itself.
                        if (!mIsPostUpdate) {
                            addPost(description, address);
                        } else {
                            // The edited fields, including a newly chosen location, are written
                            // into postToUpdate first, because both the returned result and
                            // UpdatePostRequest read them from it.
                            postToUpdate.setAddress(address);
                            postToUpdate.setDescription(description);

                            LatLng postLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                            postToUpdate.setLatLng(postLatLng);

                            Intent intent = new Intent();
                            intent.putExtra(UPDATED_POST_INTENT_NAME, postToUpdate);

                            // Set before finish so the caller receives the edited post under
                            // UPDATED_POST_INTENT_NAME.
                            setResult(Activity.RESULT_OK, intent);

                            // The request is only queued; the activity finishes right away without
                            // waiting for its response.
                            updatePost();

                            finish();
                        }
                    }
                } else {
                    DialogUtils.showNetworkErrorDialog(PostCreateActivity.this);
                }
            }
        });

        mStaticMapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocationChooseActivity();
            }
        });

        mStaticMapStubImageView = (ImageView) findViewById(R.id.activity_create_post_map_stub_image_view);
    }

    /**
     * Passes the current location, which may still be null, under latLngExif as the chooser's
     * starting point; the answer arrives in onActivityResult under CHOOSE_LOCATION_REQUEST_CODE.
     */
    private void startLocationChooseActivity() {
        Intent intent = new Intent(this, LocationChooseActivity.class);
        intent.putExtra("latLngExif", mLocation);
        startActivityForResult(intent, CHOOSE_LOCATION_REQUEST_CODE);
    }

    /**
     * Returns the screen width in pixels as the image height, so a 1080 px wide screen gives 1080.
     * Only low-density screens subtract 1 dp from it.
     */
    private int calculateImageHeigth() {
        Point deviceScreenSize = DeviceParamsUtils.getDeviceScreenSize();
        int height = deviceScreenSize.x;
        if (DeviceParamsUtils.getDisplayDensityDpi() == DisplayMetrics.DENSITY_LOW)
            height-= ConvertationUtils.convertDpToPixel(1, getApplicationContext());

        return height;
    }

    /**
     * ExifInterface.getLatLong fills the array with latitude then longitude and returns false when
     * the tags are missing. On success the map is rendered at zoom 17 and the address lookup
     * starts. The return value tells onCreate whether to skip the location client, and an
     * IOException means the file could not be opened.
     */
    private boolean setLocationFromImage(String path) throws IOException {
        boolean result = true;
        ExifInterface exif = new ExifInterface(path);
        float latlang[] = new float[2];
        if (exif.getLatLong(latlang)) {
            Utils.logDebug("SetLocation", "EXIF params were succesfully readed");
            mLocation = new Location("gps");
            mLocation.setLatitude(latlang[0]);
            mLocation.setLongitude(latlang[1]);

            initStaticMapFromLocation(mLocation, 17);

            AddressFromLocationLoaderTask addressFromLocationLoaderTask =
                    new AddressFromLocationLoaderTask(this, mAdressRetrivingCallback);

            addressFromLocationLoaderTask.execute(mLocation);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Builds a Static Maps URL sized from the screen width and the map height dimension, then
     * loads it asynchronously into the map view; a null location does nothing. Screens up to mdpi
     * request the pixel size plus 3 dp at scale 1. Denser screens divide the size by 1.3, 2 or 2.5
     * and request scale 2, so the image returned is about twice the requested size. Example: at
     * xhdpi a 720 px wide screen asks for 360 px at scale 2 and gets about 720 px back.
     */
    private void initStaticMapFromLocation(Location location, int zoomLevel) {
        if (location != null) {
            Point size = DeviceParamsUtils.getDeviceScreenSize();

            float mapHeightInPixels = getResources().getDimension(R.dimen.post_create_activity_map_height);

            float mapWidthInPixels = size.x;

            int w, h;
            int densityDpi = DeviceParamsUtils.getDisplayDensityDpi();
            int scale;
            if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                w = (int) mapWidthInPixels + (int) ConvertationUtils.convertDpToPixel(3, getApplicationContext());
                h = (int) mapHeightInPixels + (int) ConvertationUtils.convertDpToPixel(3, getApplicationContext());
                scale = 1;
            } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
                w = (int) (mapWidthInPixels / 1.3f);
                h = (int) (mapHeightInPixels / 1.3f);
                scale = 2;
            } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
                w = (int) (mapWidthInPixels / 2f);
                h = (int) (mapHeightInPixels / 2f);
                scale = 2;
            } else {
                w = (int) (mapWidthInPixels / 2.5f);
                h = (int) (mapHeightInPixels / 2.5f);
                scale = 2;
            }

            Utils.logDebug(TAG, "w=" + w + " h=" + h + " scale=" + scale + " metrics.densityDpi="+densityDpi +
                            " mapHeightInPixels=" + mapHeightInPixels + "mapWidthInPixels="+mapWidthInPixels);

            // The marker sits on the location itself, and the zoom comes from the caller: 17 for
            // EXIF, 15 for a detected or chosen point, 6 for the fallback.
            String mapUrl = "http://maps.googleapis.com/maps/api/staticmap?&size="
                    + w + "x" + h
                    + "&zoom=" + zoomLevel + "&markers="
                    + location.getLatitude() + "," + location.getLongitude() +
                     "&sensor=true&scale=" + scale + "&language=russian&key=YOUR_GOOGLE_MAPS_API_KEY";

            ImageLoader.getInstance().displayImage(MeanwhileSpiceService.serverUrl(mapUrl), mStaticMapImageView, new SimpleImageLoadingListener() {
                @SuppressLint("NewApi")
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Fades the map in from fully transparent over 300 ms once the bitmap has been
                    // set.
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1f, 1f).setDuration(300).start();
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The stub can still be null here when an EXIF-triggered load fails, because
                    // onCreate renders the map before createUI looks the stub up.
                    if (mStaticMapStubImageView != null) {
                        mStaticMapStubImageView.setVisibility(View.VISIBLE);
                        mStaticMapStubImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startLocationChooseActivity();
                            }
                        });
                    }
                    super.onLoadingFailed(imageUri, view, failReason);
                }
            });

            Utils.logDebug(TAG, "Getting static map image from URL: " + mapUrl);
        }
    }

    /**
     * Needs mLocation to be non-null, which the publish handler checks beforehand. The request
     * shows its own progress and is queued with no listener, and the activity finishes at once, so
     * the upload's outcome is not observed here.
     */
    private void addPost(String descText, String address) {
        LatLng postLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        AddPostRequest addPostRequest = new AddPostRequest(this.pathToImage, descText, address, postLatLng);
        addPostRequest.showProgress();
        getSpiceManager().execute(addPostRequest, null);
        finish();
    }

    /**
     * Sends the fields already copied into postToUpdate by the publish handler; does nothing when
     * there is no post to update.
     */
    private void updatePost() {
        if (postToUpdate != null) {
            getSpiceManager().execute(
                    new UpdatePostRequest(postToUpdate.getId(), postToUpdate.getDescription(),
                            postToUpdate.getAddress(), postToUpdate.getLatLng()), new RequestListener<Boolean>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {

                        }

                        @Override
                        public void onRequestSuccess(Boolean aBoolean) {

                        }
                    });
        }
    }
}
