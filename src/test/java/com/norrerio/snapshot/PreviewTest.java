/*
 * Tests the full-size preview against the test server, and separately checks the horizontal-scroll
 * answers of TouchImageView. One test uploads three images, logs in, taps the middle grid cell and
 * feeds the resulting intent to PreviewActivity. It then checks swiping, zoom reset, sharing and
 * deleting, and hands the result back to the main screen. The other tests lay out a bare
 * TouchImageView holding a 100×100 bitmap and call canScrollHorizontallyFroyo after zooms and
 * pans.
 */
package com.norrerio.snapshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.norrerio.snapshot.activities.MainActivity;
import com.norrerio.snapshot.activities.PreviewActivity;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.view.SnapshotViewPager;
import com.norrerio.snapshot.view.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the full-size preview opened from a tap in the gallery, and the zoom rules its pager
 * relies on.
 */
public class PreviewTest extends AppTestBase {

    /**
     * The gallery fragment's grid is the list view under android.R.id.list.
     */
    private static GridView grid(MainActivity main) {
        return (GridView) galleryOf(main).getView().findViewById(android.R.id.list);
    }

    /**
     * The view is never attached to a window, so layout() sets its bounds directly to the given
     * width and height.
     */
    private static TouchImageView zoomable(int width, int height) {
        TouchImageView view = new TouchImageView(SnapshotApp.getContext());
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void tapOpensThePreviewWhichSwipesSharesAndDeletes() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.addImage("lena@example.com", "IMG_" + i + ".jpg", jpeg());
        }
        logInAs("lena@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting only on the count is not enough: the tapped picture must also have a share URI
        // before the tap.
        waitFor("the grid", () -> grid(main).getCount() == 3 && grid(main).getAdapter().getItem(1) != null
                && ((Picture) grid(main).getAdapter().getItem(1)).getUriToShare() != null);
        // The id is kept to find the deleted picture in the server table later.
        long tappedId = ((Picture) grid(main).getAdapter().getItem(1)).id;

        grid(main).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Only the low 16 bits of the request code are compared.
        assertEquals(PreviewActivity.REQUEST_CODE, started.requestCode & 0xffff);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started.intent).setup().get();
        SnapshotViewPager pager = (SnapshotViewPager) preview.findViewById(R.id.pager);
        // The preview opens on the tapped position, 1, out of the three pictures.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        // Here each page's view is found by an id equal to its position.
        TouchImageView left = (TouchImageView) pager.findViewById(2);
        // The page gets a bitmap, so the zoom has an image to scale.
        left.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        left.zoom(2, 0, 0);
        pager.setCurrentItem(1);
        // Turning away from a zoomed page must reset its zoom.
        assertFalse(left.isZoomed());

        deviceStorage();
        shadowOf(preview).clickMenuItem(R.id.menu_share);
        // Sharing starts an intent that wraps another one in EXTRA_INTENT.
        assertTrue(shadowOf(preview).getNextStartedActivity().hasExtra(android.content.Intent.EXTRA_INTENT));

        shadowOf(preview).clickMenuItem(R.id.menu_discard);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager drops to two pages at once, without waiting for the server.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The removed-pictures table empties once the server has confirmed the deletion, and only
        // then is the server table checked.
        waitFor("the server's confirmation", () -> db().removedPicturesTable.getAll().isEmpty());
        assertFalse(db().serverPicturesTable.getAll().contains(new Picture(tappedId, "")));

        // Handing the OK result back to the main screen makes its grid show the remaining two
        // pictures.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid(main).getAdapter().getCount());
    }

    @Test
    public void aZoomedImagePansBeforeThePagerTurns() {
        TouchImageView view = zoomable(200, 200);
        // Unzoomed, the image fits the view, so it cannot scroll either way.
        assertFalse(view.canScrollHorizontallyFroyo(-1));
        assertFalse(view.canScrollHorizontallyFroyo(1));

        // A double zoom around the centre leaves room on both sides.
        view.zoom(2, 100, 100);
        assertTrue(view.canScrollHorizontallyFroyo(-1));
        assertTrue(view.canScrollHorizontallyFroyo(1));

        // A pan far past the image's edge stops at that edge, so only direction 1 has room left.
        view.pan(1000, 0);
        assertFalse(view.canScrollHorizontallyFroyo(-1));
        assertTrue(view.canScrollHorizontallyFroyo(1));

        view.zoom(100, 0, 0);
        // A very large zoom followed by a very large pan the other way reaches the opposite edge.
        view.pan(-10000, 0);
        assertTrue(view.canScrollHorizontallyFroyo(-1));
        assertFalse(view.canScrollHorizontallyFroyo(1));

        view.resetZoom();
        assertFalse(view.canScrollHorizontallyFroyo(-1));
    }

    @Test
    public void aTallImageZoomedToTheViewsWidthCannotPanSideways() {
        // The view is twice as wide as tall while the bitmap is square. After the first zoom the
        // image is still no wider than the view; a further zoom makes it overflow sideways.
        TouchImageView view = zoomable(200, 100);
        view.zoom(1.5f, 100, 50);
        assertFalse(view.canScrollHorizontallyFroyo(-1));
        assertFalse(view.canScrollHorizontallyFroyo(1));
        view.zoom(2, 100, 50);
        assertTrue(view.canScrollHorizontallyFroyo(1));
    }
}
