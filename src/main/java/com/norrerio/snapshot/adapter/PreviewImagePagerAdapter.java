/*
 * Pages through full-size pictures in a zoomable pager, one inflated layout per page. Each page's
 * image view takes its page position as its view id, which lets the update hooks find the
 * neighbouring pages by id and reset their zoom as the user swipes. Images load from the local
 * full-size path when it is set and from the remote link otherwise, with a spinner shown while
 * loading.
 */
package com.norrerio.snapshot.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.app.imageLoader.FullSizeImagesUIL;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.utils.UILProgressListener;
import com.norrerio.snapshot.view.SnapshotViewPager;
import com.norrerio.snapshot.view.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PreviewImagePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private FullSizeImagesUIL imageLoader = FullSizeImagesUIL.getInstance();
    private DisplayImageOptions options = FullSizeImagesUIL.getDisplayParams();
    private List<Picture> pictures;
    private SnapshotViewPager extendedViewPager;


    public PreviewImagePagerAdapter(LayoutInflater inflater, List<Picture> pictures, SnapshotViewPager extendedViewPager) {
        this.inflater = inflater;
        this.pictures = pictures;
        this.extendedViewPager = extendedViewPager;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
        // The position doubles as the view id, so resetZoom can look the page up with
        // findViewById.
        imageView.setId(position);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        Picture picture = pictures.get(position);

        if (!picture.pathFullSize.isEmpty()) {
            imageLoader.displayImage(picture.getFullPathForUIL(), imageView, options, new UILProgressListener(spinner, imageView));
        } else {
            imageLoader.displayImage(picture.fullSizeLink, imageView, options, new UILProgressListener(spinner, imageView));
        }

        // The inflated layout is added to the container and also returned as the page key, which
        // isViewFromObject compares against.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved and restoreState ignores what it receives, so pages are always
        // rebuilt from the list.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-create all pages,
        // so changes to the list show up.
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);

        // With the current item at 3, startUpdate resets the zoom of the view with id 4 and
        // finishUpdate resets id 2. Both neighbours are then unzoomed when swiped back into view.
        resetZoom(container, extendedViewPager.getCurrentItem() - 1);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);

        resetZoom(container, extendedViewPager.getCurrentItem() + 1);
    }

    private void resetZoom(ViewGroup container, int position) {
        TouchImageView previousView = (TouchImageView) container.findViewById(position);
        // The neighbour may be absent, for example before the first page, past the last, or when
        // it has not been instantiated.
        if (previousView != null) {
            previousView.resetZoom();
        }
    }
}
