package app.db.tx;

import android.database.sqlite.SQLiteDatabase;

import app.db.action.DatabaseAction;

/**
 * Runs a DatabaseAction inside one transaction: the action's changes are committed when it
 * returns and rolled back when it throws.
 */
public class DatabaseOperation {

    /**
     * A function applied to an open database.
     */
    public interface Callback {
        Object apply(Object database);
    }

    public static Object runOperation(DatabaseOperation operation, DatabaseAction action, SQLiteDatabase database) {
        database.beginTransaction();
        try {
            Object result = action.perform(database);
            database.setTransactionSuccessful();
            return result;
        } finally {
            database.endTransaction();
        }
    }
}
