package com.dorlero.MapItFast.BusinessObjects.Forms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the FormPermissions table, keyed by FormInfoId. Each method uses DbConn if it is
 * open, otherwise opens its own connection and closes it again before returning. A transaction the
 * caller already has open is joined, and only the caller commits it.
 */
public class Be_FormPermissions_Data_Access
{
	public SQLiteDatabase DbConn;
	public String[] ColumnArray = new String[] {"FormInfoId", "ContributePermission", "ViewPermission", "EditPermission", "DeletePermission"};
	protected static final String TABLE_NAME = "FormPermissions";
	public enum SortDirection { Asc, Desc }
	public enum Column { 
		FormInfoId("FormInfoId", "INTEGER"),
		ContributePermission("ContributePermission", "INTEGER"),
		ViewPermission("ViewPermission", "INTEGER"),
		EditPermission("EditPermission", "INTEGER"),
		DeletePermission("DeletePermission", "INTEGER");

		public String ColumnTitle;
		public String SqlDataType;
		Column(String title, String dataType)
		{
			this.ColumnTitle = title;
			this.SqlDataType = dataType;
		}
	}
	public enum FilterType
	{ 
		EqualTo("="),
		LessThan("<"),
		GreaterThan(">"),
		Like(" LIKE ");
		
		public String value;
		FilterType(String string)
		{
			this.value = string;
		}
	}
	/**
	 * A non-static inner class, so creating one needs an instance of the outer class, for example
	 * dao.new FilterObject(...). The same holds for SelectionFilter, SortObject and SelectionSort.
	 */
	public class FilterObject
	{
		public Column FilterOnColumn;
		public Object FilterOnValue;
		public FilterType FilterOnType;

		public FilterObject(){}
		public FilterObject(Column col, Object value, FilterType type)
		{
			this.FilterOnColumn = col;
			this.FilterOnValue = value;
			this.FilterOnType = type;
		}
	}
	public class SelectionFilter
	{
		public List<FilterObject> Filters;
		public SelectionFilter()
		{
			this.Filters = new ArrayList<FilterObject>();
		}
	}
	public class SortObject
	{
		public Column Term;
		public SortDirection Direction;
		public SortObject(){}
		public SortObject(Column column, SortDirection direction)
		{
			this.Direction = direction;
			this.Term = column;
		}
	}
	public class SelectionSort
	{
		public List<SortObject> SortList;
		public SelectionSort()
		{
			this.SortList = new ArrayList<SortObject>();
		}
	}

