/*
 * Maps the SQLite Asset table to Be_Asset objects: it holds the table's CREATE statement, lists
 * ids, reads filtered and sorted rows or one row by id, and inserts, updates and deletes rows.
 * Each data method works on DbConn the same way. With no open connection it opens the
 * MapItFast_Mobile database and closes it afterwards. With no active transaction it begins one,
 * marks it successful only after the work finishes, and ends it in finally. A connection or
 * transaction that already exists is joined and left to its owner, which lets InsertNoKey pass its
 * open transaction to Insert. Failures are logged, and their message is appended to the caller's
 * StringBuilder.
 */
package com.dorlero.MapItFast.BusinessObjects.Fleet;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All data methods read and reassign the shared DbConn field. TABLE_CREATE_SQL joins each Column's
 * title and SQL type with commas and ends with PRIMARY_KEYS, whose leading comma follows
 * LastGpsTime. TABLE_NAME and PRIMARY_KEYS are constant strings, so using them above their
 * declarations is resolved at compile time.
 */
public class Be_Asset_Data_Access {
	/***********************************************
	 * 
	 * Asset Data Contract
	 * 
	 ***********************************************/
	public static final String TABLE_CREATE_SQL =
			"CREATE TABLE " + Be_Asset_Data_Access.TABLE_NAME + " ("+
			Column.AssetId.ColumnTitle			+" "+Column.AssetId.SqlDataType				+","+
			Column.TrackingDeviceId.ColumnTitle	+" "+Column.TrackingDeviceId.SqlDataType		+","+
			Column.Name.ColumnTitle				+" "+Column.Name.SqlDataType					+","+
			Column.ExtraInfo.ColumnTitle		+" "+Column.ExtraInfo.SqlDataType				+","+
			Column.IconId.ColumnTitle			+" "+Column.IconId.SqlDataType					+","+
			Column.LineColor.ColumnTitle		+" "+Column.LineColor.SqlDataType		+","+
			Column.LineWidth.ColumnTitle		+" "+Column.LineWidth.SqlDataType			+","+
			Column.LineStyle.ColumnTitle		+" "+Column.LineStyle.SqlDataType+","+
			Column.GroupId.ColumnTitle			+" "+Column.GroupId.SqlDataType+","+
			Column.AssetType.ColumnTitle		+" "+Column.AssetType.SqlDataType+","+
			Column.LastLatitude.ColumnTitle		+" "+Column.LastLatitude.SqlDataType				+","+
			Column.LastLongitude.ColumnTitle	+" "+Column.LastLongitude.SqlDataType				+","+
			Column.LastGpsTime.ColumnTitle		+" "+Column.LastGpsTime.SqlDataType					+
			Be_Asset_Data_Access.PRIMARY_KEYS+");";

	/**********************************************
	 * 
	 * Asset Data Access Property Declarations
	 * 
	 **********************************************/
	public SQLiteDatabase DbConn;

