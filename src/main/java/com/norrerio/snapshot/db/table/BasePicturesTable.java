/*
 * Column layout and read/write operations shared by the server, local and removed picture tables;
 * a subclass supplies only its table name through getTableName, which every query uses. All
 * lookups, updates and deletes match on the pictureId column, which the schema makes UNIQUE. The
 * autoincrement id column is neither written nor read here.
 */
package com.norrerio.snapshot.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrerio.snapshot.model.Picture;

import java.util.ArrayList;
import java.util.List;

import static com.norrerio.snapshot.db.table.TableHelper.KEY_FULL_SIZE_LINK;
import static com.norrerio.snapshot.db.table.TableHelper.KEY_HASH;
import static com.norrerio.snapshot.db.table.TableHelper.KEY_HASHTAG;
import static com.norrerio.snapshot.db.table.TableHelper.KEY_ID;
import static com.norrerio.snapshot.db.table.TableHelper.KEY_PATH_FULL_SIZE;
import static com.norrerio.snapshot.db.table.TableHelper.KEY_PATH_THUMBNAIL;
import static com.norrerio.snapshot.db.table.TableHelper.KEY_PICTURE_ID;
import static com.norrerio.snapshot.db.table.TableHelper.KEY_THUMBNAIL;

/**
 * Shared schema and CRUD for the three picture tables. Every method takes the helper's one shared
 * database and leaves it open, so a page saved in the background cannot close it under a read.
 */
public abstract class BasePicturesTable {
    protected SQLiteOpenHelper mSQLiteOpenHelper;

    protected BasePicturesTable(SQLiteOpenHelper sqLiteOpenHelper) {
        mSQLiteOpenHelper = sqLiteOpenHelper;
    }

    protected abstract String getTableName();

    public String getCreateQuery() {
        return "CREATE TABLE " + getTableName()
                + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PICTURE_ID + " INTEGER, "
                + KEY_THUMBNAIL + " TEXT, "
                + KEY_FULL_SIZE_LINK + " TEXT, "
                + KEY_PATH_FULL_SIZE + " TEXT, "
                + KEY_PATH_THUMBNAIL + " TEXT, "
                + KEY_HASH + " TEXT, "
                + KEY_HASHTAG + " TEXT DEFAULT NULL, "
                + "UNIQUE(" + KEY_PICTURE_ID + "));";
    }


    /**
     * replace deletes any row with the same pictureId and inserts a new one, so every column, the
     * hashtag included, takes the new picture's values. For example, adding picture 7 twice leaves
     * one row holding the second call's data.
     */
    public void add(Picture picture) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PICTURE_ID, picture.id);
        values.put(KEY_THUMBNAIL, picture.thumbnailLink);
        values.put(KEY_FULL_SIZE_LINK, picture.fullSizeLink);
        values.put(KEY_PATH_FULL_SIZE, picture.pathFullSize);
        values.put(KEY_PATH_THUMBNAIL, picture.pathThumbnail);
        values.put(KEY_HASH, picture.keyHash);
        values.put(KEY_HASHTAG, picture.hashtag);

        db.replace(getTableName(), null, values);
    }

    /**
     * Matches pictureId, not the autoincrement id; an id with no row deletes nothing.
     */
    public void delete(long id) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.delete(getTableName(), KEY_PICTURE_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Each add writes separately, with no transaction. A failure midway keeps the rows already
     * written.
     */
    public void addAll(List<Picture> picturesList) {
        for (Picture picture : picturesList) {
            add(picture);
        }
    }

    /**
     * A null where clause removes every row; the table itself stays.
     */
    public void deleteAll() {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.delete(getTableName(), null, null);
    }

    /**
     * With no ORDER BY the list follows SQLite's return order; an empty table yields an empty
     * list, since moveToFirst returns false.
     */
    public List<Picture> getAll() {
        List<Picture> picturesList = new ArrayList<>();

        SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();

        String[] columns = {
                KEY_PICTURE_ID,
                KEY_THUMBNAIL,
                KEY_FULL_SIZE_LINK,
                KEY_PATH_FULL_SIZE,
                KEY_PATH_THUMBNAIL,
                KEY_HASH,
                KEY_HASHTAG
        };

        Cursor cursor = db.query(getTableName(), columns, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                Picture picture = new Picture();

                picture.id = cursor.getInt(cursor.getColumnIndex(KEY_PICTURE_ID));
                picture.thumbnailLink = (cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
                picture.fullSizeLink = (cursor.getString(cursor.getColumnIndex(KEY_FULL_SIZE_LINK)));
                picture.pathFullSize = (cursor.getString(cursor.getColumnIndex(KEY_PATH_FULL_SIZE)));
                picture.pathThumbnail = (cursor.getString(cursor.getColumnIndex(KEY_PATH_THUMBNAIL)));
                picture.keyHash = (cursor.getString(cursor.getColumnIndex(KEY_HASH)));
                // A NULL hashtag leaves the Picture's own default in place rather than assigning
                // null.
                if (!cursor.isNull(cursor.getColumnIndex(KEY_HASHTAG))) {
                    picture.hashtag = cursor.getString(cursor.getColumnIndex(KEY_HASHTAG));
                }

                picturesList.add(picture);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return picturesList;
    }

    /**
     * Finds the row by its current pictureId and rewrites every column except hashtag, which keeps
     * its stored value. If picture.id differs from id, the row takes the new pictureId, and a
     * pictureId already used by another row breaks the UNIQUE constraint.
     */
    public void update(Picture picture, int id) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_PICTURE_ID, picture.id);
        cv.put(KEY_THUMBNAIL, picture.thumbnailLink);
        cv.put(KEY_FULL_SIZE_LINK, picture.fullSizeLink);
        cv.put(KEY_PATH_FULL_SIZE, picture.pathFullSize);
        cv.put(KEY_PATH_THUMBNAIL, picture.pathThumbnail);
        cv.put(KEY_HASH, picture.keyHash);

        db.update(getTableName(), cv, KEY_PICTURE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Changes only pictureId; for example, oldId 5 and newId 42 move row 5's data under 42.
     * Because of the UNIQUE constraint, newId must not already be in the table.
     */
    public void updateId(long oldId, long newId) {
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(KEY_PICTURE_ID, newId);

        db.update(getTableName(), cv, KEY_PICTURE_ID + " = ?", new String[]{String.valueOf(oldId)});
    }
}