	//Can recreate the table using the constructed SQL statement below
	private static final String PRIMARY_KEYS = ", primary key (FormInfoId)";
	/**
	 * Produces "CREATE TABLE FormPermissions (FormInfoId INTEGER,ContributePermission
	 * INTEGER,...,DeletePermission INTEGER, primary key (FormInfoId));". toString() returns the
	 * enum constant's name, so renaming a constant changes the column name in this SQL.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " 
		+ TABLE_NAME + " (" 
		+ Column.FormInfoId.ColumnTitle + " " + Column.FormInfoId.SqlDataType + ","
		+ Column.ContributePermission.toString() + " " + Column.ContributePermission.SqlDataType + ","
		+ Column.ViewPermission.toString() + " " + Column.ViewPermission.SqlDataType + "," 
		+ Column.EditPermission.toString() + " " + Column.EditPermission.SqlDataType + "," 
		+ Column.DeletePermission.toString() + " " + Column.DeletePermission.SqlDataType 
		+ PRIMARY_KEYS
		+ ");";

	public Be_FormPermissions_Data_Access(SQLiteDatabase db)
	{
		DbConn = db;
	}
	public Be_FormPermissions_Data_Access()
	{
	}
	public boolean Get(SelectionSort sort, SelectionFilter filter, List<Be_FormPermissions> list, StringBuilder error)
	{
		// blnLocalDb records that this call opened the connection, and blnLocalTransaction records
		// that it began the transaction. The finally block uses them to undo only what this call
		// started.
		boolean blnLocalDb = true, blnLocalTransaction = true;
		Cursor cursor = null;
		
		try 
		{
			// Get opens read-only; the methods that write open read-write.
			if (DbConn == null || DbConn.isOpen()==false)
			{
				// get a connection to the database
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				blnLocalDb = true;
			}
			else {
				blnLocalDb = false;
			}
			// A transaction already open belongs to the caller, so it is neither begun nor
			// committed here. Only the method that began it calls setTransactionSuccessful and
			// endTransaction.
			if (DbConn.inTransaction()) {
				blnLocalTransaction = false;
			}
			else {
				DbConn.beginTransaction();
				blnLocalTransaction = true;
			}

			String filters = null;
			if (filter != null)
			{
				for (FilterObject obj : filter.Filters)
				{
					// quotes inside the value are doubled so it stays a single SQL string literal
					String filterValue = obj.FilterOnValue.toString().replace("'", "''");
					if (filters == null)
					{
						// Example: FormInfoId, EqualTo and 5 give "FormInfoId='5'". A
						// FilterOnValue of null throws at toString, and the method returns false.
						filters = String.format("%s%s'%s'", obj.FilterOnColumn.toString(), obj.FilterOnType.value, filterValue);
					}
					else
					{
						filters += String.format(" AND %s%s'%s'", obj.FilterOnColumn.toString(), obj.FilterOnType.value, filterValue);
					}
				}
			}

			String sorts = null;
			if (sort != null)
			{
				for (SortObject obj : sort.SortList)
				{
					if (sorts == null)
					{
						// Example: ViewPermission and Desc give "ViewPermission Desc". The enum
						// names are used as written, and SQLite accepts ASC/DESC in any letter
						// case.
						sorts = String.format("%s %s", obj.Term.toString(), obj.Direction.toString());
					}
					else
					{
						sorts += String.format(", %s %s", obj.Term.toString(), obj.Direction.toString());
					}
				}
			}

			// With no filter or sort, the query has no WHERE or ORDER BY and returns every row in
			// no guaranteed order.
			cursor = DbConn.query(TABLE_NAME, null, filters, null, null, null, sorts);

			//get column indexes
			int colFormInfoId = cursor.getColumnIndex("FormInfoId");
			int colContributePermission = cursor.getColumnIndex("ContributePermission");
			int colViewPermission = cursor.getColumnIndex("ViewPermission");
			int colEditPermission = cursor.getColumnIndex("EditPermission");
			int colDeletePermission = cursor.getColumnIndex("DeletePermission");

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs. Rows are appended, so anything already in list is kept.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false)
			{
				Be_FormPermissions bo = new Be_FormPermissions();

				//read record into business object
				if (cursor.isNull(colFormInfoId) == false) {
					bo.FormInfoId = cursor.getInt(colFormInfoId);
				}
				if (cursor.isNull(colContributePermission) == false) {
					// The permission columns are declared INTEGER but read as strings; SQLite
					// converts each stored value to its text form.
					bo.ContributePermission = cursor.getString(colContributePermission);
				}
				if (cursor.isNull(colViewPermission) == false) {
					bo.ViewPermission = cursor.getString(colViewPermission);
				}
				if (cursor.isNull(colEditPermission) == false) {
					bo.EditPermission = cursor.getString(colEditPermission);
				}
				if (cursor.isNull(colDeletePermission) == false) {
					bo.DeletePermission = cursor.getString(colDeletePermission);
				}

				list.add(bo);
				cursor.moveToNext();
			}
			cursor.close();

			//commit the transaction on the database 
			//(only on the outermost closing method call which is rigged this way to indicate the ownership of a transaction passed in)
			if (blnLocalTransaction) {
				DbConn.setTransactionSuccessful();
			}
		} 
		catch (Exception e)
		{
			FileLogger.logException(e);
			error.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				// endTransaction commits only if setTransactionSuccessful ran first. An exception
				// skips that call, so the work done here is rolled back.
				if (blnLocalTransaction && DbConn.inTransaction()) {
					DbConn.endTransaction();
				}
				// Only a connection opened by this call is closed. A connection supplied by the
				// caller stays open for the caller's later use.
				if (blnLocalDb && DbConn.isOpen()) {
					DbConn.close();
				}
			}
			// This close runs only when an exception skipped the close in the try block.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return true;
	}
	/**
	 * If no row matches, output is left unchanged and the method still returns true. A null
	 * primaryKey throws at toString and returns false.
	 */
	public boolean GetForKey(Integer primaryKey, Be_FormPermissions output, StringBuilder error)
	{
		boolean blnLocalDb = true, blnLocalTransaction = true;
		Cursor cursor = null;
		
		try 
		{
			if (DbConn == null || DbConn.isOpen()==false)
			{
				// get a connection to the database
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				blnLocalDb = true;
			}
			else {
				blnLocalDb = false;
			}
			if (DbConn.inTransaction()) {
				blnLocalTransaction = false;
			}
			else {
				DbConn.beginTransaction();
				blnLocalTransaction = true;
			}

			String filters = " FormInfoId = " + primaryKey.toString();
			cursor = DbConn.query(TABLE_NAME, null, filters, null, null, null, null);

			//get column indexes
			int colFormInfoId = cursor.getColumnIndex("FormInfoId");
			int colContributePermission = cursor.getColumnIndex("ContributePermission");
			int colViewPermission = cursor.getColumnIndex("ViewPermission");
			int colEditPermission = cursor.getColumnIndex("EditPermission");
			int colDeletePermission = cursor.getColumnIndex("DeletePermission");

			cursor.moveToFirst();
			// FormInfoId is the primary key, so at most one row can match, and only that first row
			// is read.
			if (cursor.getCount() > 0)
			{
				cursor.moveToPosition(0);

				//read record into business object
				if (cursor.isNull(colFormInfoId) == false) {
					output.FormInfoId = cursor.getInt(colFormInfoId);
				}
				if (cursor.isNull(colContributePermission) == false) {
					output.ContributePermission = cursor.getString(colContributePermission);
				}
				if (cursor.isNull(colViewPermission) == false) {
					output.ViewPermission = cursor.getString(colViewPermission);
				}
				if (cursor.isNull(colEditPermission) == false) {
					output.EditPermission = cursor.getString(colEditPermission);
				}
				if (cursor.isNull(colDeletePermission) == false) {
					output.DeletePermission = cursor.getString(colDeletePermission);
				}

			}
			cursor.close();

			//commit the transaction on the database 
			//(only on the outermost closing method call which is rigged this way to indicate the ownership of a transaction passed in)
			if (blnLocalTransaction) {
				DbConn.setTransactionSuccessful();
			}
		} 
		catch (Exception e)
		{
			FileLogger.logException(e);
			error.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (blnLocalTransaction && DbConn.inTransaction()) {
					DbConn.endTransaction();
				}
				if (blnLocalDb && DbConn.isOpen()) {
					DbConn.close();
				}
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return true;
	}
	public boolean InsertNoKey(Be_FormPermissions input, StringBuilder error)
	{
		boolean blnLocalDb = true, blnLocalTransaction = true;

		try {
			if (DbConn == null || DbConn.isOpen()==false)
			{
				// get a connection to the database
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				blnLocalDb = true;
			}
			else {
				blnLocalDb = false;
			}
			if (DbConn.inTransaction()) {
				blnLocalTransaction = false;
			}
			else {
				DbConn.beginTransaction();
				blnLocalTransaction = true;
			}

			//First query for an available key value
			//   this is similar to using "max(PrimaryKey)+1" but gives a negative value,
			//   which indicates that this is a temporary key value
			Cursor cursor = DbConn.rawQuery("SELECT min(FormInfoId) AS MinId FROM " + TABLE_NAME, null);
			// min() always returns one row, with NULL when the table is empty. Examples: keys {-5,
			// 3} give -6; keys {3, 7} give 2, which becomes -2; no rows gives -2.
			int colId = cursor.getColumnIndex("MinId");
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
			{
				cursor.moveToPosition(0);
				if (cursor.isNull(colId)) { input.FormInfoId = -2; }
				else { input.FormInfoId = (cursor.getInt(colId) - 1); }
				
				//never use -1 or a non-negative value as a temporary key
				if (input.FormInfoId > -1) { input.FormInfoId = -2; }
			}
			else { input.FormInfoId = -2; }
			cursor.close();

			//commit the transaction on the database 
			//(only on the outermost closing method call which is rigged this way to indicate the ownership of a transaction passed in)
			if (blnLocalTransaction) {
				// The transaction is marked successful before Insert runs. Insert finds DbConn
				// open and in a transaction, so it neither commits nor closes anything; the insert
				// is committed when this method's finally block ends the transaction and closes
				// the connection it opened.
				DbConn.setTransactionSuccessful();
			}

			//now insert record w/ the primary key defined
			return Insert(input, error);
		} 
		catch (Exception e)
		{
			FileLogger.logException(e);
			error.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (blnLocalTransaction && DbConn.inTransaction()) {
					DbConn.endTransaction();
				}
				if (blnLocalDb && DbConn.isOpen()) {
					DbConn.close();
				}
			}
		}
	}
	public boolean Insert(Be_FormPermissions input, StringBuilder error)
	{
		boolean blnLocalDb = true, blnLocalTransaction = true;

		try {
			if (DbConn == null || DbConn.isOpen()==false)
			{
				// get a connection to the database
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				blnLocalDb = true;
			}
			else {
				blnLocalDb = false;
			}
			if (DbConn.inTransaction()) {
				blnLocalTransaction = false;
			}
			else {
				DbConn.beginTransaction();
				blnLocalTransaction = true;
			}

			//insert a fully populated bo
			ContentValues newValues = new ContentValues();
			newValues.put("FormInfoId", input.FormInfoId);
			newValues.put("ContributePermission", input.ContributePermission);
			newValues.put("ViewPermission", input.ViewPermission);
			newValues.put("EditPermission", input.EditPermission);
			newValues.put("DeletePermission", input.DeletePermission);
			// A FormInfoId that already exists breaks the primary key and throws. The catch turns
			// that into a false return with the message appended to error.
			DbConn.insertOrThrow(TABLE_NAME, null, newValues);
			// "Inserted" is appended even on success, so callers must test the return value, not
			// whether error is empty.
			error.append("Inserted");

			//commit the transaction on the database 
			//(only on the outermost closing method call which is rigged this way to indicate the ownership of a transaction passed in)
			if (blnLocalTransaction) {
				DbConn.setTransactionSuccessful();
			}
		} 
		catch (Exception e)
		{
			FileLogger.logException(e);
			error.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (blnLocalTransaction && DbConn.inTransaction()) {
					DbConn.endTransaction();
				}
				if (blnLocalDb && DbConn.isOpen()) {
					DbConn.close();
				}
			}
		}

