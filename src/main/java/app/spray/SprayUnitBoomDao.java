/*
 * Data access for the SprayUnitBoom SQLite table: the static block builds its CREATE TABLE
 * statement from Column, and query, insert and delete move rows between that table and MapRecord
 * objects. Each operation reuses the database field when it is open, otherwise opens the app
 * database itself and closes it afterwards. Likewise it starts and commits a transaction only when
 * none is active, so it can join a caller's transaction. Outcome is a boolean plus text appended
 * to the caller's StringBuilder. Columns map onto general MapRecord fields: Width to length,
 * Orientation to note, Offset to area, FlowMeterNumber to sortOrder.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class SprayUnitBoomDao
{
	/**
	 * Shared handle; a method that finds it null or closed replaces it with one it opens and then
	 * closes, so afterwards it can hold a closed database.
	 */
	public SQLiteDatabase database;
	public static final  String createTableSql;

	static
	{
		// Columns appear in Column declaration order; IF NOT EXISTS makes running it again
		// harmless, and SprayUnitBoomId, an INTEGER primary key, is SQLite's rowid alias.
		createTableSql = "CREATE TABLE IF NOT EXISTS SprayUnitBoom (" +
				Column.SprayUnitBoomId.ColumnTitle + " " + Column.SprayUnitBoomId.SqlDataType + "," +
				Column.SprayUnitId.ColumnTitle + " " + Column.SprayUnitId.SqlDataType + "," +
				Column.Name.ColumnTitle + " " + Column.Name.SqlDataType + "," +
				Column.Width.ColumnTitle + " " + Column.Width.SqlDataType + "," +
				Column.Orientation.ColumnTitle + " " + Column.Orientation.SqlDataType + "," +
				Column.Offset.ColumnTitle + " " + Column.Offset.SqlDataType + "," +
				Column.FlowMeterNumber.ColumnTitle + " " + Column.FlowMeterNumber.SqlDataType +
				", primary key (SprayUnitBoomId));";
	}

	public SprayUnitBoomDao(SQLiteDatabase database)
	{
		this.database = database;
	}

	/**
	 * query builds WHERE and ORDER BY from the constant's name via toString() but reads the cursor
	 * by ColumnTitle, so both must stay identical.
	 */
	public enum Column
	{
		SprayUnitBoomId("SprayUnitBoomId", "INTEGER"),
		SprayUnitId("SprayUnitId", "INTEGER"),
		Name("Name", "TEXT"),
		Width("Width", "TEXT"),
		Orientation("Orientation", "TEXT"),
		Offset("Offset", "TEXT"),
		FlowMeterNumber("FlowMeterNumber", "INTEGER");

		public String ColumnTitle;
		public String SqlDataType;

		Column(String columnTitle, String sqlDataType)
		{
			ColumnTitle = columnTitle;
			SqlDataType = sqlDataType;
		}
	}

	/**
	 * The text goes between column name and placeholder, so Like gives "Name LIKE ?".
	 */
	public enum ComparisonOperator
	{
		EqualTo("="),
		LessThan("<"),
		GreaterThan(">"),
		Like(" LIKE ");

		public String value;

		ComparisonOperator(String value)
		{
			this.value = value;
		}
	}

	/**
	 * The constant's name is written straight into ORDER BY, e.g. "Width Desc".
	 */
	public enum SortDirection
	{
		Asc,
		Desc
	}

	/**
	 * Inner, non-static class, so it is created through a dao instance, as dao.new Condition(...);
	 * a null value turns into IS NULL whatever the operator.
	 */
	public class Condition
	{
		public Column column;
		public Object value;
		public ComparisonOperator operator;

		public Condition(Column column, Object value, ComparisonOperator operator)
		{
			this.column = column;
			this.value = value;
			this.operator = operator;
		}
	}

	/**
	 * Conditions are joined with AND; an empty list means no WHERE clause at all.
	 */
	public class WhereClause
	{
		public List<Condition> conditions;

		public WhereClause()
		{
			conditions = new ArrayList<Condition>();
		}
	}

	public class OrderBy
	{
		/**
		 * Orderings are applied in list order, the first being the primary sort.
		 */
		public List<OrderClause>  orderings = new ArrayList<OrderClause>();
	}

	public class OrderClause
	{
		public SortDirection direction;
		public Column column;

		public OrderClause(Column column, SortDirection direction)
		{
			this.direction = direction;
			this.column = column;
		}
	}

	// ======================================================================================================
	// CRUD operations


	public boolean query(OrderBy orderBy, WhereClause whereClause, List<MapRecord> records, StringBuilder errorMessage)
	{
		boolean success = false;
		String where = null;
		List<String> whereArgs = new ArrayList<String>();
		String orderby = null;

		// isOpen true means this call opened the database and must close it; inTransaction true
		// means this call owns the transaction.
		boolean isOpen = true;
		boolean inTransaction = true;
		try
		{
			if (database == null || !database.isOpen())
			{
				// Queries open read-only; insert and delete open read-write.
				database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				isOpen = true;
			}
			else
			{
				isOpen = false;
			}

			// A transaction already running belongs to the caller, so this method neither marks it
			// successful nor ends it.
			if (database.inTransaction())
			{
				inTransaction = false;
			}
			else
			{
				inTransaction = true;
				database.beginTransaction();
			}

			if (whereClause != null)
			{
				// Example: SprayUnitId = 5 and Name = null give "SprayUnitId=? AND Name IS NULL"
				// with arguments ["5"].
				for (Condition condition : whereClause.conditions)
				{
					where = where == null ? "" : where + " AND ";
					if (condition.value == null)
					{
						where += String.format("%s IS NULL", condition.column.toString());
					}
					else
					{
						// values are bound as arguments instead of being quoted into the SQL
						where += String.format("%s%s?", condition.column.toString(), condition.operator.value);
						// Every value is bound as its toString() text.
						whereArgs.add(condition.value.toString());
					}
				}
			}

			if (orderBy != null)
			{
				for (OrderClause orderClause : orderBy.orderings)
				{
					// Example: (Name, Asc) then (Width, Desc) give "Name Asc, Width Desc".
					orderby = orderby == null
							? String.format("%s %s", orderClause.column.toString(), orderClause.direction.toString())
							: orderby + String.format(", %s %s", orderClause.column.toString(), orderClause.direction.toString());
				}
			}

			// Null columns select all; with no conditions both selection and arguments are null,
			// returning every row.
			Cursor cursor = database.query("SprayUnitBoom", null, where, whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, orderby);

			// getColumnIndex returns -1 for a column missing from the result.
			int SprayUnitBoomIdIndex = cursor.getColumnIndex(Column.SprayUnitBoomId.ColumnTitle);
			int SprayUnitIdIndex = cursor.getColumnIndex(Column.SprayUnitId.ColumnTitle);
			int NameIndex = cursor.getColumnIndex(Column.Name.ColumnTitle);
			int WidthIndex = cursor.getColumnIndex(Column.Width.ColumnTitle);
			int OrientationIndex = cursor.getColumnIndex(Column.Orientation.ColumnTitle);
			int OffsetIndex = cursor.getColumnIndex(Column.Offset.ColumnTitle);
			int FlowMeterNumberIndex = cursor.getColumnIndex(Column.FlowMeterNumber.ColumnTitle);

			// Rows are appended to records without clearing it; an empty result adds nothing and
			// still succeeds.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				MapRecord record = new MapRecord();

				// A NULL column leaves the matching MapRecord field at its default.
				if (!cursor.isNull(SprayUnitBoomIdIndex))
					record.id = cursor.getInt(SprayUnitBoomIdIndex);

				if (!cursor.isNull(SprayUnitIdIndex))
					record.parentId = cursor.getInt(SprayUnitIdIndex);

				if (!cursor.isNull(NameIndex))
					record.label = cursor.getString(NameIndex);

				if (!cursor.isNull(WidthIndex))
					record.length = cursor.getDouble(WidthIndex);

				if (!cursor.isNull(OrientationIndex))
					record.note = cursor.getString(OrientationIndex);

				if (!cursor.isNull(OffsetIndex))
					record.area = cursor.getDouble(OffsetIndex);

				if (!cursor.isNull(FlowMeterNumberIndex))
					record.sortOrder = cursor.getInt(FlowMeterNumberIndex);

				records.add(record);
			}

			cursor.close();

			// Commits only a transaction this call began.
			if (inTransaction)
				database.setTransactionSuccessful();

			success = true;
		}
		catch(Exception e)
		{
			// records may already hold rows added before the failure; the exception message is
			// appended, or "null" if it has none.
			FileLogger.logThrowable(e);
			errorMessage.append(e.getMessage());
		}
		finally
		{
			// Ending an owned transaction that was never marked successful rolls it back; the
			// database is closed only if this call opened it.
			if (database != null)
			{
				if (inTransaction)
				{
					if (database.inTransaction())
						database.endTransaction();
				}

				if (isOpen)
				{
					if (database.isOpen())
					{
						database.close();
					}
				}
			}
		}

		return success;
	}

	public boolean insert(MapRecord record, StringBuilder errorMessage)
	{
		boolean success = false;

		boolean isOpen = true;
		boolean inTransaction = true;
		try
		{
			if (database == null || !database.isOpen())
			{
				database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				isOpen = true;
			}
			else
			{
				isOpen = false;
			}

			if (database.inTransaction())
			{
				inTransaction = false;
			}
			else
			{
				inTransaction = true;
				database.beginTransaction();
			}

			// insert the new record

			ContentValues content = new ContentValues();
			// A null Integer stores NULL; with a null id SQLite assigns the next rowid.
			content.put(Column.SprayUnitBoomId.ColumnTitle, record.id);
			content.put(Column.SprayUnitId.ColumnTitle, record.parentId);
			content.put(Column.Name.ColumnTitle, record.label);
			content.put(Column.Width.ColumnTitle, record.length);
			content.put(Column.Orientation.ColumnTitle, record.note);
			content.put(Column.Offset.ColumnTitle, record.area);
			content.put(Column.FlowMeterNumber.ColumnTitle, record.sortOrder);

			// Throws on a constraint violation, such as a duplicate SprayUnitBoomId, which the
			// catch turns into false.
			database.insertOrThrow("SprayUnitBoom", null, content);

			errorMessage.append("Inserted");

			// Commits only a transaction this call began.
			if (inTransaction)
				database.setTransactionSuccessful();

			success = true;
		}
		catch(Exception e)
		{
			// The exception message, or "null" when it has none, is appended after any earlier
			// text.
			FileLogger.logThrowable(e);
			errorMessage.append(e.getMessage());
		}
		finally
		{
			// Same cleanup as query: an owned transaction not marked successful rolls back, and
			// the database closes only if opened here.
			if (database != null)
			{
				if (inTransaction)
				{
					if (database.inTransaction())
						database.endTransaction();
				}

				if (isOpen)
				{
					if (database.isOpen())
					{
						database.close();
					}
				}
			}

		}

		return success;
	}

	public boolean delete(MapRecord record, StringBuilder errorMessage)
	{
		boolean success = false;

		boolean isOpen = true;
		boolean inTransaction = true;
		try
		{
			if (database == null || !database.isOpen())
			{
				database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				isOpen = true;
			}
			else
			{
				isOpen = false;
			}

			if (database.inTransaction())
			{
				inTransaction = false;
			}
			else
			{
				inTransaction = true;
				database.beginTransaction();
			}

			// Deletes by id alone; the other record fields are not used.
			String where = "SprayUnitBoomId=?";
			String[] args = new String[1];
			args[0] = record.id == null ? null : record.id.toString();

			// The count of deleted rows is ignored, so no matching row still reports success and
			// "Deleted".
			database.delete("SprayUnitBoom", where, args);

			errorMessage.append("Deleted");

			// Commits only a transaction this call began.
			if (inTransaction)
				database.setTransactionSuccessful();

			success = true;
		}
		catch(Exception e)
		{
			FileLogger.logThrowable(e);
			errorMessage.append(e.getMessage());
		}
		finally
		{
			// Same cleanup as query: an owned transaction is ended, and the database closes only
			// if opened here.
			if (database != null)
			{
				if (inTransaction)
				{
					if (database.inTransaction())
						database.endTransaction();
				}

				if (isOpen)
				{
					if (database.isOpen())
					{
						database.close();
					}
				}
			}
		}

		return success;
	}

	// ======================================================================================================
}
