/*
 * Local picture table, the only one whose getAll reverses the base query's order.
 */
package com.norrerio.snapshot.db.table;

import android.database.sqlite.SQLiteOpenHelper;

import com.norrerio.snapshot.model.Picture;

import java.util.Collections;
import java.util.List;

public class LocalPicturesTable extends BasePicturesTable {

    public static final String TABLE_NAME = "LocalPictures";

    public LocalPicturesTable(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public List<Picture> getAll() {
        // Reverses the fresh list in place, so rows returned as A, B, C come back as C, B, A.
        List<Picture> all = super.getAll();
            Collections.reverse(all);
            return all;
    }
}
