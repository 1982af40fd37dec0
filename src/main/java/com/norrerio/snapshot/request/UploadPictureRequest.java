/*
 * Uploads a local picture file as a multipart "file" field by POST to the images endpoint, with at
 * most one request per picture id at a time. The static queue map is the shared state: execute
 * adds the request under its id before sending, and onFinish removes it, so a second execute for
 * the same id while one is in flight does nothing. On success the server's Data object becomes a
 * new Picture that keeps the local file paths. The caller gets that Picture along with the old id,
 * and a background task stores the bitmaps in the image loaders' disk caches under the server's
 * links.
 */
package com.norrerio.snapshot.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.norrerio.snapshot.app.imageLoader.FullSizeImagesUIL;
import com.norrerio.snapshot.app.imageLoader.ThumbnailsUIL;
import com.norrerio.snapshot.model.Picture;
import com.norrerio.snapshot.request.helper.Tags;
import com.norrerio.snapshot.utils.FilesUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPictureRequest extends AbstractRequest
{
    private Picture picture;
    private Callback callback;

    /**
     * Keyed by the local picture id and shared by all instances.
     */
    public static Map<Long, UploadPictureRequest> queue = new HashMap<>();

    public UploadPictureRequest(Context context, Picture picture, Callback callback)
    {
        super(context);
        this.picture = picture;
        this.callback = callback;
    }

    @Override
    public void execute()
    {
        if (!queue.containsKey(picture.id))
        {
            queue.put(picture.id, this);
            super.execute();
        }
    }

    @Override
    protected String getTAG()
    {
        return "UploadPicture";
    }

    @Override
    protected String getType()
    {
        return POST;
    }

    @Override
    protected String getUrl()
    {
        return BASE_URL + '/' + IMAGES;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        super.onSuccess(statusCode, headers, response);
        try
        {
            JSONObject data = response.getJSONObject(Tags.DATA);
            Picture picture = Picture.createFromImageDTO(data);
            // The new Picture keeps this upload's local full-size and thumbnail paths rather than
            // taking paths from the server.
            picture.pathFullSize = this.picture.getUriToShare().getPath();
            picture.pathThumbnail = this.picture.pathThumbnail;
            // Passes the pre-upload id alongside the new Picture, since the server-built Picture
            // carries the id read from Data.
            callback.onImageUploaded(picture, this.picture.id);

            new SaveToCacheTask().execute(picture);

        }
        catch (JSONException e)
        {
            // If Data is missing or malformed, both the callback and the caching are skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
        queue.remove(picture.id);
    }

    @Override
    protected RequestParams getParams()
    {
        File myFile = new File(picture.getUriToShare().getPath());

        RequestParams params = new RequestParams();
        try
        {
            // If the file is missing, only a log line is written and the request goes out with no
            // file field.
            params.put("file", myFile);
        }
        catch (FileNotFoundException e)
        {
            Log.d(TAG, "file not found");
        }
        return params;
    }

    class SaveToCacheTask extends AsyncTask<Picture, Void, Void>
    {
        @Override
        protected Void doInBackground(Picture... params)
        {
            Picture loadedPicture = params[0];

            // The bitmaps are read from the outer request's picture, while the cache keys come
            // from the uploaded one.
            Bitmap bitmap = FilesUtils.getBitmap(Uri.parse(picture.getFullPathForUIL()));
            Bitmap thumbnailBitmap = FilesUtils.getBitmap(Uri.parse(picture.getThumbnailPathForUIL()));
            try
            {
                FullSizeImagesUIL.getInstance().getDiskCache().save(loadedPicture.fullSizeLink, bitmap);
                ThumbnailsUIL.getInstance().getDiskCache().save(loadedPicture.thumbnailLink, thumbnailBitmap);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }

    public interface Callback
    {
        void onImageUploaded(Picture uploadedPicture, long initialId);
    }
}
