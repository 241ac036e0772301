/*
 * Stores, reads and searches map line records in one SQLite table, mapping each row to and from a
 * Be_GeoLine object. Every data method follows the same pattern: reuse the shared connection, or
 * open the app database if it is missing or closed. Each method joins a transaction the caller
 * already has, or starts its own, and in finally ends only what it started and closes only what it
 * opened. Callers therefore nest calls inside one transaction by opening the connection and
 * transaction first. Failures are logged and reported through a boolean result, an appended
 * message or an empty list, never by a thrown exception.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Data access class for the GeoLine table; one instance wraps one connection field, and all its
 * methods read and may replace that field.
 */
public class Be_GeoLine_Data_Access
{
	/**
	 * Shared by every method. It may be null or closed on entry; a method that finds it so opens a
	 * new connection, stores it here and closes it before returning, so the field is left holding
	 * a closed connection.
	 */
	public SQLiteDatabase DbConn;

	/**
	 * Column names in enum-name form, which match ColumnTitle for every constant. The order here
	 * differs from the create statement; the data methods look up columns by name, so table column
	 * order does not matter to them.
	 */
	public String[] ColumnArray = new String[]{Column.GeoLineId.toString(), Column.FeatureTypeId.toString(), Column.Title.toString(), Column.Description.toString(),
			Column.ProjectId.toString(), Column.StartTime.toString(), Column.EndTime.toString(), Column.Creator.toString(), Column.Style.toString(),
			Column.Width.toString(), Column.Color.toString(), Column.Geometry.toString()};

	/**
	 * Appended to the column list so that GeoLineId is the table's primary key and rejects
	 * duplicates.
	 */
	private static final String PRIMARY_KEYS = ", primary key (GeoLineId)";

	public static final String TABLE_NAME = "GeoLine";
	/**
	 * Built from Column titles and types, for example "CREATE TABLE GeoLine (GeoLineId
	 * INTEGER,FeatureTypeId INTEGER,...,Geometry BLOB, primary key (GeoLineId));". Adding a Column
	 * constant does not add it here; it must be concatenated by hand.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + Column.GeoLineId.ColumnTitle + " " + Column.GeoLineId.SqlDataType + "," + Column.FeatureTypeId.ColumnTitle + " "
			+ Column.FeatureTypeId.SqlDataType + "," + Column.Title.ColumnTitle + " " + Column.Title.SqlDataType + "," + Column.Description.ColumnTitle + " " + Column.Description.SqlDataType + "," + Column.ProjectId.ColumnTitle
			+ " " + Column.ProjectId.SqlDataType + "," + Column.StartTime.ColumnTitle + " " + Column.StartTime.SqlDataType + "," + Column.EndTime.ColumnTitle + " " + Column.EndTime.SqlDataType + "," + Column.Creator.ColumnTitle
			+ " " + Column.Creator.SqlDataType + "," + Column.Color.ColumnTitle + " " + Column.Color.SqlDataType + "," + Column.Width.ColumnTitle + " " + Column.Width.SqlDataType + "," + Column.Style.ColumnTitle + " "
			+ Column.Style.SqlDataType + "," + Column.Geometry.ColumnTitle + " " + Column.Geometry.SqlDataType + PRIMARY_KEYS + ");";

	public enum SortDirection
	{
		Asc, Desc
	}

	/**
	 * One ORDER BY term. It is a non-static inner class, so callers create it through an instance,
	 * e.g. dao.new SortObject(Column.Title, SortDirection.Asc).
	 */
	public class SortObject
	{
		public Column Term;
		public SortDirection Direction;

		public SortObject()
		{
		}

		public SortObject(Column column, SortDirection direction)
		{
			Direction = direction;
			Term = column;
		}
	}

	/**
	 * List order is sort priority: the first entry becomes the primary ORDER BY key in Get.
	 */
	public class SelectionSort
	{
		public List<SortObject> SortList = new ArrayList<SortObject>();
	}

	public enum FilterType
	{
		/**
		 * Each value is the SQL operator placed between the column name and the "?" placeholder in
		 * Get. Like carries its own spaces because, unlike the symbols, it would otherwise run
		 * into the column name.
		 */
		EqualTo("="), LessThan("<"), GreaterThan(">"), Like(" LIKE ");

		public String value;

		private FilterType(String value)
		{
			this.value = value;
		}
	}

	/**
	 * One WHERE condition for Get. The value is bound as a string through toString(), so a null
	 * value makes Get fail with an exception that it catches and reports.
	 */
	public class FilterObject
	{
		public Column FilterOnColumn;
		public Object FilterOnValue;
		public FilterType FilterOnType;

		public FilterObject()
		{
		}

		public FilterObject(Column column, Object value, FilterType type)
		{
			FilterOnColumn = column;
			FilterOnValue = value;
			FilterOnType = type;
		}

	}

	public class SelectionFilter
	{
		public List<FilterObject> Filters = new ArrayList<FilterObject>();
	}

