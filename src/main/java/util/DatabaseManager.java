package util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * One open connection to the copied database file for the whole app.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private SQLiteDatabase database;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            File file = new File(AppUtils.getStorageDir(context), AppUtils.DATABASE_NAME);
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    /** Closes the connection, so that the next getDatabase opens the file anew. */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /** Marks a phrase as studied (bookmarked) or not. */
    public void setFlag(int id, boolean flagged) {
        updatePhrase(id, "flag", flagged);
    }

    public void setRemember(int id, boolean remembered) {
        updatePhrase(id, "isremember", remembered);
    }

    private void updatePhrase(int id, String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        database.update("Italianphrases", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** Writes the flag of one row of a page table, practice or Review. */
    public void updateFlag(String table, int value, int id) {
        ContentValues values = new ContentValues();
        values.put("flag", value);
        database.update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllBookmarks() {
        ContentValues values = new ContentValues();
        values.put("flag", 0);
        database.update("Italianphrases", values, "flag = ?", new String[]{"1"});
    }
}
