/*
 * Shows the pictures passed in the intent in a SnapshotViewPager, opened at the given position,
 * with share and delete actions for the current page. startForResult packs the list and position
 * as extras and starts the activity from a fragment, so that fragment receives the result under
 * REQUEST_CODE. A confirmed delete removes the picture locally through SnapshotApp, sends a
 * DeleteRequest, refreshes the pager and sets RESULT_OK. The server's confirmation comes back
 * through onImagesDeletedOnServer.
 */
package com.norrerio.snapshot.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.adapter.PreviewImagePagerAdapter;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.request.DeleteRequest;
import com.norrerio.snapshot.utils.AlertHelper;
import com.norrerio.snapshot.utils.ShareUtils;
import com.norrerio.snapshot.view.SnapshotViewPager;

import java.util.ArrayList;
import java.util.Set;

/**
 * Full-size pictures in a pager, opened at the tapped one. A delete sets RESULT_OK, so the gallery
 * reloads from the tables on return.
 */
public class PreviewActivity extends Activity implements DeleteRequest.Callback {

    /**
     * The request code GalleryGridFragment.onActivityResult reads for a return from the preview.
     */
    public static final int REQUEST_CODE = 0;
    private static final String EXTRA_PICTURES = "pictures";
    private static final String EXTRA_POSITION = "position";

    /**
     * Handed to the adapter; deletePicture changes this list and then notifies the adapter, so the
     * pages follow it.
     */
    private ArrayList<Picture> mPictures;
    private SnapshotViewPager mViewPager;
    private PreviewImagePagerAdapter mAdapter;

    public static void startForResult(Fragment fragment, Activity activity, ArrayList<Picture> pictures, int position) {
        Intent intent = new Intent(activity, PreviewActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PICTURES, pictures);
        intent.putExtra(EXTRA_POSITION, position);
        // Started through the fragment rather than the activity, so the fragment's
        // onActivityResult receives REQUEST_CODE.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mPictures = getIntent().getParcelableArrayListExtra(EXTRA_PICTURES);
        mViewPager = (SnapshotViewPager) findViewById(R.id.pager);
        mAdapter = new PreviewImagePagerAdapter(getLayoutInflater(), mPictures, mViewPager);
        mViewPager.setAdapter(mAdapter);
        // Opens at page 0 when no position extra was passed.
        mViewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_action_mode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read before the switch, so the dialog's listener deletes the picture that was current
        // when the item was chosen, even if the page changes before confirmation.
        final Picture picture = mPictures.get(mViewPager.getCurrentItem());
        switch (item.getItemId()) {
            case R.id.menu_share:
                ShareUtils.sharePicture(this, picture);
                return true;
            case R.id.menu_discard:
                // Count 1, since the preview deletes one picture at a time; deletePicture runs
                // only on confirmation.
                AlertHelper.showDeleteAlert(this, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePicture(picture);
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deletePicture(Picture picture) {
        // The local removal comes before the request, so the page disappears at once whatever the
        // server answers.
        SnapshotApp.getInstance().removePictureLocally(picture.id, mPictures);
        new DeleteRequest(this, picture.id, this).execute();
        mAdapter.notifyDataSetChanged();
        // Set on every delete, so returning with Back after a delete still tells the gallery to
        // reload.
        setResult(RESULT_OK);
        // With the last picture removed there is no page to show, so the preview closes itself.
        if (mPictures.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onImagesDeletedOnServer(Set<Long> deletedIdsOnServer) {
        // Only the ids the server reports as deleted are passed on.
        SnapshotApp.getInstance().removeAfterRemovedOnServer(deletedIdsOnServer);
    }
}
