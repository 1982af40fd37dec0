/*
 * Tests push messages, push-token registration, logout and the cleanup of the full-size image
 * cache. Services are created and started by hand through Robolectric's ServiceController. Intents
 * the app passes to startService are taken from the application shadow and run the same way, so
 * each step happens at a known point in the test. Results are read back from notifications,
 * started intents, preferences and the test server.
 */
package com.norrerio.snapshot;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norrerio.snapshot.activities.CheckActivity;
import com.norrerio.snapshot.activities.LoginActivity;
import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.app.imageLoader.FullSizeImagesUIL;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.push.GcmInstanceIDListenerService;
import com.norrerio.snapshot.push.GcmListenerService;
import com.norrerio.snapshot.push.SaveTokenService;
import com.norrerio.snapshot.push.UnregisterTokenService;
import com.norrerio.snapshot.utils.FilesUtils;
import com.norrerio.snapshot.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14 to 17: upload pushes, the push token, logout and the cleanup of cached full-size files.
 */
public class PushTest extends AppTestBase {

    private static NotificationManager notifications() {
        return (NotificationManager) SnapshotApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a push message whose only extra is its sender and delivers it with flags 0 and start
     * id 1.
     */
    private static void push(String from) {
        Robolectric.buildService(GcmListenerService.class, new Intent().putExtra("from", from)).create().startCommand(0, 1);
    }

    @Test
    public void uploadPushesAddToOneNotificationUntilTheGalleryLoads() {
        push("booth-7");
        // After one push the title is singular.
        Notification one = shadowOf(notifications()).getNotification(GcmListenerService.NOTIFICATION_ID);
        assertEquals("Snapshot photo uploaded", shadowOf(one).getContentTitle());
        push("booth-7");
        // The second push replaces the notification under the same id instead of adding a second
        // one, and its count goes to 2.
        assertEquals(1, shadowOf(notifications()).size());
        Notification two = shadowOf(notifications()).getNotification(GcmListenerService.NOTIFICATION_ID);
        assertEquals("Snapshot photos uploaded", shadowOf(two).getContentTitle());
        assertEquals(2, two.number);
        Intent open = shadowOf(two.contentIntent).getSavedIntent();
        // Tapping the notification goes through CheckActivity rather than straight to the main
        // screen.
        assertEquals(CheckActivity.class.getName(), open.getComponent().getClassName());

        logInAs("quin@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Loading the gallery cancels the notification and empties the list of pending pushes.
        waitFor("the gallery load", () -> shadowOf(notifications()).size() == 0);
        assertTrue(GcmListenerService.pushList.isEmpty());
    }

    /**
     * Starts SaveTokenService and, as Android does, destroys it once its work has returned.
     */
    private static void runAsAndroidDoes(Intent intent) {
        ServiceController<SaveTokenService> service = Robolectric.buildService(SaveTokenService.class, intent);
        service.create().startCommand(0, 1);
        // The service is destroyed only after it has stopped itself, so its background work is not
        // cut short.
        waitFor("the token work", () -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void aRefreshedTokenIsStoredAndSentOnceLoggedIn() {
        // The instance-id listener does not store the token itself; it starts SaveTokenService,
        // whose intent is taken from the application shadow.
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent save = shadowOf(SnapshotApp.getInstance()).getNextStartedService();
        assertEquals(SaveTokenService.class.getName(), save.getComponent().getClassName());
        runAsAndroidDoes(save);
        waitFor("the stored token", () -> !PrefsUtils.getGCMRegisterId().isEmpty());
        String token = PrefsUtils.getGCMRegisterId();
        // With no one logged in, the token is stored but not sent.
        assertFalse(PrefsUtils.isGCMRegisterIdSent());

        logInAs("rosa@example.com");
        // Launching the check activity while logged in with an unsent token starts
        // SaveTokenService again.
        Robolectric.buildActivity(CheckActivity.class).setup();
        Intent again = shadowOf(SnapshotApp.getInstance()).getNextStartedService();
        runAsAndroidDoes(again);
        waitFor("the sent token", PrefsUtils::isGCMRegisterIdSent);
        assertEquals(token, server.getDeviceToken("rosa@example.com"));

        Robolectric.buildActivity(CheckActivity.class).setup();
        // Once the token is sent, a launch starts no service.
        assertNull(shadowOf(SnapshotApp.getInstance()).getNextStartedService());
        PrefsUtils.saveGCMRegisterId("another");
        // Saving a new id clears the sent flag, so the new id will be sent.
        assertFalse(PrefsUtils.isGCMRegisterIdSent());
    }

    @Test
    public void logoutUnregistersAndClearsEverythingLocally() {
        logInAs("sami@example.com");
        PrefsUtils.saveGCMRegisterId("token-9");
        // A stored QR code and a local picture with a negative id let the test see logout clear
        // both.
        PrefsUtils.saveQRCode("c3RvcmVk");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        db().localPicturesTable.add(new Picture(-3, "/sdcard/a.jpg"));

        shadowOf(main).clickMenuItem(R.id.menu_logout);
        waitFor("the logout", () -> !PrefsUtils.isLogged());
        assertTrue(db().getGalleryList().isEmpty());
        assertFalse(PrefsUtils.isQRCodeAlreadyDownloaded());
        List<String> started = new ArrayList<>();
        // Logout may start more than one activity, so every started intent is drained and only
        // LoginActivity has to be among them.
        for (Intent intent = shadowOf(SnapshotApp.getInstance()).getNextStartedActivity(); intent != null;
                intent = shadowOf(SnapshotApp.getInstance()).getNextStartedActivity()) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(LoginActivity.class.getName()));

        Intent unregister = shadowOf(SnapshotApp.getInstance()).getNextStartedService();
        assertEquals(UnregisterTokenService.class.getName(), unregister.getComponent().getClassName());
        // Running the unregister service is what clears the stored push id.
        Robolectric.buildService(UnregisterTokenService.class, unregister).create().startCommand(0, 1);
        waitFor("the unregistered token", () -> PrefsUtils.getGCMRegisterId().isEmpty());
    }

    @Test
    public void hidingTheUiDeletesCachedFilesNoPictureUses() throws Exception {
        // The cache directory must exist before a stray file can be created in it.
        FullSizeImagesUIL.cacheDirectory.mkdirs();
        Picture used = new Picture(4, "IMG_4", "http://127.0.0.1/t.jpg", "http://127.0.0.1/f.jpg", null);
        db().serverPicturesTable.add(used);
        // Saving through the loader's disk cache under the full-size link creates the cached file
        // that belongs to the stored picture.
        FullSizeImagesUIL.getInstance().getDiskCache().save(used.fullSizeLink, new ByteArrayInputStream(jpeg()), null);
        File kept = new File(used.getUriToShare().getPath());
        File stray = new File(FullSizeImagesUIL.cacheDirectory, "stray.jpg");
        assertTrue(stray.createNewFile());
        // The count taken before trimming covers both the kept file and the stray file.
        int cached = FilesUtils.getListPaths(FullSizeImagesUIL.cacheDirectory).size();

        SnapshotApp.getInstance().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // The cleanup runs through the main looper, so the looper is idled before checking the
        // files.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.exists());
        assertFalse(stray.exists());
        int scans = 0;
        for (Intent intent : shadowOf(SnapshotApp.getInstance()).getBroadcastIntents()) {
            scans += Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) ? 1 : 0;
        }
        // One media-scanner broadcast is expected for each file that was in the cache before
        // trimming, whether kept or deleted.
        assertEquals(cached, scans);
    }
}
