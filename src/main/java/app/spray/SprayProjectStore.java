/*
 * Stores and reads project rows in the ValnoToProject table of the MapItFast_ValnoTo SQLite
 * database, mapping each row to and from a JobRecord. Every data method follows one pattern: if
 * the shared database field is null or closed, it opens the database file and closes it again at
 * the end; if no transaction is active, it begins one, marks it successful only when the work
 * succeeds, and ends it in finally. A caller that already holds an open database with an active
 * transaction therefore has each call join that transaction instead of committing on its own.
 * Failures are logged, their message is appended to the caller's StringBuilder, and false is
 * returned; getAll instead returns whatever it collected. The inner Condition, ConditionList,
 * OrderTerm and OrderClause types describe the filter and sort order for query.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

// Reads and writes rows of the ValnoToProject table.
public class SprayProjectStore
{
    /**
     * Shared by every method and public. A method that finds it null or closed replaces it with a
     * freshly opened handle and closes that handle before returning, so afterwards the field holds
     * a closed database and the next call opens it again.
     */
    public SQLiteDatabase database;
    public SprayProjectStore(SQLiteDatabase database)
    {
        this.database = database;
    }

    /**
     * Each value holds the SQL text written between the column name and the placeholder; Like
     * carries a leading space because query inserts no space before it.
     */
    public enum Comparison
    {
        EqualTo("="),
        LessThan("<"),
        GreaterThan(">"),
        Like(" LIKE");

        public String value;

        private Comparison(String value) {
            this.value = value;
        }
    }

    public enum SortOrder
    {
        Asc,
        Desc
    }

    /**
     * The constant names match ColumnTitle, so the toString() calls in createTableSql, query and
     * insertNew produce valid column names; renaming a constant without its title would break
     * those statements.
     */
    public enum ProjectColumn
    {
        ValnoToProjectId("ValnoToProjectId", "INTEGER"),
        Name("Name", "TEXT"),
        Year("Year", "INTEGER"),
        Comments("Comments", "TEXT"),
        Customer("Customer", "TEXT"),
        ServerId("ServerId", "INTEGER");

        public String ColumnTitle;
        public String SqlDataType;

        ProjectColumn(String columnTitle, String sqlDataType) {
            this.ColumnTitle = columnTitle;
            this.SqlDataType = sqlDataType;
        }
    }

    /**
     * Produces one CREATE TABLE statement with the six columns in declaration order and
     * ValnoToProjectId as primary key; nothing in this class executes it.
     */
    public static final String createTableSql = "CREATE TABLE " + "ValnoToProject" + " (" +
        ProjectColumn.ValnoToProjectId.ColumnTitle + " " + ProjectColumn.ValnoToProjectId.SqlDataType + "," +
        ProjectColumn.Name.ColumnTitle + " " + ProjectColumn.Name.SqlDataType + "," +
        ProjectColumn.Year.ColumnTitle + " " + ProjectColumn.Year.SqlDataType + "," +
        ProjectColumn.Comments.ColumnTitle + " " + ProjectColumn.Comments.SqlDataType + "," +
        ProjectColumn.Customer.ColumnTitle + " " + ProjectColumn.Customer.SqlDataType + "," +
        ProjectColumn.ServerId.ColumnTitle + " " + ProjectColumn.ServerId.SqlDataType + ", " +
            "primary key (" + ProjectColumn.ValnoToProjectId.toString() + ")" +
    ");";


    /**
     * These four helper types are inner, not static, classes, so a caller needs an instance to
     * build them, as in store.new Condition(...). A Condition with a null value makes query fail
     * when it converts the value to a string.
     */
    public class Condition
    {
        public ProjectColumn column;
        public Object value;
        public Comparison comparison;

        public Condition(ProjectColumn column, Object value, Comparison comparison)
        {
            this.column = column;
            this.value = value;
            this.comparison = comparison;
        }
    }

    public class ConditionList
    {
        public List<Condition> conditions = new ArrayList<>();
    }

    /**
     * Both fields start null and must be set before the term is passed to query, which reads them
     * without checks.
     */
    public class OrderTerm
    {
        public SortOrder sortOrder;
        public ProjectColumn column;
    }
    public class OrderClause
    {
        public List<OrderTerm> orderTerms = new ArrayList<>();
    }


    /**
     * Removes every row whose ServerId equals serverId, which may be zero, one or many rows since
     * ServerId is not a key. "Deleted" is appended whether or not anything matched.
     */
    public boolean deleteByServerId(int serverId, StringBuilder strStatus)
    {
        boolean result;
        boolean needToClose = false;
        boolean needTransaction = false;

        try
        {

            if(database == null || !database.isOpen()) {
                // Flags value 0 is SQLiteDatabase.OPEN_READWRITE, needed here because this method
                // writes.
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, 0);
                needToClose = true;
            }
            // When the caller already has a transaction open, needTransaction stays false, so this
            // method neither commits nor ends it and the delete becomes part of the caller's
            // transaction.
            if(!database.inTransaction()) {
                database.beginTransaction();
                needTransaction = true;
            }
            String where = "ServerId=?";
            String[] whereArgs = new String[] {String.valueOf(serverId)};
            database.delete("ValnoToProject", where, whereArgs);
            strStatus.append("Deleted");
            if(needTransaction) {
                database.setTransactionSuccessful();
            }
            result=true;
        }
        catch(Exception ex)
        {
            FileLogger.logThrowable(ex);
            strStatus.append(ex.getMessage());
            result=false;
        }
        finally
        {
            if(database != null)
            {
                // Ending without setTransactionSuccessful, as happens after an exception, rolls
                // the work back; a successful run commits here.
                if(needTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if(needToClose && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return result;
    }






    /**
     * Fills results with every matching row in the requested order and returns true, or returns
     * false with the exception message in strStatus. A null conditionList or orderClause, or an
     * empty list in either, leaves the WHERE or ORDER BY out.
     */
    public boolean query(OrderClause orderClause, ConditionList conditionList, List<JobRecord> results, StringBuilder strStatus)
    {
        boolean result;
        boolean needToClose = false;
        boolean needTransaction = false;

        try
        {
            if(database == null || !database.isOpen()) {
                // Flags value 1 is SQLiteDatabase.OPEN_READONLY.
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, 1);
                needToClose = true;
            }
            if(!database.inTransaction()) {
                database.beginTransaction();
                needTransaction = true;
            }
            String whereClause = null;
            List<String> whereArgsList = new ArrayList<String>();
            if(conditionList != null)
            {
                // Conditions are joined with AND and each value is bound as a string argument. For
                // Year EqualTo 2020 followed by Name Like "%a%" the clause is "Year= ? AND Name
                // LIKE ?" with arguments "2020" and "%a%".
                for(Condition cond : conditionList.conditions)
                {
                    if(whereClause == null) {
                        whereClause = String.format("%s%s ?", cond.column.toString(), cond.comparison.value);
                    } else {
                        whereClause += String.format(" AND %s%s ?", cond.column.toString(), cond.comparison.value);
                    }
                    whereArgsList.add(cond.value.toString());
                }
            }
            String orderBy = null;
            if(orderClause != null) {
                // Each term becomes the enum names of column and direction, so Name Asc then Year
                // Desc gives "Name Asc, Year Desc", which SQLite accepts because ASC and DESC are
                // case-insensitive.
                for (OrderTerm term : orderClause.orderTerms) {
                    if(orderBy == null) {
                        orderBy = String.format("%s %s", term.column.toString(), term.sortOrder.toString());
                    } else {
                        orderBy += String.format(", %s %s", term.column.toString(),  term.sortOrder.toString());
                    }
                }
            }
            String[] whereArgs = whereArgsList.toArray(new String[whereArgsList.size()]);
            Cursor c = database.query("ValnoToProject", null, whereClause, whereArgs, null, null, orderBy);
            int projectId = c.getColumnIndex("ValnoToProjectId");
            int name = c.getColumnIndex("Name");
            int year = c.getColumnIndex("Year");
            int comments = c.getColumnIndex("Comments");
            int customer = c.getColumnIndex("Customer");
            int serverId = c.getColumnIndex("ServerId");
            // Rows are appended to the caller's list, which is not cleared first, so repeated
            // calls accumulate. A null column leaves the matching JobRecord field at its default.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            {
                JobRecord rec = new JobRecord();
                if (!c.isNull(projectId)) {
                    rec.projectId = c.getInt(projectId);
                }
                if (!c.isNull(name)) {
                    rec.setName(c.getString(name));
                }
                if (!c.isNull(year)) {
                    rec.year = c.getInt(year);
                }
                if (!c.isNull(comments)) {
                    rec.setComments(c.getString(comments));
                }
                if (!c.isNull(customer)) {
                    rec.setCustomer(c.getString(customer));
                }
                if (!c.isNull(serverId)) {
                    rec.serverId = c.getInt(serverId);
                }
                results.add(rec);
            }
            c.close();
            if(needTransaction) {
                database.setTransactionSuccessful();
            }
            result=true;
        }
        catch(Exception ex)
        {
            FileLogger.logThrowable(ex);
            strStatus.append(ex.getMessage());
            result=false;
        }
        finally
        {
            if(database != null)
            {
                if(needTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if(needToClose && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return result;


    }
    /**
     * Returns all rows in table order with no filter. Errors are only logged, so a failure returns
     * an empty or partial list and the caller cannot tell it from a short table.
     */
    public List<JobRecord> getAll()
    {
        List<JobRecord> recs = new ArrayList<JobRecord>();
        boolean needToClose = false;
        boolean needTransaction = false;

        try
        {
            if(database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, 1);
                needToClose = true;
            }

            if(!database.inTransaction()) {
                database.beginTransaction();
                needTransaction = true;
            }

            // The transaction is marked successful before the read runs; since nothing is written,
            // the commit in finally has nothing to apply.
            if(needTransaction) {
                database.setTransactionSuccessful();
            }

            Cursor c = database.query("ValnoToProject", null, null, null, null, null, null);
            int projectId = c.getColumnIndex("ValnoToProjectId");
            int name = c.getColumnIndex("Name");
            int year = c.getColumnIndex("Year");
            int comments = c.getColumnIndex("Comments");
            int customer = c.getColumnIndex("Customer");
            int serverId = c.getColumnIndex("ServerId");
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            {
                JobRecord rec = new JobRecord();
                if (!c.isNull(projectId)) {
                    rec.projectId = c.getInt(projectId);
                }
                if (!c.isNull(name)) {
                    rec.setName(c.getString(name));
                }
                if (!c.isNull(year)) {
                    rec.year = c.getInt(year);
                }
                if (!c.isNull(comments)) {
                    rec.setComments(c.getString(comments));
                }
                if (!c.isNull(customer)) {
                    rec.setCustomer(c.getString(customer));
                }
                if (!c.isNull(serverId)) {
                    rec.serverId = c.getInt(serverId);
                }
                recs.add(rec);
            }
            c.close();
        }
        catch (Exception ex)
        {
            FileLogger.logThrowable(ex);
        } finally {
            if (database != null) {
                if(needTransaction && database.inTransaction()) {
                    database.endTransaction();
                }
                if(needToClose && database.isOpen()) {
                    database.close();
                }
            }
        }
        return recs;
    }

    /**
     * Copies the row whose key equals projectId into rec. If no row matches, rec is left untouched
     * and the method still returns true, so callers must check rec themselves. A null projectId
     * throws inside the try and returns false.
     */
    public boolean loadById(Integer projectId, JobRecord rec, StringBuilder strStatus)
    {
        boolean result;
        boolean needToClose = false;
        boolean needTransaction = false;

        try
        {
            if(database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, 1);
                needToClose = true;
            }
            if(!database.inTransaction()) {
                database.beginTransaction();
                needTransaction = true;
            }
            // The id is written into the SQL as a quoted literal instead of a bound argument;
            // SQLite converts the text to a number when comparing with the INTEGER column, so '7'
            // matches key 7.
            String where = " ValnoToProjectId = '" + projectId.toString() + "'";
            Cursor c = database.query("ValnoToProject", null, where, null, null, null, null);
            int ProjectId = c.getColumnIndex("ValnoToProjectId");
            int name = c.getColumnIndex("Name");
            int year = c.getColumnIndex("Year");
            int comments = c.getColumnIndex("Comments");
            int customer = c.getColumnIndex("Customer");
            int serverId = c.getColumnIndex("ServerId");
            c.moveToFirst();
            // At most one row can match because ValnoToProjectId is the primary key; only position
            // 0 is read.
            if(c.getCount() > 0) {
                c.moveToPosition(0);
                if (!c.isNull(ProjectId)) {
                    rec.projectId = c.getInt(ProjectId);
                }
                if (!c.isNull(name)) {
                    rec.setName(c.getString(name));
                }
                if (!c.isNull(year)) {
                    rec.year = c.getInt(year);
                }
                if (!c.isNull(comments)) {
                    rec.setComments(c.getString(comments));
                }
                if (!c.isNull(customer)) {
                    rec.setCustomer(c.getString(customer));
                }
                if (!c.isNull(serverId)) {
                    rec.serverId = c.getInt(serverId);
                }
            }
            c.close();
            if(needTransaction) {
                database.setTransactionSuccessful();
            }
            result=true;
        }
        catch(Exception ex)
        {
            FileLogger.logThrowable(ex);
            strStatus.append(ex.getMessage());
            result=false;
        }
        finally
        {
            if(database != null)
            {
                if(needTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if(needToClose && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return result;
    }
    /**
     * Same lookup as loadById, but on ServerId. Since several rows may share a ServerId, only the
     * first row the cursor returns is copied into rec.
     */
    public boolean loadByServerId(Integer serverId, JobRecord rec, StringBuilder strStatus)
    {
        boolean result;
        boolean needToClose = false;
        boolean needTransaction = false;

        try
        {
            if(database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, 1);
                needToClose = true;
            }
            if(!database.inTransaction()) {
                database.beginTransaction();
                needTransaction = true;
            }
            String where = " ServerId = '" + serverId.toString() + "'";
            Cursor c = database.query("ValnoToProject", null, where, null, null, null, null);
            int projectId = c.getColumnIndex("ValnoToProjectId");
            int name = c.getColumnIndex("Name");
            int year = c.getColumnIndex("Year");
            int comments = c.getColumnIndex("Comments");
            int customer = c.getColumnIndex("Customer");
            int sId = c.getColumnIndex("ServerId");
            c.moveToFirst();
            if(c.getCount() > 0) {
                c.moveToPosition(0);
                if (!c.isNull(projectId)) {
                    rec.projectId = c.getInt(projectId);
                }
                if (!c.isNull(name)) {
                    rec.setName(c.getString(name));
                }
                if (!c.isNull(year)) {
                    rec.year = c.getInt(year);
                }
                if (!c.isNull(comments)) {
                    rec.setComments(c.getString(comments));
                }
                if (!c.isNull(customer)) {
                    rec.setCustomer(c.getString(customer));
                }
                if (!c.isNull(sId)) {
                    rec.serverId = c.getInt(sId);
                }
            }
            c.close();
            if(needTransaction) {
                database.setTransactionSuccessful();
            }
            result=true;
        }
        catch(Exception ex)
        {
            FileLogger.logThrowable(ex);
            strStatus.append(ex.getMessage());
            result=false;
        }
        finally
        {
            if(database != null)
            {
                if(needTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if(needToClose && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return result;
    }

    /**
     * Writes every column, including ValnoToProjectId taken as given from rec. insertOrThrow
     * throws on a primary key conflict, which is caught and becomes false with the message in
     * strStatus.
     */
    public boolean insert(JobRecord rec, StringBuilder strStatus)
    {
        boolean result;
        boolean needToClose = false;
        boolean needTransaction = false;

        try
        {
            if(database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, 0);
                needToClose = true;
            }

            if(!database.inTransaction()) {
               database.beginTransaction();
               needTransaction = true;
            }

            ContentValues values = new ContentValues();
            values.put("ValnoToProjectId", rec.projectId);
            values.put("Name", rec.getName());
            values.put("Year", rec.year);
            values.put("Comments", rec.getComments());
            values.put("Customer", rec.getCustomer());
            values.put("ServerId", rec.serverId);
            database.insertOrThrow("ValnoToProject", null, values);
            strStatus.append("Inserted");

            if(needTransaction) {
                database.setTransactionSuccessful();
            }
            result=true;
        }
        catch(Exception ex)
        {
            FileLogger.logThrowable(ex);
            strStatus.append(ex.getMessage());
            result=false;
        }
        finally
        {
            if(database != null)
            {
                if(needTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if(needToClose && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return result;
    }



    /**
     * Assigns rec a new negative key below every existing key, then writes it through insert. Keys
     * created here are therefore always negative, apart from an edge case below, which keeps them
     * apart from non-negative keys stored by other code.
     */
    public boolean insertNew(JobRecord rec, StringBuilder strStatus)
    {
        boolean result = false;
        boolean needToClose = false;
        boolean needTransaction = false;

        try
        {
            if(database == null || !database.isOpen()) {
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, 0);
                needToClose = true;
            }

            if(!database.inTransaction()) {
                database.beginTransaction();
                needTransaction = true;
            }

            //get the lowest key value from the database and make the next value below that - this becomes the id for this row.
            String sql = "SELECT min(" + ProjectColumn.ValnoToProjectId.toString() + ") AS MinId FROM " + "ValnoToProject";
            // MIN over the whole table with no GROUP BY always yields exactly one row, which holds
            // NULL when the table is empty.
            Cursor c = database.rawQuery(sql, null);
            int idId = c.getColumnIndex("MinId");
            c.moveToFirst();
            if(c.getCount() > 0) {
                c.moveToPosition(0);
                if (!c.isNull(idId))
                {
                    // Takes one less than the smallest key. With a minimum of -5 the new key is
                    // -6; an empty table gives NULL and falls to -2.
                    rec.projectId = c.getInt(idId) - 1;
                }
                else
                {
                    rec.projectId = -2;
                }
                //if the value is non-negative then we need to drop it
                if(rec.projectId.intValue() > -1)
                {
                    rec.projectId = -2;
                }
            }
            else
            {
                rec.projectId = -2;
            }
            c.close();


            // The transaction is marked successful before insert runs. Because the database is
            // open and a transaction is active, insert joins it instead of opening, committing or
            // closing on its own, and the key lookup and the write commit together when finally
            // ends the transaction.
            if(needTransaction) {
                database.setTransactionSuccessful();
            }

            // insert reports its own failures through its return value and strStatus, so a
            // duplicate key comes back here as false rather than as an exception.
            result=insert(rec, strStatus);
        }
        catch(Exception ex)
        {
            FileLogger.logThrowable(ex);
            strStatus.append(ex.getMessage());
            result=false;
        }
        finally
        {
            if(database != null)
            {
                if(needTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if(needToClose && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return result;
    }

    /**
     * The key is used to match the row but is not written, so ValnoToProjectId never changes
     * here. When no row matches, the method still appends "Updated" and returns true. A null
     * projectId throws and gives false.
     */
    public boolean update(JobRecord rec, StringBuilder strStatus)
    {
        boolean result;
        boolean needToClose = false;
        boolean needTransaction = false;

        try
        {
            if(database == null || !database.isOpen()) {
                // Opened with flags 0 for read-write access because this method writes.
                database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, 0);
                needToClose = true;
            }
            if(!database.inTransaction()) {
                database.beginTransaction();
                needTransaction = true;
            }

            ContentValues initialValues = new ContentValues();

            initialValues.put("Name", rec.getName());
            initialValues.put("Year", rec.year);
            initialValues.put("Comments", rec.getComments());
            initialValues.put("Customer", rec.getCustomer());
            // ServerId is overwritten with rec.serverId, so a record loaded without a server id
            // writes back its default value.
            initialValues.put("ServerId", rec.serverId);

            String where = "ValnoToProjectId=?";

            database.update("ValnoToProject", initialValues, where, new String[] { Integer.toString(rec.projectId.intValue()) });

            strStatus.append("Updated");

            if(needTransaction) {
                database.setTransactionSuccessful();
            }
            result=true;
        }
        catch(Exception ex)
        {
            FileLogger.logThrowable(ex);
            strStatus.append(ex.getMessage());
            result=false;
        }
        finally
        {
            if(database != null)
            {
                if(needTransaction && database.inTransaction())
                {
                    database.endTransaction();
                }
                if(needToClose && database.isOpen())
                {
                    database.close();
                }
            }
        }
        return result;
    }




}
