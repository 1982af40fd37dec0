/*
 * Server picture table, using BasePicturesTable's schema and operations unchanged;
 * PicturesDBManager merges its rows with the local ones.
 */
package com.norrerio.snapshot.db.table;

import android.database.sqlite.SQLiteOpenHelper;

public class ServerPicturesTable extends BasePicturesTable {

    public static final String TABLE_NAME = "ServerPictures";

    public ServerPicturesTable(SQLiteOpenHelper sqLiteOpenHelper) {
        super(sqLiteOpenHelper);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
