/*
 * Loads one page of the user's pictures with a GET to Images, passing the page number, the fixed
 * page size and isPhotoBooth=false. The inner ResponseImages parses the reply into pictures and a
 * total count. The callback then gets the page, the total and whether this was the last page. The
 * callback's onStart runs when the call starts, and onFail runs on any failure after the base
 * class's handling.
 */
package com.norrerio.snapshot.request;

import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.model.Picture;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesRequest extends AbstractRequest {

    /**
     * Pages are numbered from 1, which the last-page check below relies on.
     */
    public static final int FIRST_PAGE_NUMBER = 1;
    private int pageNumber;
    private Callback callback;
    public static final int PAGE_SIZE = 20;

    public interface Callback {
        void onStart();
        void onPageLoaded(int pageNumber, int totalCount, boolean nextPageNotAvailable, List<Picture> pictures);
        void onFail ();
    }

    /**
     * Takes the application context from SnapshotApp, so the caller supplies none; the offline
     * toast is shown with it.
     */
    public ImagesRequest(int pageNumber, Callback callback) {
        super(SnapshotApp.getContext());
        this.pageNumber = pageNumber;
        this.callback = callback;
    }

    @Override
    protected String getTAG() {
        return "GetImages";
    }

    @Override
    protected String getType() {
        return GET;
    }

    @Override
    protected boolean isNeedNotifyWhenOffline() {
        return true;
    }

    @Override
    protected String getUrl() {
        return BASE_URL + '/' + IMAGES;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("Page", pageNumber);
        params.put("PageSize", PAGE_SIZE);
        params.put("isPhotoBooth", "false");
        return params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        ResponseImages images = new ResponseImages(response);
        int totalCount = images.getTotalCount();
        boolean isLastPage;
        // The page is last when the items up to and including it cover the total; e.g. with a
        // total of 45, page 2 covers 40 and is not last, while page 3 covers 60 and is.
        if (totalCount <= pageNumber * PAGE_SIZE) {
            isLastPage = true;
        } else {
            isLastPage = false;
        }
        callback.onPageLoaded(pageNumber, totalCount, isLastPage, images.getPictures());
    }

    @Override
    public void onStart() {
        super.onStart();
        callback.onStart();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        callback.onFail();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        callback.onFail();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onFailure(statusCode, headers, errorResponse, throwable);
        callback.onFail();
    }

    class ResponseImages {

        JSONObject json;
        List<Picture> pictures = new ArrayList<>();
        int totalCount;

        public ResponseImages(JSONObject json) {
            this.json = json;
            create();
        }

        private void create() {
            // On a parse error, the pictures added before it are kept and totalCount stays 0, so
            // the request reports the last page. TotalCount is read only after every item has
            // parsed.
            try {
                JSONObject jsonObject = json.getJSONObject("Data");
                JSONArray jsonArray = jsonObject.getJSONArray("Items");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJSON = jsonArray.getJSONObject(i);
                    pictures.add(Picture.createFromImageDTO(itemJSON));
                }
                totalCount = Integer.parseInt(jsonObject.getString("TotalCount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public List<Picture> getPictures() {
            return pictures;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }

}
