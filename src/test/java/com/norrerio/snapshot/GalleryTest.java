/*
 * Tests MainActivity's gallery tab against the test server, each test logging in as a user of its
 * own and seeding that user's images first. Helpers reach the gallery fragment's grid and its
 * GalleryMultiChoiceAdapter, and waitForGrid waits until the grid holds a given count and its
 * SwipeRefreshLayout has stopped refreshing. The tests cover a load with a pending delete and
 * upload followed by a pull to refresh, adding through pick and crop, a crop with no room for its
 * thumbnail, sharing behind the storage permission, and a confirmed delete.
 */
package com.norrerio.snapshot;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;

import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.adapter.GalleryMultiChoiceAdapter;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.fragments.GalleryGridFragment;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.utils.ImageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 to 10: load, add, share and delete pictures in the main screen's gallery tab.
 */
public class GalleryTest extends AppTestBase {

    /**
     * Set by startMain; the other helpers read the gallery from it, so they work only after
     * startMain.
     */
    private MainActivity main;

    /**
     * Logs in before the activity is built, so its first load reaches the server with user's
     * session.
     */
    private MainActivity startMain(String user) {
        logInAs(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    private GalleryGridFragment gallery() {
        return galleryOf(main);
    }

    private GridView grid() {
        return (GridView) gallery().getView().findViewById(android.R.id.list);
    }

    private GalleryMultiChoiceAdapter adapter() {
        return (GalleryMultiChoiceAdapter) grid().getAdapter();
    }

    /**
     * Waits for the refresh to stop as well as for the count, so that later steps do not run
     * during a load.
     */
    private void waitForGrid(int count) {
        waitFor(count + " pictures in the grid", () -> grid().getAdapter().getCount() == count
                && !((SwipeRefreshLayout) gallery().getView().findViewById(R.id.container)).isRefreshing());
    }

    /**
     * Adds images named IMG_0.jpg up to IMG_(count-1).jpg, each a fresh JPEG from jpeg().
     */
    private static void serverHas(String user, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            server.addImage(user, "IMG_" + i + ".jpg", jpeg());
        }
    }

    @Test
    public void loadsEveryPageSendsPendingWorkAndRefreshes() throws Exception {
        // 21 images plus the removed one make 22 on the server; hiding that one and adding the
        // local upload gives 22 in the grid.
        serverHas("gina@example.com", 21);
        // The server returns the new image's record, and its Id is what the pending delete refers
        // to.
        long removedId = server.addImage("gina@example.com", "IMG_gone.jpg", jpeg()).getLong("Id");
        Picture removed = new Picture(removedId, "IMG_gone", "", "", null);
        // A delete not yet sent: the removed-pictures table holds it until the server confirms.
        db().removedPicturesTable.add(removed);
        File local = File.createTempFile("IMG_local", ".jpg", SnapshotApp.getContext().getCacheDir());
        Files.write(local.toPath(), jpeg());
        // Id -5 is below zero; the upload wait below ends once the first grid item's id is
        // positive.
        db().localPicturesTable.add(new Picture(-5, local.getPath()));

        startMain("gina@example.com");
        waitForGrid(22);
        waitFor("the pending delete", () -> db().removedPicturesTable.getAll().isEmpty());
        waitFor("the upload", () -> adapter().getItem(0).id > 0);

        server.addImage("gina@example.com", "IMG_new.jpg", jpeg());
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read and onRefresh called as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                gallery().getView().findViewById(R.id.container), "mListener").onRefresh();
        waitForGrid(23);
        assertEquals(23, db().serverPicturesTable.getAll().size());
        assertTrue(!db().serverPicturesTable.getAll().contains(removed));
        // Index 1 because IMG_new, added last, comes first; the uploaded picture's keyHash is its
        // temp file's name without .jpg.
        assertEquals(local.getName().replace(".jpg", ""), db().serverPicturesTable.getAll().get(1).keyHash);
    }

