/*
 * Exposes a read-only ContentProvider that maps content URIs under the provider's authority onto
 * DrinkDatabase lookups: a text search, a single row, search suggestions and shortcut refreshes. A
 * static UriMatcher sorts each incoming URI into one of four codes. getType and query both switch
 * on that code, and any unmatched URI raises IllegalArgumentException. onCreate opens the database
 * that query reads, so the system must create the provider before queries arrive. Insert, update
 * and delete all throw UnsupportedOperationException.
 */
package com.renbetec.renbetec_mobile.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.drink.DrinkDatabase;
import util.text.AppLog;

/**
 * Read-only content provider for drink lookups and search suggestions.
 */
public class DrinkProvider extends ContentProvider {
    /**
     * Authority of this content provider.
     */
    public static String authority = "com.renbetec.renbetec_mobile.provider.DrinkProvider";

    /**
     * Match codes returned by uriMatcher; getType and query both switch on these four values, so a
     * new URI pattern needs a code here and a case in each switch.
     */
    private static final int DRINKS = 0;

    private static final int DRINK_ID = 1;

    private static final int SEARCH_SUGGEST = 2;

    private static final int SHORTCUT_REFRESH = 3;

    public DrinkDatabase database;

    /**
     * Built once in the static block from the value authority holds at class load; assigning
     * authority later does not change which URIs match.
     */
    public static final UriMatcher uriMatcher;

    static {
        Uri.parse(AppLog.builder("content://").append(authority).append("/drinks").toString());
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "drinks", DRINKS);
        // The # wildcard matches only a numeric segment, so drinks/42 maps to DRINK_ID while
        // drinks/abc falls through to NO_MATCH.
        uriMatcher.addURI(authority, "drinks/#", DRINK_ID);
        // Suggestion URIs are registered both with and without a trailing segment so that both map
        // to the same code; query ignores that segment and reads the search text from
        // selectionArgs.
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        uriMatcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case DRINKS:
                return "vnd.android.cursor.dir/vnd.renbetec.renbetec_mobile";
            case DRINK_ID:
                return "vnd.android.cursor.item/vnd.renbetec.renbetec_mobile";
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case SHORTCUT_REFRESH:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        // query reads this field, so every query depends on onCreate having run first.
        this.database = new DrinkDatabase(getContext());
        return true;
    }

    /**
     * Looks up drinks by row id (taken from the last path segment) or searches
     * them by the first selection argument, lower-cased.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        String drinkLine;
        String[] columns;

        switch (uriMatcher.match(uri)) {
            case DRINKS:
                if (selectionArgs == null)
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);

                // Only the first argument is used, lower-cased, e.g. "Cola" becomes "cola"; an
                // empty array fails with ArrayIndexOutOfBoundsException.
                drinkLine = selectionArgs[0].toLowerCase();
                columns = new String[] {
                        "_id",
                        SearchManager.SUGGEST_COLUMN_TEXT_1
                };

                return this.database.searchByText(drinkLine, columns);
            case DRINK_ID:
                // For drinks/42 the last segment is "42", which is handed to queryByRowId as a
                // string.
                drinkLine = uri.getLastPathSegment();
                columns = new String[] {
                        SearchManager.SUGGEST_COLUMN_TEXT_1
                };

                return this.database.queryByRowId(drinkLine, columns);
            case SEARCH_SUGGEST:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
                }
                String query = selectionArgs[0].toLowerCase();
                // Unlike the DRINKS case, the intent data id column is added so that a chosen
                // suggestion carries its row id into the launched intent.
                columns = new String[] {
                        "_id",
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
                };

                return this.database.searchByText(query, columns);
            case SHORTCUT_REFRESH:
                // For a URI that ends in the shortcut path with no id segment, the last segment is
                // the shortcut path constant itself, and that value is passed on as the row id.
                drinkLine = uri.getLastPathSegment();
                columns = new String[] {
                        "_id",
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
                };

                return this.database.queryByRowId(drinkLine, columns);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
