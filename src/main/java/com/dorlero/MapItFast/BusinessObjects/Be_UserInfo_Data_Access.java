/*
 * Reads and writes Be_UserInfo rows in the UserInfo SQLite table. Delete, Get, GetForKey, Insert
 * and Update share one pattern: reuse DbConn when it is open, otherwise open the database file,
 * store it in DbConn and close it before returning. Each of them begins a transaction only if none
 * is active and marks it successful only after the statement runs. On an exception they log it,
 * append its message to responseMessage and return false. The nested filter and sort classes
 * describe the WHERE and ORDER BY parts of Get.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class Be_UserInfo_Data_Access {

	@SuppressWarnings("unused")
	public Be_UserInfo_Data_Access()
	{
	}

	/**
	 * With an open connection passed in, the methods never close it. They also leave the commit to
	 * the caller when the caller already has a transaction open.
	 */
	public Be_UserInfo_Data_Access(SQLiteDatabase dbConn)
	{
		DbConn = dbConn;
	}

	public SQLiteDatabase DbConn;

	public String[] ColumnArray = {"UserId", "FirstName", "LastName"};
	/**
	 * Get builds SQL from each constant's name via toString(), which matches ColumnTitle for all
	 * three constants. Renaming one without the other would make the two paths disagree.
	 */
	public enum Column {
		UserId("UserId", "TEXT"),
		FirstName("FirstName", "TEXT"),
		LastName("LastName", "TEXT");

		public String ColumnTitle;
		public String SqlDataType;

		private Column(String columnTitle, String sqlDataType) {
			this.ColumnTitle = columnTitle;
			this.SqlDataType = sqlDataType;
		}
	}

	/**
	 * The value is placed between the column and the "?", so Like yields "LastName LIKE ?" and
	 * EqualTo yields "UserId=?".
	 */
	public enum FilterType {
		EqualTo("="),
		LessThan("<"),
		GreaterThan(">"),
		Like(" LIKE ");
		public String value;
		private FilterType(String val) {
			this.value = val;
		}
	}

	public enum SortDirection {
		Asc,
		Desc
	}

	/**
	 * These helper classes are inner classes, not static nested ones, so they must be created
	 * through an instance, as in dataAccess.new SelectionFilter().
	 */
	public class SelectionFilter {
		public List<FilterObject> Filters;
		public SelectionFilter()
		{
			this.Filters = new ArrayList<FilterObject>();
		}
	}

	public class SelectionSort {
		public List<SortObject> SortList;
		public SelectionSort()
		{
			this.SortList = new ArrayList<SortObject>();
		}
	}

	public class FilterObject {
		public Column FilterOnColumn;
		public Object FilterOnValue;
		public FilterType FilterOnType;
		public FilterObject()
		{

		}
		public FilterObject(Column column, Object filterValue, FilterType filterType)
		{
			this.FilterOnColumn = column;
			this.FilterOnValue = filterValue;
			this.FilterOnType = filterType;
		}
	}

	public class SortObject {
		public Column Term;
		public SortDirection Direction;
		public SortObject()
		{

		}
		public SortObject(Column term, SortDirection direction)
		{
			this.Direction = direction;
			this.Term = term;
		}
	}

	protected static final String TABLE_NAME = "UserInfo";
	private static final String PRIMARY_KEYS = ", primary key (UserId)";
	/**
	 * This builds "CREATE TABLE UserInfo (UserId TEXT,FirstName TEXT,LastName TEXT, primary key
	 * (UserId));".
	 */
	public static final String TABLE_CREATE_SQL =
			"CREATE TABLE " + TABLE_NAME + " ("
					+ Column.UserId.ColumnTitle + " " + Column.UserId.SqlDataType + "," + Column.FirstName.ColumnTitle + " " + Column.FirstName.SqlDataType + "," + Column.LastName.ColumnTitle + " " + Column.LastName.SqlDataType
					+ PRIMARY_KEYS + ");";

	public boolean Delete(Be_UserInfo userInfo, StringBuilder responseMessage)
	{
		SQLiteDatabase dbConn = null;
		boolean needsClose = false;
		boolean needsCommit = false;
		boolean deleted = false;

		try
		{
			if(DbConn != null && DbConn.isOpen())
				dbConn = DbConn;
			else
			{
				// Because the opened connection is stored in DbConn and then closed in finally,
				// DbConn afterwards refers to a closed database, and the next call fails the
				// isOpen check and reopens it.
				dbConn = DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				needsClose = true;
			}
			// Joining a caller's open transaction means leaving setTransactionSuccessful and
			// endTransaction to that caller.
			if(dbConn.inTransaction())
				needsCommit = false;
			else
			{
				dbConn.beginTransaction();
				needsCommit = true;
			}

			String whereClause = Column.UserId.ColumnTitle + "=?";

			String[] wClauseVals = new String[1];

			if (userInfo.UserId == null)
				wClauseVals[0] = null;
			else
				wClauseVals[0] = userInfo.UserId;

			// The number of deleted rows is ignored, so the method reports success even when no
			// row matched.
			dbConn.delete(TABLE_NAME, whereClause, wClauseVals);
			responseMessage.append("Deleted");

			if(needsCommit)
				dbConn.setTransactionSuccessful();
			deleted = true;
		}
		catch (Exception ex)
		{
			FileLogger.logException(ex);
			responseMessage.append(ex.getMessage());
		}
		finally
		{
			if(dbConn != null)
			{
				// endTransaction commits only if setTransactionSuccessful ran; after an exception
				// it rolls the work back.
				if(needsCommit && dbConn.inTransaction())
					dbConn.endTransaction();
				if(needsClose && dbConn.isOpen())
					dbConn.close();
			}
		}

		return deleted;
	}

	/**
	 * Results are appended to responseObject without clearing it first, and all filters are
	 * combined with AND.
	 */
	public boolean Get(
			SelectionSort selSort,
			SelectionFilter selFilter,
			List<Be_UserInfo> responseObject,
			StringBuilder responseMessage)
	{
		SQLiteDatabase dbConn = null;
		boolean needsClose = false;
		boolean needsCommit = false;
		boolean getSuccess = false;
		Cursor cursor = null;

		try{
			if(DbConn != null && DbConn.isOpen())
				dbConn = DbConn;
			else
			{
				dbConn = DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				needsClose = true;
			}
			if(dbConn.inTransaction())
				needsCommit = false;
			else
			{
				dbConn.beginTransaction();
				needsCommit = true;
			}

			String sort = null;
			String selectionClause = null;
			List<String> selectionArgs = new ArrayList<String>();

			if(selFilter != null)
			{
				for(FilterObject f:selFilter.Filters)
				{
					// For example, filters (UserId EqualTo "u1") and (LastName Like "S%") give
					// "UserId=? AND LastName LIKE ?" with the arguments ["u1", "S%"], since each
					// value is bound through toString().
					if(selectionClause == null)
						selectionClause = String.format("%s%s?", f.FilterOnColumn.toString(), f.FilterOnType.value);
					else
						selectionClause += String.format(" AND %s%s?", f.FilterOnColumn.toString(), f.FilterOnType.value);
					selectionArgs.add(f.FilterOnValue.toString());
				}
			}

			if(selSort != null)
			{
				for(SortObject s:selSort.SortList)
				{
					// For example, two sort terms give "LastName Asc, FirstName Desc"; SQLite
					// reads ASC and DESC in any letter case.
					if(sort == null)
						sort = String.format("%s %s", s.Term.toString(), s.Direction.toString());
					else
						sort += String.format(", %s %s", s.Term.toString(), s.Direction.toString());
				}
			}

			// A null column list selects every column, and a null clause or sort returns all rows
			// in the order SQLite chooses.
			cursor = dbConn.query(TABLE_NAME, null, selectionClause, selectionArgs.toArray(new String[0]), null, null, sort);

			int idx_UserId = cursor.getColumnIndex(Column.UserId.ColumnTitle);
			int idx_FirstName = cursor.getColumnIndex(Column.FirstName.ColumnTitle);
			int idx_LastName = cursor.getColumnIndex(Column.LastName.ColumnTitle);

			// A NULL column leaves the matching field of the new object null.
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				Be_UserInfo be_userinfo = new Be_UserInfo();

				if(!cursor.isNull(idx_UserId))
					be_userinfo.UserId = cursor.getString(idx_UserId);
				if(!cursor.isNull(idx_FirstName))
					be_userinfo.FirstName = cursor.getString(idx_FirstName);
				if(!cursor.isNull(idx_LastName))
					be_userinfo.LastName = cursor.getString(idx_LastName);

				responseObject.add(be_userinfo);
			}

			cursor.close();
			if(needsCommit)
				dbConn.setTransactionSuccessful();
			getSuccess = true;
		}
		catch (Exception ex)
		{
			FileLogger.logException(ex);
			responseMessage.append(ex.getMessage());
		}
		finally
		{
			if(dbConn != null)
			{
				if(needsCommit && dbConn.inTransaction())
					dbConn.endTransaction();
				if(needsClose && dbConn.isOpen())
					dbConn.close();
			}
		}

		return getSuccess;
	}

	/**
	 * This method fills the caller's object in place. If no row matches, the object is left
	 * unchanged but the method still returns true. String.valueOf turns a null id into the text
	 * "null", which is then searched for.
	 */
	public boolean GetForKey(String userInfoId,	Be_UserInfo responseObject,	StringBuilder responseMessage)
	{
		SQLiteDatabase dbConn = null;
		boolean needsClose = false;
		boolean needsCommit = false;
		boolean getForKeySuccess = false;
		Cursor cursor = null;

		try
		{
			if(DbConn != null && DbConn.isOpen())
				dbConn = DbConn;
			else
			{
				dbConn = DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				needsClose = true;
			}
			if(dbConn.inTransaction())
				needsCommit = false;
			else
			{
				dbConn.beginTransaction();
				needsCommit = true;
			}

			String selectionClause = null;
			selectionClause = " UserId = ?";

			cursor = dbConn.query(TABLE_NAME, null, selectionClause, new String[]{String.valueOf(userInfoId)}, null, null, null);

			int idx_UserId = cursor.getColumnIndex(Column.UserId.ColumnTitle);
			int idx_FirstName = cursor.getColumnIndex(Column.FirstName.ColumnTitle);
			int idx_LastName = cursor.getColumnIndex(Column.LastName.ColumnTitle);

			cursor.moveToFirst();
			if(cursor.getCount() > 0)
			{
				// UserId is the primary key, so at most one row can match and only the first row
				// is read.
				cursor.moveToPosition(0);

				if(!cursor.isNull(idx_UserId))
					responseObject.UserId = cursor.getString(idx_UserId);
				if(!cursor.isNull(idx_FirstName))
					responseObject.FirstName = cursor.getString(idx_FirstName);
				if(!cursor.isNull(idx_LastName))
					responseObject.LastName = cursor.getString(idx_LastName);
			}

			cursor.close();
			if(needsCommit)
				dbConn.setTransactionSuccessful();
			getForKeySuccess = true;
		}
		catch (Exception ex)
		{
			FileLogger.logException(ex);
			responseMessage.append(ex.getMessage());
		}
		finally
		{
			if(dbConn != null)
			{
				if(needsCommit && dbConn.inTransaction())
					dbConn.endTransaction();
				if(needsClose && dbConn.isOpen())
					dbConn.close();
			}
		}

		return getForKeySuccess;
	}

	/**
	 * insertOrThrow throws when the UserId already exists because of the primary key. The
	 * exception is caught, the transaction is rolled back and false is returned.
	 */
	public boolean Insert(Be_UserInfo userInfo, StringBuilder responseMessage)
	{
		boolean insertSuccess = false;
		SQLiteDatabase dbConn = null;
		boolean needsClose = false;
		boolean needsCommit = false;

		try
		{	
			if(DbConn != null && DbConn.isOpen())
				dbConn = DbConn;
			else
			{
				dbConn = DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				needsClose = true;
			}

			if(dbConn.inTransaction())
				needsCommit = false;
			else
			{
				dbConn.beginTransaction();
				needsCommit = true;
			}

			ContentValues cv = new ContentValues();
			cv.put(Column.UserId.ColumnTitle, userInfo.UserId);
			cv.put(Column.FirstName.ColumnTitle, userInfo.FirstName);
			cv.put(Column.LastName.ColumnTitle, userInfo.LastName);

			dbConn.insertOrThrow(TABLE_NAME, null, cv);
			responseMessage.append("Inserted");

			if(needsCommit)
				dbConn.setTransactionSuccessful();
			insertSuccess = true;
		}
		catch (Exception ex)
		{
			FileLogger.logException(ex);
			responseMessage.append(ex.getMessage());
		}
		finally
		{
			if(dbConn != null)
			{
				if(needsCommit && dbConn.inTransaction())
					dbConn.endTransaction();
				if(needsClose && dbConn.isOpen())
					dbConn.close();
			}
		}

		return insertSuccess;
	}

	/**
	 * Only the two name columns are written, keyed by UserId. A UserId with no row still returns
	 * true, because the count of updated rows is not checked.
	 */
	public boolean Update(Be_UserInfo userInfo, StringBuilder responseMessage)
	{
		SQLiteDatabase dbConn = null;
		boolean needsClose = false;
		boolean needsCommit = false;
		boolean updated = false;

		try
		{
			if(DbConn != null && DbConn.isOpen())
				dbConn = DbConn;
			else
			{
				dbConn = DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				needsClose = true;
			}
			if(dbConn.inTransaction())
				needsCommit = false;
			else
			{
				dbConn.beginTransaction();
				needsCommit = true;
			}

			ContentValues cv = new ContentValues();
			cv.put(Column.FirstName.ColumnTitle, userInfo.FirstName);
			cv.put(Column.LastName.ColumnTitle, userInfo.LastName);

			String whereClause = Column.UserId.ColumnTitle + "=?";

			String[] wClauseVals = new String[1];

			wClauseVals[0] = userInfo.UserId;
			dbConn.update(TABLE_NAME, cv, whereClause, wClauseVals);
			responseMessage.append("Updated");
			if(needsCommit)
				dbConn.setTransactionSuccessful();
			updated = true;
		}
		catch (Exception ex)
		{
			FileLogger.logException(ex);
			responseMessage.append(ex.getMessage());
		}
		finally
		{
			if(dbConn != null)
			{
				if(needsCommit && dbConn.inTransaction())
					dbConn.endTransaction();

				if(needsClose && dbConn.isOpen())
					dbConn.close();
			}
		}

		return updated;
	}
}
