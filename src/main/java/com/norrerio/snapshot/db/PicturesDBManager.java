/*
 * Opens the picture database and owns its three tables, each of which writes through this helper.
 * getGalleryList drops local pictures that duplicate a server picture, deleting them from the
 * local table as well. It then lists the remaining local pictures ahead of the server ones,
 * leaving out any that equal an entry in the removed table.
 */
package com.norrerio.snapshot.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrerio.snapshot.db.table.LocalPicturesTable;
import com.norrerio.snapshot.db.table.RemovedPicturesTable;
import com.norrerio.snapshot.db.table.ServerPicturesTable;
import com.norrerio.snapshot.model.Picture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class PicturesDBManager extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "PhotoBoothDB";

    public ServerPicturesTable serverPicturesTable;
    public LocalPicturesTable localPicturesTable;
    public RemovedPicturesTable removedPicturesTable;

    public PicturesDBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        serverPicturesTable = new ServerPicturesTable(this);
        localPicturesTable = new LocalPicturesTable(this);
        removedPicturesTable = new RemovedPicturesTable(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(serverPicturesTable.getCreateQuery());
        db.execSQL(localPicturesTable.getCreateQuery());
        db.execSQL(removedPicturesTable.getCreateQuery());
    }

    /**
     * Any version change drops all three tables and recreates them empty, so stored rows do not
     * survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + ServerPicturesTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LocalPicturesTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RemovedPicturesTable.TABLE_NAME);
        onCreate(db);
    }

    public List<Picture> getGalleryList() {
        List<Picture> galleryPicturesList = new ArrayList<>();

        List<Picture> localPicturesList = localPicturesTable.getAll();
        List<Picture> serverPicturesList = serverPicturesTable.getAll();
        List<Picture> removedPicturesList = removedPicturesTable.getAll();

        // Matches by Picture.equals and hashCode; each shared picture leaves the list, and its
        // pictureId row is deleted from the local table.
        Collection<Picture> intersection = CollectionUtils.intersection(localPicturesList, serverPicturesList);
        List<Picture> intersections = new ArrayList<>(intersection);
        for (Picture picture : intersections) {
            localPicturesList.remove(picture);
            localPicturesTable.delete(picture.id);
        }

        // Catches local pictures whose keyHash equals a server picture's even when the two are
        // otherwise unequal. If local A and B share one server keyHash, A is removed at j = 0 and
        // the decrement makes B, now at index 0, the next one checked. A server picture with a
        // null keyHash throws NullPointerException here while local pictures remain.
        for (int i = 0; i < serverPicturesList.size(); i++) {
            Picture serverPicture = serverPicturesList.get(i);
            for (int j = 0; j < localPicturesList.size(); j++) {
                Picture localPicture = localPicturesList.get(j);
                if (serverPicture.keyHash.equals(localPicture.keyHash)) {
                    localPicturesList.remove(localPicture);
                    localPicturesTable.delete(localPicture.id);
                    // The next local picture now stands at j.
                    j--;
                }
            }
        }

        galleryPicturesList.addAll(localPicturesList);
        galleryPicturesList.addAll(serverPicturesList);
        // removeAll also uses equals, so a removed entry hides a matching server picture too.
        galleryPicturesList.removeAll(removedPicturesList);

        return galleryPicturesList;
    }

    /**
     * Empties the rows but keeps the tables.
     */
    public void clearDB() {
        serverPicturesTable.deleteAll();
        localPicturesTable.deleteAll();
        removedPicturesTable.deleteAll();
    }
}
