/*
 * Stores FormXml records in a SQLite table keyed on FormInfoId and reads them back, and builds
 * that table's CREATE statement from the column enum. The data methods are delete, filtered and
 * sorted query, single-key lookup, insert and update, and they all follow one pattern. Each uses
 * DbConn if it is open; otherwise it opens the forms database itself and closes it before
 * returning. Each begins a transaction only when none is active, so a call made inside a caller's
 * transaction joins it and leaves the commit to that caller. Results go into caller-supplied
 * objects or lists, status into the caller's StringBuilder, and the boolean return signals
 * success.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;

import java.util.ArrayList;
import java.util.List;

//Data Access object for FormXml entity
public class FormXmlDataAccess {
    public String FormDescription;
    public String FormName;
    public Boolean IsEncryptedForm;
    public String LocalXmlLocation;
    /**
     * Shared connection: any method that finds it null or closed replaces it with a freshly opened
     * one and closes that again before returning, so afterwards the field can hold a closed
     * database, which the next call reopens.
     */
    public SQLiteDatabase DbConn;

    /**
     * A null or closed connection is accepted; each method then opens and closes its own.
     */
    public FormXmlDataAccess(SQLiteDatabase DbConn) {
        this.DbConn = DbConn;
    }

    /**
     * Table name used by the CREATE statement and by every query below.
     */
    private static final String TABLE_NAME = "FormXml";


    /**
     * One ORDER BY term for Get; applied in list order. As a non-static inner class it is created
     * through an instance, e.g. dataAccess.new FormXmlSortObject(...).
     */
    public class FormXmlSortObject {
        public FormSortDirection Direction;
        public FormXmlColumns Term;

        public FormXmlSortObject(FormXmlColumns sortTerm, FormSortDirection direction) {
            Direction = direction;
            Term = sortTerm;
        }
    }

    /**
     * One WHERE condition for Get; conditions are joined with AND. FilterOnValue is bound via
     * toString, so it must not be null.
     */
    public class FormXmlFilterObject {
        public FormXmlColumns FilterOnColumn;
        public Object FilterOnValue;
        public FormFilterType FilterOnType;

        public FormXmlFilterObject(FormXmlColumns filterOnColumn, Object filterValue, FormFilterType filterType) {
            FilterOnColumn = filterOnColumn;
            FilterOnValue = filterValue;
            FilterOnType = filterType;
        }
    }

    /**
     * Column name and SQL type for each table column. Get writes the constant's toString (its
     * name) into SQL rather than ColumnTitle, which works only because every constant's name
     * equals its title; renaming either side would break those queries.
     */
    public enum FormXmlColumns {
        FormId("FormId", "TEXT"),
        FormInfoId("FormInfoId", "INTEGER"),
        ModelVersion("ModelVersion", "INTEGER"),
        UIVersion("UIVersion", "INTEGER"),
        FormName("FormName", "TEXT"),
        FormDescription("FormDescription", "TEXT"),
        IsEncryptedForm("IsEncryptedForm", "TEXT"),
        LocalXmlLocation("LocalXmlLocation", "TEXT"),
        MapItFastFlags("MapItFastFlags", "INTEGER");

        public String ColumnTitle;
        public String SqlDataType;

        FormXmlColumns(String columnTitle, String sqlDataType) {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }

    /**
     * Produces "CREATE TABLE FormXml (FormId TEXT not null, FormInfoId INTEGER not null, FormName
     * TEXT, ... MapItFastFlags INTEGER, PRIMARY KEY (FormInfoId));". Column order here differs
     * from enum order, and the primary key makes FormInfoId unique, so inserting an existing id
     * fails.
     */
    public static String getCreateSql() {
        String tableCreate = "CREATE TABLE " + TABLE_NAME + " (" +
                FormXmlColumns.FormId.ColumnTitle + " " + FormXmlColumns.FormId.SqlDataType + " not null, " +
                FormXmlColumns.FormInfoId.ColumnTitle + " " + FormXmlColumns.FormInfoId.SqlDataType + " not null, " +
                FormXmlColumns.FormName.ColumnTitle + " " + FormXmlColumns.FormName.SqlDataType + ", " +
                FormXmlColumns.ModelVersion.ColumnTitle + " " + FormXmlColumns.ModelVersion.SqlDataType + ", " +
                FormXmlColumns.UIVersion.ColumnTitle + " " + FormXmlColumns.UIVersion.SqlDataType + ", " +
                FormXmlColumns.FormDescription.ColumnTitle + " " + FormXmlColumns.FormDescription.SqlDataType + ", " +
                FormXmlColumns.IsEncryptedForm.ColumnTitle + " " + FormXmlColumns.IsEncryptedForm.SqlDataType + ", " +
                FormXmlColumns.LocalXmlLocation.ColumnTitle + " " + FormXmlColumns.LocalXmlLocation.SqlDataType + ", " +
                FormXmlColumns.MapItFastFlags.ColumnTitle + " " + FormXmlColumns.MapItFastFlags.SqlDataType + ", " + "PRIMARY KEY (" + FormXmlColumns.FormInfoId.ColumnTitle + ")" + ");";
        return tableCreate;
    }

    /**
     * Operator text placed between a column name and a placeholder with no added spacing, which is
     * why Like carries its own spaces: "FormName" + " LIKE " + "?" stays valid SQL, while "="
     * needs none.
     */
    public enum FormXmlFilterType {
        EqualTo("="), LessThan("<"), GreaterThan(">"), Like(" LIKE ");
        public String value;

        private FormXmlFilterType(String value) {
            this.value = value;
        }
    }

    /**
     * Deletes every row whose FormInfoId equals formXml's. Returns true and appends "Deleted" even
     * when no row matched.
     */
    public boolean Delete(FormXml formXml, StringBuilder errors) {
        boolean opendDb = false;
        boolean startedTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                // opendDb records that this call owns the connection, so the finally block closes
                // only connections this call opened.
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, SQLiteDatabase.OPEN_READWRITE);
                opendDb = true;
            }
            // Starting a transaction only when none is active lets callers batch several calls in
            // one transaction of their own.
            if (!DbConn.inTransaction()){
                DbConn.beginTransaction();
                startedTransaction = true;
            }
            // The id is passed as a bound string argument; a null FormInfoId is passed as a null
            // argument.
            DbConn.delete(TABLE_NAME, FormXmlColumns.FormInfoId.ColumnTitle + "=?", new String[] {formXml.FormInfoId != null ? formXml.FormInfoId.toString() : null});

            errors.append("Deleted");
            // Only the transaction's starter marks it successful; inside an outer transaction the
            // outer owner decides.
            if (startedTransaction) {
                DbConn.setTransactionSuccessful();
            }

            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errors.append(ex.getMessage());
            return false;
        } finally {
            // The transaction is ended before the connection is closed.
            if (DbConn != null) {
                if (startedTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (opendDb) {
                    if (DbConn.isOpen()) {
                        DbConn.close();
                    }
                }
            }
        }
    }

    
    /**
     * Runs one query filtered and sorted by the given lists and appends a new FormXml per row to
     * results, without clearing it first. Null lists mean no filter or no sort.
     */
    public boolean Get(List<FormXmlSortObject> sortParameters, List<FormXmlFilterObject> filterParamaters, List<FormXml> results, StringBuilder errors) {
        boolean opendDb = false;
        boolean startedTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                // Opened read-only because this method only reads.
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, SQLiteDatabase.OPEN_READONLY);
                opendDb = true;
            }
            if (!DbConn.inTransaction()){
                DbConn.beginTransaction();
                startedTransaction = true;
            }
            // Left null when there are no filters or sort terms; query then omits WHERE and ORDER
            // BY.
            String selectionCriteria = null;
            String sortClause = null;
            // filter values are bound as arguments rather than written into the SQL
            List<String> selectionArgs = new ArrayList<>();
            if (filterParamaters != null) {
                for (FormXmlFilterObject filter : filterParamaters) {
                    if (selectionCriteria == null){
                        // E.g. two filters on FormName and ModelVersion with operator values "="
                        // and ">" build "FormName=? AND ModelVersion>?", with the values bound in
                        // the same order.
                        selectionCriteria = String.format("%s%s?", filter.FilterOnColumn.toString(), filter.FilterOnType.value);
                    } else {
                        selectionCriteria += String.format(" AND %s%s?", filter.FilterOnColumn.toString(), filter.FilterOnType.value);
                    }
                    // A null FilterOnValue throws here; the exception is caught and the method
                    // returns false.
                    selectionArgs.add(filter.FilterOnValue.toString());
                }
            }
            if (sortParameters != null) {
                for (FormXmlSortObject sortObj : sortParameters) {
                    if (sortClause == null){
                        // Direction's toString text follows the column name, so it has to be a
                        // valid SQL order keyword.
                        sortClause = String.format("%s %s", sortObj.Term.toString(), sortObj.Direction.toString());
                    } else {
                        sortClause += String.format(", %s %s", sortObj.Term.toString(), sortObj.Direction.toString());
                    }
                }
            }

            // Passing null for the columns selects all of them.
            Cursor c = DbConn.query(TABLE_NAME, null, selectionCriteria, selectionArgs.toArray(new String[0]), null, null, sortClause);

            // Column indexes are looked up once per query, not per row.
            int FormIdColIndex = c.getColumnIndex(FormXmlColumns.FormId.ColumnTitle);
            int FormInfoIdColIndex = c.getColumnIndex(FormXmlColumns.FormInfoId.ColumnTitle);
            int FormNameColIndex = c.getColumnIndex(FormXmlColumns.FormName.ColumnTitle);
            int ModelVersionColIndex = c.getColumnIndex(FormXmlColumns.ModelVersion.ColumnTitle);
            int UIVersionColIndex = c.getColumnIndex(FormXmlColumns.UIVersion.ColumnTitle);
            int FormDescriptionColIndex = c.getColumnIndex(FormXmlColumns.FormDescription.ColumnTitle);
            int IsEncryptedFormColIndex = c.getColumnIndex(FormXmlColumns.IsEncryptedForm.ColumnTitle);
            int LocalXmlLocationColIndex = c.getColumnIndex(FormXmlColumns.LocalXmlLocation.ColumnTitle);
            int MapItFastFlagsColIndex = c.getColumnIndex(FormXmlColumns.MapItFastFlags.ColumnTitle);

            FormXml newObj;
            // On an empty result moveToFirst leaves the cursor after last, so the loop body never
            // runs.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
                newObj = new FormXml();
                // Null columns are skipped, so the FormXml keeps its default for those fields.
                if (!c.isNull(FormNameColIndex)) newObj.FormName = c.getString(FormNameColIndex);
                if (!c.isNull(FormIdColIndex))   newObj.FormId = c.getString(FormIdColIndex);
                if (!c.isNull(FormInfoIdColIndex)) newObj.FormInfoId = c.getInt(FormInfoIdColIndex);
                if (!c.isNull(ModelVersionColIndex)) newObj.ModelVersion = c.getInt(ModelVersionColIndex);
                if (!c.isNull(UIVersionColIndex)) newObj.UIVersion = c.getInt(UIVersionColIndex);
                if (!c.isNull(FormDescriptionColIndex)) newObj.FormDescription = c.getString(FormDescriptionColIndex);
                if (!c.isNull(LocalXmlLocationColIndex)) newObj.LocalXmlLocation = c.getString(LocalXmlLocationColIndex);
                // Any integer greater than zero reads as true, zero as false.
                if (!c.isNull(IsEncryptedFormColIndex)) newObj.IsEncryptedForm = (c.getInt(IsEncryptedFormColIndex) > 0);
                if (!c.isNull(MapItFastFlagsColIndex)) newObj.MapItFastFlags = c.getInt(MapItFastFlagsColIndex);
                results.add(newObj);
            }

            c.close();

            if (startedTransaction) {
                DbConn.setTransactionSuccessful();
            }

            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errors.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (startedTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (opendDb) {
                    if (DbConn.isOpen()) {
                        DbConn.close();
                    }
                }
            }
        }
    }

    /**
     * Fills the caller's newObj from the row with this FormInfoId. If no row matches, newObj is
     * left unchanged and the method still returns true, so callers must check the object itself. A
     * null formInfoId throws, is caught, and returns false.
     */
    public boolean GetForKey(Integer formInfoId, FormXml newObj, StringBuilder errors) {
        boolean opendDb = false;
        boolean startedTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, SQLiteDatabase.OPEN_READONLY);
                opendDb = true;
            }
            if (!DbConn.inTransaction()){
                DbConn.beginTransaction();
                startedTransaction = true;
            }

            // The id is written into the SQL as a quoted literal rather than bound, e.g. 42 gives
            // " FormInfoId = '42' ".
            String selectionCriteria = " " + FormXmlColumns.FormInfoId.ColumnTitle + " = '" + formInfoId.toString() + "' ";
            Cursor c = DbConn.query(TABLE_NAME, null, selectionCriteria, null, null, null, null);

            int FormIdColIndex = c.getColumnIndex(FormXmlColumns.FormId.ColumnTitle);
            int FormInfoIdColIndex = c.getColumnIndex(FormXmlColumns.FormInfoId.ColumnTitle);
            int FormNameColIndex = c.getColumnIndex(FormXmlColumns.FormName.ColumnTitle);
            int ModelVersionColIndex = c.getColumnIndex(FormXmlColumns.ModelVersion.ColumnTitle);
            int UIVersionColIndex = c.getColumnIndex(FormXmlColumns.UIVersion.ColumnTitle);
            int FormDescriptionColIndex = c.getColumnIndex(FormXmlColumns.FormDescription.ColumnTitle);
            int IsEncryptedFormColIndex = c.getColumnIndex(FormXmlColumns.IsEncryptedForm.ColumnTitle);
            int LocalXmlLocationColIndex = c.getColumnIndex(FormXmlColumns.LocalXmlLocation.ColumnTitle);
            int MapItFastFlagsColIndex = c.getColumnIndex(FormXmlColumns.MapItFastFlags.ColumnTitle);
            // Only the first row is read; with FormInfoId as primary key at most one row can
            // match.
            c.moveToFirst();
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                if (!c.isNull(FormNameColIndex)) newObj.FormName = c.getString(FormNameColIndex);
                if (!c.isNull(FormIdColIndex))   newObj.FormId = c.getString(FormIdColIndex);
                if (!c.isNull(FormInfoIdColIndex)) newObj.FormInfoId = c.getInt(FormInfoIdColIndex);
                if (!c.isNull(ModelVersionColIndex)) newObj.ModelVersion = c.getInt(ModelVersionColIndex);
                if (!c.isNull(UIVersionColIndex)) newObj.UIVersion = c.getInt(UIVersionColIndex);
                if (!c.isNull(FormDescriptionColIndex)) newObj.FormDescription = c.getString(FormDescriptionColIndex);
                if (!c.isNull(LocalXmlLocationColIndex)) newObj.LocalXmlLocation = c.getString(LocalXmlLocationColIndex);
                if (!c.isNull(IsEncryptedFormColIndex)) newObj.IsEncryptedForm = (c.getInt(IsEncryptedFormColIndex) > 0);
                if (!c.isNull(MapItFastFlagsColIndex)) newObj.MapItFastFlags = c.getInt(MapItFastFlagsColIndex);
            }

            c.close();

            if (startedTransaction) {
                DbConn.setTransactionSuccessful();
            }

            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errors.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (startedTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (opendDb) {
                    if (DbConn.isOpen()) {
                        DbConn.close();
                    }
                }
            }
        }
    }

    /**
     * Writes all nine fields as one new row; null fields are stored as NULL. insertOrThrow raises
     * on constraint failures, such as a duplicate FormInfoId or a null FormId or FormInfoId, and
     * that exception makes the method return false.
     */
    public boolean Insert(FormXml newObj, StringBuilder errors) {
        boolean opendDb = false;
        boolean startedTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, SQLiteDatabase.OPEN_READWRITE);
                opendDb = true;
            }
            if (!DbConn.inTransaction()){
                DbConn.beginTransaction();
                startedTransaction = true;
            }
            ContentValues values = new ContentValues();
            values.put(FormXmlColumns.FormName.ColumnTitle, newObj.FormName);
            values.put(FormXmlColumns.FormId.ColumnTitle,   newObj.FormId);
            values.put(FormXmlColumns.FormInfoId.ColumnTitle, newObj.FormInfoId);
            values.put(FormXmlColumns.ModelVersion.ColumnTitle, newObj.ModelVersion);
            values.put(FormXmlColumns.UIVersion.ColumnTitle, newObj.UIVersion);
            values.put(FormXmlColumns.FormDescription.ColumnTitle, newObj.FormDescription);
            // Stored from a Boolean; Get and GetForKey read it back as an integer compared with
            // zero.
            values.put(FormXmlColumns.IsEncryptedForm.ColumnTitle, newObj.IsEncryptedForm);
            values.put(FormXmlColumns.LocalXmlLocation.ColumnTitle, newObj.LocalXmlLocation);
            values.put(FormXmlColumns.MapItFastFlags.ColumnTitle, newObj.MapItFastFlags);

            DbConn.insertOrThrow(TABLE_NAME, null, values);
            // Appended before the commit, which happens in finally only if the transaction is
            // marked successful.
            errors.append("Inserted");

            if (startedTransaction) {
                DbConn.setTransactionSuccessful();
            }

            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errors.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (startedTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (opendDb) {
                    if (DbConn.isOpen()) {
                        DbConn.close();
                    }
                }
            }
        }
    }

    /**
     * Overwrites every column of the row matching newObj.FormInfoId, writing NULL for each null
     * field. Returns true even when no row matched; the key is set to its own value.
     */
    public boolean Update(FormXml newObj, StringBuilder errors) {
        boolean opendDb = false;
        boolean startedTransaction = false;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase("MapItFast_Mobile_Forms", null, SQLiteDatabase.OPEN_READWRITE);
                opendDb = true;
            }
            if (!DbConn.inTransaction()){
                DbConn.beginTransaction();
                startedTransaction = true;
            }
            ContentValues values = new ContentValues();
            values.put(FormXmlColumns.FormName.ColumnTitle, newObj.FormName);
            values.put(FormXmlColumns.FormId.ColumnTitle,   newObj.FormId);
            values.put(FormXmlColumns.FormInfoId.ColumnTitle, newObj.FormInfoId);
            values.put(FormXmlColumns.ModelVersion.ColumnTitle, newObj.ModelVersion);
            values.put(FormXmlColumns.UIVersion.ColumnTitle, newObj.UIVersion);
            values.put(FormXmlColumns.FormDescription.ColumnTitle, newObj.FormDescription);
            values.put(FormXmlColumns.IsEncryptedForm.ColumnTitle, newObj.IsEncryptedForm);
            values.put(FormXmlColumns.LocalXmlLocation.ColumnTitle, newObj.LocalXmlLocation);
            values.put(FormXmlColumns.MapItFastFlags.ColumnTitle, newObj.MapItFastFlags);
            // The key comes from the same object, so this method cannot change a row's FormInfoId.
            DbConn.update(TABLE_NAME, values, FormXmlColumns.FormInfoId.ColumnTitle + "=?", new String[] {newObj.FormInfoId != null ? newObj.FormInfoId.toString() : null});

            errors.append("Updated");
            if (startedTransaction) {
                DbConn.setTransactionSuccessful();
            }

            return true;
        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            errors.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (startedTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (opendDb) {
                    if (DbConn.isOpen()) {
                        DbConn.close();
                    }
                }
            }
        }
    }


}
