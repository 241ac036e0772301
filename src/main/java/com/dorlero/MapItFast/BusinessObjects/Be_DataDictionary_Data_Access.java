/*
 * Stores and reads Be_DataDictionary objects in the DataDictionary SQLite table, whose CREATE
 * statement is built from the Column enum. Every operation uses the shared DbConn field. If it is
 * null or closed, the method opens the app database "MapItFast_Mobile" itself and closes it in its
 * finally block; otherwise the caller's connection is reused. A method begins a transaction only
 * when none is active and commits only one it began, so a caller can wrap several calls in one
 * outer transaction. Each method reports through its boolean result and appends a status or
 * exception message to the caller's StringBuilder.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class Be_DataDictionary_Data_Access {
    /**
     * Used by the CREATE statement and by every query, insert, update and delete below.
     */
    protected static final String TABLE_NAME = "DataDictionary";

    //####
    //## Protected and private members

    private static final String PRIMARY_KEYS = ", primary key (" +
            Column.DataDictionaryId.ColumnTitle +
            ")";
    //####
    //## Data Providers

    public String[] ColumnArray = new String[] {
        Column.DataDictionaryId.ColumnTitle,
        Column.Title.ColumnTitle,
        Column.Description.ColumnTitle,
        Column.Creator.ColumnTitle
    };

    /**
     * When a method opens this connection itself, it closes it afterwards but leaves the field
     * pointing at the closed object. The next call sees isOpen() false and reopens it.
     */
    public SQLiteDatabase DbConn;

    //####
    //## Table Information
    public static final String TABLE_CREATE_SQL = 
        "CREATE TABLE " +
        TABLE_NAME + " (" +
        Column.DataDictionaryId.ColumnTitle + " " + Column.DataDictionaryId.SqlDataType + "," +
        Column.Title.ColumnTitle + " " + Column.Title.SqlDataType + "," +
        Column.Description.ColumnTitle + " " + Column.Description.SqlDataType + "," +
        Column.Creator.ColumnTitle + " " + Column.Creator.SqlDataType + 
        PRIMARY_KEYS +
        ");";
    
    //####
    //## Filter Handling
    public class FilterObject {
        /**
         * Get renders each filter as column name, then the operator text, then a "?" placeholder.
         * FilterOnValue is bound through toString(), so a null value throws inside Get, which then
         * returns false.
         */
        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;
    
        public FilterObject() {} 
        public FilterObject(Column FC, Object FV, FilterType FT) {
            this.FilterOnColumn = FC;
            this.FilterOnValue = FV;
            this.FilterOnType = FT;
        }
    }
    /**
     * Get joins every entry with AND in list order. An empty list, or a null SelectionFilter, adds
     * no WHERE clause at all.
     */
    public class SelectionFilter {
        public List<FilterObject> Filters; 
        public SelectionFilter() {
            this.Filters = new ArrayList<FilterObject>();
        }
    }
    //####
    //## Enum Types
 
    public static enum FilterType {
        /**
         * Each value is the operator text placed between the column name and "?". Like carries
         * surrounding spaces so that it yields "Title LIKE ?", while the symbols need none, as in
         * "Title=?".
         */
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
     * ColumnTitle equals the constant's name. Get relies on this because it writes
     * Column.toString(), the enum name, into SQL, while the other methods use ColumnTitle.
     * Renaming a constant without its title would split the two.
     */
    public static enum Column {
        DataDictionaryId("DataDictionaryId","INTEGER"),
        Title("Title","TEXT"),
        Description("Description","TEXT"),
        Creator("Creator","TEXT");
    
        public String ColumnTitle;
        public String SqlDataType;
    
        private Column(String title,String sqlDataType) {
            ColumnTitle = title;
            SqlDataType = sqlDataType;
        }
    }
    /**
     * The constant names are written verbatim into ORDER BY as "Asc" or "Desc". SQLite accepts
     * these keywords in any case.
     */
    public static enum SortDirection {
        Asc,
        Desc
    }
    
    //####
    //## Sort Handling
    public class SortObject {
        public SortDirection Direction;
        public Column Term;

        public SortObject(Column Term, SortDirection Direction) {
            this.Direction = Direction;
            this.Term = Term;
        }
        public SortObject() {}
    }
    /**
     * The list order sets sort priority: the first entry is the primary key of the ORDER BY.
     */
    public class SelectionSort {
        public List<SortObject> SortList;
        public SelectionSort() {
            this.SortList = new ArrayList<SortObject>();
        }
    }

    //####
    //## Public and protected members.

    public boolean Delete(
            Be_DataDictionary DataDictionaryItem, 
            StringBuilder errorMessage) {
        // A transaction is started here unless one already exists.
        //  -  beginTransCreate tells whether this method commits, or whether the caller that started the transaction handles the commit.
        //    - This lets a caller perform several actions as a group and roll back if one fails.
        boolean closeDb = false;
        boolean beginTransCreate = false;
        try{
        	// A read-write connection is opened only if there is no usable connection, and closeDb
        	// records that this method owns it.
        	if(DbConn == null || !DbConn.isOpen())
        	{
        		DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE); 
        		closeDb =true;
        	}
            beginTransCreate = !DbConn.inTransaction();
            if (beginTransCreate){DbConn.beginTransaction();}
            // The id is passed as a bound string argument rather than concatenated into the SQL.
            String TransID = DataDictionaryItem.DataDictionaryId == null ? null : DataDictionaryItem.DataDictionaryId.toString();
            // The number of deleted rows is ignored, so the method returns true even when no row
            // has that id.
            DbConn.delete(TABLE_NAME , Column.DataDictionaryId.ColumnTitle + "=?", new String[]{TransID});
             errorMessage.append("Deleted");
            // Marking success only for a transaction begun here leaves an outer caller's
            // transaction for that caller to commit or roll back.
            if (beginTransCreate){DbConn.setTransactionSuccessful();}
            return true;
        } 
        catch (Exception Ex){
        	FileLogger.logException(Ex);
        	errorMessage.append(Ex.getMessage());
        	return false;
        } 
        finally{
			if(DbConn!=null){
				// endTransaction commits if setTransactionSuccessful ran, and rolls back after an
				// exception. Closing happens only after this, and only for a connection this
				// method opened.
				if(beginTransCreate && DbConn.inTransaction()){DbConn.endTransaction();}
				if(closeDb && DbConn.isOpen()){DbConn.close();}
			}
        }
    }

    
    /**
     * Appends every row that matches all filters to the caller's list, in the requested order. The
     * list is not cleared first. Returns false and appends the exception message on any failure.
     */
    public boolean Get(
            SelectionSort selectionSort,
            SelectionFilter selectionFilter,
            List<Be_DataDictionary> Be_DataDictionaryCollection, 
            StringBuilder errorMessage)
    {
        boolean closeDb = false;
        boolean beginTransCreate = false;
        try{
           	if(DbConn == null || !DbConn.isOpen())
	    	{
            	DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
	            closeDb =true;
	    	}
            beginTransCreate = !DbConn.inTransaction();
            if (beginTransCreate){DbConn.beginTransaction();}
            String whereText = null;
            String sortText = null;
            // Filter values are bound as arguments rather than written into the SQL text.
            List<String> whereArgs = new ArrayList<String>();
            if(selectionFilter != null) {
                for(FilterObject filterer: selectionFilter.Filters) {

                    // For example, filters (Title, "Map%", Like) then (Creator, "ann", EqualTo)
                    // produce "Title LIKE ?", then "Title LIKE ? AND Creator=?", with arguments
                    // ["Map%", "ann"] in the same order as the placeholders.
                    String filterPhrase = String.format(
                            "%s%s?",
                            filterer.FilterOnColumn.toString(),
                            filterer.FilterOnType.value
                            );
                    whereArgs.add(filterer.FilterOnValue.toString());

                    if(whereText == null){
                        whereText = filterPhrase;
                    }
                    else {
                        filterPhrase = String.format(
                                " AND %s%s?",
                                filterer.FilterOnColumn.toString(),
                                filterer.FilterOnType.value
                                );
                        whereText += filterPhrase;
                    }
                }
            }

            if(selectionSort != null) {
                for (SortObject sorter : selectionSort.SortList) {
                    // For example, sorts (Title, Asc) then (DataDictionaryId, Desc) produce "Title
                    // Asc, DataDictionaryId Desc".
                    String sortPhrase = String.format(
                            "%s %s",
                            sorter.Term.toString(),
                            sorter.Direction.toString()
                            );
                    if (sortText == null) {
                        sortText = sortPhrase;
                    }
                    else {
                        sortPhrase = String.format(
                                ", %s %s",
                                sorter.Term.toString(),
                                sorter.Direction.toString()
                        );
                        sortText += sortPhrase;
                    }
                }
            }
            
            // A null where clause or sort text means all rows in unspecified order. The argument
            // array is null when there are no filters, matching a where clause with no
            // placeholders.
            Cursor cursor = DbConn.query(TABLE_NAME, null, whereText,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]), null, null, sortText);

            // Column positions are looked up once, before the loop, and reused for every row.
            int DataDictionaryIdColumnIndex = cursor.getColumnIndex(Column.DataDictionaryId.ColumnTitle);
            int TitleColumnIndex = cursor.getColumnIndex(Column.Title.ColumnTitle);
            int DescriptionColumnIndex = cursor.getColumnIndex( Column.Description.ColumnTitle);
            int CreatorColumnIndex = cursor.getColumnIndex(Column.Creator.ColumnTitle);
            // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop
            // is skipped and the list is left unchanged.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A NULL column leaves that field at its default in the new object.
                Be_DataDictionary be_DataDictionary = new Be_DataDictionary();
                if(!cursor.isNull(DataDictionaryIdColumnIndex)) {be_DataDictionary.DataDictionaryId = cursor.getInt(DataDictionaryIdColumnIndex);};
                if(!cursor.isNull(TitleColumnIndex)) {be_DataDictionary.Title = cursor.getString(TitleColumnIndex);};
                if(!cursor.isNull(DescriptionColumnIndex)) {be_DataDictionary.Description = cursor.getString(DescriptionColumnIndex);};
                if(!cursor.isNull(CreatorColumnIndex)) {be_DataDictionary.Creator = cursor.getString(CreatorColumnIndex);};
 
                Be_DataDictionaryCollection.add(be_DataDictionary);
                //Move to the next row in our returned cursor.
                cursor.moveToNext();
            }
            cursor.close();
            if (beginTransCreate){DbConn.setTransactionSuccessful();}
            return true;
        } 
        catch (Exception Ex){
        	FileLogger.logException(Ex);
        	errorMessage.append(Ex.getMessage());
        	return false;
		}
        finally{
			if(DbConn!=null){
				if(beginTransCreate && DbConn.inTransaction()){DbConn.endTransaction();}
				if(closeDb && DbConn.isOpen()){DbConn.close();}
			}
		}
    }

    /**
     * Fills the caller's object in place from the row with this key. If no row matches, the object
     * is left unchanged and true is still returned. A null KeyValue throws on toString() and
     * yields false.
     */
    public boolean GetForKey(
            Integer KeyValue,
            Be_DataDictionary be_DataDictionary, 
            StringBuilder errorMessage)
    {
        boolean closeDb = false;
        boolean beginTransCreate = false;
    	try {
           	if(DbConn == null || !DbConn.isOpen())
			{
		       	DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
	    		closeDb =true;
			}
            beginTransCreate = !DbConn.inTransaction();
            if (beginTransCreate){DbConn.beginTransaction();}
            // The key is written into the SQL as a quoted literal; for example, 5 becomes "
            // DataDictionaryId = '5'".
            String whereText = " " + Column.DataDictionaryId.ColumnTitle + " = '" + KeyValue.toString() + "'";
            Cursor cursor = DbConn.query(TABLE_NAME, null, whereText, null, null, null, null);

            int DataDictionaryIdColumnIndex = cursor.getColumnIndex( Column.DataDictionaryId.ColumnTitle);
            int TitleColumnIndex = cursor.getColumnIndex(Column.Title.ColumnTitle);
            int DescriptionColumnIndex = cursor.getColumnIndex(Column.Description.ColumnTitle);
            int CreatorColumnIndex = cursor.getColumnIndex(Column.Creator.ColumnTitle);
            cursor.moveToFirst();
            // Only the first row is read, and the primary key allows at most one match.
            if(cursor.getCount() > 0) {
                cursor.moveToPosition(0);
    	        if(!cursor.isNull(DataDictionaryIdColumnIndex)) {be_DataDictionary.DataDictionaryId = cursor.getInt(DataDictionaryIdColumnIndex);};
    	        if(!cursor.isNull(TitleColumnIndex)) {be_DataDictionary.Title = cursor.getString(TitleColumnIndex);};
    	        if(!cursor.isNull(DescriptionColumnIndex)) {be_DataDictionary.Description = cursor.getString(DescriptionColumnIndex);};
    	        if(!cursor.isNull(CreatorColumnIndex)) {be_DataDictionary.Creator = cursor.getString(CreatorColumnIndex);};
			}
            cursor.close();
            if (beginTransCreate){DbConn.setTransactionSuccessful();}
            return true;
        } 
        catch (Exception Ex){
        	FileLogger.logException(Ex);
        	errorMessage.append(Ex.getMessage());
        	return false;
		}
        finally{
			if(DbConn!=null){
				if(beginTransCreate && DbConn.inTransaction()){DbConn.endTransaction();}
				if(closeDb && DbConn.isOpen()){DbConn.close();}
			}
        }
    }

    /**
     * Writes all four fields, including the caller-supplied DataDictionaryId. insertOrThrow raises
     * on a constraint failure such as a duplicate key, so that case reaches the catch block and
     * returns false with the message.
     */
    public boolean Insert(
        Be_DataDictionary be_DataDictionary, 
        StringBuilder errorMessage)
    {
        boolean closeDb = false;
        boolean beginTransCreate = false;
        try{
        	if(DbConn == null || !DbConn.isOpen())
        	{
        		DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	            closeDb =true;
	    	}
            beginTransCreate = !DbConn.inTransaction();
            if (beginTransCreate){DbConn.beginTransaction();}
            ContentValues data = new ContentValues();
            data.put(Column.DataDictionaryId.ColumnTitle,be_DataDictionary.DataDictionaryId);
            data.put(Column.Title.ColumnTitle,be_DataDictionary.Title);
            data.put(Column.Description.ColumnTitle,be_DataDictionary.Description);
            data.put(Column.Creator.ColumnTitle,be_DataDictionary.Creator);
            DbConn.insertOrThrow(TABLE_NAME , null, data);
             errorMessage.append("Inserted");
            if (beginTransCreate){DbConn.setTransactionSuccessful();}
            return true;
        }
        catch (Exception Ex){
        	FileLogger.logException(Ex);
        	errorMessage.append(Ex.getMessage());
        	return false;
		}
        finally{
			if(DbConn!=null){
				if(beginTransCreate && DbConn.inTransaction()){DbConn.endTransaction();}
				if(closeDb && DbConn.isOpen()){DbConn.close();}
			}
		}
    }
    /**
     * Gives the object a new key one below the table's current minimum, never higher than -1, and
     * then calls Insert on the same connection. For example: an empty table has a NULL minimum,
     * giving -2; a minimum of 5 gives 4, which is above -1 and so becomes -2; a minimum of 0 gives
     * -1; a minimum of -7 gives -8.
     */
    public boolean InsertNoKey(
            Be_DataDictionary be_DataDictionary, 
            StringBuilder errorMessage)
        {
            boolean closeDb = false;
            boolean beginTransCreate = false;
            try{
               	if(DbConn == null || !DbConn.isOpen())
    			{
    				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    				closeDb =true;
    			}
                beginTransCreate = !DbConn.inTransaction();
                if (beginTransCreate){DbConn.beginTransaction();}
                // MIN with no GROUP BY always returns one row, whose value is NULL when the table
                // is empty.
                Cursor cursor = DbConn.rawQuery("SELECT min(" + Column.DataDictionaryId.ColumnTitle + ") AS MinId FROM " + TABLE_NAME, null);
                int DataDictionaryIdColumnIndex = cursor.getColumnIndex("MinId");
                cursor.moveToFirst();
                if(cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    if(!cursor.isNull(DataDictionaryIdColumnIndex)) {be_DataDictionary.DataDictionaryId = cursor.getInt(DataDictionaryIdColumnIndex) - 1;}
                    else {be_DataDictionary.DataDictionaryId =  0-2;}
                    if(be_DataDictionary.DataDictionaryId > -1) {be_DataDictionary.DataDictionaryId =  0-2;}
    			}
                else {be_DataDictionary.DataDictionaryId =  0-2;}
                cursor.close();
                // Insert finds the connection open and a transaction active, so it neither opens,
                // commits nor closes anything. Its write belongs to this transaction, which this
                // finally block ends, and its status text is appended to errorMessage.
                if (beginTransCreate){DbConn.setTransactionSuccessful();}
                return Insert(be_DataDictionary,  errorMessage);
            }
            catch (Exception Ex){
            	FileLogger.logException(Ex);
            	errorMessage.append(Ex.getMessage());
            	return false;
    		}
            finally{
    			if(DbConn!=null){
    				if(beginTransCreate && DbConn.inTransaction()){DbConn.endTransaction();}
    				if(closeDb && DbConn.isOpen()){DbConn.close();}
    			}
    		}
        }

    /**
     * Rewrites Title, Description and Creator of the row whose key matches. The key itself is used
     * only in the WHERE clause and is never changed. A null DataDictionaryId throws while unboxing
     * and returns false. When no row matches, true is still returned.
     */
    public boolean Update(
            Be_DataDictionary be_DataDictionary,  
            StringBuilder errorMessage)
    {
        boolean closeDb = false;
        boolean beginTransCreate = false;
        try
        {
        	if(DbConn == null || !DbConn.isOpen())
			{
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				closeDb =true;
			}
            beginTransCreate = !DbConn.inTransaction();
            if (beginTransCreate){DbConn.beginTransaction();}
            ContentValues args = new ContentValues();
            
            args.put(Column.Title.ColumnTitle, be_DataDictionary.Title);
            args.put(Column.Description.ColumnTitle, be_DataDictionary.Description);
            args.put(Column.Creator.ColumnTitle, be_DataDictionary.Creator);
            DbConn.update(TABLE_NAME, args, Column.DataDictionaryId.ColumnTitle + "=?", new String[]{Integer.toString(be_DataDictionary.DataDictionaryId)});
             errorMessage.append("Updated");
            if (beginTransCreate){DbConn.setTransactionSuccessful();}
            return true;
        } 
        catch (Exception Ex){
        	FileLogger.logException(Ex);
        	errorMessage.append(Ex.getMessage());
        	return false;
		}
        finally{
			if(DbConn!=null){
				if(beginTransCreate && DbConn.inTransaction()){DbConn.endTransaction();}
				if(closeDb && DbConn.isOpen()){DbConn.close();}
			}
        }
    }
    
    /**
     * Leaves DbConn null, so each call opens and closes its own connection.
     */
    public Be_DataDictionary_Data_Access() {
    }
    /**
     * Supplies a shared connection so that several calls can reuse it, and one outer transaction
     * begun on it.
     */
    public Be_DataDictionary_Data_Access(SQLiteDatabase conn) {
        this.DbConn = conn;
    }
}
