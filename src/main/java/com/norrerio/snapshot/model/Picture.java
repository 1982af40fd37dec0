/*
 * Models a photo that is either remote, built from server JSON with links and a positive id, or
 * local, built from a file with a non-positive id and file paths. Sharing resolves a URI from the
 * local path when one is set, otherwise from the full-size image loader's disk cache.
 * getUriForShareIntent also re-encodes the cached image into a new JPEG under DCIM/Camera and
 * returns a FileProvider URI for it. decodeFile and adjustOrientation downsample and rotate the
 * bitmap for that copy. Equality, hashing and lookup go by id alone, and the Parcelable methods
 * write and read the fields in one fixed order.
 */
package com.norrerio.snapshot.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import com.google.common.io.Files;
import com.norrerio.snapshot.app.SnapshotApp;
import com.norrerio.snapshot.app.imageLoader.FullSizeImagesUIL;
import com.norrerio.snapshot.utils.FilesUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.json.JSONException;
import org.json.JSONObject;

public class Picture implements Parcelable {
    public long id;
    public String keyHash;
    public String thumbnailLink;
    public String fullSizeLink;
    /**
     * An empty pathFullSize marks a picture with no local file, which sends both share methods to
     * the disk cache.
     */
    public String pathFullSize = "";
    public String pathThumbnail = "";
    public String hashtag = "";
    /**
     * Static, so it holds the last file written by createImageFile across all pictures, stored
     * with a file: prefix.
     */
    public static String currentPhotoPath;
    public Picture() {

    }

    /**
     * Used for local files; links become empty strings and keyHash stays null until the caller
     * sets it.
     */
    public Picture(long id, String pathFullSize) {
        this.pathFullSize = pathFullSize;
        this.id = id;
        this.thumbnailLink = "";
        this.fullSizeLink = "";
    }

    public Picture(long id, String keyHash, String thumbnailLink, String fullSizeLink, String hashtag) {
        this.id = id;
        this.keyHash = keyHash;
        this.thumbnailLink = thumbnailLink;
        this.fullSizeLink = fullSizeLink;
        this.hashtag = hashtag;
    }

    public Uri getUriForShareIntent() throws IOException {
        if (!pathFullSize.isEmpty()) {
            return Uri.parse(getFullPathForUIL());
        } else {
            File file = DiskCacheUtils.findInCache(fullSizeLink, FullSizeImagesUIL.getInstance().getDiskCache());
            return file == null ? null : FileProvider.getUriForFile(SnapshotApp.getContext(), "com.norrerio.snapshot.provider", createImageFile(file.getAbsolutePath()));
        }
    }

    private static File createImageFile(String path) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The directory must exist, or createTempFile throws IOException to the caller.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File imageFile = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        FileOutputStream out = null;
        // A decoding or writing failure is printed and not rethrown, so the file is returned even
        // if nothing was written to it.
        try {
            Bitmap bitmap = decodeAdjustedFileHD(path);
            out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // JPEG, as the file's name and the shared type say, at the highest quality
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        currentPhotoPath = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }

    public static Bitmap decodeAdjustedFileHD(String path) {
        if (path != null) {
            File photoFile = new File(path);
            // With 400 as the floor, an image of at least 800 pixels on each side decodes with its
            // shorter side roughly between 400 and 799 pixels, e.g. 4000x3000 becomes 1000x750.
            Bitmap hdBitmap = decodeFile(photoFile, 400);
            return adjustOrientation(hdBitmap, photoFile.toURI());
        } else {
            return null;
        }
    }

