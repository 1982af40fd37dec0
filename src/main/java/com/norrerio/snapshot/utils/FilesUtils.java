/*
 * Loads images through MediaStore and rotates them upright from their EXIF orientation, encodes
 * bitmaps as PNG to bytes or files, collects .jpg files under a folder tree, and creates temporary
 * files in the app cache directory. getBytes builds on getBitmap, which relies on
 * getRotatedBitmap, so a null from the rotation step propagates all the way out.
 */
package com.norrerio.snapshot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.norrerio.snapshot.app.SnapshotApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FilesUtils
{
    public static final Uri getOutputUriForCropper(Context context) throws IOException
    {
        // createTempFile with a null suffix names the file cropped_<random>.tmp and creates it
        // empty, so the cropper gets a target file that already exists.
        return Uri.fromFile(File.createTempFile("cropped_", null, context.getCacheDir()));
    }

    public static byte[] getBytes(Context context, Uri filepath)
    {
        Bitmap bitmap = getBitmap(filepath);
        // getBitmap gives null when the image or its EXIF can't be read, and then so does this.
        if (bitmap == null)
        {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap getBitmap(Uri filepath)
    {
        Bitmap result = null;
        Bitmap bitmap = null;
        try
        {
            bitmap = MediaStore.Images.Media.getBitmap(SnapshotApp.getContext().getContentResolver(), filepath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (bitmap != null)
        {
            // EXIF is read from filepath.getPath(). A URI with no path, or one whose path isn't a
            // readable file, makes getRotatedBitmap return null even though the bitmap itself
            // loaded.
            result = getRotatedBitmap(filepath.getPath(), bitmap);
        }
        return result;
    }

    public static void saveBitmap(Bitmap source, File outputFile)
    {
        try
        {
            FileOutputStream stream = new FileOutputStream(outputFile);
            source.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static Bitmap getRotatedBitmap(String photoPath, Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        Bitmap result = null;
        try
        {
            // A null path skips EXIF entirely and leaves result null instead of returning the
            // input bitmap.
            ExifInterface exifReader = photoPath != null ? new ExifInterface(photoPath) : null;
            if(exifReader != null)
            {
                int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                // Only the three plain rotations change the matrix; undefined, normal and mirrored
                // values keep the identity matrix. For example, ROTATE_90 on a 400x300 bitmap
                // gives a 300x400 result.
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.preRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.preRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.preRotate(270);
                        break;
                }
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static List<File> getListFiles(File parentDir)
    {
        // Walks subfolders depth first and keeps only files whose names end in lowercase ".jpg",
        // so "a.JPG" and "b.jpeg" are left out. An unreadable or non-directory parentDir yields an
        // empty list.
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files == null)
        {
            return inFiles;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                inFiles.addAll(getListFiles(file));
            }
            else
            {
                if (file.getName().endsWith(".jpg"))
                {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    public static List<String> getListPaths(File parentDir)
    {
        ArrayList<String> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    inFiles.addAll(getListPaths(file));
                }
                else
                {
                    if (file.getName().endsWith(".jpg"))
                    {
                        String filePath = "file://" + file.getPath();
                        inFiles.add(filePath);
                    }
                }
            }
        }

        return inFiles;
    }

    public static File getNewPictureFile(Context context) throws IOException
    {
        // Works like the cropper file, but the name is prefixed thumb_ and the result is returned
        // as a File.
        return File.createTempFile("thumb_", null, context.getCacheDir());
    }
}
