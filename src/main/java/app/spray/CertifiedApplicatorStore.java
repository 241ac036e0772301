/*
 * Keeps applicator records in an Android SQLite table and copies them to and from ValnoToRecord
 * objects, with insert, update, delete, filtered query and fetch-by-id operations. Each operation
 * uses the shared database field, or opens the app database itself when that field is null or
 * closed, and closes it again only if it opened it. Each operation starts a transaction only when
 * none is active and marks it successful only if it started it. Each one appends an outcome or
 * exception message to the caller's status builder and returns true or false rather than throwing.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Record fields map to columns as rank to CertifiedApplicatorId, firstName to
 * CertifiedApplicatorName, lastName to License, timestamp to Expiration and rate to BillingRate,
 * and every method below keeps that pairing.
 */
public class CertifiedApplicatorStore {

	/**
	 * Each constant's name is spelled the same as its ColumnTitle, which lets query build SQL from
	 * column.toString() and still hit the real column names.
	 */
	public enum CertifiedApplicatorColumn {

		CertifiedApplicatorId("CertifiedApplicatorId", "INTEGER"),
        CertifiedApplicatorName("CertifiedApplicatorName", "TEXT"),
        License("License", "TEXT"),
        Expiration("Expiration", "INTEGER"),
        BillingRate("BillingRate", "TEXT");

		public String ColumnTitle;
		public String SqlDataType;

		CertifiedApplicatorColumn(String ColumnTitle, String SqlDataType) {
			this.ColumnTitle = ColumnTitle;
			this.SqlDataType = SqlDataType;
		}
	}

	public enum SortDirection {

		Asc, Desc
	}

	/**
	 * The operator text is placed between the column name and a ? placeholder, so Like carries its
	 * own spaces to give "Name LIKE ?" rather than "NameLIKE?".
	 */
	public enum ComparisonOperator {

		EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");

		public String value;

		ComparisonOperator(String value) {
			this.value = value;
		}
	}


    /**
     * The database given here may be null; each operation then opens its own connection and closes
     * it before returning.
     */
    public CertifiedApplicatorStore(SQLiteDatabase db) {
        database = db;
    }

	/**
	 * These four are inner classes rather than static ones, so callers build them through a store
	 * instance, as in store.new FilterCondition().
	 */
	public class FilterCondition {
		public CertifiedApplicatorColumn column;
		public ComparisonOperator operator;
        public Object value;
	}

	/**
	 * Direction is written into ORDER BY by its enum name, Asc or Desc, which SQLite accepts in
	 * any letter case.
	 */
	public class OrderClause {
		public CertifiedApplicatorColumn column;
		public SortDirection direction;
	}

	public class FilterSet {
		public List<FilterCondition> conditions = new ArrayList<FilterCondition>();
	}

	public class OrderSpec {
		public List<OrderClause> orderClauses = new ArrayList<OrderClause>();
	}
	
	/**
	 * The operations reassign this field when they open their own connection and then close it, so
	 * afterwards it can hold a closed database, and the next call opens a fresh one.
	 */
	public SQLiteDatabase database;

    /**
     * Builds "CREATE TABLE CertifiedApplicator (CertifiedApplicatorId
     * INTEGER,CertifiedApplicatorName TEXT,License TEXT,Expiration INTEGER,BillingRate TEXT,
     * primary key (CertifiedApplicatorId));" from the column enum.
     */
    public static final String createTableSql =
        "CREATE TABLE CertifiedApplicator (" +
                CertifiedApplicatorColumn.CertifiedApplicatorId.ColumnTitle + " " + CertifiedApplicatorColumn.CertifiedApplicatorId.SqlDataType + "," +
                CertifiedApplicatorColumn.CertifiedApplicatorName.ColumnTitle + " " + CertifiedApplicatorColumn.CertifiedApplicatorName.SqlDataType + "," +
                CertifiedApplicatorColumn.License.ColumnTitle + " " + CertifiedApplicatorColumn.License.SqlDataType + "," +
                CertifiedApplicatorColumn.Expiration.ColumnTitle + " " + CertifiedApplicatorColumn.Expiration.SqlDataType + "," +
                CertifiedApplicatorColumn.BillingRate.ColumnTitle + " " + CertifiedApplicatorColumn.BillingRate.SqlDataType + ", primary key (" +
                CertifiedApplicatorColumn.CertifiedApplicatorId.ColumnTitle + "));";

