/*
 * Shows a QR code that is held as a base64 string and kept in preferences between views. Each new
 * view registers a local receiver for the action TAG. It then shows the stored code, or, when none
 * is stored, calls sendUpdateQRViewBroadcast. That call clears the store and broadcasts, so the
 * receiver requests a fresh code. The refresh menu item requests directly, and onQRCodeLoaded both
 * displays and stores the result.
 */
package com.norrerio.snapshot.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrerio.snapshot.R;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.request.QRCodeRequest;
import com.norrerio.snapshot.utils.PrefsUtils;
import com.norrerio.snapshot.view.QRCodeView;

public class QRCodeFragment extends Fragment implements QRCodeRequest.Callback {

    /**
     * Also the broadcast action shared by the receiver's filter and sendUpdateQRViewBroadcast.
     */
    public static final String TAG = "QR";

    private QRCodeView mQRCodeView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qr_code_layout, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mQRCodeView = (QRCodeView) view.findViewById(R.id.qr_view);
        // Registered before the stored-code check so the broadcast sent in the else branch reaches
        // this fragment's own receiver.
        LocalBroadcastManager.getInstance(SnapshotApp.getContext()).registerReceiver(updateQRViewReceiver, new IntentFilter(TAG));
        if (PrefsUtils.isQRCodeAlreadyDownloaded()) {
            mQRCodeView.setData(PrefsUtils.getQRCodeData());
        } else {
            sendUpdateQRViewBroadcast();
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.qr_code_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                sendQRCodeRequest();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onQRCodeLoaded(String base64String) {
        // Saving after display lets the next view skip the request.
        mQRCodeView.setData(base64String);
        PrefsUtils.saveQRCode(base64String);
    }

    /**
     * Paired with the registration in onCreateView, so a recreated view does not register twice.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(SnapshotApp.getContext()).unregisterReceiver(updateQRViewReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver updateQRViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendQRCodeRequest();
        }
    };

    private void sendQRCodeRequest() {
        // setEmpty runs before each request; the result comes back through onQRCodeLoaded.
        mQRCodeView.setEmpty();
        new QRCodeRequest(getActivity(), this).execute();
    }

    /**
     * Static, so other code can force a reload; a LocalBroadcastManager broadcast reaches only
     * receivers registered at that moment, so with no view open only the cleared store remains.
     */
    public static void sendUpdateQRViewBroadcast() {
        PrefsUtils.setQRCodeAsEmpty();
        Intent intent = new Intent(QRCodeFragment.TAG);
        LocalBroadcastManager.getInstance(SnapshotApp.getContext()).sendBroadcast(intent);
    }
}
