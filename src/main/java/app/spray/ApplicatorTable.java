/*
 * Reads, inserts and deletes rows of the SQLite table ProjectApplicationApplicators, which maps a
 * certified applicator, a project and an application number to a billing rate and billing units.
 * Each public method opens the app database "MapItFast_ValnoTo" only if the shared database field
 * is null or closed, and begins a transaction only if none is active. In its finally block it ends
 * and closes only what it opened itself, so a caller can hold the connection and transaction open
 * across several calls. The inner OrderBy and WhereClause types are turned into SQL text for
 * query, and their values are passed as bound arguments.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns, the create statement and the sort and filter types all describe the same five-column
 * table, so a new column has to be added to the enum, the create statement, the cursor reads in
 * query and the ContentValues in insert.
 */
public class ApplicatorTable {
    /* ############################################################################################################
     * COLUMNS ENUM
     * ##########################################################################################################*/
    public enum ApplicatorColumn {
        /**
         * Each constant's name is the same as its ColumnTitle, and query builds SQL from the enum
         * name through toString, so the two must stay equal.
         */
        CertifiedApplicatorId("CertifiedApplicatorId", "INTEGER"),
        ValnoToProjectId("ValnoToProjectId", "INTEGER"),
        ApplicationNumber("ApplicationNumber", "INTEGER"),
        BillingRate("BillingRate", "TEXT"),
        BillingUnits("BillingUnits", "TEXT");

        /**
         * Used with SqlDataType to build createTableSql.
         */
        public String ColumnTitle;
        public String SqlDataType;
        ApplicatorColumn (String title, String type) {
            ColumnTitle = title;
            SqlDataType = type;
        }
    }

    /* ############################################################################################################
     * ORDER BY
     * ##########################################################################################################*/
    public enum SortDirection{
        /**
         * query appends the constant name after the column, for example "BillingRate Desc", and
         * SQLite reads ASC and DESC without regard to case.
         */
        Asc,
        Desc;
    }

    /**
     * SortKey, OrderBy, Condition and WhereClause are non-static inner classes, so a caller
     * creates them through an ApplicatorTable instance, for example table.new Condition(...).
     */
    public class SortKey {
        public SortDirection direction;
        public ApplicatorColumn column;
    }

    /**
     * Keys are applied in list order, so the first key is the primary sort. An empty list gives no
     * ORDER BY.
     */
    public class OrderBy {
        public OrderBy() {
            sortKeys = new ArrayList<>();
        }
        public List<SortKey> sortKeys;
    }

    /* ############################################################################################################
     * WHERE CLAUSE
     * ##########################################################################################################*/
    public enum ComparisonOperator {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        /**
         * The spaces keep the keyword apart from the column name and the placeholder, giving
         * "BillingUnits LIKE ?" rather than one fused word.
         */
        Like(" LIKE ");

        public String value;
        ComparisonOperator(String val) {
            value = val;
        }
    }
    /**
     * The value is bound through toString, so a null value throws inside query, and query then
     * reports the failure by returning false.
     */
    public class Condition {
        public Condition(ApplicatorColumn col, Object val, ComparisonOperator operation) {
            column = col;
            value = val;
            operator = operation;
        }
        public ApplicatorColumn column;
        public Object value;
        public ComparisonOperator operator;
    }
    /**
     * Conditions are joined only with AND. An empty list gives no WHERE clause and so returns
     * every row.
     */
    public class WhereClause {
        public WhereClause() {
            conditions = new ArrayList<>();
        }
        public List<Condition> conditions;
    }
    /* ############################################################################################################
     * BEGIN CONSTANTS
     * ##########################################################################################################*/
    public static final String createTableSql =
            "CREATE TABLE ProjectApplicationApplicators (" +
            ApplicatorColumn.CertifiedApplicatorId.ColumnTitle + " " + ApplicatorColumn.CertifiedApplicatorId.SqlDataType + "," +
            ApplicatorColumn.ValnoToProjectId.ColumnTitle + " " + ApplicatorColumn.ValnoToProjectId.SqlDataType + "," +
            ApplicatorColumn.ApplicationNumber.ColumnTitle + " " + ApplicatorColumn.ApplicationNumber.SqlDataType + "," +
            ApplicatorColumn.BillingRate.ColumnTitle + " " + ApplicatorColumn.BillingRate.SqlDataType + "," +
            ApplicatorColumn.BillingUnits.ColumnTitle + " " + ApplicatorColumn.BillingUnits.SqlDataType +
            ", primary key (CertifiedApplicatorId, ValnoToProjectId, ApplicationNumber));";

