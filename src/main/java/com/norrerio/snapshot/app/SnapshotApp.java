/*
 * Application class that owns process-wide state: the single instance, the cookie store, the
 * lazily built HTTP client, the pictures database manager and both image loaders. It also holds
 * the local side of picture deletion and logout. When the UI goes to the background, it deletes
 * cached full-size files that no gallery picture refers to.
 */
package com.norrerio.snapshot.app;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.norrerio.snapshot.activities.LoginActivity;
import com.norrerio.snapshot.app.imageLoader.FullSizeImagesUIL;
import com.norrerio.snapshot.app.imageLoader.ThumbnailsUIL;
import com.norrerio.snapshot.db.PicturesDBManager;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.utils.FilesUtils;
import com.norrerio.snapshot.utils.PrefsUtils;
import com.norrerio.snapshot.utils.ShareUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class SnapshotApp extends Application {
    private static AsyncHttpClient sAsyncHttpClient;
    private static PersistentCookieStore sCookiesStore;
    private PicturesDBManager picturesDBManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The instance is set before the image loaders are initialised, because they receive
        // getContext, which goes through getInstance.
        sInstance = this;
        sCookiesStore = new PersistentCookieStore(this);
        picturesDBManager = new PicturesDBManager(this);
        ThumbnailsUIL.init(getContext());
        FullSizeImagesUIL.init(getContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    private static SnapshotApp sInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized SnapshotApp getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return getInstance().getApplicationContext();
    }

    public AsyncHttpClient getHttpClient() {
        // Built on first use and then shared. It relies on onCreate having already created the
        // cookie store, so cookies persist across launches.
        if (sAsyncHttpClient == null) {
            sAsyncHttpClient = new AsyncHttpClient();
            // Timeout in milliseconds, so 30 seconds.
            sAsyncHttpClient.setTimeout(30000);
            sAsyncHttpClient.setCookieStore(sCookiesStore);
        }
        return sAsyncHttpClient;
    }

    public void logoutLocally() {
        // Local data, the login flag, the thumbnail cache and the social login session are all
        // cleared before the login screen starts in a new task.
        getDBManager().clearDB();
        PrefsUtils.setUnLogged();
        ThumbnailsUIL.getInstance().clearDiskCache();
        LoginManager.getInstance().logOut();
        LoginActivity.startInNewTask(SnapshotApp.getContext());
    }

    public PicturesDBManager getDBManager() {
        return picturesDBManager;
    }

    public void removePictureLocally(long id, List<Picture> pictures) {
        Picture picture = Picture.getItemById(pictures, id);
        // An id not found in the given list is ignored.
        if (picture == null) return;

        pictures.remove(picture);

        // The picture stays recorded as removed until removeAfterRemovedOnServer deletes that row
        // once the server confirms.
        getInstance().getDBManager().removedPicturesTable.add(picture);
        getInstance().getDBManager().localPicturesTable.delete(picture.id);
    }

    public void removeAfterRemovedOnServer(Set<Long> ids) {
        for (long id : ids) {
            getInstance().getDBManager().removedPicturesTable.delete(id);
            getInstance().getDBManager().serverPicturesTable.delete(id);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Runs only when all of the app's UI has been hidden, not at other trim levels.
        if (level == TRIM_MEMORY_UI_HIDDEN) {

            List<String> contextBasedDirectory = FilesUtils.getListPaths(FullSizeImagesUIL.cacheDirectory);
            List<String> picturesTable = Picture.getAllUris(getDBManager().getGalleryList());
            List<String> uniquePaths = new ArrayList<>(contextBasedDirectory);
            Collection<String> intersection = CollectionUtils.intersection(contextBasedDirectory, picturesTable);
            // If the cache holds a, b and c and the gallery refers only to b, then a and c remain
            // here and are deleted below.
            uniquePaths.removeAll(intersection);

            for (String path : uniquePaths) {
                Uri uri = Uri.parse(path);

                File file = new File(uri.getPath());
                if (file.delete()) {
                    Log.d("SnapshotApp", "deleted: " + file.getPath());
                }
            }
            // Every path listed in the cache directory before the deletion is passed to the
            // gallery-sharing helper.
            for (String path : contextBasedDirectory) {
                ShareUtils.shareDirectoryToGalleryApp(this, new File(Uri.parse(path).getPath()));
            }
            Log.d("SnapshotApp", "app go to background");

        }

    }
}
