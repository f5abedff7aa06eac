/*
 * Lets the user pick a photo from the gallery, take one with the camera, or receive one shared
 * from another app, then shows it in a crop view for rotating and confirming. onCreate either
 * starts the picker or camera or takes the shared stream at once. The picker and camera results
 * return through onActivityResult, and every source ends in receiveImage, which decodes a
 * downsampled bitmap sized by calculateInSampleSize and hands it to setPhoto. The confirm item
 * crops the image, writes it as a JPEG through saveToFile and passes the path either back to the
 * caller or on to PostCreateActivity. The fields bitmap, mPhotoUri and mWaitingToPick carry state
 * between these steps, and the last two also survive recreation through onSaveInstanceState.
 */
package ru.peldatro.meanwhileinrussia.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;
import ru.peldatro.meanwhileinrussia.utils.FileUtils;
import ru.peldatro.meanwhileinrussia.utils.Utils;

public class PhotoCreateActivity extends BaseMeanwhileActivity {
    private static final String TAG = PhotoCreateActivity.class.getSimpleName();
    private static final int CROPPED_IMG_RECT_SIDE_SIZE = 1024;
    /**
     * Target bounds for decoding: landscape images are compared against 2048 by 1536, and other
     * images against the swapped pair, 1536 by 2048.
     */
    private static final int REQUIRED_RAW_IMG_WIDTH = 2048;
    private static final int REQUIRED_RAW_IMG_HEIGHT = 1536;
    /**
     * JPEG quality on the 0 to 100 scale taken by Bitmap.compress in saveToFile.
     */
    private static final int IMAGE_COMPRESSION_RATE = 85;

    /**
     * Values of the "type" extra read in onCreate; any other value starts neither the picker nor
     * the camera.
     */
    public static final int CREATE_FROM_SD = 0;
    public static final int CREATE_FROM_CAMERA = 1;

    /**
     * Key under which the saved cropped file path travels, both in the result intent and in the
     * intent to PostCreateActivity.
     */
    public static final String IMAGE_PATH_EXTRA_PARAM = "imgpath";
    /**
     * Key for the picked file's own path, sent only to PostCreateActivity; its value is null for
     * camera shots.
     */
    public static final String IMAGE_ORIGINAL_PATH_EXTRA_PARAM = "imgpathoriginal";

    /**
     * Simple class name from the "parent_activity" extra. If it names PostViewFragmentActivity or
     * ProfileActivity (ignoring case), the path is returned as a result instead of opening
     * PostCreateActivity.
     */
    private String mParentActivityName;
    // Интерфейс
    private CropImageView cropImageView;
    private ProgressDialog mProgressDialog;
    /**
     * URI of the image being handled: the camera's output file, the shared stream or the gallery
     * result. Once set, receiveImage uses it rather than the intent's data.
     */
    private Uri mPhotoUri;
    public boolean mSaving;
    /**
     * True while the gallery or camera is open; saved so a recreated activity waits for the result
     * instead of launching again.
     */
    public boolean mWaitingToPick;
    /**
     * Decoded image currently shown. It is replaced on each rotation and recycled in onDestroy,
     * and it stays null until a load succeeds, which disables every menu item except cancel.
     */
    private Bitmap bitmap;

    private static final int CAMERA_REQUEST = 1188;
    /**
     * Never passed to startActivityForResult; it only marks the share path in receiveImage, which
     * treats it like a gallery pick and looks up the file path.
     */
    private static final int SHARE_SEND = 1190;
    private static final int SD_REQUEST = 1189;
    /**
     * Filesystem path of a gallery or shared image, reset on each load and left null for camera
     * shots.
     */
    private String mPathFromOriginalImage = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_photo_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        createUI();

        final Bundle extras = getIntent().getExtras();
        if (extras.containsKey("parent_activity"))
            mParentActivityName = extras.getString("parent_activity");

        // Bundle.getInt returns 0 for a missing key, which equals CREATE_FROM_SD, so a launch
        // without "type" opens the gallery.
        final int type = extras.getInt("type");

        // A shared image is accepted only from a signed-in user; otherwise the screen goes to
        // StartActivity and closes.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            final boolean isUserAuthorized = UserProfile.getInstance().isAuthorized();
            if (!isUserAuthorized) {
                Utils.showToast(R.string.unauthtorized_post_create_attempt);

                final Intent authActivityIntent = new Intent(this, StartActivity.class);
                startActivity(authActivityIntent);
                finish();
                return;
            }

