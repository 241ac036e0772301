package app.db.action;

import android.database.sqlite.SQLiteDatabase;

/**
 * One unit of database work; its result is handed back to the caller of the transaction.
 */
public interface DatabaseAction {
    Object perform(SQLiteDatabase database);
}
