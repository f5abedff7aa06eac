package ru.peldatro.meanwhileinrussia.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;

/*
* ImageLoaderConfigUtils
* 
* The class contains all neat methods for image loader configure
*/
public class ImageLoaderConfigUtils {

    // max images size for image loader
    private static final int MAX_MEMORY_CACHE_IMG_WIDTH = 300;
    /**
     * Decoded images kept in the memory cache are limited to 300 by 300 pixels.
     */
    private static final int MAX_MEMORY_CACHE_IMG_HEIGHT = 300;

    // cache limit size for image loader
    private static final int MEMORY_CACHE_LIMIT = 5 * 1024 * 1024;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes of memory cache and 50 * 1024 * 1024 = 52,428,800 bytes of
     * disk cache.
     */
    private static final int DISC_CACHE_LIMIT = 50 * 1024 * 1024;

    // threads count for image loader
    private static final int THREAD_POOL_SIZE_NORMAL = 3;
    /**
     * Weak devices load with 2 threads instead of 3.
     */
    private static final int THREAD_POOL_SIZE_WEAK = 2;


    /**
     * Method to get config for image loader
     * @param ctx context
     * @return returns config object for image loader depend on the users device
     */
    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context ctx){

        // Stays null if building the disk cache throws IOException, so callers must handle a null
        // config.
        ImageLoaderConfiguration config = null;

        // get param to choose image loading params
        boolean isWeakDevice = DeviceParamsUtils.isWeakDevice();

        // get cache path for image loader
        File fileCache = FileUtils.getCachePathFile();

        try {
            if (isWeakDevice){

                // Weak devices use WeakMemoryCache, which holds weak references and has no byte
                // limit, at priority NORM_PRIORITY - 2 = 3.
                config = new ImageLoaderConfiguration.Builder(ctx)
                        .memoryCacheExtraOptions(MAX_MEMORY_CACHE_IMG_WIDTH, MAX_MEMORY_CACHE_IMG_HEIGHT)
                        .threadPoolSize(THREAD_POOL_SIZE_WEAK)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .memoryCache(new WeakMemoryCache())
                        .diskCache(new LruDiscCache(fileCache, new HashCodeFileNameGenerator(), DISC_CACHE_LIMIT))
                        .defaultDisplayImageOptions(getDisplayImageOptions())
                        .build();

            } else {

                // Other devices use an LRU memory cache limited to 5 MB, at priority NORM_PRIORITY
                // - 1 = 4.
                config = new ImageLoaderConfiguration.Builder(ctx)
                        .memoryCacheExtraOptions(MAX_MEMORY_CACHE_IMG_WIDTH, MAX_MEMORY_CACHE_IMG_HEIGHT)
                        .threadPoolSize(THREAD_POOL_SIZE_NORMAL)
                        .threadPriority(Thread.NORM_PRIORITY - 1)
                        .memoryCache(new LruMemoryCache(MEMORY_CACHE_LIMIT))
                        .diskCache(new LruDiscCache(fileCache, new HashCodeFileNameGenerator(), DISC_CACHE_LIMIT))
                        .defaultDisplayImageOptions(getDisplayImageOptions())
                        .build();
            }

        } catch (IOException e) {
            // config stays null if the disk cache can't be created
        }

        return config;
    }


    /**
     * Method to get common configs of the image loader (resampling param and memory caching param)
     */
    private static DisplayImageOptions getDisplayImageOptions(){

        // RGB_565 takes 2 bytes per pixel instead of 4. IN_SAMPLE_INT scales down by whole-number
        // factors, and the view is cleared before each load.
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


}
