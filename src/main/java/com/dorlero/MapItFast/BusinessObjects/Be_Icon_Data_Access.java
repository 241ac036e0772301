/*
 * Reads and writes rows of the SQLite Icon table, mapping each row to a Be_Icon keyed by IconId.
 * Every operation follows the same pattern. It reuses DbConn if that is open, and otherwise opens
 * the app database by path and closes it again in finally. It begins a transaction only when none
 * is active, marks it successful after the work, and ends it in finally. So a caller that holds
 * DbConn inside its own transaction has each call joined into that transaction. Failures are
 * logged, their text is appended to the caller's StringBuilder, and they are reported as a false
 * return rather than thrown.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class Be_Icon_Data_Access 
{
    /**
     * Shared by all methods; a method that finds it null or closed replaces it with a freshly
     * opened connection, which stays assigned here after being closed in finally.
     */
    public SQLiteDatabase DbConn;
    
    private final static String TABLE_NAME = "Icon";
    /**
     * Column names and SQLite types of the Icon table; each constant's name equals its
     * ColumnTitle, which Get relies on when it builds SQL from toString().
     */
    public static enum Column
    {
		IconId ("IconId", "INTEGER"),
		Name ("Name", "TEXT"),
		Location ("Location", "TEXT"),
		IconData ("IconData", "TEXT");
		
    	public String ColumnTitle;
    	public String SqlDataType;
    	Column(String columnTitle, String sqlDataType)
    	{
    		this.ColumnTitle = columnTitle;
    		this.SqlDataType = sqlDataType;
    	}
    };
    /**
     * Column titles in the same order as the Column constants.
     */
    public String[] ColumnArray = new String[] 
    {
    		Column.IconId.ColumnTitle,
    		Column.Name.ColumnTitle,
    		Column.Location.ColumnTitle,
    		Column.IconData.ColumnTitle
    };
    public static enum SortDirection
    {
    	Asc,
    	Desc
    }
    /**
     * One ORDER BY term; being a non-static inner class it must be created through an instance of
     * the access object, and the direction name is emitted as-is, which SQLite accepts regardless
     * of case.
     */
    public class SortObject
    {
    	public SortDirection Direction;
    	public Column Term;
    	
		public SortObject() {		}
    	public SortObject(Column term, SortDirection  direction)
    	{
    		this.Direction = direction;
    		this.Term = term;
    	}
    }    
    /**
     * Sort terms in order; earlier entries take precedence in the ORDER BY clause.
     */
    public class SelectionSort
    {
    	public List<SortObject> SortList = new ArrayList<SortObject>();
    }

    /**
     * Operator text placed between column and placeholder; Like carries its own spaces because it
     * is a word, unlike the symbolic operators.
     */
    public static enum FilterType
    {
    	EqualTo("="),
    	LessThan("<"),
    	GreaterThan(">"),
    	Like(" LIKE ");
    	
        public String value;
        private FilterType(String value) {
            this.value = value;
        }    	
    }
    /**
     * One WHERE condition; Get binds FilterOnValue as its toString() text, so a null value throws
     * inside Get and makes it return false.
     */
    public class FilterObject
    {
     	public Column FilterOnColumn;
    	public Object FilterOnValue;
    	public FilterType FilterOnType;
    	
		public FilterObject() {		}
    	public FilterObject(Column filterOnColumn, Object filterOnValue, FilterType filterType)
    	{
    		this.FilterOnColumn = filterOnColumn;
    		this.FilterOnValue = filterOnValue;
    		this.FilterOnType = filterType;
    	}
    }
    /**
     * All conditions in the list must hold together, as Get joins them with AND.
     */
    public class SelectionFilter
    {
    	public List<FilterObject> Filters = new ArrayList<FilterObject>();
    }
    
    /**
     * Appended after the last column definition, hence the leading comma.
     */
    private final static String PRIMARY_KEYS = ", "
			+ "primary key (IconId)";
    /**
     * Expands to CREATE TABLE Icon (IconId INTEGER,Name TEXT,Location TEXT,IconData TEXT, primary
     * key (IconId)); so each row needs a distinct IconId.
     */
    public static final String TABLE_CREATE_SQL = 
    		"CREATE TABLE " + TABLE_NAME + " ("
	        	    + Column.IconId.ColumnTitle + " " + Column.IconId.SqlDataType + ","
	        	    + Column.Name.ColumnTitle + " " + Column.Name.SqlDataType + ","
	        	    + Column.Location.ColumnTitle + " " + Column.Location.SqlDataType + ","
	        	    + Column.IconData.ColumnTitle + " " + Column.IconData.SqlDataType
	        	    + PRIMARY_KEYS + ");";
    
    /**
     * Leaves DbConn null, so each call opens and closes its own connection.
     */
    public Be_Icon_Data_Access()
    {    	
    }
    /**
     * Lets calls share the caller's open connection and any transaction the caller started.
     */
    public Be_Icon_Data_Access(SQLiteDatabase dbConn)
    {
    	this.DbConn = dbConn;
    }
    /**
     * Writes every field including IconId; insertOrThrow raises on a duplicate key or other
     * constraint failure, which is caught so the method returns false with the error text in
     * message.
     */
    public boolean Insert(Be_Icon data, StringBuilder message)
    {
        boolean wasOk = false;
        boolean txBegun = false;
        boolean closeDb = false;
    	try
        {
            // closeDb marks a connection this call opened itself; a connection handed in by the
            // caller is not closed here.
            if (this.DbConn == null || this.DbConn.isOpen() == false)
            {
    	        this.DbConn = SQLiteDatabase.openDatabase(
    	                MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
    	                SQLiteDatabase.OPEN_READWRITE);
    	        closeDb = true;
            }
        	// Only the call that begins the transaction commits and ends it, so nested calls stay
        	// inside the outer transaction.
        	if (this.DbConn.inTransaction() == false)
        	{
        		this.DbConn.beginTransaction();
        		txBegun = true;
        	}

    		ContentValues values = new ContentValues();
    		values.put(Column.IconId.ColumnTitle, data.IconId);
    		values.put(Column.Name.ColumnTitle, data.Name);
    		values.put(Column.Location.ColumnTitle, data.Location);
    		values.put(Column.IconData.ColumnTitle, data.IconData);
    		this.DbConn.insertOrThrow((TABLE_NAME), null, values);
            wasOk = true;
            message.append("Inserted");
            
            if (txBegun)
            {
            	this.DbConn.setTransactionSuccessful();
            }
    	}
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            message.append(ex.getMessage());
        }
        finally
        {
            if (this.DbConn != null)
            {
	            // If setTransactionSuccessful was not reached, endTransaction rolls the insert
	            // back.
	            if (txBegun && this.DbConn.inTransaction())
	            {
	                this.DbConn.endTransaction();
	            }
	            if (closeDb && this.DbConn.isOpen())
	            {
	                this.DbConn.close();
	            }
            }
        }
        return wasOk;
    }   
    /**
     * Picks a local key one below the smallest stored IconId, writes it into data so the caller
     * sees it, then inserts. A smallest IconId of -5 gives -6; 1 gives 0, which is replaced by -2;
     * an empty table, where min is NULL, gives -2. A smallest IconId of 0 gives -1, which is kept
     * because -1 is not greater than -1.
     */
    public boolean InsertNoKey(Be_Icon data, StringBuilder message)
    {
        boolean wasOk = false;
        boolean txBegun = false;
        boolean closeDb = false;
    	try
        {
            if (this.DbConn == null || this.DbConn.isOpen() == false)
            {
    	        this.DbConn = SQLiteDatabase.openDatabase(
    	                MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
    	                SQLiteDatabase.OPEN_READWRITE);
    	        closeDb = true;
            }
        	if (this.DbConn.inTransaction() == false)
        	{
        		this.DbConn.beginTransaction();
        		txBegun = true;
        	}

        	// get minimum id 
        	String sql = "SELECT min(IconId) AS MinId FROM " + TABLE_NAME;
        	Cursor cursor = this.DbConn.rawQuery(sql, null);
        	int minIdColumnIndex = cursor.getColumnIndex("MinId");        	
        	cursor.moveToFirst();
        	// An aggregate query returns one row even on an empty table, so the NULL check below
        	// covers that case.
        	int totalRows = cursor.getCount();  
            if (totalRows > 0)
	        {
	            cursor.moveToPosition(0);
	            if (!cursor.isNull(minIdColumnIndex)) 
	            {
	            	data.IconId = cursor.getInt(minIdColumnIndex);
	            	data.IconId -= 1;
	            }
	            else
	            {
	            	data.IconId = -2;
	            }
	            if (data.IconId > -1)
	            {
	            	// locally created keys must be negative
	            	data.IconId = -2;
	            }
	        }
	        else
	        {
            	data.IconId = -2;
	        }
            cursor.close();
                        
            if (txBegun)
            {
            	this.DbConn.setTransactionSuccessful();
            }
            
            // Insert finds the connection open and a transaction active, so it neither opens,
            // closes nor ends anything itself; its insert finishes with this method's
            // endTransaction.
            wasOk = this.Insert(data,message);
    	}
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            message.append(ex.getMessage());
        }
        finally
        {
            if (this.DbConn != null)
            {
	            if (txBegun && this.DbConn.inTransaction())
	            {
	                this.DbConn.endTransaction();
	            }
	            if (closeDb && this.DbConn.isOpen())
	            {
	                this.DbConn.close();
	            }
            }
        }
        return wasOk;
    }   

    /**
     * Rewrites Name, Location and IconData of the row matching icon.IconId and leaves the key as
     * it is; the affected-row count is not read, so a missing row still returns true.
     */
    public boolean Update(Be_Icon icon, StringBuilder message)
    {
        boolean wasOk = false;
        boolean txBegun = false;
        boolean closeDb = false;
    	try
        {
            if (this.DbConn == null || this.DbConn.isOpen() == false)
            {
    	        this.DbConn = SQLiteDatabase.openDatabase(
    	                MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
    	                SQLiteDatabase.OPEN_READWRITE);
    	        closeDb = true;
            }
        	if (this.DbConn.inTransaction() == false)
        	{
        		this.DbConn.beginTransaction();
        		txBegun = true;
        	}

    		ContentValues values = new ContentValues();
    		values.put(Column.Name.ColumnTitle, icon.Name);
    		values.put(Column.Location.ColumnTitle, icon.Location);
    		values.put(Column.IconData.ColumnTitle, icon.IconData);
    		DbConn.update(TABLE_NAME, values, Column.IconId.ColumnTitle + 
                    "=?", new String[] { Integer.toString(icon.IconId) });
            wasOk = true;
            message.append("Updated");
            
            if (txBegun)
            {
            	this.DbConn.setTransactionSuccessful();
            }
    	}
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            message.append(ex.getMessage());
        }
        finally
        {
            if (this.DbConn != null)
            {
	            if (txBegun && this.DbConn.inTransaction())
	            {
	                this.DbConn.endTransaction();
	            }
	            if (closeDb && this.DbConn.isOpen())
	            {
	                this.DbConn.close();
	            }
            }
        }
        return wasOk;
    }   
    /**
     * Removes the row whose IconId equals icon.IconId; like Update, it reports true whether or not
     * a row matched.
     */
    public boolean Delete(Be_Icon icon, StringBuilder message)
    {
        boolean wasOk = false;
        boolean txBegun = false;
        boolean closeDb = false;
    	try
        {
            if (this.DbConn == null || this.DbConn.isOpen() == false)
            {
    	        this.DbConn = SQLiteDatabase.openDatabase(
    	                MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
    	                SQLiteDatabase.OPEN_READWRITE);
    	        closeDb = true;
            }
        	if (this.DbConn.inTransaction() == false)
        	{
        		this.DbConn.beginTransaction();
        		txBegun = true;
        	}
        	
        	this.DbConn.delete(TABLE_NAME, 
        					Column.IconId.ColumnTitle + "=?",
        					new String[] 
        					{ 
        						icon.IconId == null ? null : icon.IconId.toString()
        					});

            wasOk = true;
            message.append("Deleted");
            
            if (txBegun)
            {
            	this.DbConn.setTransactionSuccessful();
            }
    	}
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            message.append(ex.getMessage());
        }
        finally
        {
            if (this.DbConn != null)
            {
	            if (txBegun && this.DbConn.inTransaction())
	            {
	                this.DbConn.endTransaction();
	            }
	            if (closeDb && this.DbConn.isOpen())
	            {
	                this.DbConn.close();
	            }
            }
        }
        return wasOk;
    }
    /**
     * Appends matching rows to dataResult without clearing it; wasOk starts true and only an
     * exception turns it false. A null sort or filter, or an empty list, means no ORDER BY or
     * WHERE, so every row is returned.
     */
    public boolean Get(SelectionSort sort, SelectionFilter filter,
    		List<Be_Icon> dataResult, StringBuilder message)
    {
        boolean wasOk = true;
        boolean txBegun = false;
        boolean closeDb = false;
    	try
        {
            if (this.DbConn == null || this.DbConn.isOpen() == false)
            {
    	        // Opened read-only because Get only queries.
    	        this.DbConn = SQLiteDatabase.openDatabase(
    	                MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
    	                SQLiteDatabase.OPEN_READONLY);
    	        closeDb = true;
            }
        	if (this.DbConn.inTransaction() == false)
        	{
        		this.DbConn.beginTransaction();
        		txBegun = true;
        	}

        	String selection = null;
        	List<String> selectionArgs = new ArrayList<String>();
            // Conditions are joined with AND; for Name LIKE then IconId LessThan with values a%
            // and 0, selection becomes Name LIKE ? AND IconId<? with arguments a% and 0.
            if (filter != null)
            {
	        	// setup selection; filter values are bound as arguments
	        	for (Be_Icon_Data_Access.FilterObject filterObj : filter.Filters)
	        	{
	        		if (selection == null)
	        		{
	        			selection = String.format("%s%s?", 
	        					filterObj.FilterOnColumn.toString(),
	        					filterObj.FilterOnType.value);
	        		}
	        		else
	        		{
	        			selection += String.format(" AND %s%s?", 
	        					filterObj.FilterOnColumn.toString(),
	        					filterObj.FilterOnType.value);
	        		}
	        		selectionArgs.add(filterObj.FilterOnValue.toString());
	        	}
            }
            
        	// setup sort
        	String orderBy = null;
            // For Name Asc then IconId Desc this builds Name Asc, IconId Desc.
            if (sort != null)
            {
	        	for (SortObject sortObj : sort.SortList)
	        	{
	        		if (orderBy == null)
					{
						orderBy = String.format("%s %s", sortObj.Term.toString(), sortObj.Direction.toString());
					}
					else
					{
						orderBy += String.format(", %s %s", sortObj.Term.toString(), sortObj.Direction.toString());
					}
	        	}
            }
        	
        	// A null projection returns all columns, and an empty argument list is passed as null.
        	Cursor cursor = this.DbConn.query(TABLE_NAME, null, 
        			selection, selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]),
        			null, null, orderBy);
        	
            // Indices are looked up once, outside the row loop.
            int IconIdColumnIndex = cursor.getColumnIndex(Column.IconId.ColumnTitle);
        
            int NameColumnIndex = cursor.getColumnIndex(Column.Name.ColumnTitle);
            int LocationColumnIndex = cursor.getColumnIndex(Column.Location.ColumnTitle);
            int IconDataColumnIndex = cursor.getColumnIndex(Column.IconData.ColumnTitle);
            
            cursor.moveToFirst();

            // With no rows, moveToFirst leaves the cursor after the last row, so the loop body
            // never runs.
            while (cursor.isAfterLast() == false)
            {
            	Be_Icon _this = new Be_Icon();
                // A NULL column leaves that Be_Icon field as its constructor set it.
                if (!cursor.isNull(IconIdColumnIndex)) 
                {
                	_this.IconId = cursor.getInt(IconIdColumnIndex);
                }
                if (!cursor.isNull(NameColumnIndex)) 
                {
                    _this.Name = cursor.getString(NameColumnIndex);
                }
                if (!cursor.isNull(LocationColumnIndex)) 
                {
                	_this.Location = cursor.getString(LocationColumnIndex);
                }
                if (!cursor.isNull(IconDataColumnIndex)) 
                {
                	_this.IconData = cursor.getString(IconDataColumnIndex);
                }
                dataResult.add(_this);
                
                cursor.moveToNext();
            }            
            cursor.close();
            
            if (txBegun)
            {
            	this.DbConn.setTransactionSuccessful();
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            message.append(ex.getMessage());
            wasOk = false;
        }
        finally
        {
            if (this.DbConn != null)
            {
	            if (txBegun && this.DbConn.inTransaction())
	            {
	                this.DbConn.endTransaction();
	            }
	            if (closeDb && this.DbConn.isOpen())
	            {
	                this.DbConn.close();
	            }
            }
        }
        return wasOk;
    }   
    /**
     * Fills the caller's resultData in place from the row with this key; if no row matches,
     * resultData is left untouched and the method still returns true. A null IconId throws on
     * toString(), which is caught and yields false.
     */
    public boolean GetForKey(Integer IconId, Be_Icon resultData, StringBuilder message)
    {
        boolean wasOk = false;
        boolean txBegun = false;
        boolean closeDb = false;
    	try
        {
            if (this.DbConn == null || this.DbConn.isOpen() == false)
            {
    	        this.DbConn = SQLiteDatabase.openDatabase(
    	                MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
    	                SQLiteDatabase.OPEN_READONLY);
    	        closeDb = true;
            }
        	if (this.DbConn.inTransaction() == false)
        	{
        		this.DbConn.beginTransaction();
        		txBegun = true;
        	}
 
        	// The key is written straight into the SQL text, so IconId 7 gives the clause IconId =
        	// 7.
        	String selection = " " + Column.IconId.ColumnTitle + " = " + IconId.toString(); 
        	
        	Cursor cursor = this.DbConn.query(TABLE_NAME, null, 
        			selection, null, null, null, null);
        	
            int IconIdColumnIndex = cursor.getColumnIndex(Column.IconId.ColumnTitle);
            
            int NameColumnIndex = cursor.getColumnIndex(Column.Name.ColumnTitle);
            int LocationColumnIndex = cursor.getColumnIndex(Column.Location.ColumnTitle);
            int IconDataColumnIndex = cursor.getColumnIndex(Column.IconData.ColumnTitle);
            
            // Only the first row is read; the primary key allows at most one.
            cursor.moveToFirst();
	        int totalRows = cursor.getCount();
	        if (totalRows > 0)
	        {
	            cursor.moveToPosition(0);
                if (!cursor.isNull(IconIdColumnIndex)) 
                {
                	resultData.IconId = cursor.getInt(IconIdColumnIndex);
                }
                if (!cursor.isNull(NameColumnIndex)) 
                {
                    resultData.Name = cursor.getString(NameColumnIndex);
                }
                if (!cursor.isNull(LocationColumnIndex)) 
                {
                	resultData.Location = cursor.getString(LocationColumnIndex);
                }
                if (!cursor.isNull(IconDataColumnIndex)) 
                {
                	resultData.IconData = cursor.getString(IconDataColumnIndex);
                }
	        }
            cursor.close();
            
            if (txBegun)
            {
            	this.DbConn.setTransactionSuccessful();
            }
            wasOk = true;
    	}
        catch (Exception ex)
        {
            FileLogger.logException(ex);
            message.append(ex.getMessage());
        }
        finally
        {
            if (this.DbConn != null)
            {
	            if (txBegun && this.DbConn.inTransaction())
	            {
	                this.DbConn.endTransaction();
	            }
	            if (closeDb && this.DbConn.isOpen())
	            {
	                this.DbConn.close();
	            }
            }
        }
        return wasOk;
    }
}
