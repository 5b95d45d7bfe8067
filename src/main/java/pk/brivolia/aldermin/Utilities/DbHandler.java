package pk.brivolia.aldermin.Utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's local SQLite cache. A table is created by the first insert into it, with a text
 * column for each name in the rows; names new to a table are added as columns. Reading a table
 * that does not exist gives an empty list. Each call closes the database when it is done.
 */
public class DbHandler extends SQLiteOpenHelper {

    public DbHandler(Context context) {
        // Version 1 with empty onCreate and onUpgrade: no schema exists up front, and nothing is
        // changed on upgrade.
        super(context, "aldermin.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String table, ArrayList<ArrayList<NameValuePair>> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows share one transaction: if any statement throws, endTransaction runs without
        // setTransactionSuccessful and rolls back every row and column this call added.
        db.beginTransaction();
        try {
            Set<String> columns = columns(db, table);
            for (ArrayList<NameValuePair> row : rows) {
                ContentValues cv = new ContentValues();
                for (NameValuePair pair : row) {
                    // For rows {a,b} then {a,c} into a new table: a creates it, b is added by
                    // ALTER, c is added by ALTER while the second row is handled, and the first
                    // row keeps NULL in c.
                    if (columns.isEmpty()) {
                        db.execSQL("CREATE TABLE \"" + table + "\" (\"" + pair.getName() + "\" TEXT)");
                        columns.add(pair.getName());
                    } else if (!columns.contains(pair.getName())) {
                        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + pair.getName() + "\" TEXT");
                        columns.add(pair.getName());
                    }
                    cv.put(pair.getName(), pair.getValue());
                }
                // A row with no pairs is skipped, since inserting an empty ContentValues with no
                // null-column hack fails.
                if (cv.size() > 0) db.insert("\"" + table + "\"", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // close() sits in finally so the connection is released even when a statement throws.
            close();
        }
    }

    public void delete(String table) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting from a missing table would raise an SQL error, so existence is checked first;
        // every row goes but the table and its columns stay.
        if (!columns(db, table).isEmpty()) db.delete("\"" + table + "\"", null, null);
        close();
    }

    public void cleardata() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : tables(db)) db.delete("\"" + table + "\"", null, null);
        close();
    }

    public ArrayList<ContentValues> select(String table) {
        return select(table, null);
    }

    /**
     * where is a raw SQL condition with no bound arguments, or null for every row; each row comes
     * back as ContentValues keyed by column name.
     */
    public ArrayList<ContentValues> select(String table, String where) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // A missing table gives an empty list instead of an SQL error, and the outer finally
            // still closes the database.
            if (columns(db, table).isEmpty()) return rows;
            Cursor c = db.query("\"" + table + "\"", null, where, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    rows.add(cv);
                }
            } finally {
                c.close();
            }
            return rows;
        } finally {
            close();
        }
    }

    private Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        // table_info yields one row per column and none for a missing table, so an empty set is
        // how callers learn the table does not exist.
        Cursor c = db.rawQuery("PRAGMA table_info(\"" + table.replace("\"", "\"\"") + "\")", null);
        try {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("name")));
        } finally {
            c.close();
        }
        return names;
    }

    private ArrayList<String> tables(SQLiteDatabase db) {
        ArrayList<String> names = new ArrayList<>();
        // Leaves out SQLite's internal tables and Android's android_metadata table, so cleardata
        // only empties tables made by insert.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_%'", null);
        try {
            while (c.moveToNext()) names.add(c.getString(0));
        } finally {
            c.close();
        }
        return names;
    }
}