    /**
     * Drives the add flow up to the crop: menu_add, an ACTION_PICK result holding a JPEG file,
     * then the activity started next for a result.
     */
    private ShadowActivity.IntentForResult pickedAndSentToCrop() throws IOException {
        ShadowActivity shadow = shadowOf(main);
        shadow.clickMenuItem(R.id.menu_add);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = File.createTempFile("picked", ".jpg", main.getCacheDir());
        Files.write(picked.toPath(), jpeg());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // Only the low 16 bits are compared, since a request started from a support fragment
        // carries the fragment's index in the upper bits.
        assertEquals(6709, crop.requestCode & 0xffff);
        return crop;
    }

    @Test
    public void addedPictureIsCroppedShownFirstAndUploaded() throws Exception {
        serverHas("hugo@example.com", 1);
        startMain("hugo@example.com");
        waitForGrid(1);
        ShadowActivity.IntentForResult crop = pickedAndSentToCrop();
        // Writes the crop's output file before the result comes back RESULT_OK, as a crop activity
        // would.
        Files.write(new File(ImageHelper.croppedImageUri.getPath()).toPath(), jpeg());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        waitForGrid(2);
        Picture added = adapter().getItem(0);
        assertEquals(new File(ImageHelper.croppedImageUri.getPath()).getPath(), added.pathFullSize);
        assertTrue(new File(added.pathThumbnail).length() > 0);
        waitFor("the server id", () -> adapter().getItem(0).id > 0);
        // The local table's first row carries the server id that the upload got.
        assertEquals(adapter().getItem(0).id, db().localPicturesTable.getAll().get(0).id);
    }

    @Test
    public void aCropWithNoRoomForItsThumbnailAddsNothing() throws Exception {
        serverHas("kai@example.com", 1);
        startMain("kai@example.com");
        waitForGrid(1);
        ShadowActivity.IntentForResult crop = pickedAndSentToCrop();
        File cache = main.getCacheDir();
        // Deletes the cache dir's contents deepest first, since a folder must be empty before it
        // goes, and the dir itself last.
        Files.walk(cache.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        // A plain file where the cache dir was leaves nowhere to write the thumbnail.
        cache.createNewFile();
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The crop's task shows a dialog; once it has closed the task has ended and the grid can
        // be checked.
        waitFor("the crop's task", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, grid().getAdapter().getCount());
        assertTrue(db().localPicturesTable.getAll().isEmpty());
    }

    @Test
    public void sharingAsksForStorageThenSendsOneChooser() throws Exception {
        serverHas("ida@example.com", 2);
        startMain("ida@example.com");
        waitForGrid(2);
        // Sharing uses each picture's full-size copy, so the test waits until both have a URI to
        // share.
        waitFor("the full-size copies", () -> adapter().getItem(0).getUriToShare() != null
                && adapter().getItem(1).getUriToShare() != null);
        // External storage is laid out only now, just before the share that uses it.
        deviceStorage();

        // Two long clicks select positions 0 and 1 in the multi-choice adapter.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 0, 0);
        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 1, 1);
        assertEquals(2, adapter().getCheckedItemCount());
        adapter().onActionItemClicked(null, new RoboMenuItem(R.id.menu_share));
        // Without the permission, share asks for WRITE_EXTERNAL_STORAGE first.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Takes the activity started before the grant off the queue, so the next read gets what
        // the grant starts.
        shadowOf(main).getNextStartedActivity();

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answers the request as the system would after the user allowed it, once the application
        // holds the permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("#snapshot2 #photobooth", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void confirmedDeleteLeavesGridAndTablesAndServer() throws Exception {
        serverHas("jan@example.com", 3);
        startMain("jan@example.com");
        waitForGrid(3);
        // The id of position 0, which the delete below removes.
        long id = adapter().getItem(0).id;

        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 0, 0);
        adapter().onActionItemClicked(null, new RoboMenuItem(R.id.menu_discard));
        // Presses the dialog's positive button, confirming the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the grid is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(0, adapter().getCheckedItemCount());

        // The removed-pictures table empties once the server has confirmed the delete.
        waitFor("the server's confirmation", () -> db().removedPicturesTable.getAll().isEmpty());
        ArrayList<Picture> left = new ArrayList<>(db().serverPicturesTable.getAll());
        assertEquals(2, left.size());
        assertTrue(!left.contains(new Picture(id, "")));
    }
}