    /**
     * Adds one row built from src and returns true, or returns false with the exception message
     * appended to status.
     */
    public boolean insert(ValnoToRecord src, StringBuilder status) {
        boolean bRet = false;
        boolean bOpenedDb = false;
        boolean bStartedDbTransaction = false;

        try {
            // An open database is reused as it is, and only the else branch records that this call
            // owns the connection and must close it.
            if (database != null && database.isOpen()) {
            } else {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                bOpenedDb = true;
            }

            // Joining a transaction the caller already began means that caller's commit or
            // rollback also decides this write.
            if (!database.inTransaction()) {
                database.beginTransaction();
                bStartedDbTransaction = true;
            }

            ContentValues row = new ContentValues();
            row.put(CertifiedApplicatorColumn.CertifiedApplicatorId.ColumnTitle, src.rank);
            row.put(CertifiedApplicatorColumn.CertifiedApplicatorName.ColumnTitle, src.firstName);
            row.put(CertifiedApplicatorColumn.License.ColumnTitle, src.lastName);
            // Expiration is stored as epoch milliseconds, so a timestamp of 1970-01-01T00:00:01Z
            // becomes 1000, and a null timestamp stores SQL NULL.
            DateTime dExpiration = src.timestamp;
            if (dExpiration != null) {
                row.put(CertifiedApplicatorColumn.Expiration.ColumnTitle, dExpiration.getMillis());
            } else {
                row.putNull(CertifiedApplicatorColumn.Expiration.ColumnTitle);
            }
            row.put(CertifiedApplicatorColumn.BillingRate.ColumnTitle, src.rate);

            // insertOrThrow raises an exception when the id already exists as a primary key, which
            // lands in the catch block so the method returns false.
            database.insertOrThrow("CertifiedApplicator", null, row);

            status.append("Inserted");

            // When this call began the transaction, marking it successful makes the later
            // endTransaction commit; without that mark, endTransaction in the finally block rolls
            // the insert back.
            if (bStartedDbTransaction) {
                database.setTransactionSuccessful();
            }

            bRet = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            status.append(ex.getMessage());
            bRet = false;
        } finally {
            // Runs on success and on failure, ending only a transaction this call began and
            // closing only a connection this call opened.
            if (database != null) {
                if (bStartedDbTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (bOpenedDb && database.isOpen()) {
                    database.close();
                }
            }
        }

        return bRet;
    }

    /**
     * Removes the row whose CertifiedApplicatorId equals src.rank, passing the id as a bound text
     * argument.
     */
    public boolean delete(ValnoToRecord src, StringBuilder status) {
        boolean bRet = false;
        boolean bOpenedDb = false;
        boolean bStartedDbTransaction = false;

        try {
            if (database != null && database.isOpen()) {
            } else {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                bOpenedDb = true;
            }

            if (!database.inTransaction()) {
                database.beginTransaction();
                bStartedDbTransaction = true;
            }

            database.delete("CertifiedApplicator", "CertifiedApplicatorId=?", new String[]{src.rank==null?null:src.rank.toString()});

            // The count of deleted rows is not checked, so "Deleted" is reported even when no row
            // matched.
            status.append("Deleted");

            if (bStartedDbTransaction) {
                database.setTransactionSuccessful();
            }

            bRet = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            status.append(ex.getMessage());
            bRet = false;
        } finally {
            if (database != null) {
                if (bStartedDbTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (bOpenedDb && database.isOpen()) {
                    database.close();
                }
            }
        }

        return bRet;
    }

    /**
     * Overwrites every column except the id for the row keyed by src.rank.
     */
    public boolean update(ValnoToRecord src, StringBuilder status) {
        boolean bRet = false;
        boolean bOpenedDb = false;
        boolean bStartedDbTransaction = false;

        try {
            if (database != null && database.isOpen()) {
            } else {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                bOpenedDb = true;
            }

            if (!database.inTransaction()) {
                database.beginTransaction();
                bStartedDbTransaction = true;
            }

            ContentValues row = new ContentValues();
            row.put(CertifiedApplicatorColumn.CertifiedApplicatorName.ColumnTitle, src.firstName);
            row.put(CertifiedApplicatorColumn.License.ColumnTitle, src.lastName);
            DateTime dExpiration = src.timestamp;
            if (dExpiration != null) {
                row.put(CertifiedApplicatorColumn.Expiration.ColumnTitle, dExpiration.getMillis());
            } else {
                row.putNull(CertifiedApplicatorColumn.Expiration.ColumnTitle);
            }
            row.put(CertifiedApplicatorColumn.BillingRate.ColumnTitle, src.rate);

            // Integer.toString takes an int, so a null rank fails here with an exception and the
            // method returns false; the count of updated rows is not checked.
            database.update("CertifiedApplicator", row, "CertifiedApplicatorId=?", new String[]{Integer.toString(src.rank)});
            status.append("Updated");

            if (bStartedDbTransaction) {
                database.setTransactionSuccessful();
            }

            bRet = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            status.append(ex.getMessage());
            bRet = false;
        } finally {
            if (database != null) {
                if (bStartedDbTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (bOpenedDb && database.isOpen()) {
                    database.close();
                }
            }
        }

        return bRet;
    }

    /**
     * Appends every matching row to recordSetOut without clearing it first; a null filter or
     * orderSpec means no WHERE clause or no ORDER BY clause.
     */
    public boolean query(OrderSpec orderSpec, FilterSet filter, List<ValnoToRecord> recordSetOut, StringBuilder status) {
        boolean bRet = false;
        boolean bOpenedDb = false;
        boolean bStartedDbTransaction = false;

        try {
            if (database != null && database.isOpen()) {
            } else {
                // Reads open their own connection read-only, unlike the write methods.
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                bOpenedDb = true;
            }

            if (!database.inTransaction()) {
                database.beginTransaction();
                bStartedDbTransaction = true;
            }

            String sWhere = null;
            // filter values are bound as text arguments instead of being quoted into the SQL
            List<String> whereArgs = new ArrayList<String>();
            if (filter != null) {
                for (FilterCondition condition : filter.conditions) {
                    if (sWhere == null) {
                        // Conditions are joined with AND; for example, License EqualTo "A1" plus
                        // Expiration GreaterThan 1000 gives "License=? AND Expiration>?".
                        sWhere = String.format("%s%s?", condition.column.toString(), condition.operator.value);
                    } else {
                        sWhere = sWhere + String.format(" AND %s%s?", condition.column.toString(), condition.operator.value);
                    }
                    // Values are added in the same order as their placeholders, giving args
                    // ["A1","1000"] for the example above; a null value throws here, so no rows
                    // are read and false is returned.
                    whereArgs.add(condition.value.toString());
                }
            }

            String sOrderBy = null;
            if (orderSpec != null) {
                for (OrderClause clause : orderSpec.orderClauses) {
                    if (sOrderBy == null) {
                        // Clauses are joined with commas in list order, giving for example
                        // "License Asc, Expiration Desc".
                        sOrderBy = String.format("%s %s", clause.column.toString(), clause.direction.toString());
                    } else {
                        sOrderBy = sOrderBy + String.format(", %s %s", clause.column.toString(), clause.direction.toString());
                    }
                }
            }

            // An empty argument list is passed as null so SQLite gets no bind arguments when there
            // is no WHERE clause.
            Cursor c = database.query("CertifiedApplicator", null, sWhere,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, sOrderBy);

            int columnCertifiedApplicatorId = c.getColumnIndex(CertifiedApplicatorColumn.CertifiedApplicatorId.ColumnTitle);
            int columnCertifiedApplicatorName = c.getColumnIndex(CertifiedApplicatorColumn.CertifiedApplicatorName.ColumnTitle);
            int columnLicense = c.getColumnIndex(CertifiedApplicatorColumn.License.ColumnTitle);
            int columnExpiration = c.getColumnIndex(CertifiedApplicatorColumn.Expiration.ColumnTitle);
            int columnBillingRate = c.getColumnIndex(CertifiedApplicatorColumn.BillingRate.ColumnTitle);

            // A cursor with no rows starts after the last row, so the loop body never runs and the
            // method returns true with nothing appended.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                ValnoToRecord oDestination = new ValnoToRecord();

                // A NULL column leaves the new record's field at whatever value ValnoToRecord
                // gives it by default.
                if (!c.isNull(columnCertifiedApplicatorId)) {
                    oDestination.rank = c.getInt(columnCertifiedApplicatorId);
                }
                if (!c.isNull(columnCertifiedApplicatorName)) {
                    oDestination.firstName = c.getString(columnCertifiedApplicatorName);
                }
                if (!c.isNull(columnLicense)) {
                    oDestination.lastName = c.getString(columnLicense);
                }
                if (!c.isNull(columnExpiration)) {
                    // Turns stored milliseconds back into a DateTime in Joda's default time zone.
                    oDestination.timestamp = new org.joda.time.DateTime(c.getLong(columnExpiration));
                }
                if (!c.isNull(columnBillingRate)) {
                    oDestination.rate = c.getDouble(columnBillingRate);
                }

                // Rows are appended as they are read, so recordSetOut may already hold some new
                // rows if a later row fails.
                recordSetOut.add(oDestination);
            }

            c.close();

            if (bStartedDbTransaction) {
                database.setTransactionSuccessful();
            }

            bRet = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            status.append(ex.getMessage());
            bRet = false;
        } finally {
            if (database != null) {
                if (bStartedDbTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (bOpenedDb && database.isOpen()) {
                    database.close();
                }
            }
        }

        return bRet;
    }

    /**
     * Copies the row with the given id into oDestination and returns true even when no such row
     * exists, leaving oDestination untouched in that case; a null id fails and returns false.
     */
    public boolean fetchById(Integer id, ValnoToRecord oDestination, StringBuilder status) {
        boolean bRet = false;
        boolean bOpenedDb = false;
        boolean bStartedDbTransaction = false;

        try {
            if (database != null && database.isOpen()) {
            } else {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                bOpenedDb = true;
            }

            if (!database.inTransaction()) {
                database.beginTransaction();
                bStartedDbTransaction = true;
            }

            // Builds " CertifiedApplicatorId = '7'" for id 7, a quoted text literal compared
            // against the INTEGER column.
            String sWhere = " CertifiedApplicatorId" + " = '" + (id).toString() + "'";
            Cursor c = database.query("CertifiedApplicator", null, sWhere, null, null, null, null);

            int columnCertifiedApplicatorId = c.getColumnIndex(CertifiedApplicatorColumn.CertifiedApplicatorId.ColumnTitle);
            int columnCertifiedApplicatorName = c.getColumnIndex(CertifiedApplicatorColumn.CertifiedApplicatorName.ColumnTitle);
            int columnLicense = c.getColumnIndex(CertifiedApplicatorColumn.License.ColumnTitle);
            int columnExpiration = c.getColumnIndex(CertifiedApplicatorColumn.Expiration.ColumnTitle);
            int columnBillingRate = c.getColumnIndex(CertifiedApplicatorColumn.BillingRate.ColumnTitle);

            c.moveToFirst();
            // Only the first row is read; because the id is the primary key, at most one row can
            // match.
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                if (!c.isNull(columnCertifiedApplicatorId)) {
                    oDestination.rank = c.getInt(columnCertifiedApplicatorId);
                }
                if (!c.isNull(columnCertifiedApplicatorName)) {
                    oDestination.firstName = c.getString(columnCertifiedApplicatorName);
                }
                if (!c.isNull(columnLicense)) {
                    oDestination.lastName = c.getString(columnLicense);
                }
                if (!c.isNull(columnExpiration)) {
                    oDestination.timestamp = new org.joda.time.DateTime(c.getLong(columnExpiration));
                }
                if (!c.isNull(columnBillingRate)) {
                    oDestination.rate = c.getDouble(columnBillingRate);
                }

            }
            c.close();

            if (bStartedDbTransaction) {
                database.setTransactionSuccessful();
            }

            bRet = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            status.append(ex.getMessage());
            bRet = false;
        } finally {
            // Runs on every path, so a transaction this method began always ends and a connection
            // it opened always closes.
            if (database != null) {
                if (bStartedDbTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if (bOpenedDb && database.isOpen()) {
                    database.close();
                }
            }
        }

        return bRet;
    }
}
