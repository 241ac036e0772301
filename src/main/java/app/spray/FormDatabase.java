/*
 * Stores, looks up and removes rows of the ValnoToForm SQLite table as FormRecord objects. Callers
 * describe filters and sorting with Condition, WhereClause, OrderItem and OrderBy, which query
 * turns into a parameterised WHERE and an ORDER BY string. Every method follows the same pattern.
 * If the shared database is closed it opens the app's database, and it begins a transaction unless
 * one is already running. After the work it commits only its own transaction and closes only a
 * database it opened. Failures are logged, their message is appended to the caller's
 * StringBuilder, and false is returned.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the ValnoToForm table. If no database is open, each method opens its own
 * and closes it before returning.
 */
public class FormDatabase {

    /**
     * Shared connection. A method that finds it null or closed opens its own and stores it here,
     * then closes it before returning, so this field can end up holding a closed database that the
     * next call reopens.
     */
    public SQLiteDatabase database;

    public FormDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    //Sql Column Data Types
    private static final String SqlInteger = "INTEGER";
    private static final String SqlText = "TEXT";

    /**
     * ColumnTitle equals each constant's name. This matters because the query code uses
     * toString(), the enum name, as the column name rather than ColumnTitle; SqlDataType is only
     * read by createTableSql.
     */
    public enum FormColumn {
        FormInfoId("FormInfoId", SqlInteger),
        FormRowId("FormRowId", SqlInteger),
        ProjectId("ProjectId", SqlInteger),
        ApplicationNumber("ApplicationNumber", SqlInteger),
        FormName("FormName", SqlText),
        FileLocation("FileLocation", SqlText),
        FileName("FileName", SqlText);

        public String ColumnTitle;
        public String SqlDataType;
        FormColumn(String columnTitle, String sqlDataType)
        {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }
    /**
     * FormRowId is the sole INTEGER primary key, so SQLite treats it as the rowid and assigns it
     * when an insert omits it. FormInfoId and ProjectId are declared not null.
     */
    public static final String createTableSql =
            "CREATE TABLE ValnoToForm (" +
                    FormColumn.FormRowId.ColumnTitle + " " + FormColumn.FormRowId.SqlDataType + " not null, " +
                    FormColumn.FormInfoId.ColumnTitle + " " + FormColumn.FormInfoId.SqlDataType + " not null, " +
                    FormColumn.ProjectId.ColumnTitle + " " + FormColumn.ProjectId.SqlDataType + " not null, " +
                    FormColumn.FormName.ColumnTitle + " " + FormColumn.FormName.SqlDataType + ", " +
                    FormColumn.FileLocation.ColumnTitle + " " + FormColumn.FileLocation.SqlDataType + ", " +
                    FormColumn.FileName.ColumnTitle + " " + FormColumn.FileName.SqlDataType + ", " +
                    FormColumn.ApplicationNumber.ColumnTitle + " " + FormColumn.ApplicationNumber.SqlDataType + ", " +
                    "PRIMARY KEY (FormRowId));";


    /**
     * The value is placed between the column name and the ? placeholder. Like carries its own
     * spaces because the symbols need none, giving for example FormName LIKE ?.
     */
    public enum Operator
    {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE ");
        public String value;
        Operator(String value)
        {
            this.value = value;
        }
    }

    /**
     * This is a non-static inner class, like WhereClause, OrderItem and OrderBy, so creating one
     * needs a FormDatabase instance (db.new Condition()). The value is bound as its toString()
     * text, and a null value makes query fail and return false.
     */
    public class Condition
    {
        public FormColumn column;
        public Operator operator;
        public Object value;
    }

    /**
     * Conditions are joined with AND only; an empty list applies no filter.
     */
    public class WhereClause
    {
        public List<Condition> conditions = new ArrayList<Condition>();
    }

    /**
     * The names are written into ORDER BY as they are; SQL keywords ignore case, so Asc and Desc
     * are accepted.
     */
    public enum SortDirection
    {
        Asc,
        Desc
    }

    public class OrderItem
    {
        public FormColumn column;
        public SortDirection direction;
    }

    /**
     * Items apply in list order, and the first is the primary sort key.
     */
    public class OrderBy
    {
        public List<OrderItem> items = new ArrayList<OrderItem>();
    }