 	/**
 	 * Holds the same names, in the same order, as the titles of the Column constants below.
 	 */
 	public String[] ColumnArray = { "AssetId",
									"TrackingDeviceId",
									"Name",
									"ExtraInfo",
									"IconId",
									"LineColor",
									"LineWidth",
									"LineStyle",
									"GroupId",
									"AssetType",
									"LastLatitude",
									"LastLongitude",
									"LastGpsTime"};
	/****************************************************
	 * 
	 * Asset Constructors
	 * 
	 ****************************************************/
	public Be_Asset_Data_Access(SQLiteDatabase db)
	{
		// The caller owns this connection: while it stays open, every method sees CloseDb false
		// and does not close it.
		DbConn = db;
	}
	/**
	 * Leaves DbConn null, so the first data call opens the database file by path and closes it
	 * again before returning.
	 */
	public Be_Asset_Data_Access()
	{
	}
  	/*********************************************************
	*
	* Asset Methods
	* 
	*********************************************************/
    public List<Integer> GetMapObjectIds(StringBuilder output)
    {
    	
    	// Collects the AssetId of every row, skipping rows whose AssetId is NULL; on failure the
    	// list holds whatever was read before the error.
    	List<Integer> result = new ArrayList<Integer>();
		/**************************************************************
		 * Columns to return from SQL query
		 **************************************************************/
 		String[] select = {"AssetId"};
		/*************************************************************** 
		 * Parameters for SQL query
		 **************************************************************/
 		String where = null;
		// With every optional query part null, the query returns AssetId for all rows, unfiltered
		// and unsorted.
		String[] whereArgs = null;
		String groupBy = null;
		String having = null;
		String order = null;
		 
		// Ends the transaction only if this method began it
		boolean Cleanup = true;
		// Closes the connection only if this method opened it
		boolean CloseDb = true;

		try {
			// If the database connection has been closed, open it again
			if (DbConn == null || !DbConn.isOpen()) 
			{
				// Opened read-only since this method only reads; after close the reference stays
				// in DbConn, which is why the test checks isOpen as well as null.
				CloseDb = true;
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
						SQLiteDatabase.OPEN_READONLY);
			}
			else
				CloseDb = false;
			
			// A nested call finds the caller's transaction here and leaves ending it to the
			// caller.
			if (!DbConn.inTransaction()) {
				DbConn.beginTransaction();
				Cleanup = true;
			}
			else
				Cleanup = false;

			/****************************************
			 * Perform SQL query
			 ***************************************/
			Cursor getCursor = DbConn.query(TABLE_NAME, select, where, whereArgs,
					groupBy, having, order);

			/****************************************
			 * Get column index for AssetId
			 ***************************************/
			int AssetIdInx = getCursor.getColumnIndex(Column.AssetId.ColumnTitle);

			/****************************************
			 * Move cursor to first returned row
			 ***************************************/
			getCursor.moveToFirst();

			// moveToFirst on an empty cursor leaves it after the last row, so zero rows skip the
			// loop and an empty list is returned.
			while (!getCursor.isAfterLast()) 
			{
				/****************************************
				 * AssetId
				 ***************************************/
				if (!getCursor.isNull(AssetIdInx)){result.add(getCursor.getInt(AssetIdInx));};

				/****************************************
				 * Move to the next row
				 ***************************************/
				getCursor.moveToNext();
			}

			getCursor.close();
			
			// Marking success makes the endTransaction in finally commit rather than roll back; a
			// joined transaction is left for its owner to mark.
			if (Cleanup)
			{
				DbConn.setTransactionSuccessful();
			}

		} catch (Exception e) {
			// Unlike the other methods, failures here go to FileLogger, and the method still
			// returns the list instead of a status.
			FileLogger.logException(e);
			// A null exception message is appended by StringBuilder as the text null.
			output.append(e.getMessage());	}
		finally 
		{
            // Runs on success and on failure: the transaction is ended while the connection is
            // still open, then the connection is closed, each only if this call created it.
            if (DbConn != null) 
            {
                if ((Cleanup) && (DbConn.inTransaction()))
                    DbConn.endTransaction();

 				if ((CloseDb) && DbConn.isOpen())
                    DbConn.close();
 			  
 			}
        }
		return result;

    }
	
	/**
	 * Appends one Be_Asset per matching row to the caller's list, which is not cleared first, and
	 * returns true. On failure it returns false, and any rows read before the error stay in the
	 * list. A null filter or sort, or an empty list inside one, leaves that clause out.
	 */
	public boolean Get(SelectionSort mySort, SelectionFilter filter,  List<Be_Asset> result,  StringBuilder output) 
	{
		/**************************************************************
		 * Columns to return from SQL query
		 **************************************************************/
		String[] select = null;
		/*************************************************************** 
		 * Parameters for SQL query
		 **************************************************************/
		 String where = null;
		 String[] whereArgs = null;
		 String groupBy = null;
		 String having = null;
		 String order = null;

		 // Ends the transaction only if this method began it
		 boolean Cleanup = true;
		 // Closes the connection only if this method opened it
		 boolean CloseDb = true;
		try {
			// If the database connection has been closed, open it again
			if (DbConn == null || !DbConn.isOpen()) 
			{
				CloseDb = true;
				// Read-only open as in GetMapObjectIds; a connection passed to the constructor is
				// used in whatever mode it was opened with.
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
						SQLiteDatabase.OPEN_READONLY);
			}
			else
				CloseDb = false;

			if (!DbConn.inTransaction()) 
			{
				DbConn.beginTransaction();
				Cleanup = true;
			}
			else
				Cleanup = false;

			/*****************************************
			 * Build WHERE clause
			 * 
			 *****************************************/
			// Iterate through the filter list
			if (filter != null) 
			{
				// Filter values are bound as arguments, not written into the SQL
				List<String> whereArgList = new ArrayList<String>();
				// Each filter adds its column, its operator and a ? placeholder. For example,
				// (Name, Like, "Truck%") then (IconId, EqualTo, 3) gives the where clause "Name
				// LIKE ? AND IconId=?" with args {"Truck%", "3"}.
				for (FilterObject myFilter : filter.Filters) 
				{
					// For the very first filter we just throw it in the where
					// string
					if (where == null) 
					{
						where = String.format("%s%s?",
								myFilter.FilterOnColumn.toString(),
								myFilter.FilterOnType.value);
					} 
					// There is already at least one filter in the where
					// string,
					// so concatenate this filter to the
					// existing string
					else 
					{
						where = where + String.format(
								" AND %s%s?", myFilter.FilterOnColumn
										.toString(), myFilter.FilterOnType.value);
					}
					// Values are bound as strings through toString, so FilterOnValue must be
					// non-null. The column's affinity decides the comparison: "3" against an
					// INTEGER column compares as the number 3.
					whereArgList.add(myFilter.FilterOnValue.toString());
				}
				// Args are set only when at least one filter was added; otherwise where is still
				// null as well.
				if (!whereArgList.isEmpty())
					whereArgs = whereArgList.toArray(new String[0]);
			}

			/*****************************************
			 * Build ORDER BY Clause
			 * 
			 *****************************************/
			if (mySort != null) 
			{
				// Iterate through sort columns
				for (SortObject mySortObj : mySort.SortList) 
				{
					// For the very first sort term we just throw it in the
					// order string
					if (order == null) 
					{
						// Column names come from the enum constant names and directions from the
						// SortDirection names. For example, (Name, Asc) then (AssetId, Desc) gives
						// "Name Asc, AssetId Desc", which SQLite accepts because its keywords are
						// case-insensitive.
						order = String.format(
								"%s %s",
								mySortObj.Term.toString(),
								mySortObj.Direction.toString());
					} 
					// There is already at least one sort term in the order
					// string,
					// so concatenate this sort term to the
					// existing string
					else 
					{
						order = order
								+ String.format(", %s %s", mySortObj.Term
										.toString(), mySortObj.Direction
										.toString());
					}
				}
			}
			/****************************************
			 * Perform SQL query
			 ***************************************/

			Cursor getCursor = DbConn.query(TABLE_NAME, select, where, whereArgs,
					groupBy, having, order);

			/****************************************
			 * Get column indeces
			 ***************************************/
			 int AssetIdInx = getCursor.getColumnIndex(Column.AssetId.ColumnTitle);
			 // These indexes resolve because select is null and the query returns every table
			 // column; a name not in the result would give -1.
			 int TrackingDeviceIdInx = getCursor.getColumnIndex(Column.TrackingDeviceId.ColumnTitle);
			 int NameInx = getCursor.getColumnIndex(Column.Name.ColumnTitle);
			 int ExtraInfoInx = getCursor.getColumnIndex(Column.ExtraInfo.ColumnTitle);
			 int IconIdInx = getCursor.getColumnIndex(Column.IconId.ColumnTitle);
			 int LineColorInx = getCursor.getColumnIndex(Column.LineColor.ColumnTitle);
			 int LineWidthInx = getCursor.getColumnIndex(Column.LineWidth.ColumnTitle);
			 int LineStyleInx = getCursor.getColumnIndex(Column.LineStyle.ColumnTitle);
			 int GroupIdInx = getCursor.getColumnIndex(Column.GroupId.ColumnTitle);
			 int AssetTypeInx = getCursor.getColumnIndex(Column.AssetType.ColumnTitle);
			 int LastLatitudeInx = getCursor.getColumnIndex(Column.LastLatitude.ColumnTitle);
			 int LastLongitudeInx = getCursor.getColumnIndex(Column.LastLongitude.ColumnTitle);
			 int LastGpsTimeInx = getCursor.getColumnIndex(Column.LastGpsTime.ColumnTitle);
 
 			/****************************************
			 * Move cursor to first returned row
			 ***************************************/
			getCursor.moveToFirst();
			// Each row gets a fresh Be_Asset, and a NULL column leaves that field as Be_Asset's
			// constructor set it.
			while (!getCursor.isAfterLast()) 
			{
				// Create an instance of a Be_Asset class
				Be_Asset a = new Be_Asset();

				/****************************************
				 * Column - AssetId
				 ***************************************/
				if (!getCursor.isNull(AssetIdInx))
					a.AssetId = getCursor.getInt(AssetIdInx);

				/****************************************
				 * Column - TrackingDeviceId
				 ***************************************/
				if (!getCursor.isNull(TrackingDeviceIdInx))
					a.TrackingDeviceId = getCursor.getInt(TrackingDeviceIdInx);

				/****************************************
				 * Column - Name
				 ***************************************/
				if (!getCursor.isNull(NameInx))
					a.Name = getCursor.getString(NameInx);

				/****************************************
				 * Column - ExtraInfo
				 ***************************************/
				if (!getCursor.isNull(ExtraInfoInx))
					a.ExtraInfo = getCursor.getString(ExtraInfoInx);

				/****************************************
				 * Column - IconId
				 ***************************************/
				if (!getCursor.isNull(IconIdInx))
					a.IconId = getCursor.getInt(IconIdInx);

				/****************************************
				 * Column - LineColor
				 ***************************************/
				if (!getCursor.isNull(LineColorInx))
					a.LineColor = getCursor.getString(LineColorInx);				
				
				/****************************************
				 * Column - LineWidth
				 ***************************************/
				if (!getCursor.isNull(LineWidthInx))
					a.LineWidth = getCursor.getDouble(LineWidthInx);

				/****************************************
				 * Column - LineStyle
				 ***************************************/
				if (!getCursor.isNull(LineStyleInx))
					a.LineStyle = getCursor.getString(LineStyleInx);
		   
				/****************************************
				 * Column - GroupId
				 ***************************************/
				if (!getCursor.isNull(GroupIdInx))
					a.GroupId = getCursor.getString(GroupIdInx);	
				
				/****************************************
				 * Column - AssetType
				 ***************************************/
				if (!getCursor.isNull(AssetTypeInx))
					a.AssetType = getCursor.getString(AssetTypeInx);		
 					
				/****************************************
				 * Column - LastLatitude
				 ***************************************/
				if (!getCursor.isNull(LastLatitudeInx))
					a.LastLatitude = getCursor.getDouble(LastLatitudeInx);
				
				/****************************************
				 * Column - LastLongitude
				 ***************************************/
				if (!getCursor.isNull(LastLongitudeInx))
					a.LastLongitude = getCursor.getDouble(LastLongitudeInx);
 				
				/****************************************
				 * Column - LastGpsTime
				 ***************************************/
				if (!getCursor.isNull(LastGpsTimeInx)) 
				{
					// LastGpsTime is stored as epoch milliseconds, the value Insert and Update
					// write from getTimeInMillis. The rebuilt Calendar uses the device's default
					// time zone.
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(getCursor.getLong(LastGpsTimeInx));
					a.LastGpsTime = c;
				}
				
				// Add the object to our list
				result.add(a);

				/****************************************
				 * Move to the next row
				 ***************************************/
				getCursor.moveToNext();

			}
			getCursor.close();
			
			if (Cleanup) 
			{
				DbConn.setTransactionSuccessful();
			}
			// Returning inside try still runs finally, so the transaction is ended and a
			// self-opened connection is closed before the caller gets true.
			return true;

		} catch (Exception e) {
			
			// Logs the message and each stack frame's class, file and line under the MapItFast
			// tag, then hands the message to the caller.
			if (e.getMessage() != null) {
				Log.e("MapItFast", e.getMessage() + ": ");
			}
			Log.e("MapItFast", "Stack Trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++)
				Log.e("MapItFast", "at " + stack[i].getClassName()
						+ "(" + stack[i].getFileName() + ":"
						+ stack[i].getLineNumber() + ")");
			output.append(e.getMessage());
		}
		finally {
			if (DbConn != null) {
				if ((Cleanup) && (DbConn.inTransaction()))
					DbConn.endTransaction();

				if ((CloseDb) && DbConn.isOpen())
					DbConn.close();
			}
		}
		// Reached only after an exception has been caught.
		return false;
	}

	/**
	 * Fills the caller's Be_Asset from the row with a matching AssetId and returns true. If no row
	 * matches, the object is left unchanged and the method still returns true, so the return value
	 * alone does not show whether a row was found.
	 */
	public boolean GetForKey(Integer AssetId, Be_Asset a,  StringBuilder output)
	{
		// Ends the transaction only if this method began it
		boolean Cleanup = true;
		// Closes the connection only if this method opened it
		boolean CloseDb = true;
		try {
			// If the database connection has been closed, open it again
			if (DbConn == null || !DbConn.isOpen()) 
			{
				CloseDb = true;
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
						SQLiteDatabase.OPEN_READONLY);
			}
			else
				CloseDb = false;

			if (!DbConn.inTransaction()) 
			{
				DbConn.beginTransaction();
				Cleanup = true;
			}
			else
				Cleanup = false;

			// The id is written into the SQL as a quoted literal: AssetId 7 gives " AssetId =
			// '7'", and INTEGER column affinity makes SQLite compare '7' as the number 7. A null
			// AssetId throws here and is reported through output.
			String where = " " + Column.AssetId.ColumnTitle + " = '"
					+ AssetId.toString() + "'";

			// Passing null for the columns returns every table column, so the indexes below
			// resolve as in Get.
			Cursor c = DbConn.query(TABLE_NAME, null, where, null, null, null,
					null);

			/****************************************
			 * Get column indeces
			 ***************************************/
			 int AssetIdInx = c.getColumnIndex(Column.AssetId.ColumnTitle);
			 int TrackingDeviceIdInx = c.getColumnIndex(Column.TrackingDeviceId.ColumnTitle);
			 int NameInx = c.getColumnIndex(Column.Name.ColumnTitle);
			 int ExtraInfoInx = c.getColumnIndex(Column.ExtraInfo.ColumnTitle);
			 int IconIdInx = c.getColumnIndex(Column.IconId.ColumnTitle);
			 int LineColorInx = c.getColumnIndex(Column.LineColor.ColumnTitle);
			 int LineWidthInx = c.getColumnIndex(Column.LineWidth.ColumnTitle);
			 int LineStyleInx = c.getColumnIndex(Column.LineStyle.ColumnTitle);
			 int GroupIdInx = c.getColumnIndex(Column.GroupId.ColumnTitle);
			 int AssetTypeInx = c.getColumnIndex(Column.AssetType.ColumnTitle);
	 		 int LastLatitudeInx = c.getColumnIndex(Column.LastLatitude.ColumnTitle);
			 int LastLongitudeInx = c.getColumnIndex(Column.LastLongitude.ColumnTitle);
			 int LastGpsTimeInx = c.getColumnIndex(Column.LastGpsTime.ColumnTitle);
		 
			// Positions the cursor on the first row if there is one; with no match, the block
			// below is skipped.
			c.moveToFirst();

			// Only the first row is read; AssetId is the primary key, so at most one row can
			// match.
			if (c.getCount() > 0) 
			{
				c.moveToPosition(0);

				/****************************************
				 * Column - AssetId
				 ***************************************/
				if (!c.isNull(AssetIdInx))
					a.AssetId = c.getInt(AssetIdInx);

				/****************************************
				 * Column - TrackingDeviceId
				 ***************************************/
				if (!c.isNull(TrackingDeviceIdInx))
					a.TrackingDeviceId = c.getInt(TrackingDeviceIdInx);

				/****************************************
				 * Column - Name
				 ***************************************/
				if (!c.isNull(NameInx))
					a.Name = c.getString(NameInx);

				/****************************************
				 * Column - ExtraInfo
				 ***************************************/
				if (!c.isNull(ExtraInfoInx))
					a.ExtraInfo = c.getString(ExtraInfoInx);

				/****************************************
				 * Column - IconId
				 ***************************************/
				if (!c.isNull(IconIdInx))
					a.IconId = c.getInt(IconIdInx);

				/****************************************
				 * Column - LineColor
				 ***************************************/
				if (!c.isNull(LineColorInx))
					a.LineColor = c.getString(LineColorInx);				
				
				/****************************************
				 * Column - LineWidth
				 ***************************************/
				if (!c.isNull(LineWidthInx))
					a.LineWidth = c.getDouble(LineWidthInx);

				/****************************************
				 * Column - LineStyle
				 ***************************************/
				if (!c.isNull(LineStyleInx))
					a.LineStyle = c.getString(LineStyleInx);
		   
				/****************************************
				 * Column - GroupId
				 ***************************************/
				if (!c.isNull(GroupIdInx))
					a.GroupId = c.getString(GroupIdInx);	
				
				/****************************************
				 * Column - AssetType
				 ***************************************/
				if (!c.isNull(AssetTypeInx))
					a.AssetType = c.getString(AssetTypeInx);		
 					
				/****************************************
				 * Column - LastLatitude
				 ***************************************/
				if (!c.isNull(LastLatitudeInx))
					a.LastLatitude = c.getDouble(LastLatitudeInx);
				
				/****************************************
				 * Column - LastLongitude
				 ***************************************/
				if (!c.isNull(LastLongitudeInx))
					a.LastLongitude = c.getDouble(LastLongitudeInx);
 				
				/****************************************
				 * Column - LastGpsTime
				 ***************************************/
				if (!c.isNull(LastGpsTimeInx)) 
				{
					// Converts the stored epoch milliseconds back into a Calendar, as Get does.
					Calendar calTime = Calendar.getInstance();
					calTime.setTimeInMillis(c.getLong(LastGpsTimeInx));
					a.LastGpsTime = calTime;
				}
 			}
			c.close();
			
			if (Cleanup) 
				DbConn.setTransactionSuccessful();
			
			return true;

		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("MapItFast", e.getMessage() + ": ");
			}
			Log.e("MapItFast", "Stack Trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++)
				Log.e("MapItFast", "at " + stack[i].getClassName()
						+ "(" + stack[i].getFileName() + ":"
						+ stack[i].getLineNumber() + ")");
			output.append(e.getMessage());
		}
		finally {
			if (DbConn != null) {
				if ((Cleanup) && (DbConn.inTransaction()))
					DbConn.endTransaction();

				if ((CloseDb) && DbConn.isOpen())
					DbConn.close();
			}
		}
		// Reached only after an exception has been caught.
		return false;
	}
	
	/**
	 * Gives the asset a new negative AssetId, then inserts it through Insert inside this method's
	 * connection and transaction. The new id is one below the current smallest AssetId, unless
	 * that result would be 0 or more, in which case -2 is used.
	 */
	public boolean InsertNoKey(Be_Asset a,  StringBuilder output)
	{
		// Ends the transaction only if this method began it
		boolean Cleanup = true;
		// Closes the connection only if this method opened it
		boolean CloseDb = true;
		try 
		{
			// If the database connection has been closed, open it again
			if (DbConn == null || !DbConn.isOpen()) 
			{
				CloseDb = true;
				// Opened read-write because Insert runs on this same connection and writes to it.
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			else
				CloseDb = false;

			if (!DbConn.inTransaction()) 
			{
				DbConn.beginTransaction();
				Cleanup = true;
			}
			else
				Cleanup = false;
			// get next asset id
			String queryString = "SELECT min(" + Column.AssetId.ColumnTitle + ") AS MinId FROM " + TABLE_NAME;
			
			// MIN over an empty table still returns one row holding NULL, so an empty table takes
			// the NULL branch below rather than the zero-count branch.
			Cursor c = DbConn.rawQuery(queryString, null);

			int MinIdIndex = c.getColumnIndex("MinId");
			c.moveToFirst();

	
			if (c.getCount() > 0) 
			{
				c.moveToPosition(0);

				// Worked examples: a smallest id of -5 gives -6; a smallest id of 3 gives 2, which
				// is reset to -2 below; a smallest id of 0 gives -1, which passes the check and is
				// kept.
				if (!c.isNull(MinIdIndex))
					a.AssetId = (c.getInt(MinIdIndex) - 1);
				else
					a.AssetId = -2;// This is the first Map Object
				
				// Any result of 0 or more is replaced by -2, so every id assigned here is negative
				// even when existing ids are positive.
				if (a.AssetId > -1) // we started positive and are going positive
					a.AssetId = -2; // we will start with -2

			} 
			else
				a.AssetId = -2;
			c.close();
			
			// The transaction is marked successful before Insert runs. Insert finds the
			// transaction active and the connection open, so it neither ends nor closes them. This
			// method's finally ends the transaction, and closes the connection if this method
			// opened it, after Insert returns.
			if (Cleanup) 
				DbConn.setTransactionSuccessful();

			// Insert while this method's connection and transaction are still open
			return Insert(a,output);
		}
		catch (Exception e) 
		{
			
			if (e.getMessage() != null) {
				Log.e("MapItFast", e.getMessage() + ": ");
			}
			Log.e("MapItFast", "Stack Trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++)
				Log.e("MapItFast", "at " + stack[i].getClassName()
						+ "(" + stack[i].getFileName() + ":"
						+ stack[i].getLineNumber() + ")");
			output.append(e.getMessage());
			
		}
		finally 
		{
			if (DbConn != null) 
			{
				if ((Cleanup) && (DbConn.inTransaction()))
					DbConn.endTransaction();

				if ((CloseDb) && DbConn.isOpen())
					DbConn.close();
			}
		}
	
		// Reached only when this method itself throws; a false from Insert is returned directly
		// above.
		return false;
	}
	
	/**
	 * Writes every field of the asset, AssetId included, as a new row. insertOrThrow raises on a
	 * constraint failure such as a duplicate AssetId, which lands in the catch and returns false.
	 */
	public boolean Insert(Be_Asset a,  StringBuilder output)
	{
		
		// Ends the transaction only if this method began it
		boolean Cleanup = true;
		// Closes the connection only if this method opened it
		boolean CloseDb = true;
		try 
		{
			// If the database connection has been closed, open it again
			if (DbConn == null || !DbConn.isOpen()) 
			{
				CloseDb = true;
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			else
				CloseDb = false;

			if (!DbConn.inTransaction()) 
			{
				DbConn.beginTransaction();
				Cleanup = true;
			}
			else
				Cleanup = false;

			ContentValues initialValues = new ContentValues();
		
			// A field holding a null object is stored as SQL NULL for its column.
			initialValues.put(Column.AssetId.ColumnTitle, a.AssetId);
			initialValues.put(Column.TrackingDeviceId.ColumnTitle, a.TrackingDeviceId);
			initialValues.put(Column.Name.ColumnTitle, a.Name);
			initialValues.put(Column.ExtraInfo.ColumnTitle, a.ExtraInfo);
			initialValues.put(Column.IconId.ColumnTitle, a.IconId);
			initialValues.put(Column.LineColor.ColumnTitle, a.LineColor);
			initialValues.put(Column.LineWidth.ColumnTitle, a.LineWidth);
			initialValues.put(Column.LineStyle.ColumnTitle, a.LineStyle);
			initialValues.put(Column.GroupId.ColumnTitle, a.GroupId);
			initialValues.put(Column.AssetType.ColumnTitle, a.AssetType);
			initialValues.put(Column.LastLatitude.ColumnTitle, a.LastLatitude);
			initialValues.put(Column.LastLongitude.ColumnTitle, a.LastLongitude);
 			// LastGpsTime is stored as epoch milliseconds; Get and GetForKey rebuild a Calendar
 			// from that number.
 			if (a.LastGpsTime != null) 
				initialValues.put(Column.LastGpsTime.ColumnTitle, a.LastGpsTime.getTimeInMillis());
			else
				initialValues.putNull(Column.LastGpsTime.ColumnTitle);
		
		
		
			// insert a new row
			DbConn.insertOrThrow(TABLE_NAME, null,
					initialValues);
			// The text stays in output even if a caller's enclosing transaction later rolls the
			// row back.
			output.append("Inserted");

			// Inside a caller's transaction nothing is marked here, so the caller's own success
			// mark decides whether the row is committed.
			if (Cleanup)
				DbConn.setTransactionSuccessful();

			return true;

		} 
		catch (Exception e) 
		{
			
			if (e.getMessage() != null) {
				Log.e("MapItFast", e.getMessage() + ": ");
			}
			Log.e("MapItFast", "Stack Trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++)
				Log.e("MapItFast", "at " + stack[i].getClassName()
						+ "(" + stack[i].getFileName() + ":"
						+ stack[i].getLineNumber() + ")");
			output.append(e.getMessage());
			
		}
		finally 
		{
			if (DbConn != null) 
			{
				if ((Cleanup) && (DbConn.inTransaction()))
					DbConn.endTransaction();

				if ((CloseDb) && DbConn.isOpen())
					DbConn.close();
			}

		}
		return false;
	}
	
	/**
	 * Overwrites every column except AssetId on the row whose AssetId equals the asset's. The
	 * count of changed rows is not checked, so a missing row still appends Updated and returns
	 * true.
	 */
	public boolean Update(Be_Asset a,  StringBuilder output)
	{
		
		// Ends the transaction only if this method began it
		boolean Cleanup = true;
		// Closes the connection only if this method opened it
		boolean CloseDb = true;
		try {
			// If the database connection has been closed, open it again
			if (DbConn == null || !DbConn.isOpen()) 
			{
				CloseDb = true;
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			else
				CloseDb = false;

			if (!DbConn.inTransaction()) 
			{
				DbConn.beginTransaction();
				Cleanup = true;
			}
			else
				Cleanup = false;

			ContentValues initialValues = new ContentValues();
		
			initialValues.put(Column.TrackingDeviceId.ColumnTitle, a.TrackingDeviceId);
			initialValues.put(Column.Name.ColumnTitle, a.Name);
			initialValues.put(Column.ExtraInfo.ColumnTitle, a.ExtraInfo);
			initialValues.put(Column.IconId.ColumnTitle, a.IconId);
			initialValues.put(Column.LineColor.ColumnTitle, a.LineColor);
			initialValues.put(Column.LineWidth.ColumnTitle, a.LineWidth);
			initialValues.put(Column.LineStyle.ColumnTitle, a.LineStyle);
			initialValues.put(Column.GroupId.ColumnTitle, a.GroupId);
			initialValues.put(Column.AssetType.ColumnTitle, a.AssetType);
			initialValues.put(Column.LastLatitude.ColumnTitle, a.LastLatitude);
			initialValues.put(Column.LastLongitude.ColumnTitle, a.LastLongitude);
 			if (a.LastGpsTime != null) 
				initialValues.put(Column.LastGpsTime.ColumnTitle, a.LastGpsTime.getTimeInMillis());
			else
				initialValues.putNull(Column.LastGpsTime.ColumnTitle);
		
		
		
			// AssetId only selects the row and is not among the values, so an update never changes
			// a row's key.
			String where = Column.AssetId.ColumnTitle + "=?";
			String[] whereArgs = { Integer.toString(a.AssetId) };

			// update the existing row
			DbConn.update(TABLE_NAME, initialValues, where, whereArgs);
			output.append("Updated");

			if (Cleanup)
				DbConn.setTransactionSuccessful();

			return true;

		} 
		catch (Exception e) 
		{
			
			if (e.getMessage() != null) {
				Log.e("MapItFast", e.getMessage() + ": ");
			}
			Log.e("MapItFast", "Stack Trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++)
				Log.e("MapItFast", "at " + stack[i].getClassName()
						+ "(" + stack[i].getFileName() + ":"
						+ stack[i].getLineNumber() + ")");
			output.append(e.getMessage());
			
		} 
		finally 
		{
			if (DbConn != null) 
			{
				if ((Cleanup) && (DbConn.inTransaction()))
					DbConn.endTransaction();

				if ((CloseDb) && DbConn.isOpen())
					DbConn.close();
			}

		}
		return false;
	}
	
	/**
	 * Removes the row matching the asset's AssetId; no other field of the asset is read. A missing
	 * row still counts as success.
	 */
	public boolean Delete(Be_Asset a,  StringBuilder output)
	{
		// Ends the transaction only if this method began it
		boolean Cleanup = true;
		// Closes the connection only if this method opened it
		boolean CloseDb = true;
		try 
		{
			// If the database connection has been closed, open it again
			if (DbConn == null || !DbConn.isOpen()) 
			{
				CloseDb = true;
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(),	null, SQLiteDatabase.OPEN_READWRITE);
			}
			else
				CloseDb = false;
			if (!DbConn.inTransaction()) 
			{
				DbConn.beginTransaction();
				Cleanup = true;
			}
			else
				Cleanup = false;

	
			String where = Column.AssetId.ColumnTitle + "=?";
			// The null check avoids calling toString on a null AssetId; otherwise the id is bound
			// as a string argument, as in Update.
			String[] whereArgs = { a.AssetId == null ? null : a.AssetId.toString() };
 			// Delete from database
			DbConn.delete(TABLE_NAME, where, whereArgs);
			output.append("Deleted");
			if (Cleanup)
				DbConn.setTransactionSuccessful();

			return true;

		} 
		catch (Exception e) 
		{
			
			if (e.getMessage() != null) {
				Log.e("MapItFast", e.getMessage() + ": ");
			}
			Log.e("MapItFast", "Stack Trace: ");
			StackTraceElement[] stack = e.getStackTrace();
			for (int i = 0; i < stack.length; i++)
				Log.e("MapItFast", "at " + stack[i].getClassName()
						+ "(" + stack[i].getFileName() + ":"
						+ stack[i].getLineNumber() + ")");
			output.append(e.getMessage());
			
		} 
		finally 
		{
			if (DbConn != null) 
			{
				if ((Cleanup) && (DbConn.inTransaction()))
					DbConn.endTransaction();

				if ((CloseDb) && DbConn.isOpen())
					DbConn.close();
			}
		}

		return false;
		
	}

	// Table Name
	protected static final String TABLE_NAME = "Asset";
	/**
	 * Appended after the last column definition: its leading comma closes LastGpsTime's definition
	 * and adds a table-level primary key on AssetId.
	 */
	private static final String PRIMARY_KEYS = ", primary key (AssetId)";
	 
	/**
	 * Each constant carries the column name used in SQL and ContentValues and the SQLite type used
	 * in TABLE_CREATE_SQL. Get builds clauses from the constant names through toString, so each
	 * constant's name must equal its ColumnTitle.
	 */
	public enum Column {
		AssetId 	("AssetId"		,"INTEGER"),
		TrackingDeviceId 	("TrackingDeviceId"		,"INTEGER"),
		Name				("Name"			,"TEXT"),
		ExtraInfo			("ExtraInfo"		,"TEXT"),
		IconId				("IconId"			,"INTEGER"),
		LineColor 			("LineColor"			,"TEXT"),
		LineWidth 			("LineWidth"			,"REAL"),
		LineStyle 			("LineStyle"			,"TEXT"),
		GroupId				("GroupId"			,"TEXT"),
		AssetType			("AssetType"			,"TEXT"),
		LastLatitude 		("LastLatitude"		,"REAL"),
		LastLongitude 		("LastLongitude"		,"REAL"),
		LastGpsTime 		("LastGpsTime"		,"INTEGER");

		public String ColumnTitle;
		public String SqlDataType;

		private Column(String Title, String type) {
			ColumnTitle = Title;
			SqlDataType = type;
		}
	};
 
	/**
	 * Operator text placed between the column name and the placeholder in Get's where clause. Like
	 * carries its own spaces so that "Name LIKE ?" does not run together.
	 */
	public enum FilterType
	{
		EqualTo	("="),
		LessThan	("<"),
		GreaterThan	(">"),
		Like(" LIKE ");

		public String value;

		private FilterType(String value)
		{
			this.value = value;
		}
		
	};

	/**
	 * A non-static inner class, so an instance needs an enclosing instance, for example dao.new
	 * FilterObject(Column.Name, "A%", FilterType.Like).
	 */
	public class FilterObject
	{
		
		/**
		 * Leaves all three fields null, and Get reads each of them for every filter, so they must
		 * be set before use.
		 */
		public FilterObject(){};
		
		public FilterObject(Column filterOnColumn, Object filterOnValue, FilterType filterOnType)
		{
			FilterOnColumn = filterOnColumn;
			FilterOnValue = filterOnValue;
			FilterOnType = filterOnType;
		}
		
		public Column FilterOnColumn;
		/**
		 * Converted with toString and bound as a ? argument, never written into the SQL text.
		 */
		public Object FilterOnValue;
		public FilterType FilterOnType;
	}

	/**
	 * Constant names are written into ORDER BY as the sort keywords.
	 */
	public enum SortDirection
	{
		Asc,
		Desc,
	}

	/**
	 * An inner class like FilterObject; Get reads both fields, so they must be set before use.
	 */
	public class SortObject
	{
		public SortObject(){};
				
		public SortObject(Column col, SortDirection direct)
		{
			Direction = direct;
			Term = col;
		}
		
		public SortDirection Direction;
		public Column Term;
 	}

 
	/**
	 * Get joins the filters with AND in list order, and an empty list adds no where clause.
	 */
	public class SelectionFilter 
	{
		public List<FilterObject> Filters = new ArrayList<FilterObject>();
	}
	
	/**
	 * Sort terms apply in list order: the first sets the main order, and later terms only break
	 * ties.
	 */
	public class SelectionSort
	{
		public List<SortObject> SortList = new ArrayList<SortObject>();
	}

   
}