            final Intent intent = getIntent();
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                mPhotoUri = extras.getParcelable(Intent.EXTRA_STREAM);
                // mPhotoUri is set first, so receiveImage never reads data.getData() from the
                // share intent.
                receiveImage(intent, SHARE_SEND);
            } else {
                Utils.showToast(R.string.receive_external_image_error);
                finish();
            }
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("waitingToPick")) {
            // Recreated while the gallery or the camera is open: its result comes back to this
            // screen, a shot in the file chosen before.
            mWaitingToPick = true;
            mPhotoUri = savedInstanceState.getParcelable("photoUri");
        } else {
            // Получаем фото из галереи или с камеры
            if (type == CREATE_FROM_SD) {
                final Intent pickPicture = new Intent(Intent.ACTION_GET_CONTENT);
                pickPicture.setType("image/*");

                mWaitingToPick = true;
                startActivityForResult(pickPicture, SD_REQUEST);
            } else if (type == CREATE_FROM_CAMERA) {
                // The camera writes straight into the file behind this URI through EXTRA_OUTPUT,
                // so the camera's result intent is not needed to find the image.
                mPhotoUri = FileUtils.getOutputMediaFileUri();// Создаем объект
                // Uri(URI -
                // это
                // идентификатор
                // ресурса)
                if (mPhotoUri != null) {
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    mWaitingToPick = true;
                    startActivityForResult(intent, CAMERA_REQUEST);
                } else {
                    // The screen stays open with nothing loaded; only cancel works then.
                    Toast.makeText(this, getString(R.string.photo_create_activity_sd_card_error), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate's second branch when the activity is recreated.
        outState.putBoolean("waitingToPick", mWaitingToPick);
        outState.putParcelable("photoUri", mPhotoUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            // Frees the pixel memory at once; setting the field to null keeps the recycled bitmap
            // from being drawn again.
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cleared first, whatever the result, so a later save no longer marks the screen as
        // waiting.
        mWaitingToPick = false;
        // A cancelled or failed pick closes the screen, since there is nothing to crop.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST:
                case SD_REQUEST:
                    try {
                        receiveImage(data, requestCode);
                    } catch (Exception e) {
                        // receiveImage catches most failures itself; this catch only logs anything
                        // that still escapes.
                        Log.e(TAG, "", e);
                    }
                    break;

                default:
                    break;
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_create_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Bitmap result;
        String path;

        // Until an image has loaded there is nothing to crop or rotate; cancel still closes.
        if (bitmap == null && item.getItemId() != R.id.photo_create_cancel_item) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.photo_create_ok_item:
                // The whole confirm path runs on the main thread: show progress, crop, write the
                // file, then sendPictureToNextActivity dismisses the dialog.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getString(R.string.photo_create_activity_image_handling));
                mProgressDialog.show();
                // Takes the region inside the crop window from the current, possibly rotated,
                // bitmap.
                result = cropImageView.getCroppedImage();
                path = saveToFile(result);
                sendPictureToNextActivity(path);
                break;
            case R.id.photo_create_rotate_left_item:
                rotateLeft();
                break;
            case R.id.photo_create_rotate_right_item:
                rotateRight();
                break;
            case R.id.photo_create_cancel_item:
                finish();
                break;
            default:
                break;
        }
        // Every item, handled or not, still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rotate the image to the left
     */
    private void rotateLeft() {
        // A negative angle turns the image counterclockwise; the crop view is given the new bitmap
        // so the display follows the field.
        bitmap = rotateImage(bitmap, -90);
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * Rotate the image to the right
     */
    private void rotateRight() {
        // A positive angle turns the image clockwise; for a 90-degree turn the new bitmap's width
        // and height are swapped.
        bitmap = rotateImage(bitmap, 90);
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * Create a new rotated Bitmap out of the given Bitmap.
     */
    private Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);

        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    // ПЕРЕПИСАТЬ! --------------------------
    private void receiveImage(final Intent data, final int requestCode) {
        // Reset so a camera shot never carries the path of an earlier pick.
        mPathFromOriginalImage = null;

        try { // Пробуем уменьшить картинку, либо обрезать
            // Camera and share set mPhotoUri beforehand, so only a gallery result reads the URI
            // from the returned intent.
            if (mPhotoUri == null)
                mPhotoUri = data.getData();

            if (requestCode != CAMERA_REQUEST) {
                // Camera shots are excluded; their file was made by
                // FileUtils.getOutputMediaFileUri.
                mPathFromOriginalImage = FileUtils.getFilepathByUri(this, mPhotoUri);
            }

            Utils.logDebug(TAG, "mPathFromOriginalImage=" + mPathFromOriginalImage);

            // Opening through the content resolver covers content and file URIs alike; a missing
            // source throws FileNotFoundException, which is handled below.
            final AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(mPhotoUri, "r");

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

            final int imageHeight = options.outHeight;
            final int imageWidth = options.outWidth;

            Utils.logDebug(TAG, "Processing raw image. Height: " + imageHeight + ", width: " + imageWidth);

            // Calculate inSampleSize
            int sampleSize;

            // Example: a 4000x3000 photo is landscape and is checked against 2048x1536; its height
            // 3000 exceeds 1536, giving round(3000/1536) = 2. A 3000x4000 portrait is checked
            // against 1536x2048 and also gets round(3000/1536) = 2.
            if (imageWidth > imageHeight) {
                sampleSize = calculateInSampleSize(options, REQUIRED_RAW_IMG_WIDTH, REQUIRED_RAW_IMG_HEIGHT);
            } else {
                sampleSize = calculateInSampleSize(options, REQUIRED_RAW_IMG_HEIGHT, REQUIRED_RAW_IMG_WIDTH);
            }

            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and no alpha, so a 2000x1500 decode takes about 6
            // MB instead of 12 MB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // For data that is not an image the decoder returns null, so result.getWidth() below
            // throws and the generic catch at the end reports a wrong format and finishes.
            // The descriptor is closed even when decoding throws, for example out of memory.
            final Bitmap result;
            try {
                result = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            } finally {
                fileDescriptor.close();
            }

            Utils.logDebug(TAG + ".ImageResolution", "New image resolution: width = " + result.getWidth()
                    + ", height = " + result.getHeight() + ", sampleSize: " + sampleSize);

            // setPhoto ignores null, but a null result has already failed at the log call above.
            setPhoto(result);
        } catch (FileNotFoundException e) {
            // A missing file or an I/O failure shows a message, and the screen stays open with
            // nothing loaded.
            Utils.logError(TAG, "FileNotFoundException: " + e.getMessage());

            Toast.makeText(PhotoCreateActivity.this, getString(R.string.photo_create_activity_file_init_error),
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Utils.logError(TAG, "IOException: " + e.getMessage());

            Toast.makeText(PhotoCreateActivity.this, getString(R.string.photo_create_activity_io_error), Toast.LENGTH_LONG)
                    .show();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; the
            // generic branch below would not catch it.
            Utils.logError(TAG, "OutOfMemory error: " + e.getMessage());

            Toast.makeText(PhotoCreateActivity.this, getString(R.string.photo_create_activity_out_of_memory_error),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) { // Вызывается если выбрали 1 файл не картинку
            // Unlike the three branches above, this one also closes the screen.
            Utils.showToast(R.string.photo_create_activity_wrong_format);
            finish();
        }
    }

    /**
     * Создаем пользовательский интерфейс Activity
     */
    private void createUI() {
        // Runs in onCreate before any image can load, because receiveImage, setPhoto and the
        // rotations all use cropImageView.
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
    }

    /**
     * Сохраняем файл
     *
     * @param bitmap
     * @return Путь к файлу
     */
    private String saveToFile(final Bitmap bitmap) {
        // The parameter hides the bitmap field; it is the cropped copy, not the displayed image.
        Utils.logDebug(TAG, "Saving cropped image. Height: " + bitmap.getHeight() + ", width: " + bitmap.getWidth());

        String path = null;

        // The storage path is filled in lazily if it has not been set yet.
        if ((FileUtils.INTERNAL_DIRECTORY_FILES == null) || FileUtils.INTERNAL_DIRECTORY_FILES.equals("")) {
            FileUtils.initPaths(this);
        }

        final File storageDir = new File(FileUtils.INTERNAL_DIRECTORY_FILES);
        if (!storageDir.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // stream throws and null is returned.
            storageDir.mkdirs();
        }

        // Fields are not zero-padded and Calendar.MONTH counts from 0, so two saves within the
        // same second produce the same name and the second overwrites the first.
        final Calendar cal = Calendar.getInstance();
        // Формируется дата
        final File imageFile = new File(storageDir,
                "IMG_" + cal.get(Calendar.HOUR_OF_DAY) + "." + cal.get(Calendar.MINUTE) + "." + cal.get(Calendar.SECOND)
                        + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.MONTH) + "_"
                        + cal.get(Calendar.YEAR) + ".jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_COMPRESSION_RATE, fos);
            fos.flush();
            fos.close();

            // The cropped copy is recycled only after a successful write; the displayed bitmap
            // stays intact.
            bitmap.recycle();

            path = imageFile.getAbsolutePath();// Абсолютный путь к файлу
        } catch (Exception e) {
            Utils.logError(TAG, "SaveToGallery error: " + e);
            // On any failure the stream is closed quietly and path stays null, which
            // sendPictureToNextActivity reports as a saving error.
            IOUtils.closeQuietly(fos);
        }

        return path;
    }

    private void setPhoto(final Bitmap bmp) {
        // A null bitmap leaves the screen and the field unchanged.
        if (bmp != null) {
            bitmap = bmp;
            cropImageView.setImageBitmap(bmp);

            // Created on the main thread, the Handler runs the posted task on that thread.
            final Handler handler = new Handler();
            // After the 500 ms delay, the crop window is fixed to a 1:1 square and the guideline
            // option is set to 1.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cropImageView.setAspectRatio(1, 1);
                    cropImageView.setFixedAspectRatio(true);
                    cropImageView.setGuidelines(1);
                }
            }, 500);
        }
    }

    /**
     * Calculate an inSampleSize for use in a
     * {@link BitmapFactory.Options} object
     * when decoding bitmaps using the decode* methods from
     * {@link BitmapFactory}. The value is the rounded ratio of the smaller
     * image side to the corresponding requested side, or 1 if the image
     * does not exceed the requested size.
     *
     * @param options   An options object with out* params already populated (run
     *                  through a decode*
     *                  method with inJustDecodeBounds==true
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
                                             final int reqHeight) {
        // Raw height and width of image
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;
        // A value of 1 means decoding at full size.
        int inSampleSize = 1;

        // Sampling applies when either side exceeds its bound. Example: 2500x1000 against
        // 2048x1536 gives round(1000/1536) = 1. A very thin 3000x400 image gives round(400/1536) =
        // 0, which BitmapFactory treats as 1.
        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            if (imageWidth > imageHeight) {
                inSampleSize = Math.round((float) imageHeight / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) imageWidth / (float) reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * Отправляет путь к файлу в Активити написания текста
     *
     * @param savedImagePath Путь к файлу
     */
    private void sendPictureToNextActivity(final String savedImagePath) {
        // The dialog is dismissed before branching, so it closes whether or not the save worked.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (savedImagePath != null) {
            // When the caller is one of these two screens, the path goes back through setResult.
            // Otherwise PostCreateActivity starts with both the cropped and the original path.
            if ((mParentActivityName != null) && (mParentActivityName.equalsIgnoreCase(PostViewFragmentActivity.class
                    .getSimpleName()) || mParentActivityName.equalsIgnoreCase(ProfileActivity.class.getSimpleName()))) {
                final Intent intent = new Intent();
                final Bundle bundle = new Bundle();
                bundle.putString(IMAGE_PATH_EXTRA_PARAM, savedImagePath);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            } else {
                final Intent postCreateActivityIntent = new Intent(this, PostCreateActivity.class);
                postCreateActivityIntent.putExtra(IMAGE_PATH_EXTRA_PARAM, savedImagePath);
                postCreateActivityIntent.putExtra(IMAGE_ORIGINAL_PATH_EXTRA_PARAM, mPathFromOriginalImage);

                startActivity(postCreateActivityIntent);
            }
            // After a successful save the screen closes in both branches.
            finish();
        } else {
            // With no saved file the screen stays open, so the user can try confirming again.
            Utils.showToast(R.string.photo_create_activity_saving_error);
        }
    }
}
