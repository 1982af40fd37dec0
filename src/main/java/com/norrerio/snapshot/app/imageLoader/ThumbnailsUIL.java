/*
 * Holds a second ImageLoader singleton for gallery thumbnails, set up by init with three
 * low-priority threads, a weak-reference memory cache and an unlimited disk cache in the app's
 * cache dir. Cached files are named by MD5FileNameGeneratorWithExtension. getInstance only creates
 * the loader; init must configure it before it displays anything.
 */
package com.norrerio.snapshot.app.imageLoader;

import android.content.Context;

import com.norrerio.snapshot.utils.MD5FileNameGeneratorWithExtension;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Loader for gallery thumbnails. Unlike FullSizeImagesUIL, its disk cache is the app's private
 * cache dir, which logout clears.
 */
public class ThumbnailsUIL extends ImageLoader {
    /**
     * Volatile, so the double-checked lookup in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ThumbnailsUIL instance = null;

    public static ThumbnailsUIL getInstance() {
        if (instance == null) {
            synchronized (ThumbnailsUIL.class) {
                if (instance == null)
                    instance = new ThumbnailsUIL();
            }
        }
        return instance;
    }

    public static void init(Context context) {
        // LIFO order loads the most recently queued thumbnail first; memory keeps one size per
        // image.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(context.getCacheDir(), null,
                        new MD5FileNameGeneratorWithExtension()))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Resolves to ImageLoader's instance init taking a configuration, not to this static init,
        // so there is no recursion.
        getInstance().init(configuration);
    }

    /**
     * Thumbnails show with the same options as full-size images.
     */
    public static DisplayImageOptions getDisplayOptions() {
        return FullSizeImagesUIL.getDisplayParams();
    }
}
