/*
 * Stores and reads rows of the GeoTrackTracking SQLite table, one row per GeoTrackId holding a
 * sync time, last user, operation text and a dirty flag. Each public method opens the
 * MapItFast_Mobile database itself when DbConn is null or closed. It starts a transaction only
 * when none is active, and its finally block ends only the transaction and closes only the
 * connection that the call itself started, so a caller that supplies an open connection or
 * transaction keeps control of both. Results come back as a boolean, with a status word or the
 * exception message appended to the caller's StringBuilder. Get builds a WHERE clause with bound
 * arguments and an ORDER BY string from the nested filter and sort objects, and TABLE_CREATE_SQL
 * derives the schema from the Column enum.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoTrack_Data_Access;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class Be_GeoTrackTracking_Data_Access {
    protected static final String TABLE_NAME = "GeoTrackTracking";
    /**
     * Appended right after the last column definition in TABLE_CREATE_SQL, hence the leading
     * comma; it makes GeoTrackId the only key column, so inserting an id that already exists makes
     * insertOrThrow throw.
     */
    private static final String PRIMARY_KEYS = ", primary key (GeoTrackId)";
    /**
     * When set through the constructor or by a caller, every method reuses it and leaves it open;
     * when a method opens it, the field keeps the closed handle afterwards, and the next call
     * reopens it because isOpen is false.
     */
    public SQLiteDatabase DbConn;
    /**
     * Same names and order as the Column enum and the column list in TABLE_CREATE_SQL.
     */
    public String[] ColumnArray = {"GeoTrackId", "SyncTime", "LastUser", "Operation", "IsDirty"};

    /**
     * Writes the entity's GeoTrackId as given; a duplicate or failed insert is caught, logged and
     * reported as false with the exception message appended.
     */
    public boolean Insert(Be_GeoTrackTracking geoTrackTracking_Entity, StringBuilder strErr) {
        boolean blnStatus = true, blnNewConn = false, blnNewTran = false;
        try {
            // blnNewConn records ownership so that the finally block closes only a connection this
            // call opened.
            if (null == DbConn || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnNewConn = true;
            }
            // When the caller already holds a transaction, the insert joins it and is committed or
            // rolled back together with the caller's work.
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                blnNewTran = true;
            }

            ContentValues cvInsert = new ContentValues();

            cvInsert.put(Column.GeoTrackId.ColumnTitle, geoTrackTracking_Entity.GeoTrackId);
            if (geoTrackTracking_Entity.SyncTime != null) {
                // Stored as Date.toString() text and parsed back with
                // Be_GeoTrack_Data_Access.parseDateText in Get, so milliseconds do not survive the
                // round trip.
                cvInsert.put(Column.SyncTime.ColumnTitle, geoTrackTracking_Entity.SyncTime.toString());
            } else {
                cvInsert.putNull(Column.SyncTime.ColumnTitle);
            }
            cvInsert.put(Column.LastUser.ColumnTitle, geoTrackTracking_Entity.LastUser);
            cvInsert.put(Column.Operation.ColumnTitle, geoTrackTracking_Entity.Operation);
            // IsDirty goes into a column declared TEXT, so SQLite keeps the bound 1/0 as text; Get
            // reads it back through getInt.
            cvInsert.put(Column.IsDirty.ColumnTitle, geoTrackTracking_Entity.IsDirty);

            DbConn.insertOrThrow(Be_GeoTrackTracking_Data_Access.TABLE_NAME, null, cvInsert);

            // Appended before the commit; the caller's buffer ends up holding this word on success
            // or the exception message on failure.
            strErr.append("Inserted");

            // Only the owner of the transaction marks it successful; when joining a caller's
            // transaction, the commit is left to the caller.
            if (blnNewTran) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            blnStatus = false;
            strErr.append(ex.getMessage());
        } finally {
            if (null != DbConn) {
                // endTransaction without a prior setTransactionSuccessful rolls back, so an
                // exception discards the insert when this call owns the transaction.
                if (blnNewTran && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (blnNewConn && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return blnStatus;
    }

    /**
     * Assigns a new negative GeoTrackId, writes it back into the entity, then hands the row to
     * Insert on the same DbConn, so Insert finds an open connection and an active transaction and
     * owns neither.
     */
    public boolean InsertNoKey(Be_GeoTrackTracking geoTrackTracking_Entity, StringBuilder strErr) {
        boolean blnStatus = true, blnNewConn = false, blnNewTran = false;
        try {
            if (null == DbConn || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnNewConn = true;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                blnNewTran = true;
            }

            // New local keys are negative and count down from the current minimum
            Cursor cCrsrKeyID = DbConn.rawQuery("SELECT min(GeoTrackId) AS MinId FROM GeoTrackTracking", null);
            final int cCMinId = cCrsrKeyID.getColumnIndex("MinId");
            cCrsrKeyID.moveToFirst();
            // min() over an empty table gives NULL and so -2; min -5 gives -6; min 3 gives 2,
            // which the check below replaces with -2. The computed key is therefore at most -1. An
            // aggregate query returns one row, so the outer else only covers an empty cursor.
            if (cCrsrKeyID.getCount() > 0) {
                cCrsrKeyID.moveToPosition(0);
                if (!cCrsrKeyID.isNull(cCMinId)) {
                    geoTrackTracking_Entity.GeoTrackId = cCrsrKeyID.getInt(cCMinId) - 1;
                } else {
                    geoTrackTracking_Entity.GeoTrackId = -2;
                }
                // Keeps new local ids out of the zero-and-above range, e.g. min 0 gives -1 and is
                // kept, while min 7 gives 6 and becomes -2.
                if (geoTrackTracking_Entity.GeoTrackId > -1) {
                    geoTrackTracking_Entity.GeoTrackId = -2;
                }
            } else {
                geoTrackTracking_Entity.GeoTrackId = -2;
            }
            cCrsrKeyID.close();

            // Success is flagged before Insert runs; Insert joins this transaction, and its
            // outcome reaches the caller only through the returned flag.
            if (blnNewTran) {
                DbConn.setTransactionSuccessful();
            }
            blnStatus = this.Insert(geoTrackTracking_Entity, strErr);

        } catch (Exception ex) {
            FileLogger.logException(ex);
            blnStatus = false;
            strErr.append(ex.getMessage());
        } finally {
            if (null != DbConn) {
                if (blnNewTran && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (blnNewConn && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return blnStatus;
    }

    /**
     * Rewrites every column except GeoTrackId on the row with the entity's id; when no row
     * matches, nothing changes and the method still returns true with "Updated".
     */
    public boolean Update(Be_GeoTrackTracking geoTrackTracking_Entity, StringBuilder strErr) {
        boolean blnStatus = true, blnNewConn = false, blnNewTran = false;
        try {
            if (null == DbConn || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnNewConn = true;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                blnNewTran = true;
            }

            ContentValues cvInsert = new ContentValues();

            if (geoTrackTracking_Entity.SyncTime != null) {
                cvInsert.put(Column.SyncTime.ColumnTitle, geoTrackTracking_Entity.SyncTime.toString());
            } else {
                cvInsert.putNull(Column.SyncTime.ColumnTitle);
            }
            cvInsert.put(Column.LastUser.ColumnTitle, geoTrackTracking_Entity.LastUser);
            cvInsert.put(Column.Operation.ColumnTitle, geoTrackTracking_Entity.Operation);
            cvInsert.put(Column.IsDirty.ColumnTitle, geoTrackTracking_Entity.IsDirty);

            // Integer.toString takes an int, so a null GeoTrackId fails on unboxing here and the
            // method returns false.
            DbConn.update(TABLE_NAME, cvInsert, Column.GeoTrackId.ColumnTitle + "=?", new String[]{Integer.toString(geoTrackTracking_Entity.GeoTrackId)});

            strErr.append("Updated");

            if (blnNewTran) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            blnStatus = false;
            strErr.append(ex.getMessage());
        } finally {
            if (null != DbConn) {
                if (blnNewTran && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (blnNewConn && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return blnStatus;
    }

    /**
     * Appends each matching row to oRet without clearing it first; when a failure happens partway
     * through, oRet may already hold the rows read before it.
     */
    public boolean Get(SelectionSort oSort, SelectionFilter oFilter, List<Be_GeoTrackTracking> oRet, StringBuilder strErr) {
        boolean blnStatus = true, blnNewConn = false, blnNewTran = false;
        try {
            if (null == DbConn || !DbConn.isOpen()) {
                // Opened read-only because this method only queries.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                blnNewConn = true;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                blnNewTran = true;
            }

            String sqlFilter = null;
            List<String> sqlFilterArgs = null;
            // Filters are joined with AND as column, operator, placeholder; e.g. (IsDirty, true,
            // EqualTo) and (LastUser, "a%", Like) give "IsDirty=? AND LastUser LIKE ?" with
            // arguments ["1", "a%"]. An empty Filters list leaves sqlFilter null and passes an
            // empty argument array, so every row is returned.
            if (oFilter != null) {
                sqlFilterArgs = new ArrayList<>();
                for (FilterObject oFilt : oFilter.Filters) {
                    if (sqlFilter == null) {
                        // Uses the enum constant's name, which only works while each Column
                        // constant is named exactly like its ColumnTitle.
                        sqlFilter = String.format("%s%s?", oFilt.FilterOnColumn.toString(), oFilt.FilterOnType.value);
                    } else {
                        sqlFilter += String.format(" AND %s%s?", oFilt.FilterOnColumn.toString(), oFilt.FilterOnType.value);
                    }
                    // Booleans bind as "1"/"0" to match the stored IsDirty text; any other value
                    // uses toString, so a null FilterOnValue throws and Get returns false.
                    sqlFilterArgs.add(oFilt.FilterOnValue instanceof Boolean ? ((Boolean) oFilt.FilterOnValue ? "1" : "0") : oFilt.FilterOnValue.toString());
                }
            }
            String sqlSort = null;
            // e.g. (SyncTime, Desc) then (GeoTrackId, Asc) gives "SyncTime Desc, GeoTrackId Asc";
            // SQLite accepts the keywords in any case. A null or empty sort leaves the order
            // unspecified.
            if (oSort != null) {
                for (SortObject oSrt : oSort.SortList) {
                    if (sqlSort == null) {
                        sqlSort = String.format("%s %s", oSrt.Term.toString(), oSrt.Direction.toString());
                    } else {
                        sqlSort += String.format(", %s %s", oSrt.Term.toString(), oSrt.Direction.toString());
                    }
                }
            }

            Cursor ccRet = DbConn.query(
                    TABLE_NAME,            // The table to query
                    null,                        // The columns to return,  if null then all
                    sqlFilter,                   // The selection args defn
                    sqlFilterArgs == null ? null : sqlFilterArgs.toArray(new String[0]),      // The selection values
                    null,                        // don't group the rows
                    null,                        // don't filter by row groups
                    sqlSort                     // The sort order
            );
            // Indexes are looked up once, before the loop, and reused for each row.
            final int cCGeoTrackIdI = ccRet.getColumnIndex("GeoTrackId");
            final int cCSyncTimeS = ccRet.getColumnIndex("SyncTime");
            final int cCLastUserS = ccRet.getColumnIndex("LastUser");
            final int cCOperationS = ccRet.getColumnIndex("Operation");
            final int cCIsDirtyS = ccRet.getColumnIndex("IsDirty");
            try {
            ccRet.moveToFirst();
            // On an empty result moveToFirst fails, isAfterLast is already true, and nothing is
            // added.
            while (!ccRet.isAfterLast()) {
                Be_GeoTrackTracking geoTrackTracking_Entity = new Be_GeoTrackTracking();

				// A NULL column leaves the entity's default value in place.
				if (!ccRet.isNull(cCGeoTrackIdI)) {
                    geoTrackTracking_Entity.GeoTrackId = ccRet.getInt(cCGeoTrackIdI);
                }
				if (!ccRet.isNull(cCSyncTimeS)) {
                    geoTrackTracking_Entity.SyncTime = Be_GeoTrack_Data_Access.parseDateText(ccRet.getString(cCSyncTimeS));
                }
				if (!ccRet.isNull(cCLastUserS)) {
                    geoTrackTracking_Entity.LastUser = ccRet.getString(cCLastUserS);
                }
				if (!ccRet.isNull(cCOperationS)) {
                    geoTrackTracking_Entity.Operation = ccRet.getString(cCOperationS);
                }
				if (!ccRet.isNull(cCIsDirtyS)) {
                    // Any nonzero value counts as dirty.
                    geoTrackTracking_Entity.IsDirty = ccRet.getInt(cCIsDirtyS) > 0;
                }
				oRet.add(geoTrackTracking_Entity);
                ccRet.moveToNext();
            }
            } finally {
                // Closes the cursor even when mapping a row throws.
                ccRet.close();
            }

            if (blnNewTran) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            blnStatus = false;
            strErr.append(ex.getMessage());
        } finally {
            if (null != DbConn) {
                if (blnNewTran && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (blnNewConn && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return blnStatus;
    }

    /**
     * Fills the caller's entity in place; when no row matches, its fields are left untouched and
     * the method still returns true, so a miss is not visible from the return value.
     */
    public boolean GetForKey(Integer GeoTrackId, Be_GeoTrackTracking geoTrackTracking_Entity, StringBuilder strErr) {
        boolean blnStatus = true, blnNewConn = false, blnNewTran = false;
        try {
            if (null == DbConn || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                blnNewConn = true;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                blnNewTran = true;
            }

            // The id is embedded as a quoted literal; GeoTrackId's INTEGER affinity makes SQLite
            // compare '5' as the number 5. A null GeoTrackId throws on toString and the method
            // returns false.
            String sqlFilter = " GeoTrackId = '" + GeoTrackId.toString() + "'";

            Cursor ccRet = DbConn.query(
                    TABLE_NAME,            // The table to query
                    null,                        // The columns to return,  if null then all
                    sqlFilter,                   // The selection args defn
                    null,      // The selection values
                    null,                        // don't group the rows
                    null,                        // don't filter by row groups
                    null                        // The sort order
            );
            final int cCGeoTrackIdI = ccRet.getColumnIndex("GeoTrackId");
            final int cCSyncTimeS = ccRet.getColumnIndex("SyncTime");
            final int cCLastUserS = ccRet.getColumnIndex("LastUser");
            final int cCOperationS = ccRet.getColumnIndex("Operation");
            final int cCIsDirtyS = ccRet.getColumnIndex("IsDirty");
            ccRet.moveToFirst();
            // The key is unique, so at most one row can match and only the first is read.
            if (ccRet.getCount() > 0) {
                ccRet.moveToPosition(0);
				if (!ccRet.isNull(cCGeoTrackIdI)) {
                    geoTrackTracking_Entity.GeoTrackId = ccRet.getInt(cCGeoTrackIdI);
                }
				if (!ccRet.isNull(cCSyncTimeS)) {
                    geoTrackTracking_Entity.SyncTime = Be_GeoTrack_Data_Access.parseDateText(ccRet.getString(cCSyncTimeS));
                }
				if (!ccRet.isNull(cCLastUserS)) {
                    geoTrackTracking_Entity.LastUser = ccRet.getString(cCLastUserS);
                }
				if (!ccRet.isNull(cCOperationS)) {
                    geoTrackTracking_Entity.Operation = ccRet.getString(cCOperationS);
                }
				if (!ccRet.isNull(cCIsDirtyS)) {
                    geoTrackTracking_Entity.IsDirty = ccRet.getInt(cCIsDirtyS) > 0;
                }
			}
            ccRet.close();

            if (blnNewTran) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            blnStatus = false;
            strErr.append(ex.getMessage());
        } finally {
            if (null != DbConn) {
                if (blnNewTran && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (blnNewConn && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return blnStatus;
    }

    /**
     * Removes the row with the entity's id; when none matches, it still returns true with
     * "Deleted".
     */
    public boolean Delete(Be_GeoTrackTracking geoTrackTracking_Entity, StringBuilder strErr) {
        boolean blnStatus = true, blnNewConn = false, blnNewTran = false;
        try {
            if (null == DbConn || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                blnNewConn = true;
            }
            if (!DbConn.inTransaction()) {
                DbConn.beginTransaction();
                blnNewTran = true;
            }

            DbConn.delete(TABLE_NAME, Column.GeoTrackId.ColumnTitle + "=?", new String[]{geoTrackTracking_Entity.GeoTrackId == null ? null : geoTrackTracking_Entity.GeoTrackId.toString()});
            strErr.append("Deleted");

            if (blnNewTran) {
                DbConn.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            FileLogger.logException(ex);
            blnStatus = false;
            strErr.append(ex.getMessage());
        } finally {
            if (null != DbConn) {
                if (blnNewTran && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (blnNewConn && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return blnStatus;
    }


    /**
     * value is the SQL text placed between the column name and the placeholder; Like carries its
     * own spaces because it is a word rather than a symbol.
     */
    public enum FilterType {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");
        public String value;

        FilterType(String value) {
            this.value = value;
        }
    }

    /**
     * Constant names go into ORDER BY verbatim, so they must remain valid SQL direction keywords.
     */
    public enum SortDirection {
        Asc,
        Desc,
    }

    /**
     * Get uses the constant names while the other methods use ColumnTitle, so both must stay
     * identical; SqlDataType feeds only TABLE_CREATE_SQL.
     */
    public enum Column {
        GeoTrackId("GeoTrackId", "INTEGER"),
        SyncTime("SyncTime", "TEXT"),
        LastUser("LastUser", "TEXT"),
        Operation("Operation", "TEXT"),
        IsDirty("IsDirty", "TEXT"),;

        public String ColumnTitle;
        public String SqlDataType;

        Column(String pColumnTitle, String pSqlDataType) {
            ColumnTitle = pColumnTitle;
            SqlDataType = pSqlDataType;
        }
    }

    /**
     * A non-static inner class, so it is created from an instance of the outer class, e.g.
     * access.new SelectionFilter().
     */
    public class SelectionFilter {
        public List<FilterObject> Filters = new ArrayList<>();
    }

    /**
     * The column, operator and value of one Get condition; the no-argument constructor leaves all
     * three null, which Get cannot format.
     */
    public class FilterObject {
        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject() {
        }

        public FilterObject(Column pColumn, Object pObj, FilterType oFilterType) {
            FilterOnColumn = pColumn;
            FilterOnValue = pObj;
            FilterOnType = oFilterType;
        }
    }

    /**
     * Entries apply in list order, the first being the primary sort key.
     */
    public class SelectionSort {
        public List<SortObject> SortList = new ArrayList<>();
    }

    /**
     * One ORDER BY term; Term and Direction must both be set before Get uses it.
     */
    public class SortObject {
        public Column Term;
        public SortDirection Direction;

        public SortObject() {
        }

        public SortObject(Column pTerm, SortDirection pDirection) {
            Direction = pDirection;
            Term = pTerm;
        }
    }

    /**
     * Leaves DbConn null, so each call opens and closes its own connection.
     */
    public Be_GeoTrackTracking_Data_Access() {
    }

    /**
     * With an open database, every call reuses it and none of them closes it.
     */
    public Be_GeoTrackTracking_Data_Access(SQLiteDatabase database) {
        DbConn = database;
    }

    /**
     * Expands to "CREATE TABLE GeoTrackTracking (GeoTrackId INTEGER,SyncTime TEXT,LastUser
     * TEXT,Operation TEXT,IsDirty TEXT, primary key (GeoTrackId));".
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + Column.GeoTrackId.ColumnTitle + " " + Column.GeoTrackId.SqlDataType + "," + Column.SyncTime.ColumnTitle + " " + Column.SyncTime.SqlDataType + "," + Column.LastUser.ColumnTitle + " " + Column.LastUser.SqlDataType + "," + Column.Operation.ColumnTitle + " " + Column.Operation.SqlDataType + "," + Column.IsDirty.ColumnTitle + " " + Column.IsDirty.SqlDataType + PRIMARY_KEYS + ");";
}
