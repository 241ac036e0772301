/*
 * Adapts a DatabaseOperation and a DatabaseAction into a DatabaseOperation.Callback: apply hands
 * both, along with its argument, to DatabaseOperation.runOperation and returns its result.
 */
package app.db.tx;

import android.database.sqlite.SQLiteDatabase;

import app.db.action.DatabaseAction;

final class TransactionFunction implements DatabaseOperation.Callback {

    private final DatabaseOperation transaction;
    private final DatabaseAction action;

    private TransactionFunction(DatabaseOperation operation, DatabaseAction action) {
        this.transaction = operation;
        this.action = action;
    }

    public static DatabaseOperation.Callback create(DatabaseOperation operation, DatabaseAction action) {
        return new TransactionFunction(operation, action);
    }

    @Override
    public Object apply(Object database) {
        return DatabaseOperation.runOperation(transaction, action, (SQLiteDatabase) database);
    }
}
