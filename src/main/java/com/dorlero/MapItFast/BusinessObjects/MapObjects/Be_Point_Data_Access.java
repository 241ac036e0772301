/*
 * Reads and writes map point rows in the local SQLite table "Point" and maps each row onto a
 * Be_Point object field by field. Every access method follows the same pattern: it reuses DbConn
 * if a caller left it open, or else opens the app database itself, and it joins a caller's
 * transaction or else starts its own. In its finally block it ends only a transaction it began and
 * closes only a connection it opened. The nested SelectionFilter, SelectionSort and FilterType
 * types describe the WHERE and ORDER BY parts that Get assembles. Column and TABLE_CREATE_SQL hold
 * the table schema.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class Be_Point_Data_Access {

    /**
     * Holds nine column names in the same order as the first nine Column constants; the queries
     * below request every column by passing null instead of using this array.
     */
    public String[] ColumnArray = {"PointId", "ProjectId", "IconId", "Title", "Description", "ItemTime", "Latitude", "Longitude", "Elevation"};
    /**
     * Holds the shared connection. When a method opens its own connection it stores it here and
     * closes it again in finally, so the field can be left pointing at a closed database; the next
     * call sees isOpen() false and reopens.
     */
    public SQLiteDatabase DbConn;

    /**
     * Leaves DbConn null, so each call opens the app database on its own and closes it before
     * returning.
     */
    public Be_Point_Data_Access()
    {

    }

    /**
     * Uses the caller's connection. While it stays open, every method treats it as not owned and
     * never closes it, and the connection's own read or write mode applies instead of the mode
     * each method would choose.
     */
    public Be_Point_Data_Access(SQLiteDatabase conn)
    {
        super();
        this.DbConn = conn;
    }

    /**
     * Fills the given bePoint from the row whose PointId equals primaryKey and returns false only
     * when an exception occurs, with the message appended to error. A key with no row leaves
     * bePoint untouched and still returns true, so callers must check the object's fields to
     * detect a missing row.
     */
    public boolean GetForKey(Integer primaryKey, Be_Point bePoint, StringBuilder error) {
        boolean success = true;
        boolean usingTransaction = true;
        // ownsConnection and usingTransaction record whether this call opened the connection and
        // started the transaction, so that finally undoes only what this call did and leaves a
        // caller's connection and transaction alone.
        boolean ownsConnection = true;

        try {

            // Open a read only database.
            if (DbConn != null && DbConn.isOpen()) {
                ownsConnection = false;
            } else {
                // Opens the file the app context resolves for "MapItFast_Mobile" in read-only
                // mode, which is enough for this lookup.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }

            // A transaction already active on a shared connection belongs to the caller, so this
            // method neither commits nor ends it.
            if (DbConn.inTransaction()) {
                usingTransaction = false;
            } else {
                DbConn.beginTransaction();
            }

            //Use the primary key for lookup.
            String whereClause = " PointId = '" + primaryKey.toString() + "'";

            // Get a cursor with all columns for the matching row.
            Cursor bpCursor = DbConn.query(TABLE_NAME, null, whereClause, null, null, null, null);

            //Cache all the column index lookups
            int primaryKeyColumnIndex = bpCursor.getColumnIndex("PointId");
            // Column positions are looked up once by name, so the read below does not depend on
            // the order of columns in the table.
            int projectIdColumnIndex = bpCursor.getColumnIndex("ProjectId");
            int iconIdColumnIndex = bpCursor.getColumnIndex("IconId");
            int titleColumnIndex = bpCursor.getColumnIndex("Title");
            int descriptionColumnIndex = bpCursor.getColumnIndex("Description");
            int itemTimeColumnIndex = bpCursor.getColumnIndex("ItemTime");
            int latitudeColumnIndex = bpCursor.getColumnIndex("Latitude");
            int longitudeColumnIndex = bpCursor.getColumnIndex("Longitude");
            int elevationColumnIndex = bpCursor.getColumnIndex("Elevation");
            int creatorColumnIndex = bpCursor.getColumnIndex("Creator");
            //Start the cursor at the top.
            bpCursor.moveToFirst();

            //Make sure that there was a row for this key.
            int rowCount = bpCursor.getCount();
            // The key reaches the query as a quoted text literal such as '5'; SQLite gives it
            // PointId's INTEGER affinity, so it still matches the numeric key 5. At most one row
            // is expected because PointId is the primary key.
            if(rowCount > 0) {
                //Get the first (and only) row for this primary key.
                bpCursor.moveToPosition(0);

                //Pull the data from the row into the object.

                if (!bpCursor.isNull(primaryKeyColumnIndex))
                    bePoint.PointId = bpCursor.getInt(primaryKeyColumnIndex);
                // Each field is assigned only when its column is non-null, so a NULL column leaves
                // whatever value bePoint already held.
                if (!bpCursor.isNull(projectIdColumnIndex))
                    bePoint.ProjectId = bpCursor.getInt(projectIdColumnIndex);
                if (!bpCursor.isNull(iconIdColumnIndex))
                    bePoint.IconId = bpCursor.getInt(iconIdColumnIndex);

                if (!bpCursor.isNull(titleColumnIndex))
                    bePoint.Title = bpCursor.getString(titleColumnIndex);
                if (!bpCursor.isNull(descriptionColumnIndex))
                    bePoint.Description = bpCursor.getString(descriptionColumnIndex);

                // ItemTime is stored as epoch milliseconds; a new Calendar in the default time
                // zone is set to that instant.
                if(!bpCursor.isNull(itemTimeColumnIndex)) {
                    bePoint.ItemTime = Calendar.getInstance();
                    bePoint.ItemTime.setTimeInMillis(bpCursor.getLong(itemTimeColumnIndex));
                }

                if (!bpCursor.isNull(latitudeColumnIndex))
                    bePoint.Latitude = bpCursor.getDouble(latitudeColumnIndex);
                if (!bpCursor.isNull(longitudeColumnIndex))
                    bePoint.Longitude = bpCursor.getDouble(longitudeColumnIndex);
                if (!bpCursor.isNull(elevationColumnIndex))
                    bePoint.Elevation = bpCursor.getDouble(elevationColumnIndex);
                // Creator has no entry in ColumnArray but is still read here because the query
                // returns every column.
                if (!bpCursor.isNull(creatorColumnIndex))
                    bePoint.Creator = bpCursor.getString(creatorColumnIndex);
            }
            // Close the cursor
            bpCursor.close();

            // Marks success only for a transaction this call began; if an exception skips this
            // line, endTransaction in finally rolls the transaction back.
            if (usingTransaction)
                DbConn.setTransactionSuccessful();

        } catch (Exception ex) {
            // Any failure, including a null primaryKey, lands here; the method then returns false
            // and the exception message is appended to error.
            success = false;
            FileLogger.logError(ex);
            error.append(ex.getMessage());
        } finally {
            // Cleanup runs whether or not the query succeeded, ending the owned transaction first
            // and then closing the owned connection.
            if(DbConn != null) {
                if(usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                // A connection passed in by the caller, or one found open, is never closed here.
                if(ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        // Returns false only when an exception was caught.
        return success;
    }

    /**
     * Appends to bpList one Be_Point per row that matches all filters, ordered by the sort terms.
     * Null selectionFilter or selectionSort means no WHERE or no ORDER BY clause. Rows are added
     * to whatever bpList already holds, and on failure the rows read before the exception stay in
     * it.
     */
    public boolean Get(SelectionSort selectionSort, SelectionFilter selectionFilter, List<Be_Point> bpList, StringBuilder error) {
        boolean success = true;
        boolean usingTransaction = true;
        boolean ownsConnection = true;

        try {

            // Open a read only database.
            if (DbConn != null && DbConn.isOpen()) {
                ownsConnection = false;
            } else {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }

            if (DbConn.inTransaction()) {
                usingTransaction = false;
            } else {
                DbConn.beginTransaction();
            }

            //Build the where clause; filter values are bound as arguments.
            String whereClause = null;
            // Filter values are bound as arguments rather than written into the SQL text. An empty
            // array is passed when there are no filters, and the null whereClause then selects
            // every row.
            List<String> whereArgs = new ArrayList<String>();
            if(selectionFilter != null)
            {
                // Filters are always joined with AND. For example, (ProjectId, 7, EqualTo)
                // followed by (Title, "%barn%", Like) gives "ProjectId=? AND Title LIKE ?" with
                // arguments "7" and "%barn%". The enum constant's name is the column name here
                // because each name equals its ColumnTitle.
                for (FilterObject filter : selectionFilter.Filters) {
                    if (whereClause == null) {
                        whereClause = String.format("%s%s?", filter.FilterOnColumn.toString(),filter.FilterOnType.value);
                    } else {
                        whereClause += String.format(" AND %s%s?", filter.FilterOnColumn.toString(),filter.FilterOnType.value);
                    }
                    // Each value is bound by its toString text, so a null FilterOnValue throws and
                    // the method returns false. A Like filter gets no wildcards added, so the
                    // caller must include any % signs.
                    whereArgs.add(filter.FilterOnValue.toString());
                }
            }

            //Build the sort string.
            String sortString = null;
            // The ORDER BY text is built from enum names, which need no binding because they come
            // from fixed constants.
            if(selectionSort != null)
            {
                // For example, (ItemTime, Desc) then (Title, Asc) gives "ItemTime Desc, Title
                // Asc"; SQLite accepts the mixed-case keywords.
                for (SortObject sort : selectionSort.SortList) {
                    if (sortString == null) {
                        sortString = String.format("%s %s", sort.Term.toString(),sort.Direction.toString());
                    } else {
                        sortString += String.format(", %s %s", sort.Term.toString(),sort.Direction.toString());
                    }
                }
            }
            // Get a cursor with all columns for our table.
            Cursor bpCursor = DbConn.query(TABLE_NAME, null, whereClause, whereArgs.toArray(new String[whereArgs.size()]), null, null, sortString);

            //Cache all the column index lookups
            int primaryKeyColumnIndex = bpCursor.getColumnIndex("PointId");
            int projectIdColumnIndex = bpCursor.getColumnIndex("ProjectId");
            int iconIdColumnIndex = bpCursor.getColumnIndex("IconId");
            int titleColumnIndex = bpCursor.getColumnIndex("Title");
            int descriptionColumnIndex = bpCursor.getColumnIndex("Description");
            int itemTimeColumnIndex = bpCursor.getColumnIndex("ItemTime");
            int latitudeColumnIndex = bpCursor.getColumnIndex("Latitude");
            int longitudeColumnIndex = bpCursor.getColumnIndex("Longitude");
            int elevationColumnIndex = bpCursor.getColumnIndex("Elevation");
            int creatorColumnIndex = bpCursor.getColumnIndex("Creator");
            //Start the cursor at the top.
            bpCursor.moveToFirst();

            //Loop through each return data row.
            while (!bpCursor.isAfterLast()) {
                //Create a new Point object.
                Be_Point bp = new Be_Point();

                //Pull the data from the row into the object.

                if (!bpCursor.isNull(primaryKeyColumnIndex))
                    bp.PointId = bpCursor.getInt(primaryKeyColumnIndex);
                // Mapping matches GetForKey: null columns leave the new object's default values in
                // place.
                if (!bpCursor.isNull(projectIdColumnIndex))
                    bp.ProjectId = bpCursor.getInt(projectIdColumnIndex);
                if (!bpCursor.isNull(iconIdColumnIndex))
                    bp.IconId = bpCursor.getInt(iconIdColumnIndex);

                if (!bpCursor.isNull(titleColumnIndex))
                    bp.Title = bpCursor.getString(titleColumnIndex);
                if (!bpCursor.isNull(descriptionColumnIndex))
                    bp.Description = bpCursor.getString(descriptionColumnIndex);

                if(!bpCursor.isNull(itemTimeColumnIndex)) {
                    bp.ItemTime = Calendar.getInstance();
                    bp.ItemTime.setTimeInMillis(bpCursor.getLong(itemTimeColumnIndex));
                }

                if (!bpCursor.isNull(latitudeColumnIndex))
                    bp.Latitude = bpCursor.getDouble(latitudeColumnIndex);
                if (!bpCursor.isNull(longitudeColumnIndex))
                    bp.Longitude = bpCursor.getDouble(longitudeColumnIndex);
                if (!bpCursor.isNull(elevationColumnIndex))
                    bp.Elevation = bpCursor.getDouble(elevationColumnIndex);

                // Every point is added after its fields are set, so bpList grows by exactly one
                // entry per row.
                if (!bpCursor.isNull(creatorColumnIndex))
                    bp.Creator = bpCursor.getString(creatorColumnIndex);

                //Add the point to the point return list.
                bpList.add(bp);

                //move to the next row.
                bpCursor.moveToNext();
            }

            // Close the cursor
            bpCursor.close();

            // As in the other readers, the transaction is marked successful only if it was started
            // here.
            if (usingTransaction)
                DbConn.setTransactionSuccessful();

        } catch (java.lang.Exception ex) {
            // The error message is appended to error; bpList is not cleared.
            success = false;
            FileLogger.logError(ex);
            error.append(ex.getMessage());
        } finally {
            if(DbConn != null) {
                if(usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if(ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return success;
    }

    /**
     * Returns every point whose PointId is negative, which are the keys that InsertNoKey
     * generates. UpdatePrimaryKey can later replace such a key. Returns an empty list when there
     * are none and also when any exception occurs, so callers cannot tell failure from no rows.
     */
    public List<Be_Point> GetNegatives() {
        boolean usingTransaction = true;
        boolean ownsConnection = true;

        // The result list is created inside try, so a failure part way through discards the rows
        // already read.
        try {
            List<Be_Point> bpList = new ArrayList<Be_Point>();

            // Open a read only database.
            if (DbConn != null && DbConn.isOpen()) {
                ownsConnection = false;
            } else {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }

            if(DbConn.inTransaction())
            {
                usingTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
            }
            //Build the where clause.
            String whereClause = "PointId < '0'";

            // Get a cursor with rows that match the where clause.
            Cursor bpCursor = DbConn.query(TABLE_NAME, null, whereClause, null, null, null, null);

            //Cache all the column index lookups
            int primaryKeyColumnIndex = bpCursor.getColumnIndex("PointId");
            // The WHERE text "PointId < '0'" compares against a quoted literal, which PointId's
            // INTEGER affinity turns into the number 0.
            int projectIdColumnIndex = bpCursor.getColumnIndex("ProjectId");
            int iconIdColumnIndex = bpCursor.getColumnIndex("IconId");
            int titleColumnIndex = bpCursor.getColumnIndex("Title");
            int descriptionColumnIndex = bpCursor.getColumnIndex("Description");
            int itemTimeColumnIndex = bpCursor.getColumnIndex("ItemTime");
            int latitudeColumnIndex = bpCursor.getColumnIndex("Latitude");
            int longitudeColumnIndex = bpCursor.getColumnIndex("Longitude");
            int elevationColumnIndex = bpCursor.getColumnIndex("Elevation");
            int creatorColumnIndex = bpCursor.getColumnIndex("Creator");
            //Start the cursor at the top.
            bpCursor.moveToFirst();

            //Loop through each return data row.
            while (!bpCursor.isAfterLast()) {
                //Create a new Point object.
                Be_Point bp = new Be_Point();

                //Pull the data from the row into the object.

                if (!bpCursor.isNull(primaryKeyColumnIndex))
                    bp.PointId = bpCursor.getInt(primaryKeyColumnIndex);
                if (!bpCursor.isNull(projectIdColumnIndex))
                    bp.ProjectId = bpCursor.getInt(projectIdColumnIndex);
                if (!bpCursor.isNull(iconIdColumnIndex))
                    bp.IconId = bpCursor.getInt(iconIdColumnIndex);

                if (!bpCursor.isNull(titleColumnIndex))
                    bp.Title = bpCursor.getString(titleColumnIndex);
                if (!bpCursor.isNull(descriptionColumnIndex))
                    bp.Description = bpCursor.getString(descriptionColumnIndex);

                if(!bpCursor.isNull(itemTimeColumnIndex)) {
                    bp.ItemTime = Calendar.getInstance();
                    bp.ItemTime.setTimeInMillis(bpCursor.getLong(itemTimeColumnIndex));
                }

                if (!bpCursor.isNull(latitudeColumnIndex))
                    bp.Latitude = bpCursor.getDouble(latitudeColumnIndex);
                if (!bpCursor.isNull(longitudeColumnIndex))
                    bp.Longitude = bpCursor.getDouble(longitudeColumnIndex);
                if (!bpCursor.isNull(elevationColumnIndex))
                    bp.Elevation = bpCursor.getDouble(elevationColumnIndex);

                if (!bpCursor.isNull(creatorColumnIndex))
                    bp.Creator = bpCursor.getString(creatorColumnIndex);

                //Add the point to the point return list.
                bpList.add(bp);

                //Move to the next row.
                bpCursor.moveToNext();
            }

            // Close the cursor
            bpCursor.close();

            if(usingTransaction)
                DbConn.setTransactionSuccessful();

            // Returning from inside try still runs the finally block, so the owned transaction
            // ends and the owned connection closes before the caller gets the list.
            return bpList;
        } catch (java.lang.Exception ex) {
            // Only the log records the failure; there is no error buffer in this method.
            FileLogger.logError(ex);
        }finally {
            if(DbConn != null) {
                if(usingTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }

                if(ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        // Reached only after an exception, returning a fresh empty list.
        return new ArrayList<Be_Point>();
    }

    /**
     * Collects the PointId of every point in the given project, reading just that one column. The
     * list is returned in every case; a failure only appends to error, so callers must check error
     * to see whether the ids are complete.
     */
    public List<Integer> GetMapObjectIdsForProject(Integer projectId, StringBuilder error) {
        boolean usingTransaction = true;
        boolean ownsConnection = true;
        // The list is created before try so that ids read before an exception are still returned.
        List<Integer> returnItems = new ArrayList<Integer>();
        try {
            // Open a read only database.
            if (DbConn != null && DbConn.isOpen()) {
                ownsConnection = false;
            } else {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }

            if (DbConn.inTransaction()) {
                usingTransaction = false;
            } else {
                DbConn.beginTransaction();
            }

            //Select the points that belong to the project.
            String whereClause = String.format("ProjectId='%s'",projectId.toString());

            // Limiting the projection to PointId avoids reading the other columns for a list of
            // ids.
            String[] whereFields = {"PointId"};

            // Get a cursor limited to the whereFields and with all rows that match the where clause.
            Cursor mapObjectCursor = DbConn.query(TABLE_NAME, whereFields, whereClause, null, null, null, null);

            //Cache all the column index lookups
            int primaryKeyColumnIndex = mapObjectCursor.getColumnIndex("PointId");
            //Start the cursor at the top.
            mapObjectCursor.moveToFirst();

            //Loop through each return data row.
            while (!mapObjectCursor.isAfterLast()) {

                //Pull the data from the row into the object.
                if (!mapObjectCursor.isNull(primaryKeyColumnIndex))
                    returnItems.add(mapObjectCursor.getInt(primaryKeyColumnIndex));

                //Move to the next row.
                mapObjectCursor.moveToNext();
            }

            // Close the cursor
            mapObjectCursor.close();

            // A null projectId throws while the WHERE text is formatted, before any query runs, so
            // error receives the message and the list is empty.
            if (usingTransaction)
                DbConn.setTransactionSuccessful();

        } catch (Exception ex) {
            // Unlike the other methods, this one has no success flag, so the caller only learns of
            // a failure through error.
            FileLogger.logError(ex);
            error.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                if (usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        // The list holds ids in the order SQLite returned them, because no ORDER BY is given.
        return returnItems;
    }

    /**
     * Appends to bpList the points of one project that match optional text and time criteria. It
     * returns false on failure, but gives no error message.
     */
    public boolean Search(int projectId, String searchText, boolean matchAny, DateTime startTime, DateTime endTime, List<Be_Point> bpList) {
        boolean success = true;
        boolean usingTransaction = true;
        boolean ownsConnection = true;

        try {
            // Open a read only database.
            if (DbConn != null && DbConn.isOpen()) {
                ownsConnection = false;
            } else {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }

            if (DbConn.inTransaction()) {
                usingTransaction = false;
            } else {
                DbConn.beginTransaction();
            }

            //Limit to the project and, when both are given, the time range.
            String whereClause = "ProjectId = '" + projectId + "'";
            // The time range applies only when both bounds are given, and both ends are inclusive
            // because ItemTime holds epoch milliseconds. One bound alone is ignored.
            if (startTime != null && endTime != null) {
                whereClause += String.format(" AND ItemTime >= '%d' AND ItemTime <= '%d'", Long.valueOf(startTime.getMillis()), Long.valueOf(endTime.getMillis()));
            }

            //Each space separated term must match the title or description.
            List<String> whereArgs = new ArrayList<String>();
            // A null searchText adds no text condition, while an empty string splits into one
            // empty term. That term binds "%%", which matches any row whose Title or Description
            // is non-null.
            if (searchText != null) {
                String termClause = "";
                // Splitting on single spaces means two adjacent spaces produce an empty term,
                // which binds "%%" in the same way.
                for (String term : searchText.split(" ")) {
                    if (termClause.length() > 0) {
                        if (matchAny)
                            termClause += " OR ";
                        else
                            termClause += " AND ";
                    }
                    // Each term needs two bound arguments, one for Description and one for Title.
                    // For "red barn" with matchAny false, the clause becomes "(Description like ?
                    // OR Title like ?) AND (Description like ? OR Title like ?)" with arguments
                    // %red%, %red%, %barn%, %barn%.
                    termClause += "(Description like ? OR Title like ?)";
                    whereArgs.add("%" + term + "%");
                    whereArgs.add("%" + term + "%");
                }
                // The term group is wrapped in parentheses so an OR between terms cannot escape
                // the ProjectId and time conditions before it.
                whereClause += " AND (" + termClause + ")";
            }

            // Get a cursor with rows that match the where clause.
            Cursor bpCursor = DbConn.query(TABLE_NAME, null, whereClause, whereArgs.toArray(new String[whereArgs.size()]), null, null, null);

            //Cache all the column index lookups
            int primaryKeyColumnIndex = bpCursor.getColumnIndex("PointId");
            // Row mapping is the same as in Get, so columns missing a value leave the defaults of
            // the new Be_Point.
            int projectIdColumnIndex = bpCursor.getColumnIndex("ProjectId");
            int iconIdColumnIndex = bpCursor.getColumnIndex("IconId");
            int titleColumnIndex = bpCursor.getColumnIndex("Title");
            int descriptionColumnIndex = bpCursor.getColumnIndex("Description");
            int itemTimeColumnIndex = bpCursor.getColumnIndex("ItemTime");
            int latitudeColumnIndex = bpCursor.getColumnIndex("Latitude");
            int longitudeColumnIndex = bpCursor.getColumnIndex("Longitude");
            int elevationColumnIndex = bpCursor.getColumnIndex("Elevation");
            int creatorColumnIndex = bpCursor.getColumnIndex("Creator");
            //Start the cursor at the top.
            bpCursor.moveToFirst();

            //Loop through each return data row.
            while (!bpCursor.isAfterLast()) {
                //Create a new Point object.
                Be_Point bp = new Be_Point();

                //Pull the data from the row into the object.

                if (!bpCursor.isNull(primaryKeyColumnIndex))
                    bp.PointId = bpCursor.getInt(primaryKeyColumnIndex);
                if (!bpCursor.isNull(projectIdColumnIndex))
                    bp.ProjectId = bpCursor.getInt(projectIdColumnIndex);
                if (!bpCursor.isNull(iconIdColumnIndex))
                    bp.IconId = bpCursor.getInt(iconIdColumnIndex);

                if (!bpCursor.isNull(titleColumnIndex))
                    bp.Title = bpCursor.getString(titleColumnIndex);
                if (!bpCursor.isNull(descriptionColumnIndex))
                    bp.Description = bpCursor.getString(descriptionColumnIndex);

                if(!bpCursor.isNull(itemTimeColumnIndex)) {
                    bp.ItemTime = Calendar.getInstance();
                    bp.ItemTime.setTimeInMillis(bpCursor.getLong(itemTimeColumnIndex));
                }

                if (!bpCursor.isNull(latitudeColumnIndex))
                    bp.Latitude = bpCursor.getDouble(latitudeColumnIndex);
                if (!bpCursor.isNull(longitudeColumnIndex))
                    bp.Longitude = bpCursor.getDouble(longitudeColumnIndex);
                if (!bpCursor.isNull(elevationColumnIndex))
                    bp.Elevation = bpCursor.getDouble(elevationColumnIndex);

                if (!bpCursor.isNull(creatorColumnIndex))
                    bp.Creator = bpCursor.getString(creatorColumnIndex);

                //Add the point to the point return list.
                bpList.add(bp);

                //Move to the next row.
                bpCursor.moveToNext();
            }

            // Close the cursor
            bpCursor.close();

            if (usingTransaction)
                DbConn.setTransactionSuccessful();

        } catch (Exception ex) {
            // The exception is only logged, and bpList keeps any rows added before it.
            success = false;
            FileLogger.logError(ex);
        } finally {
            if(DbConn != null) {
                if(usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if(ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return success;
    }

    /**
     * Overwrites every column except PointId of the row whose PointId matches bePoint's, and
     * returns false only on an exception. Null fields are written as NULL. If no row has that key,
     * nothing changes and the method still returns true.
     */
    public boolean Update(Be_Point bePoint, StringBuilder error) {
        boolean success = true;
        boolean usingTransaction = true;
        boolean ownsConnection = true;

        try {

            //Open a writable database.
            if (DbConn != null && DbConn.isOpen()) {
                ownsConnection = false;
            } else {
                // Writers open the database read-write; a shared connection is used in whatever
                // mode the caller opened it.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if(DbConn.inTransaction())
            {
                usingTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
            }
            // Every column is put into contentValues, so any column not set on bePoint is cleared
            // to NULL in the stored row.
            ContentValues contentValues = new ContentValues();

            contentValues.put("ProjectId", bePoint.ProjectId);
            contentValues.put("IconId", bePoint.IconId);

            contentValues.put("Title", bePoint.Title);
            contentValues.put("Description", bePoint.Description);
            // A missing ItemTime is stored as NULL, which GetForKey and Get read back as a null
            // Calendar.
            if (bePoint.ItemTime != null)
                contentValues.put("ItemTime", bePoint.ItemTime.getTimeInMillis());
            else
                contentValues.putNull("ItemTime");

            contentValues.put("Latitude", bePoint.Latitude);
            contentValues.put("Longitude", bePoint.Longitude);
            contentValues.put("Elevation", bePoint.Elevation);
            contentValues.put("Creator", bePoint.Creator);
            // The key goes in as a bound argument, so the WHERE clause matches on the key as
            // passed.
            DbConn.update(TABLE_NAME, contentValues, "PointId=?", new String[] {Integer.toString(bePoint.PointId)});

            // The buffer named error also receives a status word on success, so callers must use
            // the return value, not an empty buffer, to judge success.
            error.append("Updated");
            if(usingTransaction)
                DbConn.setTransactionSuccessful();

        } catch (Exception ex) {
            success = false;
            FileLogger.logError(ex);
            error.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                if (usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return success;
    }

    /**
     * Changes a row's PointId from oldId to newId without touching its other columns, for example
     * to replace a negative key from InsertNoKey. It returns false on an exception, and a null
     * oldId throws before the update.
     */
    public boolean UpdatePrimaryKey(Integer oldId, Integer newId, StringBuilder error) {
        boolean success = true;
        boolean usingTransaction = true;
        boolean ownsConnection = true;

        try {

            //Open a writable database.
            if (DbConn != null && DbConn.isOpen()) {
                ownsConnection = false;
            } else {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if(DbConn.inTransaction())
            {
                usingTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
            }
            ContentValues contentValues = new ContentValues();

            // Only PointId is put into contentValues, so update() changes that single column.
            contentValues.put("PointId", newId);

            // When no row has oldId, no rows change, yet the call still counts as a success.
            DbConn.update(TABLE_NAME, contentValues, "PointId=?", new String[] {oldId.toString()});

            // "Updated" is appended whether zero or one row changed.
            error.append("Updated");
            if(usingTransaction)
                DbConn.setTransactionSuccessful();

        } catch (Exception ex) {
            success = false;
            FileLogger.logError(ex);
            error.append(ex.getMessage());
        } finally {
            if (DbConn != null) {
                if (usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if (ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return success;
    }

    /**
     * Inserts bePoint as a new row using the PointId it already carries, so the caller must supply
     * a key not yet in use.
     */
    public boolean Insert(Be_Point bePoint, StringBuilder error) {
        boolean success = true;
        boolean usingTransaction = true;
        boolean ownsConnection = true;

        try {
            //Open a writable database.
            if(DbConn != null && DbConn.isOpen())
            {
                ownsConnection = false;
            }
            else
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if(DbConn.inTransaction())
            {
                usingTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
            }

            ContentValues contentValues = new ContentValues();
            // PointId is written explicitly; InsertNoKey depends on this to store the negative key
            // it generated.
            contentValues.put("PointId", bePoint.PointId);
            contentValues.put("ProjectId", bePoint.ProjectId);
            contentValues.put("IconId", bePoint.IconId);

            contentValues.put("Title", bePoint.Title);
            contentValues.put("Description", bePoint.Description);
            // ItemTime is stored as epoch milliseconds, or NULL when absent, matching how the
            // readers decode it.
            if(bePoint.ItemTime != null)
                contentValues.put("ItemTime", bePoint.ItemTime.getTimeInMillis());
            else
                contentValues.putNull("ItemTime");

            contentValues.put("Latitude", bePoint.Latitude);
            contentValues.put("Longitude", bePoint.Longitude);
            contentValues.put("Elevation", bePoint.Elevation);

            contentValues.put("Creator", bePoint.Creator);

            // insertOrThrow raises an exception on a failure such as a duplicate PointId, rather
            // than returning -1; the catch then turns it into a false return with the message in
            // error.
            DbConn.insertOrThrow(TABLE_NAME, null, contentValues);
            // Reached only when the insert did not throw.
            error.append("Inserted");
            if(usingTransaction)
                DbConn.setTransactionSuccessful();

        } catch (Exception ex) {
            success = false;
            FileLogger.logError(ex);
            error.append(ex.getMessage());
        } finally {
            if(DbConn != null) {
                if(usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if(ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return success;
    }

    /**
     * Gives bePoint a fresh negative PointId, one below the smallest key in the table and never
     * above -2, and then inserts it through Insert. bePoint keeps the new key even if the insert
     * fails.
     */
    public boolean InsertNoKey(Be_Point bePoint, StringBuilder error) {
        // Starts as false because the result comes from the call to Insert.
        boolean success = false;
        boolean usingTransaction = true;
        boolean ownsConnection = true;

        try {
            //Open a writable database.
            if(DbConn != null && DbConn.isOpen())
            {
                ownsConnection = false;
            }
            else
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if(DbConn.inTransaction())
            {
                usingTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
            }
            //Use a negative key one below the current minimum, at most -2.
            String sql = "SELECT min(PointId) AS MinId FROM Point";
            // An aggregate without GROUP BY returns one row even on an empty table, with a NULL
            // MinId in that case.
            Cursor minIdCursor = DbConn.rawQuery(sql,null);
            int idIndex = minIdCursor.getColumnIndex("MinId");
            minIdCursor.moveToFirst();
            // Traced values: a minimum of -5 gives -6, a minimum of -2 gives -3, a minimum of 10
            // gives 9 and then -2, a minimum of -1 gives -2, and an empty table gives -2.
            if(minIdCursor.getCount() > 0) {
                minIdCursor.moveToPosition(0);
                // An empty table yields a NULL minimum, so -2 is used.
                if (!minIdCursor.isNull(idIndex))
                    bePoint.PointId = minIdCursor.getInt(idIndex) - 1;
                else
                    bePoint.PointId = -2;
                // Ids from -1 upward are replaced with -2, so a generated key is always negative
                // and never -1.
                if(bePoint.PointId > -1)
                    bePoint.PointId = -2;
            }
            else
                bePoint.PointId = -2;
            minIdCursor.close();

            // The transaction is marked successful before Insert runs. Insert finds DbConn open
            // and in a transaction, so it neither commits nor closes. The key lookup and the
            // insert both end with this method's finally.
            if(usingTransaction)
                DbConn.setTransactionSuccessful();

            //Insert the point with the generated key.
            success = Insert(bePoint, error);
        }catch (Exception ex) {
            success = false;
            FileLogger.logError(ex);
            error.append(ex.getMessage());
        }finally {
            // A connection opened here stays open during Insert and is closed only here.
            if(DbConn != null) {
                if(usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if(ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return success;
    }

    /**
     * Deletes the row whose PointId matches bp's. A key with no row deletes nothing and still
     * returns true with "Deleted" appended.
     */
    public boolean Delete(Be_Point bp, StringBuilder error) {
        boolean success = true;
        boolean usingTransaction = true;
        boolean ownsConnection = true;

        try {
            //Open a writable database.
            if(DbConn != null && DbConn.isOpen())
            {
                ownsConnection = false;
            }
            else
            {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }

            if(DbConn.inTransaction())
            {
                usingTransaction = false;
            }
            else
            {
                DbConn.beginTransaction();
            }

            // The key is bound as its string form; a null PointId is passed through as a null
            // argument.
            DbConn.delete(TABLE_NAME, "PointId=?", new String[] {bp.PointId == null ? null : bp.PointId.toString()});
            // As in the other writers, this status text is appended on success.
            error.append("Deleted");
            if(usingTransaction)
                DbConn.setTransactionSuccessful();
        }catch (Exception ex) {
            success = false;
            FileLogger.logError(ex);
            error.append(ex.getMessage());
        }finally {
            if(DbConn != null) {
                if(usingTransaction && DbConn.inTransaction()) {
                    DbConn.endTransaction();
                }

                if(ownsConnection && DbConn.isOpen()) {
                    DbConn.close();
                }
            }
        }
        return success;
    }

    /**
     * Table name used by every query and by TABLE_CREATE_SQL; the raw SQL in InsertNoKey spells
     * the same name out.
     */
    public static final  String TABLE_NAME = "Point";

    /**
     * Each constant pairs a column name with the SQL type that TABLE_CREATE_SQL writes after it.
     * Get also uses the constant names directly as column names, which works because each name
     * matches its ColumnTitle.
     */
    public enum Column
    {
        PointId ("PointId", "INTEGER"),
        ProjectId ("ProjectId", "INTEGER"),
        IconId ("IconId", "INTEGER"),

        Title ("Title", "TEXT"),
        Description("Description","TEXT"),
        ItemTime ("ItemTime", "INTEGER"),
        /**
         * Latitude, Longitude and Elevation have TEXT affinity, so SQLite stores written doubles
         * in text form, and getDouble converts them back when read.
         */
        Latitude ("Latitude", "TEXT"),
        Longitude ("Longitude", "TEXT"),
        Elevation ("Elevation", "TEXT"),
        Creator ("Creator", "TEXT");

        public String ColumnTitle;
        public String SqlDataType;

        private Column(String columnTitle, String sqlDataType)
        {
            this.ColumnTitle = columnTitle;
            this.SqlDataType = sqlDataType;
        }
    }

    /**
     * Inner classes that are not static, so they need an instance of the access class, for example
     * access.new SelectionSort(). Get reads SortList in order to build ORDER BY.
     */
    public class SelectionSort
    {
        public List<SortObject> SortList;
        public SelectionSort()
        {
            SortList = new ArrayList<SortObject>();
        }
    }
    /**
     * One ORDER BY term; Get writes both fields with toString, so both must be set.
     */
    public class SortObject
    {
        public Column Term;
        public SortDirection Direction;

        public SortObject() {
        }

        public SortObject(Column term, SortDirection direction)
        {
            this.Direction = direction;
            this.Term = term;
        }
    }
    /**
     * Constant names are written into the SQL as the sort keyword, so renaming them would change
     * the query text.
     */
    public enum SortDirection
    {
        Asc,
        Desc
    }
    /**
     * The filters are combined with AND in list order by Get.
     */
    public class SelectionFilter
    {
        public List<FilterObject> Filters;
        public SelectionFilter()
        {
            Filters = new ArrayList<FilterObject>();
        }
    }
    /**
     * One WHERE condition, rendered by Get as the column, then the operator, then a bound
     * placeholder.
     */
    public class FilterObject
    {
        public Column FilterOnColumn;
        /**
         * Bound by its toString text, so numbers and strings are both sent as text.
         */
        public Object FilterOnValue;
        public FilterType FilterOnType;

        public FilterObject() {
        }

        public FilterObject(Column filterOnColumn, Object filterOnValue, FilterType filterOnType)
        {
            this.FilterOnColumn = filterOnColumn;
            this.FilterOnValue = filterOnValue;
            this.FilterOnType = filterOnType;
        }
    }
    /**
     * value is the SQL operator placed between the column name and the "?" placeholder.
     */
    public enum FilterType
    {
        EqualTo("="),
        LessThan("<"),
        GreaterThan (">"),
        /**
         * The spaces around LIKE keep it apart from the column name and placeholder, so the
         * condition reads "Title LIKE ?" rather than "TitleLIKE?".
         */
        Like (" LIKE ");

        public String value;
        FilterType(String value) {
            this.value = value;
        }
    }

    /**
     * Table constraint appended after the last column definition, making PointId the primary key.
     */
    private static final String PRIMARY_KEYS = ", primary key (" + Column.PointId.ColumnTitle
            + ")";

    /**
     * Builds "CREATE TABLE Point (PointId INTEGER,ProjectId INTEGER,IconId INTEGER,Title
     * TEXT,Description TEXT,ItemTime INTEGER,Latitude TEXT,Longitude TEXT,Elevation TEXT,Creator
     * TEXT, primary key (PointId));", with columns in Column declaration order.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Column.PointId.ColumnTitle + " " + Column.PointId.SqlDataType + ","
            + Column.ProjectId.ColumnTitle + " " + Column.ProjectId.SqlDataType + ","
            + Column.IconId.ColumnTitle + " " + Column.IconId.SqlDataType + ","
            + Column.Title.ColumnTitle + " " + Column.Title.SqlDataType + ","
            + Column.Description.ColumnTitle + " " + Column.Description.SqlDataType + ","
            + Column.ItemTime.ColumnTitle + " " + Column.ItemTime.SqlDataType + ","
            + Column.Latitude.ColumnTitle + " " + Column.Latitude.SqlDataType + ","
            + Column.Longitude.ColumnTitle + " " + Column.Longitude.SqlDataType + ","
            + Column.Elevation.ColumnTitle + " " + Column.Elevation.SqlDataType + ","
            + Column.Creator.ColumnTitle + " " + Column.Creator.SqlDataType
            + PRIMARY_KEYS
            + ");";
}
