package app.db.tx;

import android.database.sqlite.SQLiteDatabase;

import app.db.action.DatabaseAction;

/**
 * Wraps an operation and its action so they can be run as a callback.
 */
final class TransactionFunction implements DatabaseOperation.Callback {

    private final DatabaseOperation transaction;
    private final DatabaseAction action;

    private TransactionFunction(DatabaseOperation tx, DatabaseAction group) {
        this.transaction = tx;
        this.action = group;
    }

    public static DatabaseOperation.Callback create(DatabaseOperation tx, DatabaseAction group) {
        return new TransactionFunction(tx, group);
    }

    @Override
    public Object apply(Object database) {
        return DatabaseOperation.runOperation(transaction, action, (SQLiteDatabase) database);
    }
}
