/*
 * Drives the app's request, database and share code under Robolectric; most tests hand a request's
 * onSuccess or onFailure a built status and JSON body directly, and collect callback results in
 * local lists or one-element arrays. The login flag in PrefsUtils, the tables behind db() and the
 * static UploadPictureRequest.queue are shared state that tests set up and read back. Started
 * activities come off Robolectric shadows one per call, so call order within a test matters.
 */
package com.norrerio.snapshot;

import android.content.Intent;
import android.os.Looper;

import com.norrerio.snapshot.activities.LoginActivity;
import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.request.AccessRequest;
import com.norrerio.snapshot.request.DeleteRequest;
import com.norrerio.snapshot.request.ImagesRequest;
import com.norrerio.snapshot.request.UploadPictureRequest;
import com.norrerio.snapshot.utils.PrefsUtils;
import com.norrerio.snapshot.utils.ShareUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: request failures and logout, paging, delete answers, the gallery
 * merge, hashtags and the upload queue.
 */
public class RulesTest extends AppTestBase {

    /**
     * Pops the next activity started from the application context; each call consumes one, and
     * Robolectric gives null once none are left.
     */
    private static Intent nextStarted() {
        return shadowOf(SnapshotApp.getInstance()).getNextStartedActivity();
    }

    @Test
    public void noResponseRunsNoCallbackAndAuthorizationErrorsLogOut() throws Exception {
        // One-element array so the anonymous callback can raise a counter the test reads.
        final int[] wrong = {0};
        AccessRequest request = new AccessRequest(SnapshotApp.getContext(), "0123456789", "a@b.c", new AccessRequest.Callback() {
            @Override public void onWrongResponse() {
                wrong[0]++;
            }

            @Override public void onAcceptRegistration() {
            }
        });
        PrefsUtils.setLogged();
        // Status 0 with no body stands for no response at all and must reach no callback.
        request.onFailure(0, null, new IOException(), (JSONObject) null);
        assertEquals(0, wrong[0]);
        // A 400 whose Message is not an authorization error is a plain wrong answer: one
        // onWrongResponse, and the login flag stays set.
        request.onFailure(400, null, new IOException(), new JSONObject().put("Message", "Wrong access code"));
        assertEquals(1, wrong[0]);
        assertTrue(PrefsUtils.isLogged());

        // An "Authorization error" message must clear the flag and start LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        request.onFailure(400, null, new IOException(), new JSONObject().put("Message", "Authorization error"));
        assertFalse(PrefsUtils.isLogged());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void anExpiredSessionLogsOutLocally() throws Exception {
        PrefsUtils.setLogged();
        db().serverPicturesTable.add(new Picture(1, "IMG_1", "t", "f", null));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity starts its requests; the test waits until one, answered as
        // unauthorized, clears the login flag.
        waitFor("the 401", () -> !PrefsUtils.isLogged());
        // Logging out must also empty the server pictures cached just above.
        assertTrue(db().serverPicturesTable.getAll().isEmpty());
        Intent login = nextStarted();
        // Other activities may start first and are skipped; if LoginActivity never starts,
        // nextStarted gives null and getComponent throws, failing the test instead of looping.
        while (!login.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            login = nextStarted();
        }
    }

    @Test
    public void aPageIsLastOnceItReachesTheTotal() throws Exception {
        final List<Boolean> last = new ArrayList<>();
        ImagesRequest.Callback callback = new ImagesRequest.Callback() {
            @Override public void onStart() {
            }

            @Override public void onPageLoaded(int pageNumber, int totalCount, boolean isLastPage, List<Picture> pictures) {
                last.add(isLastPage);
            }

            @Override public void onFail() {
            }
        };
        // The next two calls parse copies of this body, so their TotalCount never lands in the
        // object the third call sends without one.
        JSONObject empty = new JSONObject().put("Items", new org.json.JSONArray());
        // The expected flags fit 20 pictures a page: page 2 covers 2 × 20 = 40, which reaches a
        // total of 40 (last) but not 45 (not last).
        new ImagesRequest(2, callback).onSuccess(200, null, new JSONObject().put("Data", new JSONObject(empty.toString()).put("TotalCount", 40)));
        new ImagesRequest(2, callback).onSuccess(200, null, new JSONObject().put("Data", new JSONObject(empty.toString()).put("TotalCount", 45)));
        // With no TotalCount at all, page 1 must still count as the last page.
        new ImagesRequest(1, callback).onSuccess(200, null, new JSONObject().put("Data", empty));
        assertEquals(Arrays.asList(true, false, true), last);
    }

    @Test
    public void onlyConfirmedDeletesCount() throws Exception {
        final List<Set<Long>> deleted = new ArrayList<>();
        DeleteRequest request = new DeleteRequest(SnapshotApp.getContext(), new HashSet<>(Arrays.asList(1L, 2L)), deleted::add);
        // Only the entry whose State is "200" is confirmed, so the callback gets {1} and id 2,
        // answered 404, is left out.
        request.onSuccess(200, null, new JSONObject("{\"Data\":[{\"State\":\"200\",\"Data\":{\"Id\":1}},"
                + "{\"State\":\"404\",\"Data\":{\"Id\":2}}]}"));
        assertEquals(Collections.singletonList(Collections.singleton(1L)), deleted);
        // An entry with no Data, hence no Id, must bring no further callback call.
        request.onSuccess(200, null, new JSONObject("{\"Data\":[{\"State\":\"200\"}]}"));
        assertEquals(1, deleted.size());
    }

    @Test
    public void galleryListMergesByIdAndKeyHashAndDropsRemoved() {
        db().serverPicturesTable.addAll(Arrays.asList(new Picture(10, "IMG_10", "t", "f", null),
                new Picture(11, "IMG_11", "t", "f", null), new Picture(12, "IMG_12", "t", "f", null)));
        Picture uploadedSameId = new Picture(10, "/sdcard/a.jpg");
        // Still under a negative local id, it matches server picture 11 only through keyHash
        // IMG_11.
        Picture uploadedSameFile = new Picture(-1, "/sdcard/IMG_11.jpg");
        uploadedSameFile.keyHash = "IMG_11";
        Picture stillLocal = new Picture(-2, "/sdcard/IMG_99.jpg");
        stillLocal.keyHash = "IMG_99";
        db().localPicturesTable.addAll(Arrays.asList(uploadedSameId, uploadedSameFile, stillLocal));
        db().removedPicturesTable.add(new Picture(12, "IMG_12", "t", "f", null));

        // Expected merge: -2 stays local, 10 and 11 come from the server (index 1 carries the
        // server's thumbnailLink "t"), 12 is dropped as removed, and both matched local rows leave
        // localPicturesTable.
        List<Picture> gallery = db().getGalleryList();
        assertEquals(Arrays.asList(-2L, 10L, 11L), ids(gallery));
        assertEquals("t", gallery.get(1).thumbnailLink);
        assertEquals(Collections.singletonList(-2L), ids(db().localPicturesTable.getAll()));
    }

    @Test
    public void aPageSavedInTheBackgroundLeavesTheGalleryReadable() throws Exception {
        List<Picture> page = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            page.add(new Picture(i, "IMG_" + i, "t", "f", null));
        }
        // One thread writes the same 20-picture page 50 times while the test thread keeps reading
        // the gallery.
        Future<?> saving = Executors.newSingleThreadExecutor().submit(() -> {
            for (int i = 0; i < 50; i++) {
                db().serverPicturesTable.addAll(page);
            }
        });
        // Reads in a busy loop so they overlap the writes; an exception here fails the test.
        while (!saving.isDone()) {
            db().getGalleryList();
        }
        // Rethrows any failure of the writer thread, wrapped in ExecutionException.
        saving.get();
        // Re-adding the same ids 50 times must leave 20 entries, not 1000.
        assertEquals(20, db().getGalleryList().size());
    }

