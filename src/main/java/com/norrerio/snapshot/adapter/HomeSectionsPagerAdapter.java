/*
 * Supplies the three fragments of the home screen's tabbed pager: gallery, booth login and
 * find-snapshots. Titles are read from string resources in the same order, and the gallery
 * fragment instance is kept so the host can reach it.
 */
package com.norrerio.snapshot.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.fragments.GalleryGridFragment;
import com.norrerio.snapshot.fragments.LocationsFragment;
import com.norrerio.snapshot.fragments.QRCodeFragment;

public class HomeSectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab order here must match the positions in getItem, and the array's length sets the page
     * count.
     */
    private int[] tabTitles = new int[]{R.string.title_gallery, R.string.title_booth_login, R.string.title_find_snapshots};
    private GalleryGridFragment galleryFragment;


    public HomeSectionsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // The reference stays null until the pager asks for position 0, so callers of
                // getGalleryFragment must allow for null.
                galleryFragment = new GalleryGridFragment();
                return galleryFragment;
            case 1:
                return new QRCodeFragment();
            case 2:
                return new LocationsFragment();
            default:
                // Not reached while getCount returns three.
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return SnapshotApp.getContext().getResources().getString(tabTitles[position]);
    }

    public GalleryGridFragment getGalleryFragment() {
        return galleryFragment;
    }
}
