/*
 * Exposes the results table of the app's SQLite database through a content provider with two URI
 * forms: the whole table (match code 10) and a single row by numeric id (match code 20). Each
 * operation matches the URI, opens the database through databaseHelper, runs the SQL and, after a
 * change, notifies observers of that URI. For row-id URIs an _id condition is placed in front of
 * any caller selection, and prependArg keeps the id first among the bind arguments.
 */
package com.quasarel.sdcardtesterpro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import unnamed.DatabaseHelper;
import unnamed.MessageHelper;

public class MyContentProvider extends ContentProvider {
    /**
     * Code 10 is the table path and code 20 is the table path plus a numeric id; unmatched URIs
     * give NO_MATCH (-1).
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public DatabaseHelper databaseHelper;

    static {
        URI_MATCHER.addURI("sdcardtesterpro.contentprovider.example", "todos", 10);
        URI_MATCHER.addURI("sdcardtesterpro.contentprovider.example", "todos/#", 20);
    }

    public static final Uri CONTENT_URI = Uri.parse(
            "content://sdcardtesterpro.contentprovider.example/todos");

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        // An SQLiteException is printed and yields 0 rows with no change notification; an unknown
        // URI throws IllegalArgumentException, which this catch does not handle.
        int uriType = URI_MATCHER.match(uri);
        int rowsDeleted = 0;
        try {
            SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
            switch (uriType) {
                case 10:
                    rowsDeleted = sqlDB.delete("results",
                            selection,
                            selectionArgs);
                    break;
                case 20:
                    String id = uri.getLastPathSegment();
                    if (TextUtils.isEmpty(selection)) {
                        rowsDeleted = sqlDB.delete("results",
                                "_id=?",
                                new String[]{id});
                    } else {
                        // The caller's selection is wrapped in parentheses so its own OR terms
                        // stay inside the _id condition; for example, id 5 with args ["x"] binds
                        // ["5", "x"].
                        rowsDeleted = sqlDB.delete("results",
                                "_id=?"
                                        + " and (" + selection + ")",
                                prependArg(id, selectionArgs));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return rowsDeleted;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        int uriType = URI_MATCHER.match(uri);
        // Returned when the insert throws SQLiteException. On success the URI is just the new row
        // id as text, such as "7", and SQLiteDatabase.insert itself returns -1 on failure.
        Uri insertedUri = Uri.parse(String.valueOf(-1));
        try {
            SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
            switch (uriType) {
                case 10:
                    long id = sqlDB.insert("results", null, values);
                    insertedUri = Uri.parse(String.valueOf(id));
                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return insertedUri;
    }

    @Override
    public final boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("results");

        int uriType = URI_MATCHER.match(uri);
        Cursor cursor = null;
        switch (uriType) {
            case 10:
                break;
            case 20:
                // appendWhereEscapeString quotes the id as an SQL string literal, so the path
                // segment is not spliced into the query raw.
                queryBuilder.appendWhere("_id=");
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                // Unknown URIs return null here instead of throwing, as delete and insert do.
                MessageHelper.describe(uri, "Unknown URI: ");
                return null;
        }
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // Rows are always ordered by _id descending, so the highest ids come first; the
            // sortOrder argument is not used.
            String orderBy = String.format(Locale.US, "%s DESC", "_id");

            cursor = queryBuilder.query(db, projection, selection,
                    selectionArgs, null, null, orderBy);
            // make sure that potential listeners are getting notified
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Null when the query threw SQLiteException.
        return cursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = URI_MATCHER.match(uri);
        // Unlike in delete and insert, database errors here are not caught and reach the caller.
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (uriType) {
            case 10:
                rowsUpdated = sqlDB.update("results",
                        values,
                        selection,
                        selectionArgs);
                break;
            case 20:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("results",
                            values,
                            "_id=?",
                            new String[]{id});
                } else {
                    rowsUpdated = sqlDB.update("results",
                            values,
                            "_id=?"
                                    + " and ("
                                    + selection + ")",
                            prependArg(id, selectionArgs));
                }
                break;
            default:
                MessageHelper.describe(uri, "Unknown URI: ");
                return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Builds the bind-argument array with first at index 0 followed by rest; a null or empty rest
     * gives a one-element array.
     */
    private static String[] prependArg(String first, String[] rest) {
        int restLength = rest == null ? 0 : rest.length;
        String[] args = new String[restLength + 1];
        args[0] = first;
        if (restLength > 0) {
            System.arraycopy(rest, 0, args, 1, restLength);
        }
        return args;
    }
}
