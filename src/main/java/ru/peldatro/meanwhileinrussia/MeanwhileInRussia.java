package ru.peldatro.meanwhileinrussia;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ru.peldatro.meanwhileinrussia.utils.FileUtils;
import ru.peldatro.meanwhileinrussia.utils.ImageLoaderConfigUtils;

/**
 * The application. Its instance is set in onCreate, so getInstance() is null before that.
 */
public class MeanwhileInRussia extends Application {

    private static MeanwhileInRussia sInstance;

    /**
     * The last location a screen published app-wide.
     */
    private LatLng mCurrentLatLng;

    public static MeanwhileInRussia getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // The image loader's disk cache lives under the paths set here, so they come first.
        FileUtils.initPaths(this);
        // The configuration is null when its disk cache can't be made; the loader then stays
        // uninitialised.
        ImageLoaderConfiguration config = ImageLoaderConfigUtils.getImageLoaderConfiguration(this);
        if (config != null) {
            ImageLoader.getInstance().init(config);
        }
    }

    public void setCurrentLatLng(LatLng latLng) {
        mCurrentLatLng = latLng;
    }
}
