/*
 * Stores and reads the per-point tracking rows (sync time, last user, operation, dirty flag) of
 * the PointTracking table in the app's SQLite database. Every method follows the same pattern: it
 * reuses DbConn if that connection is open, and otherwise opens the database file itself and
 * closes it at the end. It begins a transaction only when none is active and ends it in finally,
 * so a caller that already holds a transaction decides the commit. InsertNoKey picks a negative
 * key and then calls Insert on the same connection and transaction. Get takes sort and filter
 * objects built from the nested classes and the Column enum, while GetForProject and GetDirty join
 * to the Point table by PointId. Failures are logged, their message is appended to ReturnMessage,
 * and they are reported as false or as an empty result.
 */
package com.dorlero.MapItFast.BusinessObjects.Tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Point;
import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Be_PointTracking_Data_Access {
	/**
	 * Lists the table's columns in the same order that TABLE_CREATE_SQL declares them.
	 */
	public  String[] ColumnArray ={"PointId","SyncTime","LastUser","Operation","IsDirty"};
	
	/**
	 * Shared by every method. When it is open on entry it is used and left open; when it is null
	 * or closed, a method opens the database file, stores that connection here and closes it
	 * before returning, so the next call replaces it.
	 */
	public SQLiteDatabase DbConn;
    /**
     * Column names come from the enum constants' names, which match ColumnTitle. Because PointId
     * is the primary key, Insert on a duplicate key throws and returns false.
     */
    private static final String PRIMARY_KEYS = ", primary key (" + Column.PointId.toString() +")";

    public static  final String TABLE_NAME = "PointTracking";
    public static  final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + Column.PointId.toString() + " " + Column.PointId.SqlDataType + "," + Column.SyncTime.toString() + " " + Column.SyncTime.SqlDataType + "," + Column.LastUser.toString() + " " + Column.LastUser.SqlDataType + "," + Column.Operation.toString() + " " + Column.Operation.SqlDataType + "," + Column.IsDirty.toString() + " " + Column.IsDirty.SqlDataType + PRIMARY_KEYS + ");";
	
	/**
	 * With no connection given, each method opens and closes the database itself on every call.
	 */
	public Be_PointTracking_Data_Access(){
	}

	/**
	 * A connection passed here that stays open is reused and is never closed by these methods, so
	 * the caller keeps ownership of it.
	 */
	public Be_PointTracking_Data_Access(SQLiteDatabase db){

		DbConn = db;
	}	
	public boolean Insert(Be_PointTracking pointTracking, StringBuilder ReturnMessage){
		boolean IsOpen =true;
		boolean IsTransactionOpen=true;
		try{
			// IsOpen records whether this call owns the connection and must close it;
			// IsTransactionOpen records whether it owns the transaction and must end it.
			if (DbConn == null || !DbConn.isOpen()){
				DbConn = SQLiteDatabase.openDatabase (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				IsOpen=true;
			}else{
				IsOpen=false;
			}
			// When an outer transaction is active, as when InsertNoKey calls this method, this
			// call neither marks it successful nor ends it; the owner of that transaction decides
			// the commit.
			if (!DbConn.inTransaction()){
        		DbConn.beginTransaction();
				IsTransactionOpen=true;
        	}else{
				IsTransactionOpen=false;
			}
	        ContentValues RowValues = new ContentValues();
		    RowValues.put("PointId",pointTracking.PointId);
			// SyncTime is stored as epoch milliseconds, the form that the readers below turn back
			// into a Calendar.
			if(pointTracking.SyncTime!=null){
			   RowValues.put("SyncTime",pointTracking.SyncTime.getTimeInMillis());
			}else{
				RowValues.putNull("SyncTime");
			}
		    RowValues.put("LastUser",pointTracking.LastUser);
		    RowValues.put("Operation",pointTracking.Operation);
		    // Readers turn this column back into a boolean by testing whether its integer value is
		    // greater than zero.
		    RowValues.put("IsDirty",pointTracking.IsDirty);
		    // insertOrThrow raises on a constraint failure such as a duplicate PointId, so that
		    // case reaches the catch block instead of returning -1.
		    DbConn.insertOrThrow("PointTracking",null,RowValues);
		    ReturnMessage.append("Inserted");
			// Without this mark, the endTransaction in finally rolls the insert back.
			if (IsTransactionOpen) {
				DbConn.setTransactionSuccessful();
			}
		}catch (Exception e) {
			// The transaction is ended without the success mark, so a transaction owned by this
			// call rolls back.
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		    return false;
		}finally{
			if (DbConn != null){
				if (IsTransactionOpen && DbConn.inTransaction()){
					DbConn.endTransaction();
				}
				if (IsOpen && DbConn.isOpen()){
					DbConn.close();
				}
			}
		}
		return true;
	}
	public boolean InsertNoKey(Be_PointTracking pointTracking, StringBuilder ReturnMessage){
		boolean result;
		boolean IsOpen =true;
		boolean IsTransactionOpen=true;
		try{
			if (DbConn == null || !DbConn.isOpen()){
				DbConn = SQLiteDatabase.openDatabase (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				IsOpen=true;
			}else{
				IsOpen=false;
			}
			if (!DbConn.inTransaction()){
				DbConn.beginTransaction();
				IsTransactionOpen=true;
			}else{
				IsTransactionOpen=false;
			}

				// The lowest PointId in the table is the seed for the next locally generated key.
				Cursor c = DbConn.rawQuery("SELECT min(PointId) AS MinId FROM PointTracking",null);

							
	            int minIdIndex = c.getColumnIndex("MinId");
	            c.moveToFirst();

				
				// Keys not yet assigned by the server are negative, counting down from -2
				if (c.getCount()>0)
	            {
	                    c.moveToPosition(0);                  
	                    // A null minimum means the table has no rows yet.
	                    if (c.isNull(minIdIndex)){
	                        pointTracking.PointId = -2;
	                    }else{
	                        // For example, a lowest key of -5 gives -6. A lowest key of 12 gives
	                        // 11, which the check below resets to -2.
	                        pointTracking.PointId = c.getInt(minIdIndex)-1;
	                    }
                        if (pointTracking.PointId>-1) {
                            pointTracking.PointId = -2;
                        }
	            }else{
	                pointTracking.PointId = -2;
	            }
	            c.close();
	            
	            // The connection and transaction stay open across the Insert call below. Insert
	            // sees an open connection and an active transaction, so it neither commits nor
	            // closes, and the endTransaction in this method's finally commits the key query
	            // and the insert together.
	            if (IsTransactionOpen) {
					DbConn.setTransactionSuccessful();
				}
	            // Insert appends its own message and returns false on failure, and that result
	            // becomes this method's result. pointTracking.PointId keeps the generated key
	            // either way.
	            result = Insert(pointTracking,ReturnMessage);

		    
		}catch (Exception e) {
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		    return false;
		}finally{
			if (DbConn != null){
				if (IsTransactionOpen && DbConn.inTransaction()){
					DbConn.endTransaction();
				}
				if (IsOpen && DbConn.isOpen()){
					DbConn.close();
				}
			}
		}
		return result;
	}
	public boolean Update(Be_PointTracking pointTracking, StringBuilder ReturnMessage){
		boolean IsOpen =true;
		boolean IsTransactionOpen=true;
		try{
			if (DbConn == null || !DbConn.isOpen())
			{
				DbConn = SQLiteDatabase.openDatabase (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				IsOpen=true;
			}else{
				IsOpen=false;
			}
			if (!DbConn.inTransaction()){
				DbConn.beginTransaction();
				IsTransactionOpen=true;
			}else{
				IsTransactionOpen=false;
			}
	        ContentValues RowValues = new ContentValues();
			if(pointTracking.SyncTime!=null){
			   RowValues.put("SyncTime",pointTracking.SyncTime.getTimeInMillis());
			}else{
				RowValues.putNull("SyncTime");
			}
		    RowValues.put("LastUser",pointTracking.LastUser);
		    RowValues.put("Operation",pointTracking.Operation);
		    RowValues.put("IsDirty",pointTracking.IsDirty);
			// Rows are matched by PointId, which this method never changes. A null PointId throws
			// when it is unboxed and the call returns false. When no row matches, the call still
			// returns true and appends "Updated".
			DbConn.update("PointTracking",RowValues,"PointId=?",new String[]{Integer.toString(pointTracking.PointId)});
		    ReturnMessage.append("Updated");
			if (IsTransactionOpen) {
				DbConn.setTransactionSuccessful();
			}
		}catch (Exception e) {
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		    return false;
		}finally{
			if (DbConn != null){
				if (IsTransactionOpen && DbConn.inTransaction()){
					DbConn.endTransaction();
				}
				if (IsOpen && DbConn.isOpen()){
					DbConn.close();
				}
			}
		}
		return true;
	}
	
	public boolean Delete(Be_PointTracking pointTracking, StringBuilder ReturnMessage){
		boolean IsOpen =true;
		boolean IsTransactionOpen=true;
		try{
			if (DbConn == null || !DbConn.isOpen()){
				DbConn = SQLiteDatabase.openDatabase (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				IsOpen=true;
			}else{
				IsOpen=false;
			}
			if (!DbConn.inTransaction()){
				DbConn.beginTransaction();
				IsTransactionOpen=true;
			}else{
				IsTransactionOpen=false;
			}
	        // The count of deleted rows is not checked, so deleting a PointId that is not in the
	        // table still returns true.
	        DbConn.delete("PointTracking","PointId=?",new String[]{pointTracking.PointId==null ? null: pointTracking.PointId.toString()});
		    ReturnMessage.append("Deleted");
			if (IsTransactionOpen) {
				DbConn.setTransactionSuccessful();
			}
		}catch (Exception e) {
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		    return false;
		}finally{
			if (DbConn != null){
				if (IsTransactionOpen && DbConn.inTransaction()){
					DbConn.endTransaction();
				}
				if (IsOpen && DbConn.isOpen()){
					DbConn.close();
				}
			}
		}
		return true;
	}
	/**
	 * Appends matching rows to ListObject rather than replacing its contents. If an exception
	 * occurs partway through, rows read before it may already be in the list when false is
	 * returned.
	 */
	public boolean Get (SelectionSort SortColumn, SelectionFilter FilterColumn, List<Be_PointTracking> ListObject, StringBuilder ReturnMessage){
		boolean IsOpen =true;
		boolean IsTransactionOpen=true;
		try{
			if (DbConn == null || !DbConn.isOpen()){
				// Opens the database read-only when no usable connection is held.
				DbConn = SQLiteDatabase.openDatabase (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				IsOpen=true;
			}else{
				IsOpen=false;
			}
			if (!DbConn.inTransaction()){
				DbConn.beginTransaction();
				IsTransactionOpen=true;
			}else{
				IsTransactionOpen=false;
			}
			String Where = null;
			List<String> WhereArgs = new ArrayList<>();
			if(FilterColumn != null) {
                for (FilterObject fo : FilterColumn.Filters) {
                    if (Where == null) {
                        // Filters are joined with AND, and each value is bound as a parameter
                        // through toString (a Boolean as 1 or 0). For example, IsDirty EqualTo 1 and PointId LessThan 0
                        // give "IsDirty=? AND PointId<?" with the arguments "1" and "0". A null
                        // FilterOnValue throws and the call returns false.
                        Where = String.format("%s%s?", fo.FilterOnColumn.toString(), fo.FilterOnType.value);
                    }
                    else{
                        Where = Where + String.format(" AND %s%s?", fo.FilterOnColumn.toString(), fo.FilterOnType.value);
                    }
                    WhereArgs.add(fo.FilterOnValue instanceof Boolean ? ((Boolean) fo.FilterOnValue ? "1" : "0") : fo.FilterOnValue.toString());
                }
            }
			String OrderBy = null;
            // Sort terms are joined in list order. For example, PointId Desc followed by SyncTime
            // Asc gives "PointId Desc, SyncTime Asc", using the enum constant names.
            if (SortColumn!=null) {
                for (SortObject so : SortColumn.SortList){
                    if (OrderBy == null){
                        OrderBy = String.format("%s %s",so.Term.toString(), so.Direction.toString());
                    }
                    else{
                        OrderBy = OrderBy + String.format(", %s %s",so.Term.toString(), so.Direction.toString());
                    }
                }
            }
			// With no filters or sorts, Where and OrderBy stay null and every row is returned in
			// SQLite's default order. An empty argument list is passed as null.
			Cursor c = DbConn.query ("PointTracking",null,Where,WhereArgs.isEmpty() ? null : WhereArgs.toArray(new String[0]),null,null,OrderBy);
			// Columns are looked up by name, so the reads below do not depend on the order of the
			// table's columns.
			int pointIdIndex = c.getColumnIndex("PointId");
			int syncTimeIndex = c.getColumnIndex("SyncTime");
			int lastUserIndex = c.getColumnIndex("LastUser");
			int operationIndex = c.getColumnIndex("Operation");
			int isDirtyIndex = c.getColumnIndex("IsDirty");
			c.moveToFirst();
			while (!c.isAfterLast()){
                Be_PointTracking obj = new Be_PointTracking();
				// A NULL column leaves the matching field of the new object at its default.
				if (!c.isNull(pointIdIndex)){
  			      	obj.PointId = c.getInt(pointIdIndex);
  			    }
				if (!c.isNull(syncTimeIndex)){
		  		   	Calendar tdate = Calendar.getInstance();
		  		    // The stored milliseconds become a Calendar in the device's default time zone.
		  		    tdate.setTimeInMillis(c.getLong(syncTimeIndex));
		  		    obj.SyncTime = tdate;
		        }
				if (!c.isNull(lastUserIndex)){
  			   		obj.LastUser = c.getString(lastUserIndex);
  			    }
				if (!c.isNull(operationIndex)){
  			   		obj.Operation = c.getString(operationIndex);
  			    }
				if (!c.isNull(isDirtyIndex)){
  			   		obj.IsDirty = c.getInt(isDirtyIndex)>0;
  			    }
				ListObject.add(obj);
				c.moveToNext();
			}
			c.close();
			if (IsTransactionOpen) {
				DbConn.setTransactionSuccessful();
			}
		} catch (Exception e){
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		    return false;
		}finally{
			if (DbConn != null){
				if (IsTransactionOpen && DbConn.inTransaction()){
					DbConn.endTransaction();
				}
				if (IsOpen && DbConn.isOpen()){
					DbConn.close();
				}
			}
		}
		return true;
	}
	public List<Be_PointTracking> GetForProject(Integer ProjectId, StringBuilder ReturnMessage){
		ArrayList<Be_PointTracking> data = new ArrayList<Be_PointTracking>();
		boolean IsOpen =true;
		boolean IsTransactionOpen=true;
		try{
			if (DbConn == null || !DbConn.isOpen()){
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				IsOpen=true;
			}else{
				IsOpen=false;
			}
			if (!DbConn.inTransaction()){
				DbConn.beginTransaction();
				IsTransactionOpen=true;
			}else{
				IsTransactionOpen=false;
			}
			// Only tracking rows whose point belongs to ProjectId are returned, and a tracking row
			// with no matching Point row is left out by the inner join. A null ProjectId throws,
			// which yields an empty list.
			Cursor c = DbConn.rawQuery("SELECT * FROM PointTracking AS gpt " +
					"JOIN Point AS gp ON gp.PointId = gpt.PointId " +
					"WHERE gp.ProjectId=?;",
					new String[]{ProjectId.toString()});
			// SELECT * returns PointId from both tables, and the join condition makes both copies
			// equal, so either index reads the same key.
			int pointIdIndex = c.getColumnIndex("PointId");
			int syncTimeIndex = c.getColumnIndex("SyncTime");
			int lastUserIndex = c.getColumnIndex("LastUser");
			int operationIndex = c.getColumnIndex("Operation");
			int isDirtyIndex = c.getColumnIndex("IsDirty");
			c.moveToFirst();
			while (!c.isAfterLast()){
				Be_PointTracking obj = new Be_PointTracking();
				if (!c.isNull(pointIdIndex)){
					obj.PointId = c.getInt(pointIdIndex);
				}
				if (!c.isNull(syncTimeIndex)){
					Calendar tdate = Calendar.getInstance();
					tdate.setTimeInMillis(c.getLong(syncTimeIndex));
					obj.SyncTime = tdate;
				}
				if (!c.isNull(lastUserIndex)){
					obj.LastUser = c.getString(lastUserIndex);
				}
				if (!c.isNull(operationIndex)){
					obj.Operation = c.getString(operationIndex);
				}
				if (!c.isNull(isDirtyIndex)){
					obj.IsDirty = c.getInt(isDirtyIndex)>0;
				}
				data.add(obj);
				c.moveToNext();
			}
			c.close();
			if (IsTransactionOpen) {
				DbConn.setTransactionSuccessful();
			}
		}
		catch (Exception e){
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
			// A failure discards any rows already read, so the caller gets an empty list, never a
			// partial one, and must check ReturnMessage to tell a failure from a project with no
			// rows.
			data = new ArrayList<>();
		}finally{
			if (DbConn != null){
				if (IsTransactionOpen && DbConn.inTransaction()){
					DbConn.endTransaction();
				}
				if (IsOpen && DbConn.isOpen()){
					DbConn.close();
				}
			}
		}
		return data;
	}
	public Map<Be_Point,Be_PointTracking> GetDirty(Integer ProjectId,StringBuilder ReturnMessage){
		Map<Be_Point,Be_PointTracking> data = new HashMap<>();
		boolean IsOpen =true;
		boolean IsTransactionOpen=true;
		try{
			if (DbConn == null || !DbConn.isOpen()){
				DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				IsOpen=true;
			}else{
				IsOpen=false;
			}
			if (!DbConn.inTransaction()){
				DbConn.beginTransaction();
				IsTransactionOpen=true;
			}else{
				IsTransactionOpen=false;
			}
			// IsDirty is declared with TEXT type, so a stored flag is held as text and the filter
			// compares it with the quoted '0'; rows whose flag is 1 pass.
			Cursor c = DbConn.rawQuery("SELECT gp.PointId, gp.ProjectId, gp.IconId, gp.Title, gp.Description, gp.ItemTime, gp.Latitude, gp.Longitude, gp.Elevation, gpt.SyncTime, gpt.LastUser, gpt.Operation, gpt.IsDirty " +
									"FROM Point AS gp " +
									"JOIN PointTracking AS gpt ON gpt.PointId = gp.PointId " +
									"WHERE gp.ProjectId=? AND gpt.IsDirty > '0';",
					new String[]{ProjectId.toString()});
			int pointIdIndex = c.getColumnIndex("PointId");
			int projectIdIndex = c.getColumnIndex("ProjectId");
			int iconIdIndex = c.getColumnIndex("IconId");
			int titleIndex = c.getColumnIndex("Title");
			int descriptionIndex = c.getColumnIndex("Description");
			int itemTimeIndex = c.getColumnIndex("ItemTime");
			int latitudeIndex = c.getColumnIndex("Latitude");
			int longitudeIndex = c.getColumnIndex("Longitude");
			int elevationIndex = c.getColumnIndex("Elevation");
			int syncTimeIndex = c.getColumnIndex("SyncTime");
			int lastUserIndex = c.getColumnIndex("LastUser");
			int operationIndex = c.getColumnIndex("Operation");
			int isDirtyIndex = c.getColumnIndex("IsDirty");
			c.moveToFirst();
			while (!c.isAfterLast()){
				// Each row yields a new Be_Point key paired with a Be_PointTracking built from the
				// same row, so a point and its tracking data reach the caller together.
				Be_Point obj = new Be_Point();
				if (!c.isNull(pointIdIndex)){
					obj.PointId = c.getInt(pointIdIndex);
				}
				if (!c.isNull(projectIdIndex)){
					obj.ProjectId = c.getInt(projectIdIndex);
				}
				if (!c.isNull(iconIdIndex)){
					obj.IconId = c.getInt(iconIdIndex);
				}
				if (!c.isNull(titleIndex)){
					obj.Title = c.getString(titleIndex);
				}
				if (!c.isNull(descriptionIndex)){
					obj.Description = c.getString(descriptionIndex);
				}
				if (!c.isNull(itemTimeIndex)){
					// ItemTime is stored as epoch milliseconds like SyncTime and becomes a
					// Calendar in the default time zone.
					Calendar tdate = Calendar.getInstance();
					tdate.setTimeInMillis(c.getLong(itemTimeIndex));
					obj.ItemTime = tdate;
				}
				if (!c.isNull(latitudeIndex)){
					obj.Latitude = c.getDouble(latitudeIndex);
				}
				if (!c.isNull(longitudeIndex)){
					obj.Longitude = c.getDouble(longitudeIndex);
				}
				if (!c.isNull(elevationIndex)){
					obj.Elevation = c.getDouble(elevationIndex);
				}
				Be_PointTracking track = new Be_PointTracking();
				// The tracking object's PointId is read from the same column as the point's, which
				// keeps the keys of each pair equal.
				if (!c.isNull(pointIdIndex)){
					track.PointId = c.getInt(pointIdIndex);
				}
				if (!c.isNull(syncTimeIndex)){
					Calendar tdate = Calendar.getInstance();
					tdate.setTimeInMillis(c.getLong(syncTimeIndex));
					track.SyncTime = tdate;
				}
				if (!c.isNull(lastUserIndex)){
					track.LastUser = c.getString(lastUserIndex);
				}
				if (!c.isNull(operationIndex)){
					track.Operation = c.getString(operationIndex);
				}
				if (!c.isNull(isDirtyIndex)){
					track.IsDirty = c.getInt(isDirtyIndex)>0;
				}
				data.put(obj, track);
				c.moveToNext();
			}
			c.close();
			if (IsTransactionOpen) {
				DbConn.setTransactionSuccessful();
			}
		}
		catch (Exception e){
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
			// As in GetForProject, a failure returns an empty map instead of partial results.
			data = new HashMap<>();
		}finally{
			if (DbConn != null){
				if (IsTransactionOpen && DbConn.inTransaction()){
					DbConn.endTransaction();
				}
				if (IsOpen && DbConn.isOpen()){
					DbConn.close();
				}
			}
		}
		return data;
	}
	public boolean GetForKey(Integer pointId, Be_PointTracking pointTracking, StringBuilder ReturnMessage) {
		boolean IsOpen =true;
		boolean IsTransactionOpen=true;
		try{
			if (DbConn == null || !DbConn.isOpen()){
				DbConn = SQLiteDatabase.openDatabase (MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				IsOpen=true;
			}else{
				IsOpen=false;
			}
			if (!DbConn.inTransaction()){
				DbConn.beginTransaction();
				IsTransactionOpen=true;
			}else{
				IsTransactionOpen=false;
			}
		    String Where = null;
		    // A null pointId throws here, and the call returns false.
		    Where = " PointId = '" + pointId.toString() + "'";
			// The quoted key still matches the INTEGER PointId column, because SQLite applies the
			// column's numeric affinity to the text literal before comparing.
			Cursor c = DbConn.query ("PointTracking",null,Where,null,null,null,null);
			int pointIdIndex = c.getColumnIndex("PointId");
			int syncTimeIndex = c.getColumnIndex("SyncTime");
			int lastUserIndex = c.getColumnIndex("LastUser");
			int operationIndex = c.getColumnIndex("Operation");
			int isDirtyIndex = c.getColumnIndex("IsDirty");
			c.moveToFirst();
			// If no row matches, pointTracking keeps its previous values and the call still returns true.
			if (c.getCount()>0){
				// Only the first row is read. PointId is the primary key, so at most one row can
				// match.
				c.moveToPosition(0);
				if (!c.isNull(pointIdIndex)){
					pointTracking.PointId = c.getInt(pointIdIndex);
				}
				if (!c.isNull(syncTimeIndex)){
					Calendar tdate = Calendar.getInstance();
					tdate.setTimeInMillis(c.getLong(syncTimeIndex));
					pointTracking.SyncTime = tdate;
				}
				if (!c.isNull(lastUserIndex)){
					pointTracking.LastUser = c.getString(lastUserIndex);
				}
				if (!c.isNull(operationIndex)){
					pointTracking.Operation = c.getString(operationIndex);
				}
				if (!c.isNull(isDirtyIndex)){
					pointTracking.IsDirty = c.getInt(isDirtyIndex)>0;
				}
            }
			c.close();
			if (IsTransactionOpen) {
				DbConn.setTransactionSuccessful();
			}
		} catch (Exception e){
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		    return false;
		}finally{
			if (DbConn != null){
				if (IsTransactionOpen && DbConn.inTransaction()){
					DbConn.endTransaction();
				}
				if (IsOpen && DbConn.isOpen()){
					DbConn.close();
				}
			}
		}
		return true;
	}

    /**
     * This and the other nested classes are inner rather than static, so instances are created
     * through an instance of the outer class, for example dao.new SortObject(Column.SyncTime,
     * SortDirection.Desc).
     */
    public class SortObject {

        public SortDirection Direction;

        public Column Term;

        public SortObject() {
        }

        public SortObject(Column Term, SortDirection Direction) {
        	this.Direction = Direction;
        	this.Term = Term;
        }
    }
    /**
     * Holds sort terms in priority order. An empty list leaves Get's ORDER BY null.
     */
    public class SelectionSort {
        public List<SortObject> SortList = new <SortObject>ArrayList();
    }

    /**
     * Get writes the constant name after the column. SQL keywords are case-insensitive, so Asc and
     * Desc act as ASC and DESC.
     */
    public enum SortDirection {
        Asc, 
        Desc,
    }

    /**
     * Each constant supplies the operator text that Get places between the column name and the
     * placeholder. Like carries spaces so the clause reads "LastUser LIKE ?", and a Like value
     * must contain its own % wildcards because Get binds it unchanged.
     */
    public enum FilterType {
        EqualTo("="), 
        LessThan("<"), 
        GreaterThan(">"), 
        Like(" LIKE ");
        public String value;
        FilterType(String v)
        {
            value = v;
        }
    }

    /**
     * One condition for Get: FilterOnColumn names the column, FilterOnType gives the operator and
     * FilterOnValue is bound as the parameter.
     */
    public class FilterObject {

        public Column FilterOnColumn;

        public Object FilterOnValue;

        public FilterType FilterOnType;

        public FilterObject() {
        }

        public FilterObject(Column FilterOnColumn, Object FilterOnValue, FilterType FilterOnType) {
        	this.FilterOnColumn = FilterOnColumn;
        	this.FilterOnValue = FilterOnValue;
        	this.FilterOnType = FilterOnType;
        }
    }

    /**
     * Every filter in the list must match, because Get joins them with AND. An empty list leaves
     * Get without a WHERE clause.
     */
    public class SelectionFilter {
        public List<FilterObject> Filters = new <FilterObject>ArrayList();
    }

    /**
     * Get and TABLE_CREATE_SQL use each constant's name, which matches its ColumnTitle.
     * SqlDataType supplies the declared column type in the CREATE TABLE text.
     */
    public enum Column {
        PointId("PointId", "INTEGER"), 
        SyncTime("SyncTime", "INTEGER"), 
        LastUser("LastUser", "TEXT"), 
        Operation("Operation", "TEXT"), 
        IsDirty("IsDirty", "TEXT"); 

        public String ColumnTitle;
        public String SqlDataType;
        private Column(String columnTitle, String sqlDataType)
        {
            ColumnTitle = columnTitle;
            SqlDataType = sqlDataType;
        }
    }
}
