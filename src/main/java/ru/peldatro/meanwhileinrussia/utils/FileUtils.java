package ru.peldatro.meanwhileinrussia.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/* 
* FileUtils
* 
* The class for storing application file operations 
* Contains commonly used in the files interaction methods
*/
public class FileUtils {

    // logger initializing
    private static final String TAG = FileUtils.class.getSimpleName();

    // path variables
    public static String EXTERNAL_DIRECTORY_MEANWHILE_ROOT_CACHE;
    /**
     * These stay null until initPaths runs. The two external ones also stay null when external
     * storage is not mounted.
     */
    public static String EXTERNAL_DIRECTORY_FOR_PHOTO_FROM_CAMERA;
    public static String INTERNAL_DIRECTORY_FILES;
    public static String INTERNAL_DIRECTORY_CACHE;


    /**
     * Method to initialize paths for application resources
     * @param context
     */
    public static void initPaths(Context context){

        // This must run before getCachePathFile or getOutputMediaFileUri, because both read these
        // fields.
        boolean isExternalStorageAvailable = isExternalStorageWritable();

        if (isExternalStorageAvailable){

            // getExternalCacheDir may return null. The root cache then stays null and
            // getCachePathFile falls back to the internal cache.
            if (context.getExternalCacheDir() != null)
                EXTERNAL_DIRECTORY_MEANWHILE_ROOT_CACHE = context.getExternalCacheDir().getPath();

            // This is a folder name under the public Pictures directory, not a full path.
            EXTERNAL_DIRECTORY_FOR_PHOTO_FROM_CAMERA = "Meanwhile";
        }

        INTERNAL_DIRECTORY_FILES = context.getFilesDir().getAbsolutePath();
        INTERNAL_DIRECTORY_CACHE = context.getCacheDir().getAbsolutePath();

        // log writes
        Utils.logDebug(TAG, "Initializing paths. External storage available: " + isExternalStorageAvailable);
        Utils.logDebug(TAG, "EXTERNAL_DIRECTORY_MEANWHILE_ROOT_CACHE = " + EXTERNAL_DIRECTORY_MEANWHILE_ROOT_CACHE);
        Utils.logDebug(TAG, "INTERNAL_DIRECTORY_FILES = " + INTERNAL_DIRECTORY_FILES);
        Utils.logDebug(TAG, "INTERNAL_DIRECTORY_CACHE = " + INTERNAL_DIRECTORY_CACHE);
    }


    // Method to decode file path from URI
    public static String getFilepathByUri(Context context, Uri uri){
        String filepath = null;
        // A content URI is resolved through the MediaStore DATA column and a file URI through its
        // path. Any other scheme returns null.
        if (uri.getScheme().equals("content")){
            String[] proj = { MediaStore.Images.Media.DATA };
            CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
            // loadInBackground runs the query on the calling thread.
            Cursor cursor = loader.loadInBackground();
            int colum_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row of the query is read.
            cursor.moveToFirst();
            filepath = cursor.getString(colum_index);
            cursor.close();
        } else if (uri.getScheme().equals("file")){
            filepath = uri.getPath().toString();
        }
        return filepath;
    }


    /** Create a file Uri for saving an image */
    public static Uri getOutputMediaFileUri(){
        File file = getOutputMediaFile();
        return (file != null) ? Uri.fromFile(file) : null;
    }


    public static Uri getOutputMediaFileUriForShare(){

        // create filename
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // This relies on initPaths having set the external cache root; without it there is no file.
        File file = (FileUtils.EXTERNAL_DIRECTORY_MEANWHILE_ROOT_CACHE != null)
                    ? new File(FileUtils.EXTERNAL_DIRECTORY_MEANWHILE_ROOT_CACHE
                               + File.separator + "IMG_" + timeStamp + ".jpg") : null;

        return (file != null) ? Uri.fromFile(file) : null;
    }


    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /** Create a File for saving an image */
    private static File getOutputMediaFile(){

        File mediaFile = null;

        // Returns null when external storage is not mounted or the folder cannot be created.
        if (isExternalStorageWritable()){

            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), FileUtils.EXTERNAL_DIRECTORY_FOR_PHOTO_FROM_CAMERA);

            // Create the storage directory if it does not exist
            if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()){
                Utils.logDebug(TAG, "Failed to create directory");
            }
            else {

                // Create a media file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            }
        }

        return mediaFile;
    }

    public static File getCachePathFile(){

        File fileCache = null;
        boolean isExternalStorageAvailable = isExternalStorageWritable();

        // file cache dir initialization for image loader
        if ((FileUtils.EXTERNAL_DIRECTORY_MEANWHILE_ROOT_CACHE != null) & isExternalStorageAvailable) {
            fileCache = new File(FileUtils.EXTERNAL_DIRECTORY_MEANWHILE_ROOT_CACHE);
        } else {
            fileCache = new File(FileUtils.INTERNAL_DIRECTORY_CACHE);
        }

        Utils.logDebug(TAG, "Selected cache dir is : " + fileCache);

        return fileCache;
    }


}
