/*
 * Stores and reads rows of the ApplicationComment SQLite table, mapping each row to a
 * CommentRecord. The CommentColumn enum supplies column names and types both for the CREATE TABLE
 * text and for every read and write. WhereClause and OrderBy carry filters and sort orders that
 * the caller builds into query. Each data method follows one pattern: it reuses the shared
 * database field when that is open, otherwise opens the app's MapItFast_ValnoTo database and
 * closes it afterwards. It joins a transaction the caller already holds, otherwise it starts and
 * commits its own, and it catches and logs errors instead of throwing them.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import com.dorlero.MapItFast.MapItFastMobile;

public class ApplicationCommentDao {
	/**
	 * Shared by every method. When a method has to open the database itself, it stores the new
	 * handle here and closes it in finally, so afterwards the field holds a closed handle and the
	 * next call reopens it. A handle that is already open when a method starts is never closed by
	 * that method.
	 */
	public SQLiteDatabase database;

    /**
     * Each constant pairs a SQL column name with the type used in CREATE_TABLE_SQL; reads and
     * writes look columns up by ColumnTitle.
     */
    public enum CommentColumn
    {
        /**
         * AUTOINCREMENT lets SQLite assign the id, which is why insert leaves this column out of
         * its values.
         */
        CommentId("CommentId","INTEGER PRIMARY KEY AUTOINCREMENT"),
        ValnoToProjectId("ValnoToProjectId","INTEGER"),
        ApplicationNumber("ApplicationNumber","INTEGER"),
        Comment("Comment","TEXT"),
        OnServer("OnServer","TEXT"); //Stored as 1 or 0 (sql does not accept boolean)
        public String ColumnTitle;
        public String SqlDataType;
        CommentColumn(String title, String datatype)
        {
            ColumnTitle=title;
            SqlDataType=datatype;
        }

    }

    //Create the table statement

    public static final String CREATE_TABLE_SQL
            ="CREATE TABLE ApplicationComment ("

            +CommentColumn.CommentId.ColumnTitle+" "+
            CommentColumn.CommentId.SqlDataType+","

            +CommentColumn.ValnoToProjectId.ColumnTitle+" "+
            CommentColumn.ValnoToProjectId.SqlDataType+","

            +CommentColumn.ApplicationNumber.ColumnTitle+" "+
            CommentColumn.ApplicationNumber.SqlDataType+","

            +CommentColumn.Comment.ColumnTitle+" "+
            CommentColumn.Comment.SqlDataType+","

            +CommentColumn.OnServer.ColumnTitle+" "+
            CommentColumn.OnServer.SqlDataType+

            //Last Column and the closing of brackets and semicolon
            ");";


        /**
         * Each value is spliced verbatim between the column name and the ? placeholder, so Like
         * carries its own spaces: Comment with Like yields "Comment LIKE ?", whereas EqualTo
         * yields "Comment=?".
         */
        public enum CompareOp
    {
    EqualTo("="),
    LessThan("<"),
    GreaterThan(">"),
    Like(" LIKE ");


        public String value;

        CompareOp(String uiString)
    {
        value =uiString;
    }
    }

    /**
     * query writes the constant name as it stands, giving for example "CommentId Desc"; SQLite
     * reads ASC and DESC without regard to case.
     */
    public enum SortDirection
    {
        Asc,Desc
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing dao, as in dao.new
     * WhereCondition(...). query turns value into text with toString() and binds it as a
     * parameter, so a null value makes query throw internally and return false.
     */
    public class WhereCondition
    {
        public CommentColumn column;
        public Object value;
        public CompareOp operator;

        public WhereCondition(CommentColumn Column, Object Value, CompareOp oper)
        {
            column = Column;
            value = Value;
            operator = oper;
        }
    }

    /**
     * Has no constructor; column and direction are assigned directly, and both must be non-null
     * before query calls toString() on them.
     */
    public class OrderClause
    {
        public CommentColumn column;
        public SortDirection direction;
    }

    /**
     * Sort keys are applied in list order, so the first clause is the primary sort; an empty list
     * gives no ORDER BY at all.
     */
    public class OrderBy
    {
        public List<OrderClause> orders;

        public OrderBy()
        {
            orders = new ArrayList<OrderClause>();
        }
    }

    /**
     * Conditions are joined with AND in list order; an empty list gives no WHERE clause, so query
     * returns every row.
     */
    public class WhereClause
    {
        public List<WhereCondition> conditions;

        public WhereClause()
        {
            conditions = new ArrayList<WhereCondition>();
        }
    }

	/**
	 * Constructor
	 * 
	 * @param db
	 *            The SQLiteDatabase with which to work.
	 */
	public ApplicationCommentDao(SQLiteDatabase db) {
		database = db;
	}

	/**
	 * Deletes every comment row whose ValnoToProjectId equals the argument, binding the id as a
	 * parameter. Failures are only logged, so the caller gets no signal whether anything was
	 * deleted.
	 */
	public List<SprayReport> clearProject(int ValnoToProjectId) {
		List<SprayReport> allRecords = new ArrayList<SprayReport>();
		boolean internalTransaction = false;
		boolean newDatabase = false;
		try {

			// If the database provided is null or not open, open
			// a new one
			if (database == null || !database.isOpen()) {
				newDatabase = true;
				// Opened read-write because delete changes the table; this handle is closed again
				// in finally.
				database = SQLiteDatabase.openDatabase(
						MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
						SQLiteDatabase.OPEN_READWRITE);
			}

			// If the caller already holds a transaction, the delete joins it and is committed or
			// rolled back with the caller's work; otherwise this method owns the transaction.
			if (!database.inTransaction()) {
				database.beginTransaction();
				internalTransaction = true;
			}
			String where = CommentColumn.ValnoToProjectId.ColumnTitle + "=" + "?";
			String[] args = new String[1];
			args[0] = String.valueOf(ValnoToProjectId);
			database.delete("ApplicationComment", where, args);

			// Without this mark, endTransaction in finally rolls the delete back, which is what
			// happens when delete throws.
			if (internalTransaction)
				database.setTransactionSuccessful();
		} catch (Exception e) {
			com.dorlero.MapItFast.Tools.FileLogger.logException(e);
		} finally {
			// database is still null here when it started null and openDatabase threw.
			if (database != null) {
				if (internalTransaction && database.inTransaction())
					database.endTransaction();
				if (newDatabase && database.isOpen())
					database.close();
			}
		}
		return allRecords;
	}

    /**
     * Rows are appended to data, which is never cleared, and conditions are joined with AND.
     * Column names come from the enum constant's toString(), so constant names must stay equal to
     * ColumnTitle. Example: ValnoToProjectId EqualTo 5 plus ApplicationNumber GreaterThan 2
     * gives "ValnoToProjectId=? AND ApplicationNumber>?" with args ["5","2"].
     */
    public boolean query(OrderBy sortBy, WhereClause where, List<CommentRecord> data, StringBuilder resultMessage)
    {
        boolean success =true;
        boolean newDatabase = false;
        boolean internalTransaction = false;
        try{
            if (database==null || !database.isOpen())
            {
                newDatabase=true;
                // Opened read-only because this method only reads.
                database = 	SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            }

            if (!database.inTransaction())
            {
                database.beginTransaction();
                internalTransaction=true;
            }

            String whereSql = null;
            String orderBySql = null;
            List<String> whereArgs = new ArrayList<String>();
            // A null where, or one with no conditions, leaves whereSql null, which the query call
            // treats as no filter.
            if (where!=null) {
                for (WhereCondition con: where.conditions)
                {
                    if (whereSql==null)
                        whereSql = String.format("%s%s?",con.column.toString(),con.operator.value);
                    else
                        whereSql += String.format(" AND %s%s?",con.column.toString(),con.operator.value);
                    // Values are bound as arguments instead of being quoted into the SQL
                    whereArgs.add(con.value.toString());
                }
            }
            // Same rule as the WHERE part: no clauses leaves orderBySql null, so SQLite returns
            // rows in no guaranteed order. Two clauses ApplicationNumber Desc and CommentId Asc
            // give "ApplicationNumber Desc, CommentId Asc".
            if (sortBy!=null) {
                for (OrderClause con: sortBy.orders)
                {
                    if (orderBySql==null)
                        orderBySql = String.format("%s %s",con.column.toString(),con.direction.toString());
                    else
                        orderBySql += String.format(", %s %s",con.column.toString(),con.direction.toString());
                }
            }

            Cursor cursor = null;

            // A null column list selects every column; an empty argument list is passed as null
            // because the SQL then has no placeholders.
            cursor = database.query("ApplicationComment", null,whereSql,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, orderBySql);

            // Indices are looked up once before the loop because every row of the cursor has the
            // same column layout.
            int idColumn = cursor
                    .getColumnIndex(CommentColumn.CommentId.ColumnTitle);
            int projectidColumn = cursor.getColumnIndex(CommentColumn.ValnoToProjectId.ColumnTitle);
            int applicationnumberColumn = cursor
                    .getColumnIndex(CommentColumn.ApplicationNumber.ColumnTitle);
            int commentColumn = cursor.getColumnIndex(CommentColumn.Comment.ColumnTitle);
            int onServerColumn = cursor.getColumnIndex(CommentColumn.OnServer.ColumnTitle);

            // On an empty result, isAfterLast is already true right after moveToFirst, so the body
            // never runs and data keeps whatever it held.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                CommentRecord newRecord = new CommentRecord();
                //When you move it to the next one, it is no longer the previous one, must check it EVERYTIME
                if( !cursor.isNull( idColumn ) )
                    newRecord.commentId = cursor.getInt( idColumn );
                if( !cursor.isNull( projectidColumn ) )
                    newRecord.valnoToProjectId = cursor.getInt( projectidColumn );
                if( !cursor.isNull( applicationnumberColumn ) )
                    newRecord.applicationNumber = cursor.getInt( applicationnumberColumn );
                if(!cursor.isNull(commentColumn))
                    newRecord.comment = cursor.getString( commentColumn);
                // OnServer is read back as an integer: 1 becomes true and 0 becomes false.
                if(!cursor.isNull(onServerColumn))
                    newRecord.onServer = (cursor.getInt( onServerColumn)>0);

                data.add(newRecord);
            }
            cursor.close();

            if (internalTransaction)
                database.setTransactionSuccessful();

        } catch (Exception e) {
            com.dorlero.MapItFast.Tools.FileLogger.logException(e);
            // The message is appended, not assigned, so text already in resultMessage from earlier
            // calls stays in front of it.
            resultMessage.append(e.getMessage());
            success=false;
        } finally {
            if (database != null) {
                if (internalTransaction && database.inTransaction()) database.endTransaction();
                if (newDatabase && database.isOpen()) database.close();
            }
        }
        return success;
    }

    /**
     * Fills the caller's record from the row with the given id. It returns true even when no row
     * matches, and then leaves data untouched. A null commentId makes toString() throw, which is
     * caught, so the method returns false.
     */
    public boolean fetchById(Integer commentId, CommentRecord data, StringBuilder resultMessage) {
        boolean success=true;
        boolean newDatabase = false;
        boolean internalTransaction = false;

        try {
            //Open the database if needed.
            if (database == null || !database.isOpen()) {
                newDatabase = true;
                database = SQLiteDatabase.openDatabase(
                        MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            }

            if (!database.inTransaction()) {
                database.beginTransaction();
                internalTransaction = true;
            }


            // The id is compared as quoted text; CommentId's integer affinity converts it, so '7'
            // matches the row with id 7.
            String whereSql = " " + CommentColumn.CommentId.ColumnTitle + " = '" + commentId.toString() + "'";


            Cursor cursor = null;

            cursor = database.query("ApplicationComment", null,whereSql, null, null, null, null);
            int idColumn = cursor
                    .getColumnIndex(CommentColumn.CommentId.ColumnTitle);
            int projectidColumn = cursor.getColumnIndex(CommentColumn.ValnoToProjectId.ColumnTitle);
            int applicationnumberColumn = cursor
                    .getColumnIndex(CommentColumn.ApplicationNumber.ColumnTitle);
            int commentColumn = cursor.getColumnIndex(CommentColumn.Comment.ColumnTitle);
            int onServerColumn = cursor.getColumnIndex(CommentColumn.OnServer.ColumnTitle);
            cursor.moveToFirst();
            // Only the first row is read; CommentId is the primary key, so at most one row can
            // match.
            if (cursor.getCount()>0) {
                cursor.moveToPosition(0);

                if( !cursor.isNull( idColumn ) )
                    data.commentId = cursor.getInt(idColumn);
                if( !cursor.isNull( projectidColumn ) )
                    data.valnoToProjectId = cursor.getInt( projectidColumn );
                if( !cursor.isNull( applicationnumberColumn ) )
                    data.applicationNumber = cursor.getInt( applicationnumberColumn );
                if(!cursor.isNull(commentColumn))
                    data.comment = cursor.getString( commentColumn);
                if(!cursor.isNull(onServerColumn))
                    data.onServer = (cursor.getInt( onServerColumn)>0);
            }
            cursor.close();
            if (internalTransaction)
                database.setTransactionSuccessful();

        } catch (Exception e) {
            com.dorlero.MapItFast.Tools.FileLogger.logException(e);
            resultMessage.append(e.getMessage());
            success = false;
        } finally {
            if (database != null) {
                if (internalTransaction && database.inTransaction())
                    database.endTransaction();
                if (newDatabase && database.isOpen())
                    database.close();
            }
        }
        return success;
    }

    /**
     * Writes data as a new row. CommentId is left out so that SQLite assigns it; this method does
     * not write data.commentId.
     */
    public boolean insert(CommentRecord data, StringBuilder resultMessage)
    {
        boolean saved = true;
        boolean internalTransaction = false;
        boolean newDatabase = false;
        try
        {

            if (database==null || !database.isOpen())
            {
                newDatabase=true;
                database = 	SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
            if (!database.inTransaction())
            {
                database.beginTransaction();
                internalTransaction=true;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(CommentColumn.ValnoToProjectId.ColumnTitle,data.valnoToProjectId);
            contentValues.put(CommentColumn.ApplicationNumber.ColumnTitle,data.applicationNumber);
            contentValues.put(CommentColumn.Comment.ColumnTitle,data.comment);
            // ContentValues binds the boolean as 1 or 0, matching how query and fetchById read it
            // back with getInt.
            contentValues.put(CommentColumn.OnServer.ColumnTitle,data.onServer);


            // insertOrThrow reports a failed insert as an exception rather than returning -1, so
            // the catch block logs it and the method returns false.
            database.insertOrThrow("ApplicationComment", null, contentValues);
            resultMessage.append("Inserted");
            if (internalTransaction) database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            com.dorlero.MapItFast.Tools.FileLogger.logException(e);
            resultMessage.append(e.getMessage());
            saved = false;
        }
        finally
        {
            if (database != null) {
                if (internalTransaction && database.inTransaction()) database.endTransaction();
                if (newDatabase && database.isOpen()) database.close();
            }
        }
        return saved;
    }

    /**
     * Overwrites every non-key column of the row whose CommentId equals data.commentId, matched
     * through a bound parameter. The count of changed rows is not checked, so an id with no
     * matching row still appends Updated and returns true.
     */
    public boolean update(CommentRecord data, StringBuilder resultMessage)
    {
        boolean saved = true;
        boolean internalTransaction = false;
        boolean newDatabase = false;
        try
        {

            if (database==null || !database.isOpen())
            {
                newDatabase=true;
                database = 	SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
                        SQLiteDatabase.OPEN_READWRITE);
            }
            if (!database.inTransaction())
            {
                database.beginTransaction();
                internalTransaction=true;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(CommentColumn.ValnoToProjectId.ColumnTitle, data.valnoToProjectId);
            contentValues.put(CommentColumn.ApplicationNumber.ColumnTitle, data.applicationNumber);
            contentValues.put(CommentColumn.Comment.ColumnTitle, data.comment);
            contentValues.put(CommentColumn.OnServer.ColumnTitle, data.onServer);

            database.update(
                    "ApplicationComment",contentValues, CommentColumn.CommentId.ColumnTitle
                            + "=?",new String[] {Integer.toString(data.commentId)});
            resultMessage.append("Updated");
            if (internalTransaction) database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            com.dorlero.MapItFast.Tools.FileLogger.logException(e);
            resultMessage.append(e.getMessage());
            saved = false;
        }
        finally
        {
            if (database != null) {
                if (internalTransaction && database.inTransaction()) database.endTransaction();
                if (newDatabase && database.isOpen()) database.close();
            }
        }
        return saved;
    }
}
