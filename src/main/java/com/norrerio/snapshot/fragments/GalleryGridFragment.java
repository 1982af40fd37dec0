/*
 * Shows the gallery as a grid of pictures read from the local database and keeps that database in
 * step with the server. On create and on each swipe refresh, ImagesRequest fetches server pages
 * one after another: each page is written to the server pictures table off the UI thread, and
 * after the last page the grid is reloaded, locally removed pictures are sent for deletion, and
 * pictures still marked local are uploaded. New pictures come from the camera or the gallery, are
 * cropped and saved as local pictures, shown first in the grid and uploaded. When an upload
 * returns, its server id replaces the old id in the grid and in both local tables.
 */
package com.norrerio.snapshot.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.activities.PreviewActivity;
import com.norrerio.snapshot.adapter.GalleryMultiChoiceAdapter;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.app.imageLoader.ThumbnailsUIL;
import com.norrerio.snapshot.listener.StoragePermissionRequestCallbacks;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.push.GcmListenerService;
import com.norrerio.snapshot.request.ImagesRequest;
import com.norrerio.snapshot.request.UploadPictureRequest;
import com.norrerio.snapshot.utils.ImageHelper;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.soundcloud.android.crop.Crop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class GalleryGridFragment extends Fragment implements AdapterView.OnItemClickListener, UploadPictureRequest.Callback,
		StoragePermissionRequestCallbacks {

	/**
	 * Handed to the adapter once in onCreate and never reassigned afterwards; every later change
	 * clears or prepends in place and is followed by notifyDataSetChanged.
	 */
	private LinkedList<Picture> mPictures;

	private GalleryMultiChoiceAdapter mGalleryMultiChoiceAdapter;

	private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Request codes
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1002;

    private String [] perms = new String[]{WRITE_EXTERNAL_STORAGE};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The instance survives configuration changes, so onCreate, and with it the database read
		// and the first server request, runs once per instance rather than on every rotation.
		setRetainInstance(true);
		mPictures = new LinkedList<>();
		// Cached pictures show at once, before the server sync below finishes.
		mPictures.addAll(SnapshotApp.getInstance().getDBManager().getGalleryList());
        try {
            mGalleryMultiChoiceAdapter = new GalleryMultiChoiceAdapter(savedInstanceState, mPictures, getActivity());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		mGalleryMultiChoiceAdapter.setOnItemClickListener(this);
		// Starts the page chain; each later page is requested from imagesCallback.onPageLoaded.
		new ImagesRequest(ImagesRequest.FIRST_PAGE_NUMBER, imagesCallback).execute();
	}

	@Override public void onResume() {
		super.onResume();
		// Picks up changes made while another screen was in front, such as the refill done when
		// the preview returns.
		mGalleryMultiChoiceAdapter.notifyDataSetChanged();
	}

    @Override
    public void requestForPermission() {
        requestPermissions(perms, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request gives no results and is ignored.
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE && grantResults.length > 0) {
            // Only one permission is requested, so grantResults[0] is its result.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getActivity(), "Storage permission is required photo for sharing...", Toast.LENGTH_SHORT).show();
            }
            else {
                mGalleryMultiChoiceAdapter.onPermissionGranted();
            }
        }
    }

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.grid_gallery_layout, container, false);
		GridView gridView = (GridView) view.findViewById(android.R.id.list);
		// The two true flags pause thumbnail loading both while scrolling and while flinging.
		gridView.setOnScrollListener(new PauseOnScrollListener(ThumbnailsUIL.getInstance(), true, true));
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.orange, R.color.purple);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				// Restarts from the first page, which clears the server pictures table before
				// storing.
				new ImagesRequest(ImagesRequest.FIRST_PAGE_NUMBER, imagesCallback).execute();
			}
		});
		mGalleryMultiChoiceAdapter.setAdapterView(gridView);
		return view;
	}

	/**
	 * One callback is shared by every request in the chain, so each following page reports back
	 * here as well.
	 */
	ImagesRequest.Callback imagesCallback = new ImagesRequest.Callback() {

		@Override public void onStart() {
			// The pull gesture is disabled while loading, so a second refresh cannot start a
			// parallel chain until onFail or the last page enables it again.
			setRefreshLayoutInvalidating(true);
			GcmListenerService.clearAllNotifications();
		}

		@Override public void onFail() {
			setRefreshLayoutInvalidating(false);
		}

		// Pages are stored strictly in order: the next request starts only in onPostExecute, after
		// the previous page has been written. With three pages, page 1 clears the table and stores
		// its pictures, pages 2 and 3 append, and only after page 3 does the grid reload.
		@Override public void onPageLoaded(final int loadedPage, int totalCount, final boolean isLastPage, final List<Picture> pictures) {
			new AsyncTask<Void, Void, Void>() {
				@Override protected Void doInBackground(Void... params) {
					if (loadedPage == ImagesRequest.FIRST_PAGE_NUMBER) {
						SnapshotApp.getInstance().getDBManager().serverPicturesTable.deleteAll();
					}
					SnapshotApp.getInstance().getDBManager().serverPicturesTable.addAll(pictures);
					return null;
				}

				@Override protected void onPostExecute(Void aVoid) {
					// The grid is rebuilt only after every page is stored, so getGalleryList sees
					// the complete server set.
					if (isLastPage) {
						invalidateGrid();
						removeLocalPicturesOnServer();
						uploadLocalPicturesToServer();
						setRefreshLayoutInvalidating(false);
					}
					else {
						new ImagesRequest(loadedPage + 1, imagesCallback).execute();
					}
				}
			}.execute();
		}
	};

	/**
	 * Passing true shows the spinner and blocks pulling; passing false does the reverse.
	 */
	private void setRefreshLayoutInvalidating(boolean invalidate) {
		mSwipeRefreshLayout.setEnabled(!invalidate);
		mSwipeRefreshLayout.setRefreshing(invalidate);
	}

	private void invalidateGrid() {
		mPictures.clear();
		mPictures.addAll(SnapshotApp.getInstance().getDBManager().getGalleryList());
		mGalleryMultiChoiceAdapter.notifyDataSetChanged();
	}

	private void removeLocalPicturesOnServer() {
		// An empty set sends no delete request.
		Set<Long> removedServerIDs = SnapshotApp.getInstance().getDBManager().removedPicturesTable.getAllIds();
		if (!removedServerIDs.isEmpty()) {
			mGalleryMultiChoiceAdapter.sendDeleteRequest(removedServerIDs);
		}
	}

	private void uploadLocalPicturesToServer() {
		List<Picture> localPictures = SnapshotApp.getInstance().getDBManager().localPicturesTable.getAll();
		for (Picture picture : localPictures) {
		    // Each picture still flagged local gets its own upload, and this fragment receives
		    // each one's onImageUploaded.
		    if (picture.isLocal()) {
                new UploadPictureRequest(getActivity(), picture, this).execute();
            }
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.gallery_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			ImageHelper.showImageDialog(getActivity(), this);
			return true;
		}
		return false;
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK, such as a cancelled camera, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// The camera and gallery results lead to cropping. A crop result builds a picture from
			// ImageHelper.croppedImageUri. A preview result only refills mPictures; the adapter is
			// notified later in onResume.
			case ImageHelper.IMAGE_CAMERA_REQUEST:
				ImageHelper.cropImageFromCamera(this);
				break;
			case ImageHelper.IMAGE_GALLERY_REQUEST:
				ImageHelper.cropImageFromGallery(data, this);
				break;
			case Crop.REQUEST_CROP:
				new ProcessPictureTask().execute();
				break;
			case PreviewActivity.REQUEST_CODE:
				mPictures.clear();
				mPictures.addAll(SnapshotApp.getInstance().getDBManager().getGalleryList());
				break;
			}
		}
	}

	/**
	 * Builds a local picture from the cropped image on a background thread and stores it in the
	 * local pictures table. It then prepends the picture to the grid on the UI thread and starts
	 * its upload; the progress dialog cannot be cancelled, so it blocks input until the work ends.
	 */
	class ProcessPictureTask extends AsyncTask<Void, Void, Picture> {

		private ProgressDialog mProgressDialog;

		@Override protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override protected Picture doInBackground(Void... params) {
			Picture picture = null;
			try {
				// If creation throws, nothing is added to the table and null is returned.
				picture = Picture.createLocalPicture(SnapshotApp.getContext(), ImageHelper.croppedImageUri);
				SnapshotApp.getInstance().getDBManager().localPicturesTable.add(picture);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return picture;
		}

		@Override protected void onPostExecute(Picture picture) {
			// No picture is made when its thumbnail file can't be created.
			if (picture == null) {
				mProgressDialog.dismiss();
				return;
			}
			mPictures.addFirst(picture);
			mGalleryMultiChoiceAdapter.notifyDataSetChanged();
			mProgressDialog.dismiss();
			// The upload's callback, onImageUploaded, later swaps the picture's id for the server
			// one.
			new UploadPictureRequest(getActivity(), picture, GalleryGridFragment.this).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The preview receives a copy of the list, and position indexes into that copy.
		PreviewActivity.startForResult(this, getActivity(), new ArrayList<>(mPictures), position);
	}

	@Override
	public void onImageUploaded(Picture picture, long oldId) {
		// Example: a local picture with id X comes back from the server as id Y. The grid item,
		// the local-table row and the removed-table row with X all become Y. If the grid no longer
		// holds X, only the tables change.
		Picture pictureUI = Picture.getItemById(mPictures, oldId);
		if (pictureUI != null) {
			pictureUI.id = picture.id;
		}
		SnapshotApp.getInstance().getDBManager().localPicturesTable.updateId(oldId, picture.id);
		SnapshotApp.getInstance().getDBManager().removedPicturesTable.updateId(oldId, picture.id);
	}

	public void finishActionMode() {
		mGalleryMultiChoiceAdapter.finishActionMode();
	}
}
