/*
 * Stand-in for the set-top box's provider content://stbconfig/authentication: rows of name and
 * value, given by whoever registers it.
 */
package portal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

public class StbConfigProvider extends ContentProvider {
    private static String[] rows = new String[0];

    /** Registers the provider with these name, value pairs as its rows. */
    public static void register(String... nameValuePairs) {
        rows = nameValuePairs;
        Robolectric.setupContentProvider(StbConfigProvider.class, "stbconfig");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "value"});
        for (int i = 0; i + 1 < rows.length; i += 2) {
            cursor.addRow(new Object[] {rows[i], rows[i + 1]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
