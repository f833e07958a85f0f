/*
 * Builds a SQLite full-text (FTS3) table of drink names for search suggestions and answers queries
 * against it. DrinkDatabaseHelper creates the table in onCreate, then fills it on a background
 * thread from the plist assets named in DRINK_TYPES, inserting each entry's name. Every query goes
 * through query, which applies PROJECTION_MAP so search-suggestion column names resolve to the
 * table's text column and rowid. It returns null rather than an empty cursor. searchByText builds
 * a prefix-match selection and queryByRowId a single-row selection.
 */
package app.drink;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

/**
 * This creates/opens the database.
 */
public class DrinkDatabase {

    /**
     * SQLiteOpenHelper opens lazily, so the table is created and seeding starts only when a query
     * first calls getReadableDatabase.
     */
    public final DrinkDatabaseHelper helper;

    // FTS3 enables full-text search
    public static class DrinkDatabaseHelper extends SQLiteOpenHelper {
        /**
         * Reads each drink-type plist in DRINK_TYPES order; only a top-level array of dictionaries
         * is used, and entries without a "name" key are skipped. Inserts go to the database stored
         * in onCreate, so this must run after onCreate has set it.
         */
        public final void loadDrinksFromPlists() {
            for(String drinkType : DRINK_TYPES) {
                // use plists
                try (InputStream is = context.getAssets().open(drinkType + ".plist")) {
                    NSObject plist = ParseUtils.parsePlist(is);
                    if (plist.getClass().equals(NSArray.class)) {
                        NSArray array = (NSArray)plist;
                        for(NSObject value : array.getArray()) {
                            if (value.getClass().equals(NSDictionary.class)) {
                                NSDictionary dict = (NSDictionary)value;
                                NSObject name = dict.getHashMap().get("name");
                                if (name != null) {
                                    String drink = name.toString();
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("suggest_text_1", drink);
                                    // insert returns -1 when the row cannot be added; that drink
                                    // is logged and the loop continues with the next one.
                                    if (database.insert("FTSdictionary", null, contentValues) < 0) {
                                        Log.e("DrinkDatabase", "unable to add drink: " + name.toString());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a missing asset, ends the outer loop, so the drink
                    // types after the failing one are not loaded at all.
                    break;
                }
            }

        }
        public DrinkDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Kept in a field because the seeding thread inserts into this database after onCreate
            // has returned.
            this.database = db;
            this.database.execSQL(FTS_TABLE_CREATE);

            // seed the database with drinks on a background thread
            new Thread(new DatabaseSeedRunnable(this)).start();
        }

        public static void seed(DrinkDatabaseHelper helper) throws IOException {
            helper.loadDrinksFromPlists();
        }

        public final Context context;
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int
                newVersion) {
            Log.w("DrinkDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Upgrading drops the table and rebuilds it through onCreate, which seeds it again
            // from the assets, so no earlier rows survive.
            db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
            onCreate(db);
        }

        public SQLiteDatabase database;

    }

    /**
     * Maps column names to column names in the databases.
     */
    public static final HashMap<String,String> PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap<String,String>();
        PROJECTION_MAP.put(SearchManager.SUGGEST_COLUMN_TEXT_1,
                DrinkDatabase.DRINK_TEXT);
        // _ID and the intent-data and shortcut ids all come from the FTS rowid, aliased to the
        // column names the search framework reads.
        PROJECTION_MAP.put(BaseColumns._ID, DrinkDatabase.ROWID + " AS " + BaseColumns._ID);
        PROJECTION_MAP.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, DrinkDatabase.ROWID
                + " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        PROJECTION_MAP.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, DrinkDatabase.ROWID
                + " AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
    }

    /**
     * Constructor: creates a new DrinkDatabase.
     */
    public DrinkDatabase(Context context) {
        this.helper = new DrinkDatabaseHelper(context);
    }

    /**
     * Returns a cursor at a particular row
     *
     * @param rowId the row
     * @param columns the columns to include, if null then all are included
     */
    public Cursor queryByRowId(final String rowId, String[] columns) {
        // The row id is bound as a selection argument and compared with the table's rowid.
        String selection = ROWID + " = ?";
        String[] selectionArgs = new String[] { rowId };

        return query(selection, selectionArgs, columns);
    }

    /**
     * Cursor across the selected rows, or null when nothing matches
     *
     * @param selection the selection clause
     * @param selectionArgs the selection arguments
     * @param columns the columns to include, if null then all are included
     */
    public final Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FTS_VIRTUAL_TABLE);
        // Requested columns are translated through PROJECTION_MAP; with columns null, every mapped
        // column is selected.
        builder.setProjectionMap(PROJECTION_MAP);

        Cursor cursor = builder.query(
                helper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, null);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;

    }

    /**
     * Returns a Cursor over all words that match the given query.
     *
     * @param query the query to search for.
     * @param columns the columns to include, if null then all are included.
     */
    public Cursor searchByText(final String query, String[] columns) {
        String selection = DRINK_TEXT + " MATCH ?";
        // The trailing "*" makes MATCH a prefix search on each word, so "pal" matches a name
        // containing "pale".
        String[] selectionArgs = new String[] { query + "*" };
        return query(selection, selectionArgs, columns);
    }

    /* constants */

    private static final String DATABASE_NAME = "drinks";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and reseeds the
     * table.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String FTS_VIRTUAL_TABLE = "FTSdictionary";
    private static final String DRINK_TEXT = "suggest_text_1";

    private static final String ROWID = "rowid";

    private static final String FTS_TABLE_CREATE =
            "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
                    " USING fts3 (" + DRINK_TEXT + ");";

    /**
     * Each entry is an asset base name; ".plist" is appended when the file is opened.
     */
    public static final String[] DRINK_TYPES = {
            "beer-abv",
            "mixed",
            "red_wine",
            "white_wine",
            "shots-martinis",
    };

}
