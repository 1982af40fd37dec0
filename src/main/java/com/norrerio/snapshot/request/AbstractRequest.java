/*
 * Base class for the app's JSON HTTP calls. A subclass supplies a tag, a URL and a method name,
 * and optionally parameters; execute sends the call through the shared async client in
 * SnapshotApp, with this object as the response handler. The default callbacks log results and log
 * the user out locally on 401, 403 or an "Authorization error" message. After a failure they
 * restore the progress views. The entry point chooses the progress UI: executeWithProgressDialog
 * shows a blocking dialog between onStart and onFinish, and executeWithProgressBar swaps a
 * progress bar for a content view. An override that skips super loses this handling.
 */
package com.norrerio.snapshot.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.utils.Connectivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest extends JsonHttpResponseHandler {

    /**
     * The system property snapshot.baseUrl points the app at another server, such as the
     * replacement on this machine.
     */
    public static final String BASE_URL = System.getProperty("snapshot.baseUrl", "https://api.photoapp.example");

    public static final String IMAGES = "Images";
    public static final String REGISTER = "Register";
    public static final String LOGIN = "Login";
    public static final String QR_CODE = "QRCode";
    public static final String LOGOUT = "Logoff";
    public static final String BOOTHS = "Booths";
    public static final String DEVICETOKEN = "DeviceToken";

    public static final String POST = "post";
    public static final String GET = "get";
    public static final String DELETE = "delete";

    private boolean mWithProgress;

    /**
     * Static, so every request shares it; execute overwrites it, and when requests overlap, log
     * lines may carry the tag of the most recently started one.
     */
    protected static String TAG;

    private Context mContext;

    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;
    private View mViewToHide;
    private boolean mViewToHideVisibleOnSuccess;

    public AbstractRequest(Context context) {
        mContext = context;
    }

    public void execute() {
        TAG = "RequestTAG-" + getTAG();
        // The toast is only a notice: the request is still sent when offline.
        if (!Connectivity.isConnected() && isNeedNotifyWhenOffline()) {
            Toast.makeText(mContext, "No internet connection", Toast.LENGTH_SHORT).show();
        }
        performRequest();
    }

    /**
     * Compares getType with the three constants using equals, so any other type sends nothing and
     * a null type throws. DELETE is sent without getParams, so a delete request must carry its
     * data in the URL.
     */
    private void performRequest() {
        if (getType().equals(POST)) {
            SnapshotApp.getInstance().getHttpClient().post(getUrl(), getParams(), this);
        }
        if (getType().equals(GET)) {
            SnapshotApp.getInstance().getHttpClient().get(getUrl(), getParams(), this);
        }
        if (getType().equals(DELETE)) {
            SnapshotApp.getInstance().getHttpClient().delete(getUrl(), this);
        }
        Log.d(TAG, "Request to: " + getRequestURI().toString());
    }

    /**
     * onStart reads this flag to create the dialog, so it has to be set before execute.
     */
    public void executeWithProgressDialog() {
        mWithProgress = true;
        execute();
    }

    /**
     * The bar appears and viewToHide disappears in onStart. viewToHideVisibleOnSuccess decides
     * whether onFinish swaps them back after a success; every failure callback here swaps them
     * back regardless.
     */
    public void executeWithProgressBar(ProgressBar progressBar, View viewToHide, boolean
            viewToHideVisibleOnSuccess) {
        mProgressBar = progressBar;
        mViewToHide = viewToHide;
        mViewToHideVisibleOnSuccess = viewToHideVisibleOnSuccess;
        execute();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.d(TAG, "statusCode:" + statusCode + " " + response.toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Log.d(TAG, "statusCode:" + statusCode + " " + response.toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        Log.d(TAG, "statusCode:" + statusCode + " " + response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Any 401 or 403 ends the local session, whatever the body holds.
        if (statusCode == 401 || statusCode == 403) {
            SnapshotApp.getInstance().logoutLocally();
        }
        // A null body, or one without a Message key, is caught and only printed, so the progress
        // views are still restored below.
        try {
            if (errorResponse.getString("Message").equals("Authorization error")) {
                SnapshotApp.getInstance().logoutLocally();
            }
            Log.d(TAG, "statusCode:" + statusCode + " " + errorResponse.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        hideProgressBar();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        if (statusCode == 401 || statusCode == 403) {
            SnapshotApp.getInstance().logoutLocally();
        }
        Log.d(TAG, "statusCode:" + statusCode + " " + errorResponse.toString());
        hideProgressBar();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        if (statusCode == 401 || statusCode == 403) {
            SnapshotApp.getInstance().logoutLocally();
        }
        Log.d(TAG, "statusCode:" + statusCode + " " + errorResponse);
        hideProgressBar();
    }

    /**
     * Hooks each subclass must supply: a tag for logging, the full URL, and one of POST, GET or
     * DELETE.
     */
    protected abstract String getTAG();

    protected abstract String getUrl();

    protected abstract String getType();

    protected RequestParams getParams() {
        return new RequestParams();
    }

    /**
     * Defaults to no toast when offline; a subclass opts in by returning true.
     */
    protected boolean isNeedNotifyWhenOffline() {
        return false;
    }

    /**
     * Creates the dialog only for executeWithProgressDialog; showProgressBar does nothing unless
     * executeWithProgressBar supplied views.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mWithProgress) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        showProgressBar();
    }

    /**
     * Dismisses the dialog whatever the outcome. The bar is restored here only when
     * mViewToHideVisibleOnSuccess is true; when it is false, a success leaves the bar visible and
     * the content view hidden.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        if (mWithProgress) {
            mProgressDialog.dismiss();
        }
        if (mViewToHideVisibleOnSuccess) {
            hideProgressBar();
        }
    }

    private void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mViewToHide != null) {
            mViewToHide.setVisibility(View.GONE);
        }
    }

    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mViewToHide != null) {
            mViewToHide.setVisibility(View.VISIBLE);
        }
    }
}
