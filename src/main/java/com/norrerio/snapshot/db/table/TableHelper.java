/*
 * Column names shared by all three picture tables. Renaming one changes the schema, and existing
 * databases pick up the change only when onUpgrade runs after a version change.
 */
package com.norrerio.snapshot.db.table;

public class TableHelper {
    public static final String KEY_ID = "id";
    public static final String KEY_PICTURE_ID = "pictureId";
    public static final String KEY_THUMBNAIL = "thumbnailLink";
    public static final String KEY_FULL_SIZE_LINK = "fullSizeLink";
    public static final String KEY_PATH_FULL_SIZE = "pathFullSize";
    public static final String KEY_PATH_THUMBNAIL = "pathThumbnail";
    public static final String KEY_HASH = "keyHash";
    public static final String KEY_HASHTAG = "hashtag";
}
