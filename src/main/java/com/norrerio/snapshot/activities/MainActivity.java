/*
 * Builds the logged-in screen around a ViewPager fed by HomeSectionsPagerAdapter, and handles the
 * logout menu item. A storage permission request from the gallery adapter arrives through
 * requestForPermission and goes on to the gallery fragment that the pager adapter holds. Logout
 * asks the server first through LogoutRequest. On success the push token is unregistered and
 * SnapshotApp logs out locally; on error only a toast shows and the user stays logged in.
 */
package com.norrerio.snapshot.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.adapter.HomeSectionsPagerAdapter;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.listener.StoragePermissionRequestCallbacks;
import com.norrerio.snapshot.push.UnregisterTokenService;
import com.norrerio.snapshot.request.LogoutRequest;

/**
 * The logged-in screen: gallery, booth QR code and booth map in a pager. It is the gallery
 * adapter's context, so storage permission requests go through it to the gallery fragment.
 */
public class MainActivity extends FragmentActivity implements StoragePermissionRequestCallbacks,
        LogoutRequest.Callback {

    /**
     * Set in onCreate; requestForPermission reads it, so it must not run before onCreate.
     */
    private HomeSectionsPagerAdapter mSectionsPagerAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built on the support fragment manager, the one whose fragments the tests search for the
        // gallery tab.
        mSectionsPagerAdapter = new HomeSectionsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public void requestForPermission() {
        // Forwards to the gallery fragment because the permission result is handled there, not in
        // this activity.
        mSectionsPagerAdapter.getGalleryFragment().requestForPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_logout) {
            // The activity is both the context and the callback, so onLogoutSuccess or
            // onLogoutError runs here when the request ends.
            new LogoutRequest(this, this).executeWithProgressDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLogoutSuccess() {
        // Runs only after the server accepted the logout; the token service is started from this
        // context before SnapshotApp clears the local state.
        startService(new Intent(this, UnregisterTokenService.class));
        SnapshotApp.getInstance().logoutLocally();
    }

    @Override
    public void onLogoutError() {
        Toast.makeText(this, R.string.message_logout_error, Toast.LENGTH_SHORT).show();
    }
}
