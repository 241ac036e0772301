/*
 * Maps rows of the SQLite Chemical table to Be_Chemical objects and back: it supplies the
 * create-table SQL, filtered and sorted reads, a lookup by key, and insert, update and delete.
 * Every operation follows one connection pattern. If DbConn is null or closed, it opens the app
 * database "MapItFast_Mobile" (read-only for reads, read-write for writes) and closes it
 * afterwards. It begins a transaction only when none is active and ends only the one it began. A
 * caller can therefore hold a transaction open on DbConn to group several calls. Each call returns
 * a boolean; writes append a short outcome word to the caller's StringBuilder, and any failure
 * appends the exception message.
 */
package com.dorlero.MapItFast.BusinessObjects.TankMix;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

public class Be_Chemical_Data_Access {

    /**
     * Appended after the last column as a table-level constraint. This makes ChemicalId the key
     * that Insert rejects duplicates of and that Update, Delete and GetForKey match on.
     */
    private static final String PRIMARY_KEYS = ", primary key (" + Column.ChemicalId.ColumnTitle + ")";
    public static final String TABLE_NAME = "Chemical";
    /**
     * Built from each Column's title and type, it expands to "CREATE TABLE Chemical (ChemicalId
     * INTEGER,ChemicalName TEXT,EPA TEXT, ... ,CostOfUnit REAL, primary key (ChemicalId));". A new
     * column therefore has to be added both to Column and to this chain.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
            " (" + Column.ChemicalId.ColumnTitle + " " + Column.ChemicalId.SqlDataType +
            "," + Column.ChemicalName.ColumnTitle + " " + Column.ChemicalName.SqlDataType +
            "," + Column.Title.ColumnTitle + " " + Column.Title.SqlDataType +
            "," + Column.ActiveIngredient.ColumnTitle + " " + Column.ActiveIngredient.SqlDataType +
            "," + Column.UnitName.ColumnTitle + " " + Column.UnitName.SqlDataType +
            "," + Column.UnitAbbre.ColumnTitle + " " + Column.UnitAbbre.SqlDataType +
            "," + Column.UnitType.ColumnTitle + " " + Column.UnitType.SqlDataType +
            "," + Column.Conversion.ColumnTitle + " " + Column.Conversion.SqlDataType +
            "," + Column.CostOfUnit.ColumnTitle + " " + Column.CostOfUnit.SqlDataType +
            PRIMARY_KEYS + ");";

    /**
     * Column names as stored in the table. A Column's toString gives the constant's name, so Title
     * is listed by its ColumnTitle "EPA" instead.
     */
    public String[] ColumnArray = {Column.ChemicalId.toString(), Column.ChemicalName.toString()
            , Column.Title.ColumnTitle
            , Column.ActiveIngredient.toString(), Column.UnitName.toString()
            , Column.UnitAbbre.toString(), Column.UnitType.toString(), Column.Conversion.toString()};
    /**
     * Public and shared by all methods. A method that finds it null or closed replaces it with a
     * connection of its own and closes that connection on exit. After such a call it refers to a
     * closed database, and the next call opens a fresh one.
     */
    public SQLiteDatabase DbConn;

    /**
     * The database passed in may be null or closed; each method then opens its own.
     */
    public Be_Chemical_Data_Access(SQLiteDatabase db) {
        DbConn = db;
    }

    /**
     * Each constant carries the SQL column name and its SQLite type. SQL built from Title must use
     * ColumnTitle, because its column is named EPA; for every other constant, toString and
     * ColumnTitle give the same text.
     */
    public enum Column {
        ChemicalId("ChemicalId", "INTEGER")
        , ChemicalName("ChemicalName", "TEXT")
        , Title("EPA", "TEXT")
        , ActiveIngredient("ActiveIngredient", "TEXT")
        , UnitName("UnitName", "TEXT")
        , UnitAbbre("UnitAbbre", "TEXT")
        , UnitType("UnitType", "TEXT")
        , Conversion("Conversion", "REAL")
        , CostOfUnit("CostOfUnit", "REAL");

