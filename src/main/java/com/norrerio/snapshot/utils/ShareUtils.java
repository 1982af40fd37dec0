/*
 * Opens the system share chooser for one or several pictures, with share text made of hashtags.
 * sharePictures hands a single picture to sharePicture; for more than one it builds an
 * ACTION_SEND_MULTIPLE intent from the pictures whose getUriForShareIntent is not null and warns
 * by toast about the rest. Both paths start from #snapshot2 and #photobooth and add each picture's
 * own hashtag once, adding a leading # when it is missing. shareDirectoryToGalleryApp is separate
 * and asks the media scanner to index a file URI.
 */
package com.norrerio.snapshot.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.norrerio.snapshot.model.Picture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils
{
    public static void sendShareIntent(Context context, ArrayList<Uri> imageUri, String text)
    {

        Intent shareIntent = new Intent();
        // Adds the read-grant flag for the URIs being shared.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The multi-image intent uses a wildcard image type, while the single-image intent below
        // declares image/jpeg.
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, "Share images to.."));
    }

    public static void sendShareIntent(Context context, Uri imageUri, String text)
    {
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("image/jpeg");
        context.startActivity(Intent.createChooser(shareIntent, "Share image to.."));
    }

    public static void sharePicture(Context context, Picture picture)
    {
        try
        {
            Uri imageUri = picture.getUriForShareIntent();
            List<String> hashtags = new ArrayList<>();
            hashtags.add("#snapshot2");
            hashtags.add("#photobooth");

            String pictureHashtag = picture.hashtag;
            // For example, hashtag "party" becomes "#party" and the text reads "#snapshot2
            // #photobooth #party". A hashtag of "#photobooth" is already in the list and is not
            // repeated.
            if (pictureHashtag != null && !pictureHashtag.isEmpty())
            {
                pictureHashtag = (pictureHashtag.startsWith("#") ? pictureHashtag : "#" + pictureHashtag);
                if (!hashtags.contains(pictureHashtag))
                {
                    hashtags.add(pictureHashtag);
                }
            }
            String hashtagsString = TextUtils.join(" ", hashtags);
            // A null URI means the image isn't available yet, so a toast is shown instead of the
            // chooser.
            if (imageUri != null)
            {
                sendShareIntent(context, imageUri, hashtagsString);
            }
            else
            {
                Toast.makeText(context, "Image is not loaded yet", Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException e)
        {
            // getUriForShareIntent can throw IOException; in that case the user gets a generic
            // toast and nothing is shared.
            Toast.makeText(context, "Some problem occurred", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public static void sharePictures(Context context, ArrayList<Picture> selectedPictures)
    {
        // A single picture goes through the single-image path, so it gets ACTION_SEND with
        // image/jpeg rather than a one-item list.
        if (selectedPictures.size() == 1)
        {
            sharePicture(context, selectedPictures.get(0));
        }
        else
        {
            if (selectedPictures.size() > 0)
            {
                try
                {
                    List<String> hashtags = new ArrayList<>();
                        hashtags.add("#snapshot2");
                        hashtags.add("#photobooth");

                    ArrayList<Uri> uris = new ArrayList<>();
                    int countNonLoadedImages = 0;
                    for (Picture picture : selectedPictures)
                    {
                        // getUriForShareIntent is called twice for each loaded picture, once to
                        // test the result and once to add it.
                        if (picture.getUriForShareIntent() != null)
                        {
                            uris.add(picture.getUriForShareIntent());
                        }
                        else
                        {
                            // Each unloaded picture shows its own toast, and its hashtag is still
                            // added to the text below.
                            ++countNonLoadedImages;
                            Toast.makeText(context, "Image is not loaded yet", Toast.LENGTH_SHORT).show();
                        }

                        String pictureHashtag = picture.hashtag;
                        if (pictureHashtag != null && !pictureHashtag.isEmpty())
                        {
                            pictureHashtag = (pictureHashtag.startsWith("#") ? pictureHashtag : "#" + pictureHashtag);
                            if (!hashtags.contains(pictureHashtag))
                            {
                                hashtags.add(pictureHashtag);
                            }
                        }
                    }
                    String hashtagsString = TextUtils.join(" ", hashtags);

                    // For example, with 3 selected and 1 unloaded, 2 URIs are shared after a
                    // warning toast; with all 3 unloaded, no chooser opens.
                    if (countNonLoadedImages == selectedPictures.size())
                    {
                        Toast.makeText(context, "There is no loaded images for share", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    else if (countNonLoadedImages > 0)
                    {
                        Toast.makeText(context, "Some images could not be shared as they are still loading",
                                Toast.LENGTH_SHORT).show();
                    }

                    sendShareIntent(context, uris, hashtagsString);
                }
                catch (IOException e)
                {
                    Toast.makeText(context, "Some problem occurred, please try again later...", Toast.LENGTH_SHORT).show();
                }

            }
            else
            {
                // An empty selection shows the same message as the all-unloaded case.
                Toast.makeText(context, "There is no loaded images for share", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public static void shareDirectoryToGalleryApp(Context context, File resultDir)
    {
        // Broadcasts a scan request for the file URI of resultDir so the media scanner can index
        // it for gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(resultDir);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
