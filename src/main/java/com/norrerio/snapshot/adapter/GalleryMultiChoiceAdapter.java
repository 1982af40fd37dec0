/*
 * Shows a grid of pictures with multi-select, so the user can share or delete the checked ones
 * from a contextual action bar. Each cell's thumbnail comes from a local path when one is set and
 * from a remote link otherwise. Sharing first checks storage write permission; if it is missing,
 * the hosting context is asked to request it and later calls onPermissionGranted to finish the
 * share. Deleting runs in two phases: the pictures are first removed from the shared list and
 * local tables, then a server request is sent whose callback clears the remaining database rows.
 */
package com.norrerio.snapshot.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.app.imageLoader.FullSizeImagesUIL;
import com.norrerio.snapshot.app.imageLoader.ThumbnailsUIL;
import com.norrerio.snapshot.listener.StoragePermissionRequestCallbacks;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.request.DeleteRequest;
import com.norrerio.snapshot.utils.AlertHelper;
import com.norrerio.snapshot.utils.ShareUtils;
import com.norrerio.snapshot.utils.UILProgressListener;
import com.manuelpeinado.multichoiceadapter.MultiChoiceBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryMultiChoiceAdapter extends MultiChoiceBaseAdapter implements DeleteRequest.Callback {
    private Context mContext;
    protected ThumbnailsUIL mThumbnailsLoader;
    private List<Picture> mPictures;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Set only when the constructor's context implements the permission callbacks. If it stays
     * null and permission is missing, the share action neither shares nor requests permission.
     */
    private StoragePermissionRequestCallbacks listener;

    public GalleryMultiChoiceAdapter(Bundle savedInstanceState, List<Picture> pictures, Context context) throws Exception {
        super(savedInstanceState);
        mPictures = pictures;
        mThumbnailsLoader = ThumbnailsUIL.getInstance();
        mContext = context;
        if (mContext instanceof StoragePermissionRequestCallbacks) {
            listener = (StoragePermissionRequestCallbacks) mContext;
        }
        mDisplayImageOptions = ThumbnailsUIL.getDisplayOptions();
    }

    /**
     * Called by the hosting context after the storage permission request succeeds, completing the
     * share that onActionItemClicked deferred.
     */
    public void onPermissionGranted() {
        shareSelectedPictures();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater menuInflater = actionMode.getMenuInflater();
        menuInflater.inflate(R.menu.my_action_mode, menu);
        return true;
    }

    private void shareSelectedPictures() {
        ShareUtils.sharePictures(getContext(), getCheckedPictures());
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_share:
                // Write access to external storage is checked before sharing; without it, the
                // share waits until the listener reports the permission result.
                if (isStoragePermissionGranted()) {
                    shareSelectedPictures();
                } else if (listener != null) {
                    listener.requestForPermission();
                } else {
                    try {
                        throw new Exception("Caller must implement StoragePermissionRequestCallbacks");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;

            case R.id.menu_discard:
                AlertHelper.showDeleteAlert(mContext, getCheckedItemCount(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database ids must be read before the local removal, because checked
                        // ids are list positions and removing pictures shifts the positions of the
                        // ones after them.
                        Set<Long> idsSet = getItemsForDelete();
                        deleteSelectedItemsLocally(idsSet);
                        // Runs after the local removal, so the grid is already updated while the
                        // server request is pending.
                        sendDeleteRequest(idsSet);
                    }
                });
                return true;
        }
        return false;
    }

    public void sendDeleteRequest(Set<Long> ids) {
        DeleteRequest request = new DeleteRequest(mContext, ids, this);
        request.execute();
    }

    @Override
    public void onImagesDeletedOnServer(Set<Long> ids) {
        SnapshotApp.getInstance().removeAfterRemovedOnServer(ids);
    }


    private void deleteSelectedItemsLocally(Set<Long> ids) {
        for (long id : ids) {
            SnapshotApp.getInstance().removePictureLocally(id, mPictures);
        }
        finishActionMode();
        notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework that the menu inflated in onCreateActionMode needs
        // no update.
        return false;
    }

    @Override
    public int getCount() {
        return mPictures.size();
    }

    @Override
    public Picture getItem(int position) {
        return mPictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself. That is why ids from getCheckedItems can be cast back
        // to int and used as list indexes, as the two helpers below do.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gallery_item, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loading);
        Picture picture = getItem(position);

        // A non-empty local thumbnail path wins over the remote link. The listener drives the
        // cell's progress bar while loading.
        if (!picture.pathThumbnail.isEmpty())
            mThumbnailsLoader.displayImage(picture.getThumbnailPathForUIL(), imageView, mDisplayImageOptions, new UILProgressListener(progressBar));
        else
            mThumbnailsLoader.displayImage(picture.thumbnailLink, imageView, mDisplayImageOptions, new UILProgressListener(progressBar));

        // Pictures without a shareable URI get their full-size image requested here, with a
        // listener that ignores the result.
        if (picture.getUriToShare() == null) {
            FullSizeImagesUIL.getInstance().loadImage(picture.fullSizeLink, FullSizeImagesUIL.getDisplayParamsForPreload(), new SimpleImageLoadingListener());
        }

        return view;
    }

    /**
     * Maps checked positions to the pictures' own ids. The same set feeds both the local removal
     * loop and the server request.
     */
    private Set<Long> getItemsForDelete() {
        Set<Long> set = new HashSet<>();
        for (long id : getCheckedItems()) {
            set.add(mPictures.get((int) id).id);
        }
        return set;
    }

    private ArrayList<Picture> getCheckedPictures() {
        ArrayList<Picture> pictures = new ArrayList<>();
        for (long id : getCheckedItems()) {
            // Checked pictures whose shareable URI is null are skipped. With three checked and one
            // lacking a URI, only two are shared.
            if (mPictures.get((int)id).getUriToShare() != null) {
                pictures.add(mPictures.get((int) id));
            }
        }

        return pictures;
    }

    @Override
    public void finishActionMode() {
        super.finishActionMode();
    }

    private boolean isStoragePermissionGranted() {
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
