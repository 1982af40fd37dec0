/*
 * Starts picking an image from the gallery, or capturing one with the camera into a new .jpg in
 * the full-size image cache folder. The chosen image is then cropped to a 7:9 aspect with the Crop
 * library into a temp file. Static fields carry state between the launch and the activity result.
 * createImageFile records the camera file's path and cropImageFromCamera reads it, and both crop
 * methods set croppedImageUri before starting the crop so the caller can read it when the crop
 * returns. The camera capture must therefore run before cropImageFromCamera.
 */
package com.norrerio.snapshot.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.app.imageLoader.FullSizeImagesUIL;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageHelper
{
    public static final String TAG = "ImageUtils";
    /**
     * These request codes tell the gallery and camera results apart in the fragment's
     * onActivityResult.
     */
    public static final int IMAGE_GALLERY_REQUEST = 100;
    public static final int IMAGE_CAMERA_REQUEST = 101;
    public static final int IMAGE_ASPECT_RATIO_X = 7;
    public static final int IMAGE_ASPECT_RATIO_Y = 9;

    public static String currentPhotoPath;
    public static Uri croppedImageUri;
    public static String lastImageForCrop;

    private static void sendGalleryIntent(Fragment fragment)
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, IMAGE_GALLERY_REQUEST);
    }

    private static void dispatchTakePictureIntent(Fragment fragment)
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing is launched when no app handles image capture or when the file can't be created.
        if (takePictureIntent.resolveActivity(SnapshotApp.getContext().getPackageManager()) != null)
        {
            File photoFile = null;
            try
            {
                photoFile = createImageFile(FullSizeImagesUIL.cacheDirectory);
            }
            catch (IOException ex)
            {
                Log.d(TAG, "cant create file for photo");
            }
            if (photoFile != null)
            {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                fragment.startActivityForResult(takePictureIntent, IMAGE_CAMERA_REQUEST);
            }
        }
    }

    public static void showImageDialog(Activity activity, Fragment fragment)
    {
        sendGalleryIntent(fragment);
    }

    private static File createImageFile(File storageDir) throws IOException
    {
        // The prefix is JPEG_ plus the local time as yyyyMMdd_HHmmss and an underscore;
        // createTempFile then appends random digits and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // The file: prefix lets Uri.parse in cropImageFromCamera yield a file-scheme URI, while
        // lastImageForCrop keeps the bare path.
        currentPhotoPath = "file:" + image.getAbsolutePath();
        lastImageForCrop = image.getPath();
        return image;
    }

    public static void cropImageFromGallery(Intent data, Fragment fragment)
    {
        try
        {
            croppedImageUri = FilesUtils.getOutputUriForCropper(fragment.getContext());
        }
        catch (IOException e)
        {
            // On failure no crop starts, and croppedImageUri keeps its previous value.
            return;
        }
        Crop.of(data.getData(), croppedImageUri).withAspect(IMAGE_ASPECT_RATIO_X, IMAGE_ASPECT_RATIO_Y).start(SnapshotApp.getContext(), fragment);
    }

    public static void cropImageFromCamera(Fragment fragment)
    {
        Uri imageUri = Uri.parse(currentPhotoPath);
        try
        {
            croppedImageUri = FilesUtils.getOutputUriForCropper(fragment.getContext());
        }
        catch (IOException e)
        {
            return;
        }
        Crop.of(imageUri, croppedImageUri).withAspect(IMAGE_ASPECT_RATIO_X, IMAGE_ASPECT_RATIO_Y).start(SnapshotApp.getContext(), fragment);
    }
}