	/**
	 * Each constant holds the SQL column name and declared type. Get builds SQL from the
	 * constant's name() while the other methods use ColumnTitle, so the two must stay identical
	 * for every constant.
	 */
	public enum Column
	{
		GeoLineId("GeoLineId", "INTEGER"), FeatureTypeId("FeatureTypeId", "INTEGER"), Title("Title", "TEXT"), Description("Description", "TEXT"), ProjectId("ProjectId", "INTEGER"), StartTime("StartTime", "INTEGER"), EndTime("EndTime",
				"INTEGER"), Creator("Creator", "TEXT"), Style("Style", "TEXT"), Width("Width", "TEXT"), Color("Color", "TEXT"), Geometry("Geometry", "BLOB");

		public String ColumnTitle;
		public String SqlDataType;

		private Column(String value, String type)
		{
			this.ColumnTitle = value;
			this.SqlDataType = type;
		}
	}

	/**
	 * A null or closed connection is allowed; each method opens its own when needed.
	 */
	public Be_GeoLine_Data_Access(SQLiteDatabase dbConn)
	{
		DbConn = dbConn;
	}

	// Insert a new Feature
	public boolean Insert(Be_GeoLine inObject, StringBuilder outMessage)
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Writes every field, including the caller-supplied GeoLineId, as a new row. Returns true
		// with "Inserted" appended on success, or false with the exception message appended.
		boolean localConnection = true;

