/*
 * Drives a ProgressBar, and optionally an ImageView, from Universal Image Loader's loading events,
 * overriding only the start, complete and failed callbacks.
 */
package com.norrerio.snapshot.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the spinner while an image loads, and the image view, if given, only once it has loaded.
 */
public class UILProgressListener extends SimpleImageLoadingListener
{
    private ProgressBar progressBar;
    /**
     * Null when built with the one-argument constructor; each callback checks it before use.
     */
    private ImageView imageView;

    public UILProgressListener(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public UILProgressListener(ProgressBar progressBar, ImageView imageView)
    {
        this.progressBar = progressBar;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view)
    {
        progressBar.setVisibility(View.VISIBLE);
        if (imageView != null)
        {
            // INVISIBLE rather than GONE, so the image view keeps its place in the layout while
            // the spinner shows.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        progressBar.setVisibility(View.GONE);
        if (imageView != null)
        {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
        // On failure only the spinner goes; a given image view stays invisible, as
        // onLoadingStarted left it.
        progressBar.setVisibility(View.GONE);
    }
}