    private static List<Long> ids(List<Picture> pictures) {
        List<Long> ids = new ArrayList<>();
        for (Picture picture : pictures) {
            ids.add(picture.id);
        }
        return ids;
    }

    @Test
    public void sharedHashtagsAreJoinedOnceEach() throws IOException {
        ArrayList<Picture> pictures = new ArrayList<>();
        // A bare tag, two prefixed tags (one repeating the bare tag's word) and a null.
        for (String hashtag : new String[]{"party", "#photobooth", "#party", null}) {
            File file = File.createTempFile("IMG", ".jpg", SnapshotApp.getContext().getCacheDir());
            Picture picture = new Picture(-pictures.size() - 1, file.getPath());
            picture.hashtag = hashtag;
            pictures.add(picture);
        }
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ShareUtils.sharePictures(activity, pictures);
        // The started intent carries the share intent itself in EXTRA_INTENT, as a chooser intent
        // does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Expected: a fixed #snapshot2 first, then #photobooth and #party once each, nothing from
        // the null.
        assertEquals("#snapshot2 #photobooth #party", share.getStringExtra(Intent.EXTRA_TEXT));

        // Only the first picture, tagged with the bare "party": the action is ACTION_SEND and the
        // expected text is still the same three tags.
        ShareUtils.sharePictures(activity, new ArrayList<>(pictures.subList(0, 1)));
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#snapshot2 #photobooth #party", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPictureIsUploadedOnceAtATime() throws Exception {
        logInAs("kim@example.com");
        File file = File.createTempFile("IMG_queue", ".jpg", SnapshotApp.getContext().getCacheDir());
        Files.write(file.toPath(), jpeg());
        Picture picture = new Picture(-7, file.getPath());
        final List<Long> uploaded = new ArrayList<>();
        // Records the id each finished upload reports; initialId is not used here.
        UploadPictureRequest.Callback callback = (uploadedPicture, initialId) -> uploaded.add(uploadedPicture.id);

        UploadPictureRequest first = new UploadPictureRequest(SnapshotApp.getContext(), picture, callback);
        first.execute();
        // A second request for the same picture while the first is queued: the queue, keyed by id
        // -7, must still hold the first, and only one upload may finish.
        new UploadPictureRequest(SnapshotApp.getContext(), picture, callback).execute();
        assertSame(first, UploadPictureRequest.queue.get(-7L));
        waitFor("the upload", () -> UploadPictureRequest.queue.isEmpty());
        assertEquals(1, uploaded.size());

        // Once the queue is empty the picture may be uploaded again, and the entry for -7 is gone
        // afterwards.
        new UploadPictureRequest(SnapshotApp.getContext(), picture, callback).execute();
        waitFor("the second upload", () -> uploaded.size() == 2);
        assertNull(UploadPictureRequest.queue.get(-7L));
        // Runs whatever is still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