    /* ############################################################################################################
     * FIELDS
     * ##########################################################################################################*/
    public SQLiteDatabase database;

    /**
     * The handle may be null. Each method opens the database itself in that case and closes it
     * again before returning, which leaves this field holding a closed handle.
     */
    public ApplicatorTable(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Appends one SprayRecord3 per matching row to results and returns true. On any exception it
     * logs it, appends the message to messages and returns false, and rows already added stay in
     * results.
     */
    public boolean query(OrderBy orderBy, WhereClause whereClause, List<SprayRecord3> results, StringBuilder messages) {
        // These flags record whether this call opened the database and began the transaction, so
        // that finally undoes only its own work.
        boolean closeDatabase = true;
        boolean endTransaction = true;
        try {
            //Step 1: Open database only if necessary
            if (database == null || !database.isOpen()) {
                closeDatabase = true;
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            } else {
                closeDatabase = false;
            }

            //Step 2: Start transaction if not already started
            if (!database.inTransaction()) {
                endTransaction = true;
                database.beginTransaction();
            } else {
                endTransaction = false;
            }

            //Form "WHERE" clause string, values are passed as bound arguments
            String where = null;
            // Example: conditions ApplicationNumber EqualTo 3 and BillingUnits Like "ac%" give
            // "ApplicationNumber=? AND BillingUnits LIKE ?" with arguments ["3", "ac%"], in the
            // same order as the placeholders.
            List<String> whereArgs = new ArrayList<>();
            if (whereClause != null) {
                for (Condition where_cond : whereClause.conditions) {
                    if (where == null) {
                        where = String.format("%s%s?", where_cond.column.toString(), where_cond.operator.value);
                    } else {
                        where += String.format(" AND %s%s?", where_cond.column.toString(), where_cond.operator.value);
                    }
                    whereArgs.add(where_cond.value.toString());
                }
            }

            //Form "ORDER BY" clause string
            String order = null;
            if (orderBy != null) {
                for (SortKey key : orderBy.sortKeys) {
                    if (order == null) {
                        order = String.format("%s %s", key.column.toString(), key.direction.toString());
                    } else {
                        order += String.format(", %s %s", key.column.toString(), key.direction.toString());
                    }
                }
            }

            // Arguments are passed only when a where string exists, because query accepts no
            // arguments without placeholders. A null order leaves the result in SQLite's own
            // order.
            Cursor records = database.query("ProjectApplicationApplicators", null, where,
                    where == null ? null : whereArgs.toArray(new String[0]), null, null, order);
            // Indexes are looked up once per cursor instead of once for each row.
            int idxCertifiedApplicatorId = records.getColumnIndex("CertifiedApplicatorId");
            int idxValnoToProjectId = records.getColumnIndex("ValnoToProjectId");
            int idxApplicationNumber = records.getColumnIndex("ApplicationNumber");
            int idxBillingRate = records.getColumnIndex("BillingRate");
            int idxBillingUnits = records.getColumnIndex("BillingUnits");

            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            records.moveToFirst();
            while (!records.isAfterLast()) {
                SprayRecord3 applicator = new SprayRecord3();
                // A NULL column is skipped, which leaves the default value of that SprayRecord3
                // field in place.
                if (!records.isNull(idxCertifiedApplicatorId)) applicator.certifiedApplicatorId = records.getInt(idxCertifiedApplicatorId);
                if (!records.isNull(idxValnoToProjectId)) applicator.projectId = records.getInt(idxValnoToProjectId);
                if (!records.isNull(idxApplicationNumber)) applicator.applicationNumber = records.getInt(idxApplicationNumber);
                // The billing columns are declared TEXT but are read with getDouble, which relies
                // on SQLite converting the stored text to a number.
                if (!records.isNull(idxBillingRate)) applicator.billingRate = records.getDouble(idxBillingRate);
                if (!records.isNull(idxBillingUnits)) applicator.billingUnits = records.getDouble(idxBillingUnits);
                results.add(applicator);
                records.moveToNext();
            }
            records.close();

            // The transaction is committed only by the call that began it. An outer owner decides
            // the commit for nested use.
            if (endTransaction) {
                database.setTransactionSuccessful();
            }

        } catch (Exception ex) {
            FileLogger.logException(ex);
            messages.append(ex.getMessage());
            return false;
        } finally {
            // This runs after a return as well. A transaction that was begun here and not marked
            // successful is rolled back by endTransaction.
            if (database != null) {
                if (endTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (closeDatabase && database.isOpen()) {
                    database.close();
                }
            }
        }
        return true;
    }

    /**
     * Writes one row from the record and returns true, or logs the error, appends its message and
     * returns false. The primary key covers applicator id, project id and application number, so a
     * second insert with the same three values fails.
     */
    public boolean insert(SprayRecord3 record, StringBuilder messages) {
        boolean databaseOpened = true;
        boolean endTransaction = true;
        try {
            //Step 1: Open database if necessary
            if (database == null || !database.isOpen()) {
                databaseOpened = true;
                // This opens the database read-write, unlike query, because it modifies the table.
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                databaseOpened = false;
            }

            //Step 2: Start transaction if not already started
            if (!database.inTransaction()) {
                endTransaction = true;
                database.beginTransaction();
            } else {
                endTransaction = false;
            }

            ContentValues fields = new ContentValues();
            fields.put("CertifiedApplicatorId", record.certifiedApplicatorId);
            fields.put("ValnoToProjectId", record.projectId);
            fields.put("ApplicationNumber", record.applicationNumber);
            fields.put("BillingRate", record.billingRate);
            fields.put("BillingUnits", record.billingUnits);

            // insertOrThrow raises an exception, for example on a key conflict, instead of
            // returning -1. The catch block then skips setTransactionSuccessful, so the insert is
            // rolled back when this call owns the transaction.
            database.insertOrThrow("ProjectApplicationApplicators", null, fields);
            // "Inserted" is appended only after the row has been written.
            messages.append("Inserted");

            if (endTransaction) {
                database.setTransactionSuccessful();
            }
            return true;

        } catch (Exception ex) {
            // The failure is reported both in the log file and in the caller's messages.
            FileLogger.logException(ex);
            messages.append(ex.getMessage());
            return false;
        } finally {
            if (database != null) {
                if (endTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (databaseOpened && database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    /**
     * Removes every row for the given project id within this method's transaction handling.
     * Exceptions are only logged, so the caller gets no signal that the delete failed.
     */
    public List<SprayReport> deleteByProjectId(int projectId) {
        List<SprayReport> deletedRecords = new ArrayList<>();
        boolean closeDatabase = true;
        boolean endTransaction = true;
        try {
            //Step 1: Open database only if necessary
            if (database == null || !database.isOpen()) {
                closeDatabase = true;
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                closeDatabase = false;
            }

            //Step 2: Start transaction if not already started
            if (!database.inTransaction()) {
                endTransaction = true;
                database.beginTransaction();
            } else {
                endTransaction = false;
            }

            //Form where condition
            String whereClause = "ValnoToProjectId=?";
            String[] whereArgs = new String[1];
            // The id is bound as text, and SQLite compares it with the INTEGER column through type
            // affinity. For example, 42 becomes "42".
            whereArgs[0] = String.valueOf(projectId);
            database.delete("ProjectApplicationApplicators", whereClause, whereArgs);

            //Only mark the transaction successful if we started it
            if (endTransaction) {
                database.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
        } finally {
            // The cleanup is the same as in query and insert: only a transaction or connection
            // begun by this call is ended or closed.
            if (database != null) {
                if (endTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (closeDatabase && database.isOpen()) {
                    database.close();
                }
            }
        }

        return deletedRecords;
    }
}