    /**
     * Reads the orientation tag from the file at the URI's path and returns a new bitmap turned by
     * the matching angle, with filtering; an unreadable EXIF block returns null.
     */
    public static Bitmap adjustOrientation(Bitmap hdBitmap, URI uri) {
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            // Turned upright for the three rotated orientations; every other value keeps the
            // decoded orientation.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            return Bitmap.createBitmap(hdBitmap, 0, 0, hdBitmap.getWidth(), hdBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picks the largest power-of-two sample size that keeps both sides at or above WIDTH. Example:
     * 4000x3000 with WIDTH 400 halves to 2000x1500, then to 1000x750, and stops because 375 < 400,
     * giving scale 4. Unreadable bounds (-1) leave scale at 1. A missing or unreadable file or an
     * out-of-memory error returns null.
     */
    public static Bitmap decodeFile(File f, int WIDTH) {
        try {
            /*Decode the image bounds*/
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight and allocates no pixels.
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, o);
            boundsStream.close();
            /*Find the correct scale value. It should be the power of 2.*/
            int width = o.outWidth;
            int height = o.outHeight;
            int scale = 1;
            while (true) {
                if (width / 2 < WIDTH || height / 2 < WIDTH)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

// decode with current scale values
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A second stream is opened because the bounds pass consumed and closed the first.
            FileInputStream stream = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getUriForShareIntent, this returns a plain file URI of the cache entry without copying
     * it. Null means the image is not in the disk cache yet.
     */
    public Uri getUriToShare() {
        if (!pathFullSize.isEmpty()) {
            return Uri.parse(getFullPathForUIL());
        } else {
            File file = DiskCacheUtils.findInCache(fullSizeLink, FullSizeImagesUIL.getInstance().getDiskCache());
            return file == null ? null : Uri.fromFile(file);
        }
    }

    /**
     * Returns the first picture with that id, or null when none matches.
     */
    public static Picture getItemById(List<Picture> items, final long id) {
        return CollectionUtils.find(items, new Predicate<Picture>() {
            @Override
            public boolean evaluate(Picture item) {
                return (item.id == id);
            }
        });
    }

    public static Picture createFromImageDTO(JSONObject jsonObject) throws JSONException {
        // A JSON null Hashtag becomes Java null; getString alone would return the text "null".
        return new Picture(jsonObject.getLong("Id"),
                jsonObject.getString("Identifier"),
                jsonObject.getString("ThumbnailUri"),
                jsonObject.getString("FullsizeUri"),
                jsonObject.isNull("Hashtag") ? null : jsonObject.getString("Hashtag"));
    }

    public String getFullPathForUIL() {
        return "file://" + pathFullSize;
    }

    public String getThumbnailPathForUIL() {
        return "file://" + pathThumbnail;
    }

    /**
     * Decodes the image at fileUri, keeps that file as the full-size path and writes a 300x386
     * center-cropped thumbnail to a new file from FilesUtils. The key hash is the file name
     * without its extension, so /photos/IMG_1.jpg gives IMG_1.
     */
    public static Picture createLocalPicture(Context context, Uri fileUri) throws IOException {
        Bitmap photoBitmap = FilesUtils.getBitmap(fileUri);
        // Local pictures get a random non-positive id, see isLocal()
        long negativeId = 0 - new Random().nextInt(Integer.MAX_VALUE / 2);
        File file = FilesUtils.getNewPictureFile(context);
        Picture newPicture = new Picture(negativeId, fileUri.getPath());
        newPicture.keyHash = Files.getNameWithoutExtension(new File(fileUri.getPath()).getName());
        newPicture.pathThumbnail = file.getPath();
        FilesUtils.saveBitmap(ThumbnailUtils.extractThumbnail(photoBitmap, 300, 386),
                new File(newPicture.pathThumbnail));
        return newPicture;
    }

    /**
     * Pictures without a URI, such as remote ones not yet cached, are skipped, so the list can be
     * shorter than the input.
     */
    public static List<String> getAllUris(List<Picture> pictures) {
        List<String> pathList = new ArrayList<>();
        Uri uri;
        for (Picture picture : pictures) {
            uri = picture.getUriToShare();
            if (uri != null) pathList.add(uri.toString());
        }
        return pathList;
    }

    public boolean isLocal() {
        // Also true for the no-argument constructor, whose id defaults to 0.
        return id <= 0;
    }

    @Override
    public String toString() {
        return "Picture{" +
                "id=" + id +
                ", thumbnailLink='" + thumbnailLink + '\'' +
                ", fullSizeLink='" + fullSizeLink + '\'' +
                ", pathFullSize='" + pathFullSize + '\'' +
                ", pathThumbnail='" + pathThumbnail + '\'' +
                ", hashtag='" + hashtag + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Picture picture = (Picture) o;

        return id == picture.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves, matching equals; id 5 hashes to 5
        // and id -1 to 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, since fields are read
        // back by position.
        dest.writeLong(id);
        dest.writeString(keyHash);
        dest.writeString(thumbnailLink);
        dest.writeString(fullSizeLink);
        dest.writeString(pathFullSize);
        dest.writeString(pathThumbnail);
        dest.writeString(hashtag);
    }

    private Picture(Parcel in) {
        id = in.readLong();
        keyHash = in.readString();
        thumbnailLink = in.readString();
        fullSizeLink = in.readString();
        pathFullSize = in.readString();
        pathThumbnail = in.readString();
        hashtag = in.readString();
    }

    /**
     * Required by Parcelable to rebuild pictures through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Picture> CREATOR
            = new Parcelable.Creator<Picture>() {

        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