		return true;
	}
	public boolean Update(Be_FormPermissions input, StringBuilder error)
	{
		String tableName = TABLE_NAME;
		String whereClause = "FormInfoId=?";

		boolean blnLocalDb = true, blnLocalTransaction = true;
		try {
			if (DbConn == null || DbConn.isOpen()==false)
			{
				// get a connection to the database
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				blnLocalDb = true;
			}
			else {
				blnLocalDb = false;
			}
			if (DbConn.inTransaction()) {
				blnLocalTransaction = false;
			}
			else {
				DbConn.beginTransaction();
				blnLocalTransaction = true;
			}

			//create collection of values to replace (all)
			ContentValues values = new ContentValues();
			values.put("FormInfoId", input.FormInfoId);
			values.put("ContributePermission", input.ContributePermission);
			values.put("ViewPermission", input.ViewPermission);
			values.put("EditPermission", input.EditPermission);
			values.put("DeletePermission", input.DeletePermission);
			String whereArgs[] = {Integer.toString(input.FormInfoId)};
			// If no row has this FormInfoId, nothing changes and the method still returns true.
			DbConn.update(tableName, values, whereClause, whereArgs);
			error.append("Updated");

			//commit the transaction on the database 
			//(only on the outermost closing method call which is rigged this way to indicate the ownership of a transaction passed in)
			if (blnLocalTransaction) {
				DbConn.setTransactionSuccessful();
			}
		} 
		catch (Exception e)
		{
			FileLogger.logException(e);
			error.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (blnLocalTransaction && DbConn.inTransaction()) {
					DbConn.endTransaction();
				}
				if (blnLocalDb && DbConn.isOpen()) {
					DbConn.close();
				}
			}
		}

		return true;
	}
	/**
	 * Finds the row by targetPrimaryKey and rewrites every column, FormInfoId included, from
	 * input. Example: targetPrimaryKey -3 and input.FormInfoId 42 move the row from key -3 to key
	 * 42.
	 */
	public boolean UpdatePrimaryKey(Be_FormPermissions input, int targetPrimaryKey, StringBuilder error)
	{
		String tableName = TABLE_NAME;
		String whereClause = "FormInfoId=?";
		String whereArgs[] = {Integer.toString(targetPrimaryKey)};

		boolean blnLocalDb = true, blnLocalTransaction = true;
		try {
			if (DbConn == null || DbConn.isOpen()==false)
			{
				// get a connection to the database
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				blnLocalDb = true;
			}
			else {
				blnLocalDb = false;
			}
			if (DbConn.inTransaction()) {
				blnLocalTransaction = false;
			}
			else {
				DbConn.beginTransaction();
				blnLocalTransaction = true;
			}

			//create collection of values to replace (all)
			ContentValues values = new ContentValues();
			values.put("FormInfoId", input.FormInfoId);
			values.put("ViewPermission", input.ViewPermission);
			values.put("EditPermission", input.EditPermission);
			values.put("DeletePermission", input.DeletePermission);
			values.put("ContributePermission", input.ContributePermission);
			DbConn.update(tableName, values, whereClause, whereArgs);
			error.append("Updated");

			//commit the transaction on the database 
			//(only on the outermost closing method call which is rigged this way to indicate the ownership of a transaction passed in)
			if (blnLocalTransaction) {
				DbConn.setTransactionSuccessful();
			}
		} 
		catch (Exception e)
		{
			FileLogger.logException(e);
			error.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (blnLocalTransaction && DbConn.inTransaction()) {
					DbConn.endTransaction();
				}
				if (blnLocalDb && DbConn.isOpen()) {
					DbConn.close();
				}
			}
		}

		return true;
	}
	public boolean Delete(Be_FormPermissions input, StringBuilder error)
	{
		boolean blnLocalDb = true, blnLocalTransaction = true;
		try {
			if (DbConn == null || DbConn.isOpen()==false)
			{
				// get a connection to the database
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				blnLocalDb = true;
			}
			else {
				blnLocalDb = false;
			}
			if (DbConn.inTransaction()) {
				blnLocalTransaction = false;
			}
			else {
				DbConn.beginTransaction();
				blnLocalTransaction = true;
			}

			// Only FormInfoId is used to pick the row; the other fields of input are ignored.
			DbConn.delete(TABLE_NAME, "FormInfoId=?", new String[]{input.FormInfoId == null ? null : input.FormInfoId.toString()});
			error.append("Deleted");

			//commit the transaction on the database 
			//(only on the outermost closing method call which is rigged this way to indicate the ownership of a transaction passed in)
			if (blnLocalTransaction) {
				DbConn.setTransactionSuccessful();
			}
		} 
		catch (Exception e)
		{
			FileLogger.logException(e);
			error.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (blnLocalTransaction && DbConn.inTransaction()) {
					DbConn.endTransaction();
				}
				if (blnLocalDb && DbConn.isOpen()) {
					DbConn.close();
				}
			}
		}

		return true;
	}

}
