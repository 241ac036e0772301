/*
 * Reads and writes FileBasemap rows in the FileBasemap SQLite table, mapping each Column constant
 * to a field of a FileBasemap object. Insert, Update, Delete, GetForKey and Get share one
 * connection pattern on the DbConn field: reuse it when open, otherwise open the database by its
 * path and close it afterwards. Each begins a transaction only when none is active, and commits
 * and ends only the one it began. Get builds its WHERE and ORDER BY text from SelectionFilter and
 * SelectionSort lists. Every method reports through a boolean plus text appended to the caller's
 * StringBuilder, logging any exception instead of throwing it.
 */
package com.dorlero.MapItFast.BusinessObjects.Layers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class FileBasemapDataAccess
{
	/**
	 * Passing null, or a connection that is later closed, makes each call open and close its own
	 * connection; an open connection is reused and left open.
	 */
	public FileBasemapDataAccess(SQLiteDatabase dbConn)
	{
		this.DbConn = dbConn;
	}

	public enum SortDirection
	{
		Asc,
		Desc
	}

	/**
	 * Operator text spliced between a column name and a ? placeholder in Get; only Like carries
	 * surrounding spaces, giving "BasemapName LIKE ?" versus "Maximum<?".
	 */
	public enum FilterType
	{
		EqualTo("="),
		LessThan("<"),
		GreaterThan(">"),
		Like(" LIKE ");

		public String value;

		FilterType(String type)
		{
			this.value = type;
		}
	}
	/**
	 * ColumnTitle is used for content values and cursor lookups, while Delete, Update and Get
	 * write the constant's own name into SQL; the two spellings are identical for every constant
	 * here and must stay so.
	 */
	public enum Column
	{
		FileBasemapId("FileBasemapId", "INTEGER"),
		BasemapName("BasemapName", "TEXT"),
		InternalRootFolder("InternalRootFolder", "TEXT"),
		Files("Files", "TEXT"),
		ImageFileExtension("ImageFileExtension", "TEXT"),
		TileSizePixels("TileSizePixels", "INTEGER"),
		Maximum("Maximum", "INTEGER"),
		Minimum("Minimum", "INTEGER"),
		;

		public String ColumnTitle;
		public String SqlDataType;

		Column(String colTitle, String colDbType)
		{
			this.ColumnTitle = colTitle;
			this.SqlDataType = colDbType;
		}
	}

	/**
	 * Like the other helper classes below, this is a non-static inner class, so it can only be
	 * created through an instance, e.g. dataAccess.new SortObject(Column.BasemapName,
	 * SortDirection.Asc).
	 */
	public class SortObject
	{
		public Column Term;
		public SortDirection Direction;

		public SortObject(Column term, SortDirection direction)
		{
			this.Direction = direction;
			this.Term = term;
		}
	}

	public class FilterObject
	{
		public Column FilterOnColumn;
		public Object FilterOnValue;
		public FilterType FilterOnType;

		public FilterObject(Column column, Object value, FilterType type)
		{
			this.FilterOnColumn = column;
			this.FilterOnValue = value;
			this.FilterOnType = type;
		}
	}

	/**
	 * Filters are combined with AND in list order; an empty list selects every row.
	 */
	public class SelectionFilter
	{
		public List<FilterObject> Filters = new ArrayList<FilterObject>();
	}

	/**
	 * Entries become ORDER BY terms in list order, so the first entry is the primary sort key.
	 */
	public class SelectionSort
	{
		public List<SortObject> SortList = new ArrayList<SortObject>();
	}

	/**
	 * After a method opens and closes its own connection this field still holds the closed
	 * database, which the next call detects through isOpen and reopens.
	 */
	public SQLiteDatabase DbConn = null;
	public static final String TABLE_NAME = "FileBasemap";
	/**
	 * Column order here differs from the enum's, which does no harm because every read looks
	 * columns up by name. FileBasemapId is INTEGER PRIMARY KEY, so it aliases SQLite's rowid.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
			Column.FileBasemapId.ColumnTitle + " " + Column.FileBasemapId.SqlDataType + " PRIMARY KEY AUTOINCREMENT," +
			Column.BasemapName.ColumnTitle + " " + Column.BasemapName.SqlDataType + "," +
			Column.InternalRootFolder.ColumnTitle + " " + Column.InternalRootFolder.SqlDataType + "," +
			Column.Files.ColumnTitle + " " + Column.Files.SqlDataType + "," +
			Column.TileSizePixels.ColumnTitle + " " + Column.TileSizePixels.SqlDataType + "," +
			Column.Maximum.ColumnTitle + " " + Column.Maximum.SqlDataType + "," +
			Column.Minimum.ColumnTitle + " " + Column.Minimum.SqlDataType + "," +
			Column.ImageFileExtension.ColumnTitle + " " + Column.ImageFileExtension.SqlDataType  +
			");";

	/**
	 * Writes bm as a new row and stores the generated id back into bm.FileBasemapId; a non-null id
	 * is inserted as given, so a duplicate id makes insertOrThrow throw, which is logged and
	 * yields false.
	 */
	public boolean Insert(FileBasemap bm, StringBuilder errorMessage)
	{
		boolean beganTransaction = false;
		boolean openedConn = false;

		try
		{
			if (DbConn == null || DbConn.isOpen() == false)
			{
				DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READWRITE);
				openedConn = true;
			}

			// When the caller already holds a transaction the insert joins it, and commit or
			// rollback is left to that caller.
			if (DbConn.inTransaction() == false)
			{
				DbConn.beginTransaction();
				beganTransaction = true;
			}

			ContentValues insertValues = new ContentValues();

			// Leaving the key out lets AUTOINCREMENT pick the next id.
			if (bm.FileBasemapId != null)
				insertValues.put(Column.FileBasemapId.ColumnTitle, bm.FileBasemapId);

			insertValues.put(Column.BasemapName.ColumnTitle, bm.BasemapName);
			insertValues.put(Column.Minimum.ColumnTitle, bm.Minimum);
			insertValues.put(Column.Maximum.ColumnTitle, bm.Maximum);
			insertValues.put(Column.TileSizePixels.ColumnTitle, bm.TileSizePixels);
			insertValues.put(Column.InternalRootFolder.ColumnTitle, bm.InternalRootFolder);
			insertValues.put(Column.ImageFileExtension.ColumnTitle, bm.ImageFileExtension);
			insertValues.put(Column.Files.ColumnTitle, bm.Files);

			final long id = DbConn.insertOrThrow(TABLE_NAME, null, insertValues);
			// insertOrThrow returns the rowid, which equals FileBasemapId because that column
			// aliases rowid; it is narrowed to int.
			bm.FileBasemapId = (int) id;
			errorMessage.append("Inserted");

			// Marking success only for a transaction begun here keeps an outer transaction in
			// charge of its own outcome; if an exception skips this line, endTransaction in
			// finally rolls the work back.
			if (beganTransaction == true)
				DbConn.setTransactionSuccessful();

			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			errorMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			// Undo only what this call started: end the transaction it began, then close the
			// connection it opened, so the transaction ends before its connection closes.
			if (DbConn != null)
			{
				if (beganTransaction && DbConn.inTransaction())
					DbConn.endTransaction();

				if (openedConn && DbConn.isOpen())
					DbConn.close();
			}
		}
	}

	/**
	 * Removes the row whose id equals bm.FileBasemapId and reports true even when no row matched,
	 * since the affected-row count from delete is ignored.
	 */
	public boolean Delete(FileBasemap bm, StringBuilder errorMessage)
	{
		boolean beganTransaction = false;
		boolean openedConn = false;

		try
		{
			if (DbConn == null || DbConn.isOpen() == false)
			{
				DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READWRITE);
				openedConn = true;
			}

			if (DbConn.inTransaction() == false)
			{
				DbConn.beginTransaction();
				beganTransaction = true;
			}

			// The id is bound as a string argument; a null id is passed through as a null
			// argument.
			DbConn.delete(TABLE_NAME, Column.FileBasemapId + "=?", new String[] {bm.FileBasemapId == null ? null : bm.FileBasemapId.toString()} );
			errorMessage.append("Deleted");

			if (beganTransaction == true)
				DbConn.setTransactionSuccessful();

			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			errorMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (beganTransaction && DbConn.inTransaction())
					DbConn.endTransaction();

				if (openedConn && DbConn.isOpen())
					DbConn.close();
			}
		}
	}

	/**
	 * Overwrites every non-key column of the row with id bm.FileBasemapId; returns true even when
	 * no row has that id.
	 */
	public boolean Update(FileBasemap bm, StringBuilder errorMessage)
	{
		boolean beganTransaction = false;
		boolean openedConn = false;

		try
		{
			if (DbConn == null || DbConn.isOpen() == false)
			{
				DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READWRITE);
				openedConn = true;
			}

			if (DbConn.inTransaction() == false)
			{
				DbConn.beginTransaction();
				beganTransaction = true;
			}

			ContentValues updateValues = new ContentValues();
			updateValues.put(Column.BasemapName.ColumnTitle, bm.BasemapName);
			updateValues.put(Column.Minimum.ColumnTitle, bm.Minimum);
			updateValues.put(Column.Maximum.ColumnTitle, bm.Maximum);
			updateValues.put(Column.TileSizePixels.ColumnTitle, bm.TileSizePixels);
			updateValues.put(Column.InternalRootFolder.ColumnTitle, bm.InternalRootFolder);
			updateValues.put(Column.ImageFileExtension.ColumnTitle, bm.ImageFileExtension);
			updateValues.put(Column.Files.ColumnTitle, bm.Files);

			// Integer.toString unboxes bm.FileBasemapId, so a null id throws NullPointerException
			// here, which the catch turns into false with the message appended.
			DbConn.update(TABLE_NAME, updateValues, Column.FileBasemapId + "=?", new String[] { Integer.toString(bm.FileBasemapId)});

			errorMessage.append("Updated");

			if (beganTransaction == true)
				DbConn.setTransactionSuccessful();

			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			errorMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (beganTransaction && DbConn.inTransaction())
					DbConn.endTransaction();

				if (openedConn && DbConn.isOpen())
					DbConn.close();
			}
		}
	}

	/**
	 * Copies the first row with id key into the caller's bm; when no row matches, bm is left
	 * untouched and true is still returned, so a miss cannot be told from a hit by the result
	 * alone.
	 */
	public boolean GetForKey(Integer key, FileBasemap bm, StringBuilder errorMessage)
	{
		boolean beganTransaction = false;
		boolean openedConn = false;

		try
		{
			if (DbConn == null || DbConn.isOpen() == false)
			{
				DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READONLY);
				openedConn = true;
			}

			if (DbConn.inTransaction() == false)
			{
				DbConn.beginTransaction();
				beganTransaction = true;
			}

			// A null key throws NullPointerException here and yields false. The key is quoted as a
			// text literal; the INTEGER affinity of FileBasemapId makes SQLite compare it
			// numerically.
			String whereClause = " FileBasemapId = '" + key.toString() + "'";

			Cursor cursor = DbConn.query(TABLE_NAME, null, whereClause, null, null, null, null);

			// Indexes are looked up by name so reading does not depend on the column order in
			// TABLE_CREATE_SQL.
			final int columnIndexFileBasemapId = cursor.getColumnIndex(Column.FileBasemapId.ColumnTitle);
			final int columnIndexBasemapName = cursor.getColumnIndex(Column.BasemapName.ColumnTitle);
			final int columnIndexMinimum = cursor.getColumnIndex(Column.Minimum.ColumnTitle);
			final int columnIndexMaximum = cursor.getColumnIndex(Column.Maximum.ColumnTitle);
			final int columnIndexTileSizePixels = cursor.getColumnIndex(Column.TileSizePixels.ColumnTitle);
			final int columnIndexInternalRootFolder = cursor.getColumnIndex(Column.InternalRootFolder.ColumnTitle);
			final int columnIndexImageFileExtension = cursor.getColumnIndex(Column.ImageFileExtension.ColumnTitle);
			final int columnIndexFiles = cursor.getColumnIndex(Column.Files.ColumnTitle);

			cursor.moveToFirst();

			if (cursor.getCount() > 0)
			{
				cursor.moveToPosition(0);

				// SQL NULL columns leave the matching field of bm as it was, so values the caller
				// preset survive.
				if (!cursor.isNull(columnIndexFileBasemapId))
					bm.FileBasemapId = cursor.getInt(columnIndexFileBasemapId);

				if (!cursor.isNull(columnIndexBasemapName))
					bm.BasemapName = cursor.getString(columnIndexBasemapName);

				if (!cursor.isNull(columnIndexMinimum))
					bm.Minimum = cursor.getInt(columnIndexMinimum);

				if (!cursor.isNull(columnIndexMaximum))
					bm.Maximum = cursor.getInt(columnIndexMaximum);

				if (!cursor.isNull(columnIndexTileSizePixels))
					bm.TileSizePixels = cursor.getInt(columnIndexTileSizePixels);

				if (!cursor.isNull(columnIndexInternalRootFolder))
					bm.InternalRootFolder = cursor.getString(columnIndexInternalRootFolder);

				if (!cursor.isNull(columnIndexImageFileExtension))
					bm.ImageFileExtension = cursor.getString(columnIndexImageFileExtension);

				if (!cursor.isNull(columnIndexFiles))
					bm.Files = cursor.getString(columnIndexFiles);
			}
			cursor.close();

			if (beganTransaction == true)
				DbConn.setTransactionSuccessful();

			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			errorMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (beganTransaction && DbConn.inTransaction())
					DbConn.endTransaction();

				if (openedConn && DbConn.isOpen())
					DbConn.close();
			}
		}
	}

	/**
	 * Appends one new FileBasemap per matching row to bms without clearing it first, so repeated
	 * calls into the same list accumulate.
	 */
	public boolean Get(SelectionSort sort, SelectionFilter filter, List<FileBasemap> bms, StringBuilder errorMessage)
	{
		boolean beganTransaction = false;
		boolean openedConn = false;

		try
		{
			if (DbConn == null || DbConn.isOpen() == false)
			{
				DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Layers", null, SQLiteDatabase.OPEN_READONLY);
				openedConn = true;
			}

			if (DbConn.inTransaction() == false)
			{
				DbConn.beginTransaction();
				beganTransaction = true;
			}

			String whereClause = null;
			// Filter values are bound as arguments rather than written into the SQL
			List<String> whereArgs = new ArrayList<String>();
			if (filter != null)
			{
				// Example: filters (BasemapName, Like, "%topo%") then (Maximum, LessThan, 18) give
				// "BasemapName LIKE ? AND Maximum<?" with arguments "%topo%" and "18"; every value
				// is bound as text via toString, so a null FilterOnValue throws and the method
				// returns false.
				for (FilterObject fo : filter.Filters)
				{
					if (whereClause == null)
						whereClause = String.format("%s%s?", fo.FilterOnColumn.toString(), fo.FilterOnType.value);
					else
						whereClause = whereClause + String.format(" AND %s%s?", fo.FilterOnColumn.toString(), fo.FilterOnType.value);
					whereArgs.add(fo.FilterOnValue.toString());
				}
			}

			String orderByClause = null;
			if (sort != null)
			{
				// Example: (BasemapName, Asc) then (Maximum, Desc) give "BasemapName Asc, Maximum
				// Desc"; SQLite accepts the mixed-case keywords.
				for (SortObject so : sort.SortList)
				{
					if (orderByClause == null)
						orderByClause = String.format("%s %s", so.Term.toString(), so.Direction.toString());
					else
						orderByClause = orderByClause + String.format(", %s %s", so.Term.toString(), so.Direction.toString());
				}
			}

			// An empty argument list is passed as null; with no filters whereClause is null too
			// and every row is returned.
			Cursor cursor = DbConn.query(TABLE_NAME, null, whereClause, whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, orderByClause);

			final int columnIndexFileBasemapId = cursor.getColumnIndex(Column.FileBasemapId.ColumnTitle);
			final int columnIndexBasemapName = cursor.getColumnIndex(Column.BasemapName.ColumnTitle);
			final int columnIndexMinimum = cursor.getColumnIndex(Column.Minimum.ColumnTitle);
			final int columnIndexMaximum = cursor.getColumnIndex(Column.Maximum.ColumnTitle);
			final int columnIndexTileSizePixels = cursor.getColumnIndex(Column.TileSizePixels.ColumnTitle);
			final int columnIndexInternalRootFolder = cursor.getColumnIndex(Column.InternalRootFolder.ColumnTitle);
			final int columnIndexImageFileExtension = cursor.getColumnIndex(Column.ImageFileExtension.ColumnTitle);
			final int columnIndexFiles = cursor.getColumnIndex(Column.Files.ColumnTitle);

			FileBasemap bm;
			cursor.moveToFirst();
			// For an empty result isAfterLast is true at once, so the loop adds nothing.
			while (!cursor.isAfterLast())
			{
				bm = new FileBasemap();

				// Fields start at FileBasemap's defaults and are set only for non-NULL columns.
				if (!cursor.isNull(columnIndexFileBasemapId))
					bm.FileBasemapId = cursor.getInt(columnIndexFileBasemapId);

				if (!cursor.isNull(columnIndexBasemapName))
					bm.BasemapName = cursor.getString(columnIndexBasemapName);

				if (!cursor.isNull(columnIndexMinimum))
					bm.Minimum = cursor.getInt(columnIndexMinimum);

				if (!cursor.isNull(columnIndexMaximum))
					bm.Maximum = cursor.getInt(columnIndexMaximum);

				if (!cursor.isNull(columnIndexTileSizePixels))
					bm.TileSizePixels = cursor.getInt(columnIndexTileSizePixels);

				if (!cursor.isNull(columnIndexInternalRootFolder))
					bm.InternalRootFolder = cursor.getString(columnIndexInternalRootFolder);

				if (!cursor.isNull(columnIndexImageFileExtension))
					bm.ImageFileExtension = cursor.getString(columnIndexImageFileExtension);

				if (!cursor.isNull(columnIndexFiles))
					bm.Files = cursor.getString(columnIndexFiles);

				bms.add(bm);

				cursor.moveToNext();
			}
			cursor.close();

			if (beganTransaction == true)
				DbConn.setTransactionSuccessful();

			return true;
		}
		catch (Exception e)
		{
			FileLogger.logThrowable(e);
			errorMessage.append(e.getMessage());
			return false;
		}
		finally
		{
			if (DbConn != null)
			{
				if (beganTransaction && DbConn.inTransaction())
					DbConn.endTransaction();

				if (openedConn && DbConn.isOpen())
					DbConn.close();
			}
		}
	}

}
