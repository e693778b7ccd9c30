/*
 * Serves the favorites and whitelist SQLite tables as a ContentProvider. The first URI path
 * segment names the table, and an optional second segment is a row id. UriParams turns each URI
 * and caller selection into a table, a WHERE clause and its arguments, and query, insert, delete
 * and bulkInsert run against the database that DatabaseHelper opens. Writes notify observers of
 * the URI unless its notify query parameter is set to something other than true. Query cursors
 * watch their URI so they see those changes. onCreate also registers the provider with the
 * application object, which it casts to LockApplication.
 */
package com.quamevo.applockone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class SwipefreeProvider extends ContentProvider {

    /**
     * For example, .../favorites/7 with no selection gives table favorites and selection _id=7. A
     * bare .../favorites URI passes the caller's selection through unchanged.
     */
    static class UriParams {

        public final String selection;
        public final String[] selectionArgs;
        public final String table;

        UriParams(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() == 1) {
                this.table = uri.getPathSegments().get(0);
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() != 2) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            } else if (TextUtils.isEmpty(selection)) {
                this.table = uri.getPathSegments().get(0);
                // parseId reads the last segment as a long, and a non-numeric id throws
                // NumberFormatException.
                this.selection = "_id=" + ContentUris.parseId(uri);
                this.selectionArgs = null;
            } else {
                // An id URI may not also carry a WHERE clause.
                throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
            }
        }

        /**
         * This form is used by insert, which accepts only a bare table URI.
         */
        UriParams(Uri uri) {
            if (uri.getPathSegments().size() != 1) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            this.table = uri.getPathSegments().get(0);
            this.selection = null;
            this.selectionArgs = null;
        }
    }

    public class DatabaseHelper extends SQLiteOpenHelper {

        private Context context;
        private final String favoritesTable = "favorites";
        private final String favoriteTable = "favorite";
        private int legacyVersion = 9;
        private final String quickSwitchTable = "quicksswitch";

        public DatabaseHelper(Context context) {
            // Sets the database file name and schema version 12. Raising the version runs
            // onUpgrade on existing installs.
            super(context, "wellswipe.db", null, 12);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The column names match those that AppShortcut.toContentValues writes and that the
            // shortcut delete selections use: item_intent, item_type and item_action.
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT,item_title VARCHAR,item_intent VARCHAR,item_type INTEGER,item_index INTEGER,item_action VARCHAR,icon_type INTEGER,icon_package VARCHAR,icon_resource VARCHAR,icon_bitmap BLOB)");
            db.execSQL("CREATE TABLE whitelist(_id INTEGER PRIMARY KEY AUTOINCREMENT,item_intent VARCHAR)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * UriMatcher.NO_MATCH is returned for unregistered URIs.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DatabaseHelper dbHelper;

    static {
        uriMatcher.addURI("com.quamevo.applockone.well.favorites", "favorites", 1);
        uriMatcher.addURI("com.quamevo.applockone.well.favorites", "whitelist", 2);
    }

    @Override
    public boolean onCreate() {
        // The helper only opens the database, and creates its tables, on the first
        // getWritableDatabase call.
        this.dbHelper = new DatabaseHelper(getContext());
        ((LockApplication) getContext()).setProvider(this);
        return true;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        UriParams params = new UriParams(uri, null, null);
        // An id URI produces a selection and so an item MIME type, while a bare table URI gives a
        // dir type.
        return TextUtils.isEmpty(params.selection) ? "vnd.android.cursor.dir/" + params.table : "vnd.android.cursor.item/" + params.table;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        uriMatcher.match(uri);
        UriParams params = new UriParams(uri, selection, selectionArgs);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(params.table);
        // The database is opened here on demand, so the first query also creates the tables.
        Cursor cursor = queryBuilder.query(this.dbHelper.getWritableDatabase(), projection, params.selection, params.selectionArgs, null, null, sortOrder);
        // Observers registered on this URI are told of changes through notifyChange.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    private static long insertRow(DatabaseHelper helper, SQLiteDatabase database, String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        UriParams params = new UriParams(uri);
        SQLiteDatabase database = this.dbHelper.getWritableDatabase();
        long rowId = insertRow(this.dbHelper, database, params.table, null, contentValues);
        // A failed insert (-1) returns null and sends no notification.
        if (rowId <= 0) {
            return null;
        }
        // Observers are told about the new row's URI, for example .../favorites/5.
        uri = ContentUris.withAppendedId(uri, rowId);
        notifyChange(uri);
        return uri;
    }

    private void notifyChange(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        // A missing parameter counts as true, and any other value suppresses the notification.
        if (notify == null || "true".equals(notify)) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriParams params = new UriParams(uri, selection, selectionArgs);
        int result = this.dbHelper.getWritableDatabase().delete(params.table, params.selection, params.selectionArgs);
        // Nothing is announced when no rows matched.
        if (result > 0) {
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Only bare table URIs are expected here. An id URI would build a selection that the
        // inserts below never use.
        UriParams params = new UriParams(uri, null, null);
        int result = 0;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // One transaction makes the batch all-or-nothing, and it is faster than committing
            // each row separately.
            database.beginTransaction();
            for (ContentValues contentValues : values) {
                long insertResult = database.insert(params.table, null, contentValues);
                if (insertResult < 0) {
                    // a failed row aborts the whole batch; the transaction is rolled back
                    return result;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // The notification is sent once for the whole batch, after the commit.
        notifyChange(uri);
        return values.length;
    }
}
