/*
 * Sets up one Universal Image Loader instance whose disk cache lives in a Snapshot folder under
 * the public Pictures directory, and hands out the display options passed with each load. init
 * creates that folder, builds the configuration and applies it to the instance from getInstance,
 * so it must run before images load through that instance. The two option builders differ only in
 * whether decoded bitmaps are also kept in memory.
 */
package com.norrerio.snapshot.app.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.norrerio.snapshot.utils.MD5FileNameGeneratorWithExtension;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class FullSizeImagesUIL extends ImageLoader {
    private static volatile FullSizeImagesUIL instance = null;


    /**
     * Resolved once, when the class loads; mkdir in checkCacheDirectory creates only this final
     * Snapshot folder, not any missing parents.
     */
    public static final File cacheDirectory = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + "/Snapshot");

    /**
     * Singleton
     *
     * @return - instance of class
     */
    public static FullSizeImagesUIL getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see only a fully
        // built instance, and the second check under the lock stops two threads from each creating
        // one.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null)
                    instance = new FullSizeImagesUIL();
            }
        }
        return instance;
    }

    public static void checkCacheDirectory() {
        File file = new File(cacheDirectory.getAbsolutePath());
        if (!file.exists()) {
            file.mkdir();
        }
    }

    public static void init(Context context) {
        checkCacheDirectory();

        // Three loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), and LIFO order starts
        // the most recently queued load first. The app's internal cache directory is passed as the
        // reserve location for the unlimited disk cache.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(cacheDirectory, context.getCacheDir(),
                        new MD5FileNameGeneratorWithExtension()))
                .diskCacheSize(120 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        getInstance().init(configuration);
    }

    public static DisplayImageOptions getDisplayParams() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Like getDisplayParams but without memory caching, so a preload fills only the disk cache.
     */
    public static DisplayImageOptions getDisplayParamsForPreload() {
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