    /**
     * Get the records matching the where clause, in the given order
     */
    public boolean query(OrderBy orderby, WhereClause where, List<FormRecord> records, StringBuilder error)
    {
        // Matching rows are appended to records, which is not cleared first. On failure, records
        // keeps any rows already added before the exception.
        boolean success;
        boolean _closedb = false; //Did this method open the database (default false)
        boolean _closetran = true; //Did this method create the database transaction (default true)

        try
        {
            // Opened read-only because this method only reads.
            if (this.database == null || !this.database.isOpen())//If the database is not open
            {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                _closedb = true;//This method opened the database
            }

            // Only a transaction begun here is committed and ended here. One that is already open
            // belongs to the caller, who ends it.
            if(this.database.inTransaction() == false)
            {
                database.beginTransaction();
                _closetran = true;//This method created the database transaction
            }
            else
            {
                _closetran = false;//Do not close the transaction as it already exists
            }

            // Built as column, operator, placeholder. For example, ProjectId EqualTo 5 then
            // FormName Like "%Farm%" gives "ProjectId=? AND FormName LIKE ?" with args ["5",
            // "%Farm%"]. A null or empty where leaves whereString null, which selects every row.
            String whereString = null;
            List<String> whereArgs = new ArrayList<String>();
            if (where != null)
            {
                for (Condition c : where.conditions)
                {
                    if (whereString == null)
                    {
                        whereString = String.format("%s%s?", c.column.toString(), c.operator.value);
                    }
                    else
                    {
                        whereString += String.format(" AND %s%s?", c.column.toString(), c.operator.value);
                    }
                    whereArgs.add(c.value.toString());
                }
            }

            // For example, FormName Asc then FormRowId Desc gives "FormName Asc, FormRowId Desc".
            // A null or empty orderby leaves the order to SQLite.
            String orderByString = null;
            if (orderby != null)
            {
                for (OrderItem item : orderby.items)
                {
                    if (orderByString == null)
                    {
                        orderByString = String.format("%s %s", item.column.toString(), item.direction.toString());
                    }
                    else
                    {
                        orderByString += String.format(", %s %s", item.column.toString(), item.direction.toString());
                    }
                }
            }
            // Passing null for the columns returns every column of ValnoToForm.
            Cursor cursor = database.query("ValnoToForm", null, whereString, whereArgs.toArray(new String[0]), null, null, orderByString);
            //Assign an index to each column
            int RowIdIndex = cursor.getColumnIndex(FormColumn.FormRowId.toString());
            int FormInfoIdIndex = cursor.getColumnIndex(FormColumn.FormInfoId.toString());
            int AppNumberIndex = cursor.getColumnIndex(FormColumn.ApplicationNumber.toString());
            int ProjIdIndex = cursor.getColumnIndex(FormColumn.ProjectId.toString());
            int FormNameIndex = cursor.getColumnIndex(FormColumn.FormName.toString());
            int FileLocationIndex = cursor.getColumnIndex(FormColumn.FileLocation.toString());
            int FileNameIndex = cursor.getColumnIndex(FormColumn.FileName.toString());
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                FormRecord rec = new FormRecord();

                // A NULL column leaves that field at whatever a new FormRecord starts with.
                if(!cursor.isNull(RowIdIndex)) rec.rowId = cursor.getInt(RowIdIndex);
                if(!cursor.isNull(FormInfoIdIndex)) rec.formInfoId = cursor.getInt(FormInfoIdIndex);
                if(!cursor.isNull(AppNumberIndex)) rec.applicationNumber = cursor.getInt(AppNumberIndex);
                if(!cursor.isNull(ProjIdIndex))  rec.projectId = cursor.getInt(ProjIdIndex);
                if(!cursor.isNull(FormNameIndex)) rec.formName = cursor.getString(FormNameIndex);
                if(!cursor.isNull(FileLocationIndex)) rec.fileLocation = cursor.getString(FileLocationIndex);
                if(!cursor.isNull(FileNameIndex)) rec.fileName = cursor.getString(FileNameIndex);
                records.add(rec);
                cursor.moveToNext();
            }
            cursor.close();

            // Marking success before endTransaction makes it commit. If anything above threw, the
            // finally ends the transaction unmarked and it rolls back.
            if(_closetran) database.setTransactionSuccessful();
            success = true;
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
            error.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (this.database != null)
            {
                // The transaction is ended before the database is closed, and each happens only if
                // this method began or opened it.
                if(_closetran && this.database.inTransaction()) this.database.endTransaction();
                if (_closedb && this.database.isOpen()) this.database.close();
            }
        }

        return success;
    }


