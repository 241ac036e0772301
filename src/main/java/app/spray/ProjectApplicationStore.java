/*
 * Stores and reads spray application rows in a SQLite table named ProjectApplication, converting
 * each row to and from a SprayRecord2. Every method shares the database field. If it is null or
 * closed, the method opens the app's database file itself (read-only for reads, read-write for
 * writes) and closes it again in finally; a handle the caller left open is reused and left open.
 * In the same way, each method begins a transaction only when none is active and ends only the one
 * it began, so calls can run inside a caller's transaction. Failures are logged and reported
 * through the return value or an appended message, never thrown. The query method builds its
 * filter and sort from WhereClause and OrderBy objects.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class ProjectApplicationStore {
    /**
     * Shared by every method. A method that opened it also closes it, so after such a call the
     * field still holds a closed handle, and the next call opens a fresh one.
     */
    public SQLiteDatabase database;

    /**
     * The handle may be null or closed; each method checks it and opens the database itself when
     * needed.
     */
    public ProjectApplicationStore(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Rows are keyed by the pair (ApplicationNumber, ValnoToProjectId), so one application
     * number may repeat across projects but not within a project. The column order here differs
     * from the enum; that is harmless because every reader looks columns up by name.
     */
    public static final String createTableSql = "CREATE TABLE " + "ProjectApplication" + " "
            + "(" + ProjectApplicationColumn.ApplicationNumber.ColumnTitle + " " + ProjectApplicationColumn.ApplicationNumber.SqlDataType + ","

            + ProjectApplicationColumn.ValnoToProjectId.ColumnTitle + " " + ProjectApplicationColumn.ValnoToProjectId.SqlDataType + ","

            + ProjectApplicationColumn.TankMixId.ColumnTitle + " " + ProjectApplicationColumn.TankMixId.SqlDataType + ","

            + ProjectApplicationColumn.SprayUnitId.ColumnTitle + " " + ProjectApplicationColumn.SprayUnitId.SqlDataType + ","

            + ProjectApplicationColumn.BillingBasis.ColumnTitle + " " + ProjectApplicationColumn.BillingBasis.SqlDataType + ","

            + ProjectApplicationColumn.BillingRate.ColumnTitle + " " + ProjectApplicationColumn.BillingRate.SqlDataType + ","

            + ProjectApplicationColumn.BillingUnits.ColumnTitle + " " + ProjectApplicationColumn.BillingUnits.SqlDataType
            + "," + ProjectApplicationColumn.AdjustedGallons.ColumnTitle + " " + ProjectApplicationColumn.AdjustedGallons.SqlDataType
            + "," + ProjectApplicationColumn.ServerNumber.ColumnTitle + " " + ProjectApplicationColumn.ServerNumber.SqlDataType
            + ", primary key (" + ProjectApplicationColumn.ApplicationNumber.ColumnTitle + ", " + ProjectApplicationColumn.ValnoToProjectId.ColumnTitle + ")"
            + ");";

    /**
     * Each constant's ColumnTitle is spelled exactly like the constant's name. The query method
     * depends on this, because it writes column names with toString(), which gives the constant
     * name, not ColumnTitle. Renaming a constant or a title without the other would break the SQL
     * that query builds.
     */
    public enum ProjectApplicationColumn
    {
        ApplicationNumber("ApplicationNumber", "INTEGER"),
        ValnoToProjectId("ValnoToProjectId", "INTEGER"),
        TankMixId("TankMixId", "INTEGER"),
        SprayUnitId("SprayUnitId", "INTEGER"),
        BillingBasis("BillingBasis", "TEXT"),
        BillingRate("BillingRate", "TEXT"),
        BillingUnits("BillingUnits", "TEXT"),
        ServerNumber("ServerNumber", "INTEGER"),
        AdjustedGallons("AdjustedGallons", "REAL");

        public String ColumnTitle;
        public String SqlDataType;
        ProjectApplicationColumn(String columnTitle, String sqlDataType){
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }

    /**
     * The value is pasted between the column name and the ? placeholder in query, so Like carries
     * its own spaces. A Like condition on BillingBasis yields "BillingBasis LIKE ?", while EqualTo
     * on TankMixId yields "TankMixId=?".
     */
    public enum ComparisonOperator
    {
        EqualTo("="), LessThan("<"), GreaterThan(">"), Like(" LIKE ");
        public String value;
        ComparisonOperator(String val){
            value = val;
        }
    }

    /**
     * As an inner class, it needs an enclosing store instance to construct, as in store.new
     * Condition(...). The constructor takes the value before the operator. Query binds the value
     * as a string through toString(), so a null value throws there and makes query return false.
     */
    public class Condition
    {
        public ProjectApplicationColumn column;
        public ComparisonOperator operator;
        public Object value;
        public Condition(ProjectApplicationColumn col, Object val, ComparisonOperator op){
            column=col;
            value=val;
            operator = op;
        }
    }

    /**
     * Query joins conditions only with AND, in list order. An empty list leaves query without a
     * filter, so every row is returned.
     */
    public class WhereClause
    {
        public List<Condition> conditions;
        public WhereClause(){
            conditions = new ArrayList<Condition>();
        }
    }

    public enum SortDirection
    {
        Asc, Desc
    }

    /**
     * It has no constructor, so both fields must be set after creation. A null field makes query
     * fail when it formats the clause.
     */
    public class OrderClause
    {
        public ProjectApplicationColumn column;
        public SortDirection direction;
    }

    /**
     * Clauses apply in list order: the first is the main sort and each later one breaks ties left
     * by the earlier ones.
     */
    public class OrderBy
    {
        public List<OrderClause> clauses;
        public OrderBy(){
            clauses = new ArrayList<OrderClause>();
        }

    }

    /**
     * Counts the rows whose ValnoToProjectId equals projectId by stepping a cursor over them. Any
     * exception is logged and the count reached so far is returned, so both a failure and an empty
     * project can give 0.
     */
    public int countByProject(int projectId) {
		// both flags count as set until the checks below clear them
		boolean isOpen = true;
		boolean isTrans = true;

		int count = 0;

        try{
            // open database, if necessary
            if(database == null || !(database.isOpen())) {
                // The file is found through the app context's database path for
                // "MapItFast_ValnoTo". Read-only mode is enough because this method only reads.
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                isOpen = true;
            } else {
                isOpen = false;
            }
            // begin transaction, if necessary
            if(!database.inTransaction()){
                database.beginTransaction();
                isTrans = true;
            } else {
                isTrans = false;
            }

    		// projectId is an int, so concatenation cannot inject SQL. For example, 42 gives "
    		// ValnoToProjectId = 42".
    		String whereClause = " " + ProjectApplicationColumn.ValnoToProjectId.ColumnTitle + " = " + Integer.toString(projectId);

            Cursor cursor = database.query("ProjectApplication", null, whereClause, null, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and 0 is returned.
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
            	count++;
            	cursor.moveToNext();
            }
            cursor.close();
        }
        catch(Exception e) {
            FileLogger.logException(e);
        }
        // clean up
        finally {
            // end transaction, if necessary
            if(database != null && isTrans && database.inTransaction()){
                database.endTransaction();
            }
            // close database
            if(database != null && isOpen && database.isOpen()){
                database.close();
            }
        }

        return count;

    }

    /**
     * Returns one SprayRecord2 per row of the project, in whatever order SQLite yields them, since
     * no sort is given. On failure the exception is logged and the rows collected so far are
     * returned, which may be none.
     */
    public List<SprayRecord2> listByProject(int projectId) {
		// both flags count as set until the checks below clear them
		boolean isOpen = true;
		boolean isTrans = true;

		List<SprayRecord2> list = new ArrayList<SprayRecord2>();

        try{
            // open database, if necessary
            if(database == null || !(database.isOpen())) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                isOpen = true;
            } else {
                isOpen = false;
            }
            // begin transaction, if necessary
            if(!database.inTransaction()){
                database.beginTransaction();
                isTrans = true;
            } else {
                isTrans = false;
            }

    		String whereClause = " " + ProjectApplicationColumn.ValnoToProjectId.ColumnTitle + " = " + Integer.toString(projectId);

            Cursor cursor = database.query("ProjectApplication", null, whereClause, null, null, null, null);
    		// Indices are looked up once, before the loop. Because the query passes null for
    		// columns, every table column is returned, so each lookup finds its column.
    		int ApplicationNumberIndex = cursor.getColumnIndex(ProjectApplicationColumn.ApplicationNumber.ColumnTitle);
    		int ValnoToProjectIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.ValnoToProjectId.ColumnTitle);
    		int TankMixIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.TankMixId.ColumnTitle);
    		int SprayUnitIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.SprayUnitId.ColumnTitle);
    		int BillingBasisIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingBasis.ColumnTitle);
    		int BillingRateIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingRate.ColumnTitle);
    		int BillingUnitsIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingUnits.ColumnTitle);
            int ServerNumberIndex = cursor.getColumnIndex(ProjectApplicationColumn.ServerNumber.ColumnTitle);
            int AdjustedGallonsIndex = cursor.getColumnIndex(ProjectApplicationColumn.AdjustedGallons.ColumnTitle);


    		cursor.moveToFirst();
    		while(!cursor.isAfterLast()) {
    		    // A fresh record is made for each row. A NULL column leaves that field at the
    		    // record's own default instead of copying a value.
    		    SprayRecord2 proj = new SprayRecord2();

    			if(!cursor.isNull(ApplicationNumberIndex)) proj.applicationNumber = Integer.valueOf(cursor.getInt(ApplicationNumberIndex));
    			if(!cursor.isNull(ValnoToProjectIdIndex)) proj.projectId = Integer.valueOf(cursor.getInt(ValnoToProjectIdIndex));
    			if(!cursor.isNull(TankMixIdIndex)) proj.tankMixId = Integer.valueOf(cursor.getInt(TankMixIdIndex));
    			if(!cursor.isNull(SprayUnitIdIndex)) proj.sprayUnitId = Integer.valueOf(cursor.getInt(SprayUnitIdIndex));
    			if(!cursor.isNull(BillingBasisIndex)) proj.billingBasis = cursor.getString(BillingBasisIndex);
    			// BillingRate and BillingUnits are declared TEXT in the table but are read back
    			// through getDouble into Double fields.
    			if(!cursor.isNull(BillingRateIndex)) proj.billingRate = Double.valueOf(cursor.getDouble(BillingRateIndex));
    			if(!cursor.isNull(BillingUnitsIndex)) proj.billingUnits = Double.valueOf(cursor.getDouble(BillingUnitsIndex));

                if(!cursor.isNull(ServerNumberIndex)) proj.serverNumber = cursor.getInt(ServerNumberIndex);
                // AdjustedGallons is stored as REAL but read with getFloat, so only float
                // precision reaches the record.
                if(!cursor.isNull(AdjustedGallonsIndex)) proj.adjustedGallons = Float.valueOf(cursor.getFloat(AdjustedGallonsIndex));


                list.add(proj);
    		    cursor.moveToNext();
    		}

            // close cursor
    		cursor.close();

            // set transaction successfull
            if(isTrans) database.setTransactionSuccessful();

        }
        catch(Exception e) {
            FileLogger.logException(e);
        }
        // clean up
        finally {
            // end transaction, if necessary
            if(database != null && isTrans && database.inTransaction()) database.endTransaction();
            // close database
            if(database != null && isOpen && database.isOpen()) database.close();
        }

        return list;

    }

    /**
     * Fills the caller's proj from the row whose key is (applicationNumber, valnoToProjectId).
     * Returns true whenever the lookup runs, even if no row matched, and in that case proj is left
     * as passed in. On failure it returns false and appends the exception message to message. A
     * null key argument throws at toString() and takes that failure path.
     */
    public boolean load(Integer applicationNumber, Integer valnoToProjectId, SprayRecord2 proj, StringBuilder message) {
		// both flags count as set until the checks below clear them
		boolean isOpen = true;
		boolean isTrans = true;

		boolean success = false;

        try{
            // open database, if necessary
            if(database == null || !(database.isOpen()))
            {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                isOpen = true;
            }
            else
            {
                isOpen = false;
            }

            // begin transaction, if necessary
            if(!database.inTransaction())
            {
                database.beginTransaction();
				isTrans = true;
            }
            else
            {
                isTrans = false;
            }

    		// Both keys are quoted as text in the SQL. For keys 7 and 42 this reads "
    		// ApplicationNumber = '7' and ValnoToProjectId = '42'".
    		String whereClause = " " + ProjectApplicationColumn.ApplicationNumber.ColumnTitle + " = '" + applicationNumber.toString() + "' and " + ProjectApplicationColumn.ValnoToProjectId.ColumnTitle + " = '" + valnoToProjectId.toString() + "'";
            Cursor cursor = database.query("ProjectApplication", null, whereClause, null, null, null, null);
    		int ApplicationNumberIndex = cursor.getColumnIndex(ProjectApplicationColumn.ApplicationNumber.ColumnTitle);
    		int ValnoToProjectIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.ValnoToProjectId.ColumnTitle);
    		int TankMixIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.TankMixId.ColumnTitle);
    		int SprayUnitIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.SprayUnitId.ColumnTitle);
    		int BillingBasisIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingBasis.ColumnTitle);
    		int BillingRateIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingRate.ColumnTitle);
    		int BillingUnitsIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingUnits.ColumnTitle);
            int ServerNumberIndex = cursor.getColumnIndex(ProjectApplicationColumn.ServerNumber.ColumnTitle);
            int AdjustedGallonsIndex = cursor.getColumnIndex(ProjectApplicationColumn.AdjustedGallons.ColumnTitle);

    		cursor.moveToFirst();
            // The primary key allows at most one row per key pair, so reading position 0 covers
            // any match.
            if(cursor.getCount()>0) {
                cursor.moveToPosition(0);

                // read row
                if(!cursor.isNull(ApplicationNumberIndex)) proj.applicationNumber = Integer.valueOf(cursor.getInt(ApplicationNumberIndex));
                if(!cursor.isNull(ValnoToProjectIdIndex)) proj.projectId = Integer.valueOf(cursor.getInt(ValnoToProjectIdIndex));
                if(!cursor.isNull(TankMixIdIndex)) proj.tankMixId = Integer.valueOf(cursor.getInt(TankMixIdIndex));
                if(!cursor.isNull(SprayUnitIdIndex)) proj.sprayUnitId = Integer.valueOf(cursor.getInt(SprayUnitIdIndex));
                if(!cursor.isNull(BillingBasisIndex)) proj.billingBasis = cursor.getString(BillingBasisIndex);
                if(!cursor.isNull(BillingRateIndex)) proj.billingRate = Double.valueOf(cursor.getDouble(BillingRateIndex));
                if(!cursor.isNull(BillingUnitsIndex)) proj.billingUnits = Double.valueOf(cursor.getDouble(BillingUnitsIndex));

                if(!cursor.isNull(ServerNumberIndex)) proj.serverNumber = cursor.getInt(ServerNumberIndex);
                if(!cursor.isNull(AdjustedGallonsIndex)) proj.adjustedGallons = Float.valueOf(cursor.getFloat(AdjustedGallonsIndex));
        	}

            // close cursor
            cursor.close();

            // set transaction successful
            if(isTrans) database.setTransactionSuccessful();

            // Reached only after the cursor is closed, so true means the lookup itself did not
            // throw, whether or not a row was found.
            success = true;

        }
        catch(Exception ex) {
            FileLogger.logException(ex);
			success = false;
			// The message is appended, not replaced, so a builder reused across calls collects the
			// text from each one.
			message.append(ex.getMessage());
        }
        // clean up
        finally
        {
            // end transaction, if necessary
            if(database != null && isTrans && database.inTransaction()) database.endTransaction();
            // close database
            if(database != null && isOpen && database.isOpen()) database.close();
        }

        return success;

    }

    /**
     * Writes every column, including both key columns. insertOrThrow raises on a duplicate
     * (ApplicationNumber, ValnoToProjectId) pair; the catch then returns false and appends the
     * exception text to message.
     */
    public boolean insert(SprayRecord2 row, StringBuilder message){
        boolean success = false;
        // both flags count as set until the checks below clear them
        boolean isOpen = true;
        boolean isTrans = true;

        try{
            // open database, if necessary
            if(database == null || !(database.isOpen()))
            {
                // Writes need OPEN_READWRITE. A handle that is already open is reused in whatever
                // mode it was opened with.
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                isOpen = true;
            }
            else
            {
                isOpen = false;
            }

            // begin transaction, if necessary
            if(!database.inTransaction())
            {
                database.beginTransaction();
                isTrans = true;
            }
            else
            {
                isTrans = false;
            }

            // insert this as a new row
            ContentValues values = new ContentValues();
            values.put(ProjectApplicationColumn.ApplicationNumber.ColumnTitle, row.applicationNumber);
            values.put(ProjectApplicationColumn.ValnoToProjectId.ColumnTitle, row.projectId);
            values.put(ProjectApplicationColumn.TankMixId.ColumnTitle, row.tankMixId);
            values.put(ProjectApplicationColumn.SprayUnitId.ColumnTitle, row.sprayUnitId);
            values.put(ProjectApplicationColumn.BillingBasis.ColumnTitle, row.billingBasis);
            values.put(ProjectApplicationColumn.BillingRate.ColumnTitle, row.billingRate);
            values.put(ProjectApplicationColumn.BillingUnits.ColumnTitle, row.billingUnits);
            values.put(ProjectApplicationColumn.ServerNumber.ColumnTitle, row.serverNumber);
            values.put(ProjectApplicationColumn.AdjustedGallons.ColumnTitle, row.adjustedGallons);


            database.insertOrThrow("ProjectApplication", null, values);

			// On success the builder holds "Inserted". If the caller owns the transaction, the row
			// is kept only when the caller ends that transaction successfully.
			message.append("Inserted");

            // set transaction successful
            if(isTrans) database.setTransactionSuccessful();

            success = true;

        } catch(Exception ex) {
            FileLogger.logException(ex);
			success = false;
			message.append(ex.getMessage());
        }
        // clean up
        finally {
            // end transaction, if necessary
            if(database != null && isTrans && database.inTransaction()) database.endTransaction();
            // close database
            if(database != null && isOpen && database.isOpen()) database.close();
        }

        return success;
    }

    /**
     * Rewrites every non-key column of the row matching (row.applicationNumber, row.projectId);
     * the key columns themselves cannot be changed here. The count of changed rows is not read, so
     * a key with no stored row still returns true and appends "Updated".
     */
    public boolean update(SprayRecord2 row, StringBuilder message){
        boolean success = false;
        // both flags count as set until the checks below clear them
        boolean isOpen = true;
        boolean isTrans = true;

        try{
            // open database, if necessary
            if(database == null || !(database.isOpen()))
            {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                isOpen = true;
            }
            else
            {
                isOpen = false;
            }

            // begin transaction, if necessary
            if(!database.inTransaction())
            {
                database.beginTransaction();
                isTrans = true;
            }
            else
            {
                isTrans = false;
            }

            // update the existing row
            ContentValues values = new ContentValues();
            values.put(ProjectApplicationColumn.TankMixId.ColumnTitle, row.tankMixId);
            values.put(ProjectApplicationColumn.SprayUnitId.ColumnTitle, row.sprayUnitId);
            values.put(ProjectApplicationColumn.BillingBasis.ColumnTitle, row.billingBasis);
            values.put(ProjectApplicationColumn.BillingRate.ColumnTitle, row.billingRate);
            values.put(ProjectApplicationColumn.BillingUnits.ColumnTitle, row.billingUnits);
            values.put(ProjectApplicationColumn.ServerNumber.ColumnTitle, row.serverNumber);
            values.put(ProjectApplicationColumn.AdjustedGallons.ColumnTitle, row.adjustedGallons);

            // Keys are bound as string arguments. Application 7 in project 42 gives args {"7",
            // "42"} for "ApplicationNumber=? AND ValnoToProjectId=?".
            database.update("ProjectApplication", values, ProjectApplicationColumn.ApplicationNumber.ColumnTitle + "=? AND " + ProjectApplicationColumn.ValnoToProjectId.ColumnTitle + "=?", new String[]{Integer.toString(row.applicationNumber), Integer.toString(row.projectId)});

            message.append("Updated");

            // set transaction successful
            if(isTrans) database.setTransactionSuccessful();

            success = true;

        } catch(Exception ex) {
            FileLogger.logException(ex);
			success = false;
			message.append(ex.getMessage());
        }
        // clean up
        finally {
            // end transaction, if necessary
            if(database != null && isTrans && database.inTransaction()) database.endTransaction();
            // close database
            if(database != null && isOpen && database.isOpen()) database.close();
        }

        return success;
    }

    /**
     * Removes every row of the project in one delete call, inside its own transaction unless the
     * caller already holds one. A failure is logged, and nothing about it is reported back to the
     * caller.
     */
    public List<SprayRecord2> deleteByProject(int projectId) {
        // both flags count as set until the checks below clear them
        boolean isOpen = true;
        boolean isTrans = true;
        List<SprayRecord2> list = new ArrayList<>();

        try
        {
            // open database, if necessary
            if(database == null || !(database.isOpen()))
            {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                isOpen = true;
            }
            else
            {
                isOpen = false;
            }

            // begin transaction, if necessary
            if(!database.inTransaction())
            {
                database.beginTransaction();
                isTrans = true;
            }
            else
            {
                isTrans = false;
            }

            // delete rows of this project
            String where = ProjectApplicationColumn.ValnoToProjectId.ColumnTitle+"=?";
            // projectId is bound as an argument rather than pasted into the SQL text.
            String[] args = {String.valueOf(projectId)};
            database.delete("ProjectApplication", where, args);

            // set transaction successful
            if(isTrans) database.setTransactionSuccessful();

        }
        catch(Exception ex) {
            FileLogger.logException(ex);
        }
        // clean up
        finally {
            // end transaction, if necessary
            if(database != null && isTrans && database.inTransaction()) database.endTransaction();
            // close database
            if(database != null && isOpen && database.isOpen()) database.close();
        }

        return list;
    }

    /**
     * Appends the matching rows to projectList, which is not cleared first, and returns true when
     * the query completes. On failure it returns false and appends the exception text to message;
     * rows added before the failure stay in the list. A null whereClauseObj means no filter, and a
     * null orderByObj means no sort.
     */
    public boolean query(OrderBy orderByObj, WhereClause whereClauseObj, List<SprayRecord2> projectList, StringBuilder message) {
		// both flags count as set until the checks below clear them
		boolean isOpen = true;
		boolean isTrans = true;

        String where = null;
        List<String> whereArgs = new ArrayList<>();
        String orderBy = null;

        boolean success = false;

        try{
            // open database, if necessary
            if(database == null || !(database.isOpen()))
            {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                isOpen = true;
            }
            else
            {
                isOpen = false;
            }

            // begin transaction, if necessary
            if(!database.inTransaction())
            {
                database.beginTransaction();
                isTrans = true;
            }
            else
            {
                isTrans = false;
            }

    		// construct the where clause, values are bound as arguments
    		if(null != whereClauseObj){
    			// Each condition adds one placeholder and one bound value, in matching order. For
    			// TankMixId EqualTo 3 followed by SprayUnitId GreaterThan 7, where becomes
    			// "TankMixId=? AND SprayUnitId>?" and whereArgs becomes ["3", "7"].
    			for(Condition clause : whereClauseObj.conditions){
    				if(null == where){
    					where = String.format("%s%s?", clause.column.toString(), clause.operator.value);
    				}
    				else{
    					where += String.format(" AND %s%s?", clause.column.toString(), clause.operator.value);
    				}
    				// Values are bound as strings through toString(), so a null value throws here.
    				whereArgs.add(clause.value.toString());
    			}
    		}

    		// construct order by
    		if(null != orderByObj){
    			for(OrderClause orderByClause : orderByObj.clauses){
    				if(null == orderBy){
    					// Direction prints as Asc or Desc, which SQLite accepts because its
    					// keywords ignore case. ApplicationNumber Asc followed by TankMixId Desc
    					// gives "ApplicationNumber Asc, TankMixId Desc".
    					orderBy = String.format("%s %s", orderByClause.column.toString(), orderByClause.direction.toString());
    				}
    				else{
    					orderBy += String.format(", %s %s", orderByClause.column.toString(), orderByClause.direction.toString());
    				}
    			}
    		}

            // With no conditions, where stays null and the args array is empty, so every row is
            // returned. A null orderBy leaves the row order to SQLite.
            Cursor cursor = database.query("ProjectApplication", null, where, whereArgs.toArray(new String[0]), null, null, orderBy);

    		int ApplicationNumberIndex = cursor.getColumnIndex(ProjectApplicationColumn.ApplicationNumber.ColumnTitle);
    		int ValnoToProjectIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.ValnoToProjectId.ColumnTitle);
    		int TankMixIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.TankMixId.ColumnTitle);
    		int SprayUnitIdIndex = cursor.getColumnIndex(ProjectApplicationColumn.SprayUnitId.ColumnTitle);
    		int BillingBasisIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingBasis.ColumnTitle);
    		int BillingRateIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingRate.ColumnTitle);
    		int BillingUnitsIndex = cursor.getColumnIndex(ProjectApplicationColumn.BillingUnits.ColumnTitle);
            int ServerNumberIndex = cursor.getColumnIndex(ProjectApplicationColumn.ServerNumber.ColumnTitle);
            int AdjustedGallonsIndex = cursor.getColumnIndex(ProjectApplicationColumn.AdjustedGallons.ColumnTitle);

    		cursor.moveToFirst();
    		while(!cursor.isAfterLast()){
                // A fresh record is made for each row, and NULL columns leave that field at the
                // record's default, as in listByProject.
                SprayRecord2 proj = new SprayRecord2();

                if(!cursor.isNull(ApplicationNumberIndex)) proj.applicationNumber = Integer.valueOf(cursor.getInt(ApplicationNumberIndex));
                if(!cursor.isNull(ValnoToProjectIdIndex)) proj.projectId = Integer.valueOf(cursor.getInt(ValnoToProjectIdIndex));
                if(!cursor.isNull(TankMixIdIndex)) proj.tankMixId = Integer.valueOf(cursor.getInt(TankMixIdIndex));
                if(!cursor.isNull(SprayUnitIdIndex)) proj.sprayUnitId = Integer.valueOf(cursor.getInt(SprayUnitIdIndex));
                if(!cursor.isNull(BillingBasisIndex)) proj.billingBasis = cursor.getString(BillingBasisIndex);
                if(!cursor.isNull(BillingRateIndex)) proj.billingRate = Double.valueOf(cursor.getDouble(BillingRateIndex));
                if(!cursor.isNull(BillingUnitsIndex)) proj.billingUnits = Double.valueOf(cursor.getDouble(BillingUnitsIndex));
                if(!cursor.isNull(ServerNumberIndex)) proj.serverNumber = cursor.getInt(ServerNumberIndex);
                if(!cursor.isNull(AdjustedGallonsIndex)) proj.adjustedGallons = Float.valueOf(cursor.getFloat(AdjustedGallonsIndex));

                    projectList.add(proj);
    			cursor.moveToNext();
    		}

            // close cursor
    		cursor.close();

            // set transaction successful
            if(isTrans) database.setTransactionSuccessful();

            // Set only after every row has been appended and the cursor closed.
            success = true;

        } catch(Exception ex) {
            FileLogger.logException(ex);
			success = false;
			message.append(ex.getMessage());
        }
        // clean up
        finally {
            // end transaction, if necessary
            if(database != null && isTrans && database.inTransaction()) database.endTransaction();
            // close database
            if(database != null && isOpen && database.isOpen()) database.close();
        }

        return success;
    }

}
