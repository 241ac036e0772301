/*
 * Reads and writes rows of a Customer table, which holds an integer key and a name, in an SQLite
 * database, copying them to and from ProjectRef objects through its projectId and projectName
 * fields. Every operation follows the same shape. It reuses the held database if open, and
 * otherwise opens the app's database file and closes it afterwards. It starts a transaction only
 * if none is active, marks success only for a transaction it started, and ends it in finally.
 * Errors never escape: each method logs the exception, appends its message to the caller's
 * StringBuilder and returns false.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

// data access for the Customer table
public class CustomerDao {

	/**
	 * Each constant carries its SQL column name and type, but the other methods build SQL from the
	 * constant's name via toString(). That matches ColumnTitle only because both are spelled the
	 * same, so renaming a constant changes the column that is queried.
	 */
	public enum CustomerColumn
	{
		CustomerId("CustomerId", "INTEGER"),
		CustomerName("CustomerName", "TEXT");

		CustomerColumn(String columnTitle, String sqlDataType)
		{
			this.ColumnTitle = columnTitle;
			this.SqlDataType = sqlDataType;
		}
		public String ColumnTitle;
		public String SqlDataType;
	}

	public enum SortOrder
	{
		Asc,
		Desc
	}

	/**
	 * Each value is pasted between the column name and a "?" placeholder; Like carries its own
	 * spaces so the result reads "CustomerName LIKE ?" rather than running the words together.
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
	 * These are inner, non-static classes, so callers need a CustomerDao instance to create one,
	 * as in dao.new Condition().
	 */
	public class OrderClause
	{
		public CustomerColumn column;
		public SortOrder order;
	}

	public class Condition
	{
		public CustomerColumn column;
		public ComparisonOperator operator;
		/**
		 * Bound as a string via toString(), so a null value makes query fail and return false.
		 */
		public Object value;
	}

	public class OrderClauseList
	{
		public List<OrderClause> clauses;

		public OrderClauseList()
		{
			this.clauses = new ArrayList<OrderClause>();
		}
	}

	public class ConditionList
	{
		public List<Condition> conditions;

		public ConditionList()
		{
			this.conditions = new ArrayList<Condition>();
		}
	}

	/**
	 * Expands to "CREATE TABLE Customer (CustomerId INTEGER,CustomerName TEXT, primary key
	 * (CustomerId));"; nothing in this class executes it.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE Customer (" +
			CustomerColumn.CustomerId.ColumnTitle + " " + CustomerColumn.CustomerId.SqlDataType + "," +
			CustomerColumn.CustomerName.ColumnTitle + " " + CustomerColumn.CustomerName.SqlDataType +
			", primary key (CustomerId));";

	/**
	 * Shared by all methods. After a method that opened the database closes it, this field still
	 * refers to the closed handle, so the next call sees isOpen() false and reopens.
	 */
	public SQLiteDatabase db = null;

	public CustomerDao(SQLiteDatabase db) {

		this.db = db;

	}

	// find an individual by customer id
	public boolean find(Integer customerId,ProjectRef projectRef, StringBuilder statusMessage)
	{
		boolean success = false;
		// Both flags record what this call acquired, so finally only undoes its own work and
		// leaves a caller's open database or outer transaction alone.
		boolean openedDB = false;
		boolean startedSQLTransaction = false;

		// open the database
		try
		{
			if( (this.db == null) || (!this.db.isOpen()) )
			{
				// Read-only is enough here; if the held handle is already open, it is used in
				// whatever mode it was opened.
				this.db = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
						SQLiteDatabase.OPEN_READONLY);
				openedDB = true;
			}

			// When the caller already holds a transaction, this work joins it and the caller
			// decides whether it commits.
			if( !this.db.inTransaction() )
			{
				this.db.beginTransaction();
				startedSQLTransaction = true;
			}

			// Setup the where clause
			String sqlWhereClause = " CustomerId = '" + customerId.toString() + "'";

			// Run the query
			Cursor cursor = this.db.query("Customer", null, sqlWhereClause, null, null, null,
					null);

			int CustomerIdColumnIndex = cursor.getColumnIndex("CustomerId");
			int NameColumnIndex = cursor.getColumnIndex("CustomerName");

			cursor.moveToFirst();

			// Only the first row is read. With no row the ProjectRef is left unchanged and the
			// method still returns true, so a true result does not mean the customer exists.
			int numberResults = cursor.getCount();
			if (numberResults > 0) {
				// we only expect one result
				cursor.moveToPosition(0);
				if( !cursor.isNull(CustomerIdColumnIndex) )
				{
					projectRef.projectId = cursor.getInt(CustomerIdColumnIndex);
				}
				if( !cursor.isNull(NameColumnIndex) )
				{
					projectRef.projectName = cursor.getString(NameColumnIndex);
				}
			}
			cursor.close();

			if( startedSQLTransaction )
			{
				this.db.setTransactionSuccessful();
			}
			success = true;
		}
		catch(Exception ex)
		{
			FileLogger.logException(ex);
			// Appends rather than replaces, so messages from several calls accumulate in the same
			// builder.
			statusMessage.append(ex.getMessage());
			success = false;
		}
		finally
		{
			if( this.db != null )
			{
				// endTransaction commits only when setTransactionSuccessful ran; after an
				// exception the block is rolled back.
				if( startedSQLTransaction && this.db.inTransaction() )
				{
					this.db.endTransaction();
				}
				if( openedDB && this.db.isOpen() )
				{
					this.db.close();
				}
			}
		}

		return success;
	}


	// Update an existing customer record
	public boolean update(ProjectRef projectRef, StringBuilder statusMessage)
	{
		boolean openedDB = false;
		boolean startedSQLTransaction = false;
		boolean success = false;

		// open the database and immediately start a transaction - fail the transaction if anything goes wrong
		try
		{
			if( (this.db == null) || (!this.db.isOpen()) )
			{
				this.db = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
						SQLiteDatabase.OPEN_READWRITE);
				openedDB = true;
			}

			if( !this.db.inTransaction() )
			{
				this.db.beginTransaction();
				startedSQLTransaction = true;
			}

			// update the customer
			ContentValues values = new ContentValues();
			// Only the name is written; the id serves in the where clause to pick the row.
			values.put(CustomerColumn.CustomerName.toString(), projectRef.projectName);

			// Unboxing a null projectId throws here and the method returns false. A call matching
			// no row still reports "Updated" and true, because the affected-row count is not
			// checked.
			this.db.update("Customer", values, CustomerColumn.CustomerId.toString() + "=?",
					new String[]{ Integer.toString(projectRef.projectId) });

			// if we reach this point - everything must have gone as expected
			statusMessage.append("Updated");

			if( startedSQLTransaction )
			{
				this.db.setTransactionSuccessful();
			}
			success = true;

		}
		catch(Exception ex)
		{
			FileLogger.logException(ex);
			statusMessage.append(ex.getMessage());
			success = false;
		}
		finally
		{
			if( this.db != null )
			{
				if( startedSQLTransaction && this.db.inTransaction())
				{
					this.db.endTransaction();
				}
				if( openedDB && this.db.isOpen() )
				{
					this.db.close();
				}
			}
		}

		return success;
	}


	/**
	 * Appends one ProjectRef per matching row to results, in the order set by orderClauseList. A
	 * null argument means no filter or no sorting, and rows added before a failure stay in
	 * results.
	 */
	public boolean query(OrderClauseList orderClauseList, ConditionList conditionList, List<ProjectRef> results,
						 StringBuilder statusMessage)
	{
		boolean success = false;
		boolean openedDatabase = false;
		boolean startedSQLTransaction = false;

		try
		{
			// open database
			if ((this.db == null) || (!this.db.isOpen()))
			{
				this.db = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				openedDatabase = true;
			}

			// start the transaction
			if (!this.db.inTransaction())
			{
				this.db.beginTransaction();
				startedSQLTransaction = true;
			}

			// build the where clause, values are bound as arguments
			String whereClause = null;
			List<String> whereArgs = new ArrayList<String>();
			if( conditionList != null )
			{
				for (Condition condition : conditionList.conditions)
				{
					// Example: conditions (CustomerId, GreaterThan, 5) and (CustomerName, Like,
					// "A%") give "CustomerId>? AND CustomerName LIKE ?" with arguments ["5",
					// "A%"]. Each value lines up with its placeholder by position.
					if (whereClause == null)
					{
						whereClause = String.format("%s%s?",
								condition.column.toString(),
								condition.operator.value);
					} else {
						whereClause += String.format(" AND %s%s?",
								condition.column.toString(),
								condition.operator.value);
					}
					whereArgs.add(condition.value.toString());
				}
			}


			// build the order by clause
			String orderByClause = null;
			// Example: (CustomerName, Asc) then (CustomerId, Desc) give "CustomerName Asc,
			// CustomerId Desc"; SQLite accepts the keywords in any letter case.
			if( orderClauseList != null )
			{
				for (OrderClause orderClause : orderClauseList.clauses)
				{
					if (orderByClause == null) {
						orderByClause = String.format("%s %s",
								orderClause.column.toString(),
								orderClause.order.toString());
					} else {
						orderByClause += String.format(", %s %s",
								orderClause.column.toString(),
								orderClause.order.toString());
					}
				}
			}

			// perform query
			Cursor cursor = this.db.query("Customer", null, whereClause,
					whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, orderByClause);
			// get the column indicies
			int customerIdColumnIndex = cursor.getColumnIndex(CustomerColumn.CustomerId.toString());
			int customerNameColumnIndex = cursor.getColumnIndex(CustomerColumn.CustomerName.toString());

			// move to the first result
			cursor.moveToFirst();

			// On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
			// never runs and results is unchanged.
			while (!cursor.isAfterLast()) {
				// A column that is NULL in the row leaves that field as the ProjectRef constructor
				// set it.
				ProjectRef projectRef = new ProjectRef();
				if (!cursor.isNull(customerIdColumnIndex)) {
					projectRef.projectId = cursor.getInt(customerIdColumnIndex);
				}
				if (!cursor.isNull(customerNameColumnIndex)) {
					projectRef.projectName = cursor.getString(customerNameColumnIndex);
				}
				results.add(projectRef);

				// move to the next record
				cursor.moveToNext();
			}
			cursor.close();

			// if we reach this point - everything must have gone as expected
			if( startedSQLTransaction )
			{
				this.db.setTransactionSuccessful();
			}
			success = true;
		}
		catch(Exception ex)
		{
			FileLogger.logException(ex);
			statusMessage.append(ex.getMessage());
			success = false;
		} finally {
			if (this.db != null)
			{
				if( startedSQLTransaction && this.db.inTransaction() )
				{
					this.db.endTransaction();
				}
				if ((openedDatabase) && (this.db.isOpen()))
				{
					this.db.close();
				}
			}
		}

		return success;
	}

	// Delete an existing customer record
	public boolean delete(ProjectRef projectRef, StringBuilder statusMessage)
	{
		boolean success = false;
		boolean startedSQLTransaction = false;
		boolean openedDB = false;

		// open the database and immediately start a transaction - fail the transaction if anything goes wrong
		try
		{
			// Opened read-write, unlike find and query; an already open handle is reused whatever
			// its mode.
			if( (this.db == null) || (!this.db.isOpen()) )
			{
				this.db = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
						SQLiteDatabase.OPEN_READWRITE);
				openedDB = true;
			}

			if( !this.db.inTransaction() )
			{
				this.db.beginTransaction();
				startedSQLTransaction = true;
			}

			// delete the customer
			this.db.delete("Customer", CustomerColumn.CustomerId.toString() + "=?",
					new String[]{ projectRef.projectId == null ? null : projectRef.projectId.toString()} );

			// if we reach this point - everything must have gone as expected
			statusMessage.append("Deleted");

			// Deleting an id that matches no row raises no error, so this still reports "Deleted"
			// and returns true.
			if( startedSQLTransaction )
			{
				this.db.setTransactionSuccessful();
			}
			success = true;

		}
		catch(Exception ex)
		{
			FileLogger.logException(ex);
			statusMessage.append(ex.getMessage());
			success = false;
		}
		finally
		{
			if( this.db != null )
			{
				if( startedSQLTransaction && this.db.inTransaction() )
				{
					this.db.endTransaction();
				}
				if( openedDB && this.db.isOpen() )
				{
					this.db.close();
				}
			}
		}

		return success;
	}


	// insert a new customer record
	public boolean insert(ProjectRef projectRef, StringBuilder statusMessage)
	{
		boolean openedDB = false;
		boolean startedSQLTransaction = false;
		boolean success = false;

		// open the database and immediately start a transaction - fail the transaction if anything goes wrong
		try
		{
			if( (this.db == null) || (!this.db.isOpen()) )
			{
				this.db = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null,
						SQLiteDatabase.OPEN_READWRITE);
				openedDB = true;
			}

			if( !this.db.inTransaction() )
			{
				this.db.beginTransaction();
				startedSQLTransaction = true;
			}

			// insert the customer
			ContentValues values = new ContentValues();
			values.put(CustomerColumn.CustomerId.toString(), projectRef.projectId);
			values.put(CustomerColumn.CustomerName.toString(), projectRef.projectName);
			// insertOrThrow raises an exception instead of returning -1. A duplicate CustomerId
			// that breaks the primary key therefore lands in the catch, rolls back this call's
			// transaction and returns false.
			this.db.insertOrThrow("Customer", null, values);

			// if we reach this point - everything must have gone as expected
			statusMessage.append("Inserted");

			if( startedSQLTransaction )
			{
				this.db.setTransactionSuccessful();
			}
			success = true;

		}
		catch(Exception ex)
		{
			FileLogger.logException(ex);
			statusMessage.append(ex.getMessage());
			success = false;
		}
		finally
		{
			if( this.db != null )
			{
				if( startedSQLTransaction && this.db.inTransaction())
				{
					this.db.endTransaction();
				}
				if( openedDB && this.db.isOpen() )
				{
					this.db.close();
				}
			}
		}

		return success;
	}

}
