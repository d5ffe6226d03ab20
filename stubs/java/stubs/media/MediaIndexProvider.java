/*
 * Stand-in for the device's media index (the "media" content provider), which Robolectric lacks.
 * Each query lists the files that are on the emulated external storage at that moment (only the
 * images for .../images/..., every file for .../file) into an in-memory SQLite table, so that the
 * caller's projection, selection and sort order apply as given. The start and the tests register
 * it with Robolectric.setupContentProvider; the app's manifest does not declare it.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.net.URLConnection;

public class MediaIndexProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_data TEXT, title TEXT, _display_name TEXT, date_modified INTEGER,"
                + " _size INTEGER, mime_type TEXT, bucket_display_name TEXT)");
        add(db, Environment.getExternalStorageDirectory(), uri.getPathSegments().contains("images"));
        // The table lives as long as the caller's cursor.
        return new CursorWrapper(db.query("files", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private void add(SQLiteDatabase db, File dir, boolean imagesOnly) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                add(db, file, imagesOnly);
                continue;
            }
            String name = file.getName();
            String mimeType = URLConnection.guessContentTypeFromName(name);
            if (imagesOnly && (mimeType == null || !mimeType.startsWith("image/"))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            values.put("_display_name", name);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("_size", file.length());
            values.put("mime_type", mimeType);
            values.put("bucket_display_name", dir.getName());
            db.insert("files", null, values);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes do nothing here: insert gives null, and delete and update report 0 rows, unlike the
     * device's media provider, which stores the change and returns the new row's Uri or the row
     * count.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
