/*
 * Reads and writes rows of the ProjectType table, one Be_ProjectType per row, in the
 * MapItFast_Mobile SQLite database. Every operation works through the shared DbConn field. If
 * DbConn is null or closed, the method opens the database itself, and if no transaction is running
 * it starts one. It then ends or closes only what it opened, so a caller can run several calls
 * inside its own connection and transaction. Get builds its WHERE and ORDER BY clauses from
 * SelectionFilter and SelectionSort lists and binds the filter values as query arguments. Each
 * method returns success as a boolean and appends a status word or the exception message to the
 * caller's StringBuilder.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class Be_ProjectType_Data_Access {

    //Custom types
    public enum FilterType {EqualTo("="), LessThan("<"), GreaterThan(">"), Like(" LIKE ");
        private FilterType(String value) {
            this.value = value;
        }

        /**
         * SQL operator text placed between the column name and the placeholder. Like carries its
         * own spaces, so it yields "ProjectTypeName LIKE ?", while the symbol operators yield
         * forms such as "ProjectTypeId=?".
         */
        public String value;
    }

    public enum SortDirection {Asc, Desc}

    /**
     * Each constant name matches its ColumnTitle. Get relies on this because it writes columns
     * into SQL with toString(), which returns the constant name.
     */
    public enum Column {ProjectTypeId("ProjectTypeId","INTEGER"), ProjectTypeName("ProjectTypeName","TEXT");
        private Column(String columnTitle, String sqlDataType) {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
        public String ColumnTitle;
        public String SqlDataType;

    }

    //Table Name
    private static final String TABLE_NAME = "ProjectType";

    //Field definitions
    public String[] ColumnArray = {
                Column.ProjectTypeId.ColumnTitle, Column.ProjectTypeName.ColumnTitle
    };

    private static final String PRIMARY_KEYS = ", primary key (" + Column.ProjectTypeId.ColumnTitle + ")";
    /**
     * Expands to "CREATE TABLE ProjectType (ProjectTypeId INTEGER,ProjectTypeName TEXT, primary
     * key (ProjectTypeId));", so inserting a duplicate ProjectTypeId makes insertOrThrow in Insert
     * fail.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + Column.ProjectTypeId.ColumnTitle + " " + Column.ProjectTypeId.SqlDataType + "," + Column.ProjectTypeName.ColumnTitle + " " + Column.ProjectTypeName.SqlDataType + PRIMARY_KEYS + ");" ;

    //Database Connection
    public SQLiteDatabase DbConn;

    /*
    HELPER CLASSES
     */
    public class SelectionFilter
    {
        /**
         * Get joins these entries with AND in list order, and each value becomes one bound
         * argument.
         */
        public List<FilterObject> Filters;

        public SelectionFilter() {
            Filters = new ArrayList<FilterObject>();
        }
    }

    public class FilterObject
    {
        public Column FilterOnColumn;
        /**
         * Get converts this with toString() and binds it as a string. A null value throws there,
         * so Get logs the error and returns false.
         */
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

    public class SelectionSort
    {
        /**
         * Get turns these entries into ORDER BY terms in list order, so earlier entries take
         * precedence.
         */
        public List<SortObject> SortList;

        public SelectionSort() {
            SortList = new ArrayList<SortObject>();
        }
    }

    public class SortObject
    {
        public Column Term;
        public SortDirection Direction;
        public SortObject()
        {

        }
        public SortObject(Column term, SortDirection direction)
        {
            Direction = direction;
            Term = term;
        }
    }

    /*
    INITIALIZERS
     */
        //Default Constructor
        public Be_ProjectType_Data_Access()
        {

        }

        //DBConn Constructor.
        public Be_ProjectType_Data_Access(SQLiteDatabase DbConnection)
        {
            // A connection supplied here is left open by every method, because each one closes
            // only a connection it opened itself after finding DbConn null or closed.
            this.DbConn = DbConnection;
        }
    /*
      INSERT
     */
    public boolean Insert(Be_ProjectType dataIn, StringBuilder errorOut)
    {
        // These flags record whether this call opened the connection or began the transaction, so
        // the finally block undoes only those and leaves a caller's connection and transaction
        // running.
        boolean closeConn = false;
        boolean closeTransaction = false;

        try {
            //Open database connection for provided path.
            if (this.DbConn == null || !DbConn.isOpen()) {
                closeConn = true;
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            // When a caller already holds a transaction, the insert joins it and the caller
            // decides whether it commits.
            if (!DbConn.inTransaction()) {
                closeTransaction = true;
                DbConn.beginTransaction();
            }

            ContentValues cv = new ContentValues();

            //Add Project Type Id
            cv.put(Column.ProjectTypeId.ColumnTitle, dataIn.ProjectTypeId);

            //Add Project Type Name
            cv.put(Column.ProjectTypeName.ColumnTitle, dataIn.ProjectTypeName);

            //Execute Insert
            DbConn.insertOrThrow(TABLE_NAME, null, cv);

            // insertOrThrow throws on any failed insert, such as a duplicate key, so reaching this
            // line means the row was written.
            errorOut.append("Inserted");
            // Only the call that began the transaction marks it successful. If an exception skips
            // this line, endTransaction in finally rolls the insert back.
            if(closeTransaction) {DbConn.setTransactionSuccessful();}
            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            errorOut.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (closeTransaction && DbConn.inTransaction()) {DbConn.endTransaction();}
                // DbConn keeps referring to the closed database afterwards, so the next call sees
                // !isOpen() and opens a fresh connection.
                if (closeConn && DbConn.isOpen()) {DbConn.close();}
            }
        }
    }

    /**
     * Writes a new negative id into dataIn.ProjectTypeId, one below the current minimum, then
     * inserts the row through Insert. The key lookup and the insert share one transaction, and
     * Insert supplies the final status text.
     */
    public boolean InsertNoKey(Be_ProjectType dataIn, StringBuilder errorOut)
    {
        boolean closeConn = false;
        boolean closeTransaction = false;

        try {
            //Open database connection for provided path.
            if (this.DbConn == null || !DbConn.isOpen()) {
                closeConn = true;
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if (!DbConn.inTransaction()) {
                closeTransaction = true;
                DbConn.beginTransaction();
            }

            //Get next free negative key value.
            Cursor result = DbConn.rawQuery("SELECT min("+Column.ProjectTypeId.ColumnTitle+") AS MinId FROM " + TABLE_NAME, null);
            int field = result.getColumnIndex("MinId");
            result.moveToFirst();
            if (result.getCount() > 0)
            {
              result.moveToPosition(0) ;
                // Traces: a minimum of 5 gives 4, which the next check replaces with -2. A minimum
                // of -3 gives -4. An empty table returns a NULL minimum and gives -2. A minimum of
                // 0 gives -1, which passes the > -1 check and stays -1.
                if(!result.isNull(field)) {dataIn.ProjectTypeId =  (result.getInt(field) -1) ;} else dataIn.ProjectTypeId = -2;
                if (dataIn.ProjectTypeId > -1){
                    dataIn.ProjectTypeId = -2;
                }
            }else {dataIn.ProjectTypeId = -2;}

            // The cursor is closed before Insert runs, so it is not left open if the insert fails.
            result.close();

            if(closeTransaction) {DbConn.setTransactionSuccessful();}
            //Insert runs inside the still open transaction
            return this.Insert(dataIn, errorOut);
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            errorOut.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (closeTransaction && DbConn.inTransaction()) {DbConn.endTransaction();}
                if (closeConn && DbConn.isOpen()) {DbConn.close();}
            }
        }
    }

    /*
    UPDATE
     */

    public boolean Update(Be_ProjectType dataIn, StringBuilder errorOut)
    {
        boolean closeConn = false;
        boolean closeTransaction = false;

        try {
            //Open database connection for provided path.
            if (this.DbConn == null || !DbConn.isOpen()) {
                closeConn = true;
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if (!DbConn.inTransaction()) {
                closeTransaction = true;
                DbConn.beginTransaction();
            }

            ContentValues cv = new ContentValues();

            //No need to update primary key

            //Add Project Type Name
            cv.put(Column.ProjectTypeName.ColumnTitle, dataIn.ProjectTypeName);

            //Execute Update
            DbConn.update(TABLE_NAME, cv, Column.ProjectTypeId.ColumnTitle+"=?", new String[]{Integer.toString(dataIn.ProjectTypeId)});

            // The count of changed rows that update returns is ignored, so an id with no matching
            // row still returns true with "Updated". The key itself is never changed.
            errorOut.append("Updated");
            if(closeTransaction) {DbConn.setTransactionSuccessful();}
            return true;
        } catch (Exception e) {
            FileLogger.logThrowable(e);
            errorOut.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (closeTransaction && DbConn.inTransaction()) {DbConn.endTransaction();}
                if (closeConn && DbConn.isOpen()) {DbConn.close();}
            }
        }
    }

    /*
    DELETE
     */

        public boolean Delete(Be_ProjectType dataIn, StringBuilder errorOut)
        {
        boolean closeConn = false;
        boolean closeTransaction = false;

        try
        {
            //Open database connection for provided path.
            if (this.DbConn == null || !DbConn.isOpen())
            {
                closeConn = true;
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if(!DbConn.inTransaction()){
                closeTransaction = true;
                DbConn.beginTransaction();
            }

            //Delete the record with the matching key
            DbConn.delete(TABLE_NAME, Column.ProjectTypeId.ColumnTitle+"=?", new String[]{(dataIn.ProjectTypeId == null ? null : dataIn.ProjectTypeId.toString())});

            // As in Update, the number of deleted rows is not checked, so a missing id still
            // reports "Deleted" and returns true.
            errorOut.append("Deleted");

            if(closeTransaction) {DbConn.setTransactionSuccessful();}
            return true;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            errorOut.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null)
            {
                if(closeTransaction && DbConn.inTransaction()) {DbConn.endTransaction();}
                if(closeConn && DbConn.isOpen()){DbConn.close();}
            }
        }
    }

    /*
    GET
     */

        public boolean Get (Be_ProjectType_Data_Access.SelectionSort sort, Be_ProjectType_Data_Access.SelectionFilter filter, List<Be_ProjectType> results, StringBuilder errorOut)
    {
       boolean closeConn = false;
       boolean closeTransaction = false;

        try
        {
            //Open database connection for provided path.
            if (this.DbConn == null || !DbConn.isOpen())
            {
                closeConn = true;
                // When Get opens the connection itself it opens it read-only, unlike the write
                // methods.
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            if(!DbConn.inTransaction()){
                closeTransaction = true;
                DbConn.beginTransaction();
            }

           //HANDLE FILTER (values are bound as query arguments)
            String filterString = null;
            // Arguments are added in the same order as the ? placeholders in filterString, which
            // is the order SQLite binds them.
            List<String> filterArgs = new ArrayList<String>();
           if(filter !=null)
           {
               for(Be_ProjectType_Data_Access.FilterObject filterOn : filter.Filters )
               {
                    if(filterString == null){
                        // Example: filters (ProjectTypeId, 3, EqualTo) and (ProjectTypeName, "A%",
                        // Like) give "ProjectTypeId=? AND ProjectTypeName LIKE ?" with arguments
                        // ["3", "A%"].
                        filterString = String.format("%s%s?", filterOn.FilterOnColumn.toString(),filterOn.FilterOnType.value);
                    } else {
                        filterString += String.format(" AND %s%s?", filterOn.FilterOnColumn.toString(),filterOn.FilterOnType.value);
                    }
                    filterArgs.add(filterOn.FilterOnValue.toString());
                }
           }

           //HANDLE SORT
            String sortString = null;
           if(sort !=null)
           {
               for(Be_ProjectType_Data_Access.SortObject sortOn : sort.SortList)
               {
                   if(sortString == null){
                       // Direction.toString() yields "Asc" or "Desc", which SQLite accepts because
                       // keywords are case-insensitive. Example: "ProjectTypeName Asc,
                       // ProjectTypeId Desc".
                       sortString = String.format("%s %s", sortOn.Term.toString(), sortOn.Direction.toString());
                   } else {
                       sortString += String.format(", %s %s", sortOn.Term.toString(), sortOn.Direction.toString());
                   }
               }
           }

           // A null selection returns every row, and a null sortString leaves the row order to
           // SQLite. An empty argument list is passed as null rather than as an empty array.
           Cursor result = DbConn.query(TABLE_NAME, null, filterString, filterArgs.isEmpty() ? null : filterArgs.toArray(new String[0]),null,null,sortString);
           int ProjectTypeIdField = result.getColumnIndex(Column.ProjectTypeId.ColumnTitle);
           int ProjectTypeNameField = result.getColumnIndex(Column.ProjectTypeName.ColumnTitle);

           result.moveToFirst();
           while(result.isAfterLast() == false)
           {
               Be_ProjectType add = new Be_ProjectType();
               // Null columns leave the Be_ProjectType field at its default value instead of
               // reading a null cell.
               if (!result.isNull(ProjectTypeIdField)){ add.ProjectTypeId = result.getInt(ProjectTypeIdField);}
               if (!result.isNull(ProjectTypeNameField)) {add.ProjectTypeName = result.getString(ProjectTypeNameField);}
               // Rows already added stay in results if a later step throws, even though the method
               // then returns false.
               results.add(add);
               result.moveToNext();
           }

           result.close();

            if(closeTransaction) {DbConn.setTransactionSuccessful();}
           return true;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            errorOut.append(e.getMessage());
            return false;
        } finally {
           if (DbConn != null)
           {
               if(closeTransaction && DbConn.inTransaction()) {DbConn.endTransaction();}
               if(closeConn && DbConn.isOpen()){DbConn.close();}
           }
       }

    }

    /**
     * Copies the matching row into dataOut and returns true even when no row matches, in which
     * case dataOut is left unchanged. A null ProjectTypeId throws at toString(), so the call logs
     * the error and returns false.
     */
    public boolean GetForKey (Integer ProjectTypeId, Be_ProjectType dataOut, StringBuilder errorOut)
    {
        boolean closeConn = false;
        boolean closeTransaction = false;

        try
        {
            //Open database connection for provided path.
            if (this.DbConn == null || !DbConn.isOpen())
            {
                closeConn = true;
                this.DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }

            if(!DbConn.inTransaction()){
                closeTransaction = true;
                DbConn.beginTransaction();
            }

            //Execute Query
            String sql ;

            //Add column filters
            sql =  " " + Column.ProjectTypeId.ColumnTitle+ " = " + ProjectTypeId.toString();

            // The key is written into the selection text rather than bound. Because it is an
            // Integer, the clause is purely numeric, for example " ProjectTypeId = 7".
            Cursor result = DbConn.query(TABLE_NAME, null, sql, null,null,null,null);
            int ProjectTypeIdField = result.getColumnIndex(Column.ProjectTypeId.ColumnTitle);
            int ProjectTypeNameField = result.getColumnIndex(Column.ProjectTypeName.ColumnTitle);

            result.moveToFirst();
            if(result.getCount() >0)
            {
               result.moveToPosition(0) ; //Move to the first() of the returned records
                if(!result.isNull(ProjectTypeIdField)){dataOut.ProjectTypeId = result.getInt(ProjectTypeIdField);}
                if(!result.isNull(ProjectTypeNameField)){dataOut.ProjectTypeName= result.getString(ProjectTypeNameField);}
            }

            result.close();

            if(closeTransaction) {DbConn.setTransactionSuccessful();}
            return true;
        }
        catch (Exception e)
        {
            FileLogger.logThrowable(e);
            errorOut.append(e.getMessage());
            return false;
        } finally {
            if (DbConn != null)
            {
                if(closeTransaction && DbConn.inTransaction()) {DbConn.endTransaction();}
                if(closeConn && DbConn.isOpen()){DbConn.close();}
            }
        }
    }
}