        public String ColumnTitle;
        public String SqlDataType;

        Column(String columnTitle, String sqlDataType) {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }

    /**
     * Holds conditions that Get joins with AND, in list order; an empty list gives no WHERE
     * clause, the same as passing null. Being a non-static inner class, it is created through an
     * instance, as in dao.new SelectionFilter().
     */
    public class SelectionFilter {
        public List<FilterObject> Filters;

        public SelectionFilter() {
            Filters = new ArrayList<>();
        }
    }

    /**
     * One "column operator ?" condition for Get, with the value bound through its toString, so a
     * null FilterOnValue makes Get report false. It is created through an instance, e.g. dao.new
     * FilterObject(Column.ChemicalId, 5, FilterType.EqualTo).
     */
    public class FilterObject {
        public Column FilterOnColumn;
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject() {
        }

        public FilterObject(Column column, Object filterOnValue, FilterType type) {
            FilterOnColumn = column;
            FilterOnValue = filterOnValue;
            FilterOnType = type;
        }
    }

    /**
     * value is the SQL operator text placed between the column name and the placeholder. Like
     * carries its own spaces, so it reads "ChemicalName LIKE ?", while the symbols need none and
     * give "Conversion>?".
     */
    public enum FilterType {
        EqualTo("="), LessThan("<"), GreaterThan(">"), Like(" LIKE ");

        public String value;

        private FilterType(String value) {
            this.value = value;
        }
    }

    /**
     * Sort terms that Get applies in list order, with earlier terms taking precedence over later
     * ones.
     */
    public class SelectionSort {
        public List<SortObject> SortList;

        public SelectionSort() {
            SortList = new ArrayList<>();
        }
    }

    /**
     * Both fields must be set before use, since Get reads Term.ColumnTitle and
     * Direction.toString() with no null checks.
     */
    public class SortObject {
        public Column Term;
        public SortDirection Direction;

        public SortObject() {
        }

        public SortObject(Column term, SortDirection direction) {
            Direction = direction;
            Term = term;
        }
    }

    /**
     * The constant names are written into ORDER BY as they are; SQLite keywords ignore case, so
     * "Asc" and "Desc" are accepted.
     */
    public enum SortDirection {Asc, Desc}