		try
		{
			// The connection is opened only when the shared one is absent or closed;
			// localConnection records that this call owns it and must close it in finally.
			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				// When a caller's transaction is already active, this method does not start one
				// and does not mark it successful; the caller's endTransaction decides whether the
				// insert is kept.
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			// GeoLineId is written as given, so it must not already exist in the table.
			ContentValues values = new ContentValues();
			values.put(Column.GeoLineId.ColumnTitle, inObject.GeoLineId);
			values.put(Column.FeatureTypeId.ColumnTitle, inObject.FeatureTypeId);
			values.put(Column.Title.ColumnTitle, inObject.Title);
			values.put(Column.Description.ColumnTitle, inObject.Description);
			values.put(Column.ProjectId.ColumnTitle, inObject.ProjectId);

			// Calendar Conversions
			Calendar CalStartTime = inObject.StartTime;
			// Times are stored as epoch milliseconds in INTEGER columns; a null Calendar becomes
			// SQL NULL rather than zero.
			if ( CalStartTime != null )
			{
				values.put(Column.StartTime.ColumnTitle, CalStartTime.getTimeInMillis());
			}
			else
			{
				values.putNull(Column.StartTime.ColumnTitle);
			}
			Calendar CalEndTime = inObject.EndTime;
			if ( CalEndTime != null )
			{
				values.put(Column.EndTime.ColumnTitle, CalEndTime.getTimeInMillis());
			}
			else
			{
				values.putNull(Column.EndTime.ColumnTitle);
			}
			values.put(Column.Creator.ColumnTitle, inObject.Creator);
			values.put(Column.Color.ColumnTitle, inObject.Color);
			// Width has TEXT affinity in the table, so SQLite stores a numeric value as text; the
			// read methods convert it back with getDouble.
			values.put(Column.Width.ColumnTitle, inObject.Width);
			values.put(Column.Style.ColumnTitle, inObject.Style);

			values.put(Column.Geometry.ColumnTitle, inObject.Geometry);

			// Insert the row.
			DbConn.insertOrThrow(TABLE_NAME, null, values);

			// Reached only if insertOrThrow did not throw; a duplicate GeoLineId breaks the
			// primary key and makes it throw, which sends control to the catch block.
			outMessage.append("Inserted");

			// all is good, then commit the transaction
			if ( localTransaction )
			{
				// Marked successful only for a transaction this call began, so endTransaction in
				// finally commits it; without this mark endTransaction rolls the insert back.
				DbConn.setTransactionSuccessful();
			}
			return true;

		}
		catch (Exception e)
		{
			// The exception skips setTransactionSuccessful, so ending the local transaction in
			// finally rolls the row back.
			FileLogger.logThrowable(e);
			outMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if ( DbConn != null )
			{

				// Checked with inTransaction as well, because beginTransaction may have failed
				// after localTransaction was left at its initial true.
				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				// Only a connection this call opened is closed, so a caller's connection stays
				// usable after the call.
				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
	}

	// Insert with next Integer Primary key
	public boolean InsertNoKey(Be_GeoLine inObject, StringBuilder outMessage)
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Assigns the next free negative GeoLineId to inObject and then inserts it through Insert.
		// The id stays set on inObject even if the insert fails.
		boolean localConnection = true;

		try
		{
			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}
			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			// get the lowest Id and assign the new object that Id-1
			String selectQuery = "SELECT min(" + Column.GeoLineId.ColumnTitle + ") AS MinId FROM " + TABLE_NAME;
			// MIN over the key column; an aggregate without GROUP BY yields one row, holding NULL
			// when the table is empty.
			Cursor cursor = DbConn.rawQuery(selectQuery, null);

			int DbMinIndex = cursor.getColumnIndex("MinId");
			// Move to first row
			cursor.moveToFirst();
			// Any row count other than zero leads to the min-based id; a zero count falls back to
			// -2.
			if ( cursor.getCount() > 0 )
			{
				cursor.moveToPosition(0);
				// The key index will be the start point of all minimum
				// identities.
				if ( !cursor.isNull(DbMinIndex) )
				{
					// The new id is one below the current minimum: min -7 gives -8. A positive
					// minimum such as 5 gives 4, which the check below replaces with -2.
					inObject.GeoLineId = cursor.getInt(DbMinIndex) - 1;
				}
				else
				{
					inObject.GeoLineId = -2;
				}

				// -2 is the smallest next Id. This is to make sure that the
				// number is always negative.
				if ( inObject.GeoLineId > -1 )
				{
					// Keeps ids from this method at -2 or below. Example: table ids {3, 8} give
					// min 3, then 2, which is above -1 and so becomes -2.
					inObject.GeoLineId = -2;
				}
			}
			else
			{
				// Fallback for an empty cursor; the first negative id handed out is -2.
				inObject.GeoLineId = -2;
			}

			cursor.close();

			// Commit the select query as a transaction
			if ( localTransaction )
			{
				// Marks this call's own transaction before Insert runs; Insert then sees an active
				// transaction and an open connection, so it neither ends nor closes them and its
				// row is written inside this outer transaction.
				DbConn.setTransactionSuccessful();
			}

			// Insert's result and message are passed through; the transaction and connection this
			// method opened are ended and closed in finally after Insert returns.
			return Insert(inObject, outMessage);
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			outMessage.append(e.getMessage());

			return false;
		}
		finally
		{
			if ( DbConn != null )
			{
				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
	}

	// Update the Feature
	public boolean Update(Be_GeoLine inObject, StringBuilder outMessage)
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Overwrites every column except the key on the row whose GeoLineId matches
		// inObject.GeoLineId.
		boolean localConnection = true;

		try
		{
			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			ContentValues values = new ContentValues();
			// GeoLineId is left out of the values because it only selects the row; changing a key
			// is done by UpdatePrimaryKey.
			values.put(Column.FeatureTypeId.ColumnTitle, inObject.FeatureTypeId);
			values.put(Column.Title.ColumnTitle, inObject.Title);
			values.put(Column.Description.ColumnTitle, inObject.Description);
			values.put(Column.ProjectId.ColumnTitle, inObject.ProjectId);

			// Calendar Conversions
			Calendar CalStartTime = inObject.StartTime;
			if ( CalStartTime != null )
			{
				values.put(Column.StartTime.ColumnTitle, CalStartTime.getTimeInMillis());
			}
			else
			{
				values.putNull(Column.StartTime.ColumnTitle);
			}
			Calendar CalEndTime = inObject.EndTime;
			if ( CalEndTime != null )
			{
				values.put(Column.EndTime.ColumnTitle, CalEndTime.getTimeInMillis());
			}
			else
			{
				values.putNull(Column.EndTime.ColumnTitle);
			}
			values.put(Column.Creator.ColumnTitle, inObject.Creator);
			values.put(Column.Color.ColumnTitle, inObject.Color);
			values.put(Column.Width.ColumnTitle, inObject.Width);
			values.put(Column.Style.ColumnTitle, inObject.Style);

			values.put(Column.Geometry.ColumnTitle, inObject.Geometry);

			//Update Row
			DbConn.update(TABLE_NAME, values, Column.GeoLineId.ColumnTitle + "=?", new String[]{Integer.toString(inObject.GeoLineId)});

			// The affected-row count from update is not checked, so a GeoLineId with no matching
			// row still returns true and appends "Updated".
			outMessage.append("Updated");
			// all is good, then commit the transaction
			if ( localTransaction )
			{
				DbConn.setTransactionSuccessful();
			}
			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			outMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if ( DbConn != null )
			{

				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
	}

	// Update the Primary Key of a Feature
	public boolean UpdatePrimaryKey(Integer oldKey, Integer newKey, StringBuilder outMessage)
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Moves a row from oldKey to newKey without touching its other columns; a null oldKey
		// throws on toString and returns false.
		boolean localConnection = true;

		try
		{
			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			ContentValues values = new ContentValues();

			values.put(Column.GeoLineId.ColumnTitle, newKey);
			// The old key is bound as a string argument; as in Update, zero matched rows still
			// count as success, and any exception from the update is caught and reported as false.
			DbConn.update(TABLE_NAME, values, Column.GeoLineId.ColumnTitle + "=?", new String[]{oldKey.toString()});

			outMessage.append("Updated");
			// all is good, then commit the transaction
			if ( localTransaction )
			{
				DbConn.setTransactionSuccessful();
			}
			return true;

		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			outMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if ( DbConn != null )
			{

				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
	}

	// Delete a Feature
	public boolean Delete(Be_GeoLine inObject, StringBuilder outMessage)
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Removes the row whose GeoLineId equals inObject.GeoLineId; a missing row is not an
		// error, and "Deleted" is appended either way.
		boolean localConnection = true;

		try
		{
			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			// A null GeoLineId is passed as a null bind argument rather than being rejected here;
			// whatever the database layer does with it is handled by the catch block.
			DbConn.delete(TABLE_NAME, Column.GeoLineId.ColumnTitle + "=?", new String[]{inObject.GeoLineId == null ? null : inObject.GeoLineId.toString()});

			outMessage.append("Deleted");

			// all is good, commit
			if ( localTransaction )
			{
				DbConn.setTransactionSuccessful();
			}
			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			outMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if ( DbConn != null )
			{

				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
	}

	// Return one Feature based on the primary key
	public boolean GetForKey(Integer primaryKey, Be_GeoLine outObject, StringBuilder outMessage)
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Fills outObject from the row with the given key and returns true whether or not a row
		// was found. A null primaryKey throws on toString and returns false.
		boolean localConnection = true;
		try
		{
			if ( DbConn == null || !DbConn.isOpen() )
			{
				// Read-only methods open the database with OPEN_READONLY when they must open it
				// themselves; a caller-supplied connection is used in whatever mode it has.
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			// SQL Query
			String sQuery = " " + Column.GeoLineId.ColumnTitle + " = '" + primaryKey.toString() + "'";

			// Get Matching Query
			Cursor cursor = DbConn.query(TABLE_NAME, null, sQuery, null, null, null, null);

			// A null projection returns all columns, so each index is found by name;
			// getColumnIndex returns -1 for a name not in the table.
			int DbCursorIndex_GeoLineId = cursor.getColumnIndex(Column.GeoLineId.ColumnTitle);
			int DbCursorIndex_FeatureTypeId = cursor.getColumnIndex(Column.FeatureTypeId.ColumnTitle);
			int DbCursorIndex_Title = cursor.getColumnIndex(Column.Title.ColumnTitle);
			int DbCursorIndex_Description = cursor.getColumnIndex(Column.Description.ColumnTitle);
			int DbCursorIndex_ProjectId = cursor.getColumnIndex(Column.ProjectId.ColumnTitle);
			int DbCursorIndex_StartTime = cursor.getColumnIndex(Column.StartTime.ColumnTitle);
			int DbCursorIndex_EndTime = cursor.getColumnIndex(Column.EndTime.ColumnTitle);
			int DbCursorIndex_Creator = cursor.getColumnIndex(Column.Creator.ColumnTitle);
			int DbCursorIndex_Color = cursor.getColumnIndex(Column.Color.ColumnTitle);
			int DbCursorIndex_Width = cursor.getColumnIndex(Column.Width.ColumnTitle);
			int DbCursorIndex_Style = cursor.getColumnIndex(Column.Style.ColumnTitle);

			int DbCursorIndex_Geometry = cursor.getColumnIndex(Column.Geometry.ColumnTitle);

			// Move to first row
			cursor.moveToFirst();

			// With no matching row outObject is left untouched, so callers cannot tell "not found"
			// from the return value alone and must check the object's fields.
			if ( cursor.getCount() > 0 )
			{
				// go to first Result
				cursor.moveToPosition(0);

				// Identities
				if ( !cursor.isNull(DbCursorIndex_GeoLineId) )
				{
					// Each field is assigned only when its column is non-null, so a NULL column
					// keeps whatever value outObject already held.
					outObject.GeoLineId = cursor.getInt(DbCursorIndex_GeoLineId);
				}
				if ( !cursor.isNull(DbCursorIndex_FeatureTypeId) )
				{
					outObject.FeatureTypeId = cursor.getInt(DbCursorIndex_FeatureTypeId);
				}

				// Display
				if ( !cursor.isNull(DbCursorIndex_Title) )
				{
					outObject.Title = cursor.getString(DbCursorIndex_Title);
				}
				if ( !cursor.isNull(DbCursorIndex_Description) )
				{
					outObject.Description = cursor.getString(DbCursorIndex_Description);
				}
				if ( !cursor.isNull(DbCursorIndex_ProjectId) )
				{
					outObject.ProjectId = cursor.getInt(DbCursorIndex_ProjectId);
				}

				// Calendar Conversions
				if ( !cursor.isNull(DbCursorIndex_StartTime) )
				{
					// Example: a stored value of 86400000 becomes a Calendar one day after the
					// epoch, set in the device's default time zone by getInstance.
					java.util.Calendar CalStartTime = java.util.Calendar.getInstance();
					CalStartTime.setTimeInMillis(cursor.getLong(DbCursorIndex_StartTime));

					outObject.StartTime = CalStartTime;
				}
				if ( !cursor.isNull(DbCursorIndex_EndTime) )
				{
					java.util.Calendar CalEndTime = java.util.Calendar.getInstance();
					CalEndTime.setTimeInMillis(cursor.getLong(DbCursorIndex_EndTime));

					outObject.EndTime = CalEndTime;
				}

				// History
				if ( !cursor.isNull(DbCursorIndex_Creator) )
				{
					outObject.Creator = cursor.getString(DbCursorIndex_Creator);
				}

				// Display
				if ( !cursor.isNull(DbCursorIndex_Color) )
				{
					outObject.Color = cursor.getString(DbCursorIndex_Color);
				}
				if ( !cursor.isNull(DbCursorIndex_Width) )
				{
					// getDouble converts the text stored in the Width column back to a number.
					outObject.Width = cursor.getDouble(DbCursorIndex_Width);
				}
				if ( !cursor.isNull(DbCursorIndex_Style) )
				{
					outObject.Style = cursor.getString(DbCursorIndex_Style);
				}

				// Geometry
				if ( !cursor.isNull(DbCursorIndex_Geometry) )
				{
					outObject.Geometry = cursor.getBlob(DbCursorIndex_Geometry);
				}
			}

			cursor.close();

			// everything worked, then commit transation
			if ( localTransaction )
			{
				DbConn.setTransactionSuccessful();
			}

			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			outMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if ( DbConn != null )
			{

				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
	}

	// Return all Features with a filter and a sort object.
	public boolean Get(SelectionSort sort, SelectionFilter filter, List<Be_GeoLine> outObjectList, StringBuilder outMessage)
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Appends to outObjectList every row matching all filters, in the order given by sort. A
		// null filter or sort skips that part, so two nulls return the whole table.
		boolean localConnection = true;

		try
		{
			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			// SQL Query (null means all)
			String sQuery = null;
			// filter values are bound as selection arguments
			List<String> selectionArgs = new ArrayList<String>();
			// Send Filter into the Statement
			if ( filter != null )
			{
				// Filters are joined with AND and each value is bound to a "?". Example: (Title,
				// Like, "road") and (ProjectId, EqualTo, 3) give "Title LIKE ? AND ProjectId=?"
				// with arguments ["road", "3"].
				for (FilterObject o : filter.Filters)
				{
					if ( sQuery == null )
					{
						sQuery = String.format("%s%s?", o.FilterOnColumn.toString(), o.FilterOnType.value);
					}
					else
					{
						sQuery += String.format(" AND %s%s?", o.FilterOnColumn.toString(), o.FilterOnType.value);
					}
					// Values are always bound as strings; SQLite compares them against the
					// column's type by its affinity rules.
					selectionArgs.add(o.FilterOnValue.toString());
				}
			}

			// SQL Sort String (null means none)
			String sSort = null;

			// Send Sort into the Statement
			if ( sort != null )
			{

				// Example: (StartTime, Desc) then (Title, Asc) give "StartTime Desc, Title Asc";
				// the enum names are used directly as SQL keywords.
				for (SortObject o : sort.SortList)
				{
					if ( sSort == null )
					{
						sSort = String.format("%s %s", o.Term.toString(), o.Direction.toString());
					}
					else
					{
						sSort += String.format(", %s %s", o.Term.toString(), o.Direction.toString());
					}
				}
			}

			// Get Matching Query (null means all)
			Cursor cursor = DbConn.query(TABLE_NAME, null, sQuery, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, sSort);

			// An empty filter list leaves sQuery null and the argument array empty, which selects
			// every row.
			int DbCursorIndex_GeoLineId = cursor.getColumnIndex(Column.GeoLineId.ColumnTitle);
			int DbCursorIndex_FeatureTypeId = cursor.getColumnIndex(Column.FeatureTypeId.ColumnTitle);
			int DbCursorIndex_Title = cursor.getColumnIndex(Column.Title.ColumnTitle);
			int DbCursorIndex_Description = cursor.getColumnIndex(Column.Description.ColumnTitle);
			int DbCursorIndex_ProjectId = cursor.getColumnIndex(Column.ProjectId.ColumnTitle);
			int DbCursorIndex_StartTime = cursor.getColumnIndex(Column.StartTime.ColumnTitle);
			int DbCursorIndex_EndTime = cursor.getColumnIndex(Column.EndTime.ColumnTitle);
			int DbCursorIndex_Creator = cursor.getColumnIndex(Column.Creator.ColumnTitle);
			int DbCursorIndex_Color = cursor.getColumnIndex(Column.Color.ColumnTitle);
			int DbCursorIndex_Width = cursor.getColumnIndex(Column.Width.ColumnTitle);
			int DbCursorIndex_Style = cursor.getColumnIndex(Column.Style.ColumnTitle);

			int DbCursorIndex_Geometry = cursor.getColumnIndex(Column.Geometry.ColumnTitle);

			// Move to first row
			cursor.moveToFirst();
			// For each row.
			while ( cursor.isAfterLast() == false )
			{
				// New object for each row
				Be_GeoLine o = new Be_GeoLine();

				// Identities
				if ( !cursor.isNull(DbCursorIndex_GeoLineId) )
				{
					o.GeoLineId = cursor.getInt(DbCursorIndex_GeoLineId);
				}
				if ( !cursor.isNull(DbCursorIndex_FeatureTypeId) )
				{
					o.FeatureTypeId = cursor.getInt(DbCursorIndex_FeatureTypeId);
				}

				// Display
				if ( !cursor.isNull(DbCursorIndex_Title) )
				{
					o.Title = cursor.getString(DbCursorIndex_Title);
				}
				if ( !cursor.isNull(DbCursorIndex_Description) )
				{
					o.Description = cursor.getString(DbCursorIndex_Description);
				}
				if ( !cursor.isNull(DbCursorIndex_ProjectId) )
				{
					o.ProjectId = cursor.getInt(DbCursorIndex_ProjectId);
				}

				// Calendar Conversions
				if ( !cursor.isNull(DbCursorIndex_StartTime) )
				{
					java.util.Calendar CalStartTime = java.util.Calendar.getInstance();
					CalStartTime.setTimeInMillis(cursor.getLong(DbCursorIndex_StartTime));

					o.StartTime = CalStartTime;
				}
				if ( !cursor.isNull(DbCursorIndex_EndTime) )
				{
					java.util.Calendar CalEndTime = java.util.Calendar.getInstance();
					CalEndTime.setTimeInMillis(cursor.getLong(DbCursorIndex_EndTime));

					o.EndTime = CalEndTime;
				}

				// History
				if ( !cursor.isNull(DbCursorIndex_Creator) )
				{
					o.Creator = cursor.getString(DbCursorIndex_Creator);
				}

				// Display
				if ( !cursor.isNull(DbCursorIndex_Color) )
				{
					o.Color = cursor.getString(DbCursorIndex_Color);
				}
				if ( !cursor.isNull(DbCursorIndex_Width) )
				{
					o.Width = cursor.getDouble(DbCursorIndex_Width);
				}
				if ( !cursor.isNull(DbCursorIndex_Style) )
				{
					o.Style = cursor.getString(DbCursorIndex_Style);
				}

				// Geometry
				if ( !cursor.isNull(DbCursorIndex_Geometry) )
				{
					o.Geometry = cursor.getBlob(DbCursorIndex_Geometry);
				}
				// Rows are appended to the caller's list, which is not cleared first; if a later
				// row throws, rows already added stay in the list.
				outObjectList.add(o);
				cursor.moveToNext();
			}
			cursor.close();
			// everything worked, then commit transation
			if ( localTransaction )
			{
				// The read commits nothing; the transaction only gives the query a consistent
				// snapshot, and marking it successful lets it end normally.
				DbConn.setTransactionSuccessful();
			}

			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			outMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if ( DbConn != null )
			{

				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
	}

	// Get all negative
	public List<Be_GeoLine> GetNegatives()
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Returns rows with a key below zero, which includes every row InsertNoKey created. On any
		// failure it returns an empty list instead of reporting an error.
		boolean localConnection = true;

		// Created before try so the method can still return a list after the catch block replaces
		// it.
		List<Be_GeoLine> outList = new ArrayList<Be_GeoLine>();

		try
		{

			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			// Get Matching Query
			Cursor cursor = DbConn.query(TABLE_NAME, null, Column.GeoLineId.ColumnTitle + " < '" + 0 + "'", null, null, null, null);

			// The condition text is "GeoLineId < '0'"; the projection is null, so every column
			// including Geometry is read.
			int DbCursorIndex_GeoLineId = cursor.getColumnIndex(Column.GeoLineId.ColumnTitle);
			int DbCursorIndex_FeatureTypeId = cursor.getColumnIndex(Column.FeatureTypeId.ColumnTitle);
			int DbCursorIndex_Title = cursor.getColumnIndex(Column.Title.ColumnTitle);
			int DbCursorIndex_Description = cursor.getColumnIndex(Column.Description.ColumnTitle);
			int DbCursorIndex_ProjectId = cursor.getColumnIndex(Column.ProjectId.ColumnTitle);
			int DbCursorIndex_StartTime = cursor.getColumnIndex(Column.StartTime.ColumnTitle);
			int DbCursorIndex_EndTime = cursor.getColumnIndex(Column.EndTime.ColumnTitle);
			int DbCursorIndex_Creator = cursor.getColumnIndex(Column.Creator.ColumnTitle);
			int DbCursorIndex_Color = cursor.getColumnIndex(Column.Color.ColumnTitle);
			int DbCursorIndex_Width = cursor.getColumnIndex(Column.Width.ColumnTitle);
			int DbCursorIndex_Style = cursor.getColumnIndex(Column.Style.ColumnTitle);

			int DbCursorIndex_Geometry = cursor.getColumnIndex(Column.Geometry.ColumnTitle);

			// Move to first row
			cursor.moveToFirst();
			// For each row.
			while ( cursor.isAfterLast() == false )
			{

				// New object for each row.
				Be_GeoLine o = new Be_GeoLine();

				if ( !cursor.isNull(DbCursorIndex_GeoLineId) )
				{
					o.GeoLineId = cursor.getInt(DbCursorIndex_GeoLineId);
				}
				if ( !cursor.isNull(DbCursorIndex_FeatureTypeId) )
				{
					o.FeatureTypeId = cursor.getInt(DbCursorIndex_FeatureTypeId);
				}
				if ( !cursor.isNull(DbCursorIndex_Title) )
				{
					o.Title = cursor.getString(DbCursorIndex_Title);
				}
				if ( !cursor.isNull(DbCursorIndex_Description) )
				{
					o.Description = cursor.getString(DbCursorIndex_Description);
				}

				if ( !cursor.isNull(DbCursorIndex_ProjectId) )
				{
					o.ProjectId = cursor.getInt(DbCursorIndex_ProjectId);
				}

				if ( !cursor.isNull(DbCursorIndex_StartTime) )
				{
					java.util.Calendar CalStartTime = java.util.Calendar.getInstance();
					CalStartTime.setTimeInMillis(cursor.getLong(DbCursorIndex_StartTime));

					o.StartTime = CalStartTime;
				}
				if ( !cursor.isNull(DbCursorIndex_EndTime) )
				{
					java.util.Calendar CalEndTime = java.util.Calendar.getInstance();
					CalEndTime.setTimeInMillis(cursor.getLong(DbCursorIndex_EndTime));

					o.EndTime = CalEndTime;
				}

				if ( !cursor.isNull(DbCursorIndex_Creator) )
				{
					o.Creator = cursor.getString(DbCursorIndex_Creator);
				}
				if ( !cursor.isNull(DbCursorIndex_Color) )
				{
					o.Color = cursor.getString(DbCursorIndex_Color);
				}
				if ( !cursor.isNull(DbCursorIndex_Width) )
				{
					o.Width = cursor.getDouble(DbCursorIndex_Width);
				}
				if ( !cursor.isNull(DbCursorIndex_Style) )
				{
					o.Style = cursor.getString(DbCursorIndex_Style);
				}
				if ( !cursor.isNull(DbCursorIndex_Geometry) )
				{
					o.Geometry = cursor.getBlob(DbCursorIndex_Geometry);
				}

				// And add to the outObjectList
				outList.add(o);
				cursor.moveToNext();
			}
			cursor.close();
			// everything worked, then commit transaction
			if ( localTransaction )
			{
				DbConn.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			// Replacing the list drops any rows read before the failure, so callers get either all
			// matching rows or none.
			outList = new ArrayList<Be_GeoLine>();
		}
		finally
		{
			if ( DbConn != null )
			{

				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
		return outList;
	}

	// Search all parameters
	public boolean Search(int projectId, String query, boolean searchAny, DateTime startTime, DateTime endTime, List<Be_GeoLine> outList)
	{
		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		// Finds rows in one project whose Title or Description contain the words of query,
		// optionally limited by StartTime, and appends them to outList. It returns false on
		// failure without a message.
		boolean localConnection = true;

		try
		{
			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			// SQL Query
			String sQuery;

			// The project id is written into the SQL as a quoted literal, for example "ProjectId =
			// '3'"; only the search words are bound as arguments.
			sQuery = Column.ProjectId.ColumnTitle + " = '" + projectId + "'";

			// Both bounds apply to StartTime and are inclusive. The range is skipped unless both
			// are given. The values from getMillis() are written with %d, so they must be integral.
			if ( startTime != null && endTime != null )
			{
				// Example: startTime 1000 ms and endTime 2000 ms append " AND StartTime >= '1000'
				// AND StartTime <= '2000'"; EndTime is not consulted.
				sQuery += String.format(" AND %s >= '%d' AND %s <= '%d'", Column.StartTime.ColumnTitle, startTime.getMillis(), Column.StartTime.ColumnTitle, endTime.getMillis());
			}

			// Append the where clause to the query
			// send the selectionArgs
			List<String> selectionArgs = new ArrayList<String>();

			// Build the query according to the provided data
			if ( query != null )
			{
				sQuery += " AND (";
				String queryString = "";

				// Splitting on a single space turns two spaces in a row into an empty word, whose
				// pattern "%%" matches any non-null text; an empty query yields one such word.
				String[] args = query.split(" ");
				for (String string : args)
				{
					if ( queryString.length() > 0 )
					{
						if ( searchAny )
						{
							queryString += " OR ";
						}
						else
						{
							queryString += " AND ";
						}
					}
					// Each word must appear in Description or Title. Example: "red road" with
					// searchAny false gives "((Description like ? OR Title like ?) AND
					// (Description like ? OR Title like ?))" with arguments %red%, %red%, %road%,
					// %road%; with searchAny true the middle AND becomes OR.
					queryString += "(" + Column.Description.ColumnTitle + " like ? OR " + Column.Title.ColumnTitle + " like ?)";

					selectionArgs.add("%" + string + "%");
					selectionArgs.add("%" + string + "%");
				}

				sQuery += queryString + ")";
			}

			// Get Matching Query
			Cursor cursor = DbConn.query(TABLE_NAME, null, sQuery, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, null);

			// Geometry is not looked up or read here, so objects from this search have no geometry
			// set.
			int DbCursorIndex_GeoLineId = cursor.getColumnIndex(Column.GeoLineId.ColumnTitle);
			int DbCursorIndex_FeatureTypeId = cursor.getColumnIndex(Column.FeatureTypeId.ColumnTitle);
			int DbCursorIndex_Title = cursor.getColumnIndex(Column.Title.ColumnTitle);
			int DbCursorIndex_Description = cursor.getColumnIndex(Column.Description.ColumnTitle);
			int DbCursorIndex_ProjectId = cursor.getColumnIndex(Column.ProjectId.ColumnTitle);
			int DbCursorIndex_StartTime = cursor.getColumnIndex(Column.StartTime.ColumnTitle);
			int DbCursorIndex_EndTime = cursor.getColumnIndex(Column.EndTime.ColumnTitle);
			int DbCursorIndex_Creator = cursor.getColumnIndex(Column.Creator.ColumnTitle);
			int DbCursorIndex_Color = cursor.getColumnIndex(Column.Color.ColumnTitle);
			int DbCursorIndex_Width = cursor.getColumnIndex(Column.Width.ColumnTitle);
			int DbCursorIndex_Style = cursor.getColumnIndex(Column.Style.ColumnTitle);

			// Move to first row
			cursor.moveToFirst();
			// For each row.
			while ( cursor.isAfterLast() == false )
			{
				// New object for each row
				Be_GeoLine o = new Be_GeoLine();

				// Identities
				if ( !cursor.isNull(DbCursorIndex_GeoLineId) )
				{
					o.GeoLineId = cursor.getInt(DbCursorIndex_GeoLineId);
				}
				if ( !cursor.isNull(DbCursorIndex_FeatureTypeId) )
				{
					o.FeatureTypeId = cursor.getInt(DbCursorIndex_FeatureTypeId);
				}

				// Display
				if ( !cursor.isNull(DbCursorIndex_Title) )
				{
					o.Title = cursor.getString(DbCursorIndex_Title);
				}
				if ( !cursor.isNull(DbCursorIndex_Description) )
				{
					o.Description = cursor.getString(DbCursorIndex_Description);
				}
				if ( !cursor.isNull(DbCursorIndex_ProjectId) )
				{
					o.ProjectId = cursor.getInt(DbCursorIndex_ProjectId);
				}

				// Calendar Conversions
				if ( !cursor.isNull(DbCursorIndex_StartTime) )
				{
					java.util.Calendar CalStartTime = java.util.Calendar.getInstance();
					CalStartTime.setTimeInMillis(cursor.getLong(DbCursorIndex_StartTime));

					o.StartTime = CalStartTime;
				}
				if ( !cursor.isNull(DbCursorIndex_EndTime) )
				{
					java.util.Calendar CalEndTime = java.util.Calendar.getInstance();
					CalEndTime.setTimeInMillis(cursor.getLong(DbCursorIndex_EndTime));

					o.EndTime = CalEndTime;
				}

				// History
				if ( !cursor.isNull(DbCursorIndex_Creator) )
				{
					o.Creator = cursor.getString(DbCursorIndex_Creator);
				}

				// Display
				if ( !cursor.isNull(DbCursorIndex_Color) )
				{
					o.Color = cursor.getString(DbCursorIndex_Color);
				}
				if ( !cursor.isNull(DbCursorIndex_Width) )
				{
					o.Width = cursor.getDouble(DbCursorIndex_Width);
				}
				if ( !cursor.isNull(DbCursorIndex_Style) )
				{
					o.Style = cursor.getString(DbCursorIndex_Style);
				}

				//Add to the list
				outList.add(o);
				// outList is not cleared first, so results are appended after any entries the
				// caller already had.
				cursor.moveToNext();
			}
			cursor.close();
			// everything worked, then commit transation
			if ( localTransaction )
			{
				DbConn.setTransactionSuccessful();
			}

			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);

			// Rows added before the failure remain in outList even though false is returned.
			return false;
		}
		finally
		{
			if ( DbConn != null )
			{

				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}
	}

	// Get all Line Ids for Project
	public List<Integer> GetMapObjectIdsForProject(Integer projectId, StringBuilder outMessage)
	{
		// Returns the keys of all rows in the given project. On failure it appends the message and
		// returns the ids collected so far, which may be none.
		List<Integer> outList = new ArrayList<Integer>();

		// Both flags stay set if opening the database or starting the transaction fails
		boolean localTransaction = true;
		boolean localConnection = true;

		try
		{
			if ( DbConn == null || !DbConn.isOpen() )
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				localConnection = true;
			}
			else
			{
				localConnection = false;
			}

			// Start the Transaction
			if ( !DbConn.inTransaction() )
			{
				DbConn.beginTransaction();
				localTransaction = true;
			}
			else
			{
				localTransaction = false;
			}

			// SQL Query
			String sQuery = String.format("%s='%s'", Column.ProjectId.ColumnTitle, projectId.toString());

			// Only the key column is projected, so the cursor holds a single column and rows are
			// not converted to objects.
			Cursor cursor = DbConn.query(TABLE_NAME, new String[]{Column.GeoLineId.ColumnTitle}, sQuery, null, null, null, null);

			int DbCursorIndex_GeoLineId = cursor.getColumnIndex(Column.GeoLineId.ColumnTitle);

			// Move to first row
			cursor.moveToFirst();

			// If there are any return values
			while ( cursor.isAfterLast() == false )
			{
				if ( !cursor.isNull(DbCursorIndex_GeoLineId) )
				{
					// Rows with a NULL key are skipped, so the list can be shorter than the row
					// count.
					outList.add(cursor.getInt(DbCursorIndex_GeoLineId));
				}

				// Shift to next row
				cursor.moveToNext();
			}

			cursor.close();

			if ( localTransaction )
			{
				DbConn.setTransactionSuccessful();
			}
		}
		catch (Exception e)
		{
			// No rethrow and no reset of outList: the caller must check outMessage to tell a
			// failure from a project with no lines.
			FileLogger.logThrowable(e);
			outMessage.append(e.getMessage());

		}
		finally
		{
			if ( DbConn != null )
			{
				if ( localTransaction && DbConn.inTransaction() )
				{
					DbConn.endTransaction();
				}

				if ( localConnection && DbConn.isOpen() )
				{
					DbConn.close();
				}
			}
		}

		// Returned after finally has ended the local transaction and closed any connection this
		// call opened.
		return outList;
	}

}
