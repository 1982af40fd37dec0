/*
 * Table whose entries getGalleryList leaves out of the gallery; getAllIds offers its pictureIds as
 * a set.
 */
package com.norrerio.snapshot.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.norrerio.snapshot.model.Picture;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RemovedPicturesTable extends BasePicturesTable {

    public static final String TABLE_NAME = "RemovedPictures";

    public RemovedPicturesTable(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Duplicate ids collapse in the HashSet, and an empty table gives an empty set.
     */
    public Set<Long> getAllIds() {
        Set<Long> ids = new HashSet<>();
        List<Picture> removedPictures = getAll();
        for (Picture picture : removedPictures) {
            ids.add(picture.id);
        }
        return ids;
    }
}