    /**
     * Removes the row whose ChemicalId equals the record's, passing the id as a bound argument; a
     * null ChemicalId is passed as a null argument. The number of rows removed is not read, so
     * "Deleted" is appended and true returned even when no row matched.
     */
    public boolean Delete(Be_Chemical tobedeleted, StringBuilder result) {
        boolean success = false;
        boolean obj_start_transaction = true;
        boolean obj_open = false;
        try {
            // obj_open records that this call owns the connection. The finally block closes only a
            // connection it opened, and leaves a caller's open one alone.
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                obj_open = true;
            }
            // When joining a caller's transaction, this call neither marks it successful nor ends
            // it, leaving commit or rollback to whoever began it.
            if (DbConn.inTransaction()) {
                obj_start_transaction = false;
            } else {
                obj_start_transaction = true;
                DbConn.beginTransaction();
            }

            String[] arguments;

            {
                arguments = new String[1];
                arguments[0] = tobedeleted.ChemicalId == null ? null : tobedeleted.ChemicalId.toString();
                DbConn.delete(TABLE_NAME, Column.ChemicalId.toString() + "=?", arguments);
            }

            result.append("Deleted");
            // Only a transaction this call began is marked successful; endTransaction in finally
            // then commits it. If an exception skips this line, the transaction is ended unmarked
            // and rolled back.
            if(obj_start_transaction){
                DbConn.setTransactionSuccessful();
            }
            success = true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            result.append(ex.getMessage());
            success = false;
        } finally {
            if (DbConn != null) {
                // obj_start_transaction starts out true, so the inTransaction check keeps a
                // failure raised before beginTransaction from ending a transaction that was never
                // begun.
                if (obj_start_transaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (obj_open && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

        return success;
    }

    /**
     * Builds WHERE and ORDER BY from the optional filter and sort objects, runs one query over all
     * columns, and appends one Be_Chemical per row to output, which must not be null. Example:
     * ChemicalName Like "%acid%" plus Conversion GreaterThan 2 give selection "ChemicalName LIKE ?
     * AND Conversion>?" with arguments ["%acid%", "2"].
     */
    public boolean Get(SelectionSort ss, SelectionFilter sf, List<Be_Chemical> output, final StringBuilder validationMessage) {
        Cursor cursor = null;
        boolean obj_open = false;
        boolean obj_start_transaction = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                // Reads open the database read-only, yet they still wrap the query in a
                // transaction of their own when none is active.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                obj_open = true;
            }
            if (DbConn.inTransaction()) {
                obj_start_transaction = false;
            } else {
                obj_start_transaction = true;
                DbConn.beginTransaction();
            }

            String selection = null;
            // Arguments are added in step with the placeholders, one per filter, so the nth "?"
            // takes the nth value.
            List<String> selectionArgs = new ArrayList<>();
            String sort_order = null;
            if (sf != null) {
                // filter values are bound as arguments instead of being quoted into the SQL
                for (FilterObject filter : sf.Filters) {
                    if (selection == null) {
                        // The first filter starts the clause and each later one adds " AND ", so
                        // conditions can only be combined conjunctively.
                        selection = String.format("%s%s?", filter.FilterOnColumn.ColumnTitle, filter.FilterOnType.value);
                    } else {
                        selection += String.format(" AND %s%s?", filter.FilterOnColumn.ColumnTitle, filter.FilterOnType.value);
                    }
                    selectionArgs.add(filter.FilterOnValue.toString());
                }
            }

            if (ss != null) {
                // A lone sort on Title is made case-insensitive; for example, Title Desc gives
                // "EPA COLLATE NOCASE Desc". With two or more terms, or a single term on another
                // column, the plain form below is used, and Title sorts with the default
                // collation.
                if (ss.SortList.size() == 1 && ss.SortList.get(0).Term == Column.Title) {
                    sort_order = String.format("%s COLLATE NOCASE %s", ss.SortList.get(0).Term.ColumnTitle,
                            ss.SortList.get(0).Direction.toString());
                } else {
                    // Terms are joined with commas in list order, so ChemicalName Asc then
                    // UnitType Desc give "ChemicalName Asc, UnitType Desc". An empty list leaves
                    // sort_order null, so no ORDER BY is applied.
                    for (SortObject order : ss.SortList) {
                        if (sort_order == null) {
                            sort_order = String.format("%s %s", order.Term.ColumnTitle, order.Direction.toString());
                        } else {
                            sort_order += String.format(", %s %s", order.Term.ColumnTitle, order.Direction.toString());
                        }
                    }
                }
            }

            // Passing null for the columns selects all of them; with no filters, an empty argument
            // array is passed.
            cursor = DbConn.query(TABLE_NAME, null, selection, selectionArgs.toArray(new String[0]), null, null, sort_order);

            // Indices are looked up once before the loop. Title is found by "EPA" because its
            // constant name is not the column's name.
            int chemicalidIndex = cursor.getColumnIndex(Column.ChemicalId.toString());
            int unittypeIndex = cursor.getColumnIndex(Column.UnitType.toString());
            int epaIndex = cursor.getColumnIndex(Column.Title.ColumnTitle);
            int activeingredientIndex = cursor.getColumnIndex(Column.ActiveIngredient.toString());
            int conversionIndex = cursor.getColumnIndex(Column.Conversion.toString());
            int unitnameIndex = cursor.getColumnIndex(Column.UnitName.toString());
            int unitabbreIndex = cursor.getColumnIndex(Column.UnitAbbre.toString());
            int chemicalnameIndex = cursor.getColumnIndex(Column.ChemicalName.toString());

            // On an empty result, isAfterLast is already true, so the loop body never runs and
            // output is left as it was.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Be_Chemical resultRecord = new Be_Chemical();
                // Each field is set only when its column is not NULL, so a NULL column leaves that
                // field at its Be_Chemical default.
                if (!cursor.isNull(chemicalidIndex)) {
                    resultRecord.ChemicalId = cursor.getInt(chemicalidIndex);
                }
                if (!cursor.isNull(unittypeIndex)) {
                    resultRecord.UnitType = cursor.getString(unittypeIndex);
                }
                if (!cursor.isNull(epaIndex)) {
                    resultRecord.EPA = cursor.getString(epaIndex);
                }
                if (!cursor.isNull(activeingredientIndex)) {
                    resultRecord.ActiveIngredient = cursor.getString(activeingredientIndex);
                }
                if (!cursor.isNull(unitnameIndex)) {
                    resultRecord.UnitName = cursor.getString(unitnameIndex);
                }
                if (!cursor.isNull(unitabbreIndex)) {
                    resultRecord.UnitAbbre = cursor.getString(unitabbreIndex);
                }
                if (!cursor.isNull(conversionIndex)) {
                    resultRecord.Conversion = cursor.getDouble(conversionIndex);
                }
                if (!cursor.isNull(chemicalnameIndex)) {
                    resultRecord.ChemicalName = cursor.getString(chemicalnameIndex);
                }
                output.add(resultRecord);
            }
            // Closed before success is marked; the finally block closes it again only if an
            // exception skipped this line.
            cursor.close();
            if(obj_start_transaction){
                DbConn.setTransactionSuccessful();
            }
            return true;
        }
        catch (Exception ex){
            FileLogger.logException(ex);
            validationMessage.append(ex.getMessage());
            return false;
        }
        finally {
            if (DbConn != null) {
                if (obj_start_transaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (obj_open && DbConn.isOpen()) {
                    DbConn.close();

                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every row of Chemical, with no filter or ordering, and appends one record per row
     * using the same per-column NULL checks as Get.
     */
    public boolean GetAll(List<Be_Chemical> output, final StringBuilder validationMessage) {
        Cursor cursor = null;
        boolean obj_open = false;
        boolean obj_start_transaction = true;
        try {
        if (DbConn == null || !DbConn.isOpen()) {
            DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            obj_open = true;
        }
        if (DbConn.inTransaction()) {
            obj_start_transaction = false;
        } else {
            obj_start_transaction = true;
            DbConn.beginTransaction();
        }

        // The table name is written literally here; it matches TABLE_NAME.
        cursor = DbConn.rawQuery("select * from Chemical;", null);

        int chemicalidIndex = cursor.getColumnIndex(Column.ChemicalId.toString());
        int unittypeIndex = cursor.getColumnIndex(Column.UnitType.toString());
        int epaIndex = cursor.getColumnIndex(Column.Title.ColumnTitle);
        int activeingredientIndex = cursor.getColumnIndex(Column.ActiveIngredient.toString());
        int conversionIndex = cursor.getColumnIndex(Column.Conversion.toString());
        int unitnameIndex = cursor.getColumnIndex(Column.UnitName.toString());
        int unitabbreIndex = cursor.getColumnIndex(Column.UnitAbbre.toString());
        int chemicalnameIndex = cursor.getColumnIndex(Column.ChemicalName.toString());

        if(output == null){
            output = new ArrayList<>();
        }
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Be_Chemical resultRecord = new Be_Chemical();
            if (!cursor.isNull(chemicalidIndex)) {
                resultRecord.ChemicalId = cursor.getInt(chemicalidIndex);
            }
            if (!cursor.isNull(unittypeIndex)) {
                resultRecord.UnitType = cursor.getString(unittypeIndex);
            }
            if (!cursor.isNull(epaIndex)) {
                resultRecord.EPA = cursor.getString(epaIndex);
            }
            if (!cursor.isNull(activeingredientIndex)) {
                resultRecord.ActiveIngredient = cursor.getString(activeingredientIndex);
            }
            if (!cursor.isNull(unitnameIndex)) {
                resultRecord.UnitName = cursor.getString(unitnameIndex);
            }
            if (!cursor.isNull(unitabbreIndex)) {
                resultRecord.UnitAbbre = cursor.getString(unitabbreIndex);
            }
            if (!cursor.isNull(conversionIndex)) {
                resultRecord.Conversion = cursor.getDouble(conversionIndex);
            }
            if (!cursor.isNull(chemicalnameIndex)) {
                resultRecord.ChemicalName = cursor.getString(chemicalnameIndex);
            }
            output.add(resultRecord);
        }
        cursor.close();
        if(obj_start_transaction){
            DbConn.setTransactionSuccessful();
        }
        return true;
        }
        catch (Exception ex){
            FileLogger.logException(ex);
            validationMessage.append(ex.getMessage());
            return false;
        }
        finally {
            if (DbConn != null) {
                if (obj_start_transaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (obj_open && DbConn.isOpen()) {
                    DbConn.close();

                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Fills the caller's existing output object from the row whose ChemicalId equals
     * primarykeyValue. When no row matches, it still returns true and leaves output untouched, so
     * true alone does not show that the key was found. A null primarykeyValue throws on toString,
     * and this is reported as false along with the exception message.
     */
    public boolean GetForKey(Integer primarykeyValue, Be_Chemical output, final StringBuilder validationMessage) {
        Cursor cursor = null;
        boolean obj_open = false;
        boolean obj_start_transaction = true;
        try {
        if (DbConn == null || !DbConn.isOpen()) {
            DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            obj_open = true;
        }
        if (DbConn.inTransaction()) {
            obj_start_transaction = false;
        } else {
            obj_start_transaction = true;
            DbConn.beginTransaction();
        }

        String whereClause;
        {
            // The key is written into the SQL text as a number, so 7 gives " ChemicalId = 7" and
            // -3 gives " ChemicalId = -3", and no selection arguments are passed.
            whereClause = " ChemicalId = " + primarykeyValue.toString();
        }
        cursor = DbConn.query(TABLE_NAME, null, whereClause, null, null, null, null);

        int chemicalidIndex = cursor.getColumnIndex(Column.ChemicalId.toString());
        int unittypeIndex = cursor.getColumnIndex(Column.UnitType.toString());
        int epaIndex = cursor.getColumnIndex(Column.Title.ColumnTitle);
        int activeingredientIndex = cursor.getColumnIndex(Column.ActiveIngredient.toString());
        int conversionIndex = cursor.getColumnIndex(Column.Conversion.toString());
        int unitnameIndex = cursor.getColumnIndex(Column.UnitName.toString());
        int unitabbreIndex = cursor.getColumnIndex(Column.UnitAbbre.toString());
        int chemicalnameIndex = cursor.getColumnIndex(Column.ChemicalName.toString());

        cursor.moveToFirst();
        // Because ChemicalId is the primary key, at most one row can match, so only position 0 is
        // read.
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            if (!cursor.isNull(chemicalidIndex)) {
                output.ChemicalId = cursor.getInt(chemicalidIndex);
            }
            if (!cursor.isNull(unittypeIndex)) {
                output.UnitType = cursor.getString(unittypeIndex);
            }
            if (!cursor.isNull(epaIndex)) {
                output.EPA = cursor.getString(epaIndex);
            }
            if (!cursor.isNull(activeingredientIndex)) {
                output.ActiveIngredient = cursor.getString(activeingredientIndex);
            }
            if (!cursor.isNull(unitnameIndex)) {
                output.UnitName = cursor.getString(unitnameIndex);
            }
            if (!cursor.isNull(unitabbreIndex)) {
                output.UnitAbbre = cursor.getString(unitabbreIndex);
            }
            if (!cursor.isNull(conversionIndex)) {
                output.Conversion = cursor.getDouble(conversionIndex);
            }
            if (!cursor.isNull(chemicalnameIndex)) {
                output.ChemicalName = cursor.getString(chemicalnameIndex);
            }
        }
        cursor.close();
        if(obj_start_transaction){
            DbConn.setTransactionSuccessful();
        }
        return true;
        }
        catch (Exception ex){
            FileLogger.logException(ex);
            validationMessage.append(ex.getMessage());
            return false;
        }
        finally {
            if (DbConn != null) {
                if (obj_start_transaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (obj_open && DbConn.isOpen()) {
                    DbConn.close();

                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the mapped fields, including ChemicalId as given, as a new row. insertOrThrow raises
     * an exception on failure, such as a duplicate ChemicalId, and that exception is reported as
     * false with its message.
     */
    public boolean Insert(Be_Chemical resultRecord, StringBuilder validationMessage) {
        boolean obj_open = false;
        boolean obj_start_transaction = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                obj_open = true;
            }
            if (DbConn.inTransaction()) {
                obj_start_transaction = false;
            } else {
                obj_start_transaction = true;
                DbConn.beginTransaction();
            }

            // Keys must be the table's column names, so Title uses ColumnTitle ("EPA"); toString
            // gives the right name for the other columns.
            ContentValues initialValues = new ContentValues();

                initialValues.put(Column.ChemicalId.toString(), resultRecord.ChemicalId);

                initialValues.put(Column.UnitType.toString(), resultRecord.UnitType);

                initialValues.put(Column.ChemicalName.toString(), resultRecord.ChemicalName);

                initialValues.put(Column.Title.ColumnTitle, resultRecord.EPA);

                initialValues.put(Column.ActiveIngredient.toString(), resultRecord.ActiveIngredient);

                initialValues.put(Column.Conversion.toString(), resultRecord.Conversion);

                initialValues.put(Column.UnitName.toString(), resultRecord.UnitName);

                initialValues.put(Column.UnitAbbre.toString(), resultRecord.UnitAbbre);
            DbConn.insertOrThrow(TABLE_NAME, null, initialValues);

            validationMessage.append("Inserted");
            if(obj_start_transaction){
                DbConn.setTransactionSuccessful();
            }
            return true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            validationMessage.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (obj_start_transaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (obj_open && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Overwrites resultRecord.ChemicalId with a negative id that no existing row holds, then
     * inserts the record through Insert. The caller's object keeps that new id whether or not the
     * insert succeeds.
     */
    public boolean InsertNoKey(Be_Chemical resultRecord, StringBuilder validationMessage) {
        boolean obj_open = false;
        boolean obj_start_transaction = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                obj_open = true;
            }
            if (DbConn.inTransaction()) {
                obj_start_transaction = false;
            } else {
                obj_start_transaction = true;
                DbConn.beginTransaction();
            }

            // new records get a negative id below the lowest existing one, starting at -2
            String sql = "SELECT min(" + Column.ChemicalId + ") AS MinId FROM " + TABLE_NAME;
            // The MinId alias gives the aggregate a known name for getColumnIndex. On an empty
            // table, MIN returns one row holding NULL.
            Cursor cursor = DbConn.rawQuery(sql, null);
            int chemicalidIndex = cursor.getColumnIndex("MinId");
            cursor.moveToFirst();

            // Traced cases: a smallest id of -5 gives -6; a smallest id of 0 gives -1, which is
            // kept; a smallest id of 1 or more gives 0 or more, which is replaced by -2; an empty
            // table gives NULL and so -2.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                if (!cursor.isNull(chemicalidIndex)) {
                    resultRecord.ChemicalId = cursor.getInt(chemicalidIndex) - 1;
                } else {
                    resultRecord.ChemicalId = -2;
                }
                if (resultRecord.ChemicalId > -1) {
                    resultRecord.ChemicalId = -2;
                }
            } else {
                resultRecord.ChemicalId = -2;
            }
            cursor.close();
            // This is marked before Insert runs. Insert then finds the transaction active and the
            // connection open, so it neither begins nor ends a transaction and does not close the
            // connection. Ending and closing are left to this method's finally block, which runs
            // after Insert returns.
            if(obj_start_transaction){
                DbConn.setTransactionSuccessful();
            }
            return Insert(resultRecord, validationMessage);
        } catch (Exception ex) {
            FileLogger.logException(ex);
            validationMessage.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (obj_start_transaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (obj_open && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }

    }

    /**
     * Overwrites every mapped column of the row whose ChemicalId equals the record's, including
     * ChemicalId, which keeps its own value. The affected-row count is not read, so "Updated" and
     * true come back even when no row has that id.
     */
    public boolean Update(Be_Chemical resultRecord, StringBuilder validationMessage) {
        boolean obj_open = false;
        boolean obj_start_transaction = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                obj_open = true;
            }
            if (DbConn.inTransaction()) {
                obj_start_transaction = false;
            } else {
                obj_start_transaction = true;
                DbConn.beginTransaction();
            }

            ContentValues initialValues = new ContentValues();

            initialValues.put(Column.ChemicalId.toString(), resultRecord.ChemicalId);

            initialValues.put(Column.UnitType.toString(), resultRecord.UnitType);

            initialValues.put(Column.ChemicalName.toString(), resultRecord.ChemicalName);

            initialValues.put(Column.Title.ColumnTitle, resultRecord.EPA);

            initialValues.put(Column.ActiveIngredient.toString(), resultRecord.ActiveIngredient);

            initialValues.put(Column.Conversion.toString(), resultRecord.Conversion);

            initialValues.put(Column.UnitName.toString(), resultRecord.UnitName);

            initialValues.put(Column.UnitAbbre.toString(), resultRecord.UnitAbbre);
            // Integer.toString takes an int, so a null ChemicalId throws while unboxing, and the
            // call reports false.
            DbConn.update(TABLE_NAME, initialValues, "ChemicalId=?", new String[]{Integer.toString(resultRecord.ChemicalId)});

            validationMessage.append("Updated");
            if(obj_start_transaction){
                DbConn.setTransactionSuccessful();
            }
            return true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            validationMessage.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (obj_start_transaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (obj_open && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
    }

    /**
     * Finds the row by originalchemicalidValue and writes the record's fields, including its
     * ChemicalId, so the row's key can change: an original id of -3 with a record id of 42 moves
     * that row to id 42. If another row already holds the new id, the primary key constraint makes
     * update throw, which is reported as false.
     */
    public boolean UpdatePrimaryKey(Be_Chemical resultRecord, int originalchemicalidValue, StringBuilder validationMessage) {
        boolean obj_open = false;
        boolean obj_start_transaction = true;
        try {
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                obj_open = true;
            }
            if (DbConn.inTransaction()) {
                obj_start_transaction = false;
            } else {
                obj_start_transaction = true;
                DbConn.beginTransaction();
            }

            ContentValues initialValues = new ContentValues();

            initialValues.put(Column.ChemicalId.toString(), resultRecord.ChemicalId);

            initialValues.put(Column.UnitType.toString(), resultRecord.UnitType);

            initialValues.put(Column.ChemicalName.toString(), resultRecord.ChemicalName);

            initialValues.put(Column.Title.ColumnTitle, resultRecord.EPA);

            initialValues.put(Column.ActiveIngredient.toString(), resultRecord.ActiveIngredient);

            initialValues.put(Column.Conversion.toString(), resultRecord.Conversion);

            initialValues.put(Column.UnitName.toString(), resultRecord.UnitName);

            initialValues.put(Column.UnitAbbre.toString(), resultRecord.UnitAbbre);
            // This is the same write as in Update, except that the WHERE argument is the old id
            // rather than the record's.
            DbConn.update(TABLE_NAME, initialValues, "ChemicalId=?", new String[]{Integer.toString(originalchemicalidValue)});

            validationMessage.append("Updated");
            if(obj_start_transaction){
                DbConn.setTransactionSuccessful();
            }
            return true;
        } catch (Exception ex) {
            FileLogger.logException(ex);
            validationMessage.append(ex.getMessage());
            return false;
        } finally {
            if (DbConn != null) {
                if (obj_start_transaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }
                if (obj_open && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
    }
}