    /**
     * Get a single record from the table
     */
    public boolean load(int rowId, FormRecord rec, StringBuilder error)
    {
        // If no row has this id, rec is left unchanged and true is still returned, so the result
        // alone does not tell a miss from a hit.
        boolean success;
        boolean _closedb = false; //Did this method open the database (default false)
        boolean _closetran = true; //Did this method create the database transaction (default true)

        try
        {
            if (this.database == null || !this.database.isOpen())//If the database is not open
            {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                _closedb = true;//This method opened the database
            }

            if(this.database.inTransaction() == false)
            {
                database.beginTransaction();
                _closetran = true;//This method created the database transaction
            }
            else
            {
                _closetran = false;//Do not close the transaction as it already exists
            }

            // For example, rowId 42 gives " FormRowId = '42'". The text comes from an int, so only
            // digits and a minus sign can appear.
            String whereString = " FormRowId = '" + rowId + "'";
            Cursor cursor = database.query("ValnoToForm", null, whereString, null, null, null, null);
            //Assign an index to each column
            int RowIdIndex = cursor.getColumnIndex(FormColumn.FormRowId.toString());
            int FormInfoIdIndex = cursor.getColumnIndex(FormColumn.FormInfoId.toString());
            int AppNumberIndex = cursor.getColumnIndex(FormColumn.ApplicationNumber.toString());
            int ProjIdIndex = cursor.getColumnIndex(FormColumn.ProjectId.toString());
            int FormNameIndex = cursor.getColumnIndex(FormColumn.FormName.toString());
            int FileLocationIndex = cursor.getColumnIndex(FormColumn.FileLocation.toString());
            int FileNameIndex = cursor.getColumnIndex(FormColumn.FileName.toString());


            cursor.moveToFirst();
            // At most one row can match, since FormRowId is the primary key; only position 0 is
            // read.
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToPosition(0);

                if(!cursor.isNull(RowIdIndex)) rec.rowId = cursor.getInt(RowIdIndex);
                if(!cursor.isNull(FormInfoIdIndex)) rec.formInfoId = cursor.getInt(FormInfoIdIndex);
                if(!cursor.isNull(AppNumberIndex)) rec.applicationNumber = cursor.getInt(AppNumberIndex);
                if(!cursor.isNull(ProjIdIndex))  rec.projectId = cursor.getInt(ProjIdIndex);
                if(!cursor.isNull(FormNameIndex)) rec.formName = cursor.getString(FormNameIndex);
                if(!cursor.isNull(FileLocationIndex)) rec.fileLocation = cursor.getString(FileLocationIndex);
                if(!cursor.isNull(FileNameIndex)) rec.fileName = cursor.getString(FileNameIndex);


            }

            cursor.close();

            if(_closetran) database.setTransactionSuccessful();
            success = true;
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
            error.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (this.database != null)
            {
                if(_closetran && this.database.inTransaction()) this.database.endTransaction();
                if (_closedb && this.database.isOpen()) this.database.close();
            }
        }

        return success;
    }


    /**
     * Insert a single record into the table
     */
    public boolean insert(FormRecord rec, StringBuilder error)
    {
        // FormRowId is not among the values, so the new row gets a fresh id. rec.rowId is not
        // updated with it, because the id returned by insertOrThrow is discarded.
        boolean success;
        boolean _closedb = false; //Did this method open the database (default false)
        boolean _closetran = true; //Did this method create the database transaction (default true)

        try
        {
            if (this.database == null || !this.database.isOpen())//If the database is not open
            {
                // Opened read-write because this method writes.
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                _closedb = true;//This method opened the database
            }

            if(this.database.inTransaction() == false)
            {
                database.beginTransaction();
                _closetran = true;//This method created the database transaction
            }
            else
            {
                _closetran = false;//Do not close the transaction as it already exists
            }

            ContentValues insertValues = new ContentValues();
            insertValues.put(FormColumn.FormInfoId.toString(), rec.formInfoId);
            insertValues.put(FormColumn.ApplicationNumber.toString(), rec.applicationNumber);
            insertValues.put(FormColumn.ProjectId.toString(), rec.projectId);
            insertValues.put(FormColumn.FormName.toString(), rec.formName);
            insertValues.put(FormColumn.FileLocation.toString(), rec.fileLocation);
            insertValues.put(FormColumn.FileName.toString(), rec.fileName);
            // insertOrThrow raises an exception on failure instead of returning -1, so the catch
            // reports it through error.
            this.database.insertOrThrow("ValnoToForm", null, insertValues);

            // On success error receives the text Inserted, so the builder holds a status message
            // in both outcomes.
            error.append("Inserted");

            if(_closetran) database.setTransactionSuccessful();
            success = true;
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
            error.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (this.database != null)
            {
                if(_closetran && this.database.inTransaction()) this.database.endTransaction();
                if (_closedb && this.database.isOpen()) this.database.close();
            }
        }

        return success;
    }


    /**
     * Delete a single record from the table
     */
    public boolean delete(FormRecord rec, StringBuilder error)
    {
        // Only rec.rowId is used; the other fields of rec are ignored.
        boolean success;
        boolean _closedb = false; //Did this method open the database (default false)
        boolean _closetran = true; //Did this method create the database transaction (default true)

        try
        {
            if (this.database == null || !this.database.isOpen())//If the database is not open
            {
                this.database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                _closedb = true;//This method opened the database
            }

            if(this.database.inTransaction() == false)
            {
                database.beginTransaction();
                _closetran = true;//This method created the database transaction
            }
            else
            {
                _closetran = false;//Do not close the transaction as it already exists
            }

            // Matching zero rows is not an error: the method still appends Deleted and returns
            // true.
            this.database.delete("ValnoToForm", "FormRowId=?", new String[] {Integer.toString(rec.rowId)});

            error.append("Deleted");

            if(_closetran) database.setTransactionSuccessful();
            success = true;
        }
        catch (Exception e)
        {
            FileLogger.logException(e);
            error.append(e.getMessage());
            success = false;
        }
        finally
        {
            if (this.database != null)
            {
                if(_closetran && this.database.inTransaction()) this.database.endTransaction();
                if (_closedb && this.database.isOpen()) this.database.close();
            }
        }

        return success;
    }



}
