/*
 * Reads and writes rows of the TankMixItem SQLite table, copying each column to or from a
 * SprayUnitDetail (TankMixItemId to boomId, TankMixId to sprayUnitId, ChemicalName to name,
 * TotalVolumeUsed to width, ChemicalUnitName to orientation). Every public method follows the same
 * pattern: use the database in the field, or open the app database file if it is null or closed;
 * begin a transaction only when none is active; do the work; then end only a transaction it began
 * and close only a connection it opened. Results come back as a boolean, through output objects,
 * and in the caller's StringBuilder, which gets either a status word or the exception message.
 */
package app.spray;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.List;

//Data access class for table TankMixItem
public class TankMixItemDao {
	/**
	 * Shared by all methods. When it is null or closed, a method stores its own newly opened
	 * connection here and closes it before returning, so the next call finds it closed and opens
	 * again. A connection passed in by the caller is left open.
	 */
	public SQLiteDatabase database=null;	

	public TankMixItemDao(SQLiteDatabase db){
		this.database=db;
	}

	
	/**
	 * One filter term for query, rendered as column, operator and a ? placeholder, with the value
	 * bound as a string. Because this is an inner class, it is created through a dao instance, as
	 * in dao.new WhereCondition(...).
	 */
	public class WhereCondition{
		//Constructor
		public WhereCondition(Column col, Object obj, Operator op){
			this.column = col;
			this.value = obj;
			this.operator = op;
		}
		
		public Column column;
		public Object value; // This is an Double or integer or text value depending on Columns' datatype
		public Operator operator;
	}//end-WhereCondition
	
	public class WhereClause{
		/**
		 * Conditions are joined with AND in list order; an empty list produces no WHERE clause.
		 */
		public List<WhereCondition> conditions = new ArrayList<WhereCondition>();	
	}//end-WhereClause
	
	public class OrderByClause{
		public SortDirection direction;
		public Column column;
	}//end-OrderByClause
	
	/**
	 * Orderings are applied in list order, so the first entry is the primary sort key.
	 */
	public class OrderByList{
		public List<OrderByClause> orderings = new ArrayList<OrderByClause>();
	}//end-OrderByList
	
	//Enum for table TankMixItem (5 columns)
	public enum Column{
		//Primary Key
		TankMixItemId("TankMixItemId","INTEGER"),
		//Column - Integer column
		TankMixId("TankMixId","INTEGER"),
		//Column - String column
		ChemicalName("ChemicalName","TEXT"),
		//Column - Double value, declared as TEXT
		TotalVolumeUsed("TotalVolumeUsed","TEXT"),
		//Column - String column
		ChemicalUnitName("ChemicalUnitName","TEXT");
		
		/**
		 * Used only by createTableSql. query builds its SQL from the enum constant name instead,
		 * which matches this title for every constant.
		 */
		public String ColumnTitle;
		public String SqlDataType;
		
		Column(String title, String dataType){
			this.ColumnTitle = title;
			this.SqlDataType = dataType;
		}
	}
	//Enum for selecting sort direction
	public enum SortDirection{
		/**
		 * query writes the constant name, Asc or Desc, straight into ORDER BY, and SQLite reads
		 * these keywords case-insensitively.
		 */
		Asc,
		Desc
	}
	
	public enum Operator{
		EqualTo("="),
		LessThan("<"),
		GreaterThan(">"),
		/**
		 * The spaces around LIKE are needed because query joins column, operator and placeholder
		 * with no separator, giving ChemicalName LIKE ?. The symbol operators need no spaces.
		 */
		Like(" LIKE ");
		
		public String value;
		Operator(String op){
			this.value = op;
		}
	}
	//Table Creation Definition for Table=TankMixItem, Columns=5
	public static final String createTableSql =
		"CREATE TABLE " + "TankMixItem" + " ("
		+Column.TankMixItemId.ColumnTitle+" "+Column.TankMixItemId.SqlDataType+","
		+Column.TankMixId.ColumnTitle+" "+Column.TankMixId.SqlDataType+","
		+Column.ChemicalName.ColumnTitle+" "+Column.ChemicalName.SqlDataType+","
		+Column.TotalVolumeUsed.ColumnTitle+" "+Column.TotalVolumeUsed.SqlDataType+","
		+Column.ChemicalUnitName.ColumnTitle+" "+Column.ChemicalUnitName.SqlDataType+
		", primary key ("+Column.TankMixItemId.ColumnTitle+"));";

	/**
	 * Deletes the row whose TankMixItemId equals item.boomId; no other field of item is read. The
	 * affected-row count is ignored, so Deleted is appended and true returned even when no row
	 * matched. Any exception is logged, its message is appended, and false is returned.
	 */
	public boolean delete(
			SprayUnitDetail item,
			StringBuilder MessageText){
		boolean result = false;
		boolean txnOpen = false, closeDb = false;
		try{
			if(database == null || !database.isOpen()){
				closeDb = true;
				// Opened read-write because this method changes the table; setting closeDb makes
				// finally close this connection.
				database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			}
			// Joins a transaction the caller already has open instead of nesting one, so commit or
			// rollback is left to whoever began it.
			if(!database.inTransaction()){
				txnOpen = true;
				database.beginTransaction();
			}
			//Delete by primary key
			String whereString = "TankMixItemId=?";
			String primaryKeyValue = item.boomId == null ? null : item.boomId.toString();
			database.delete("TankMixItem",whereString,new String[]{primaryKeyValue});
			MessageText.append("Deleted");
			if(txnOpen){
				database.setTransactionSuccessful();
			}
			result = true;
			return result;
		}catch(Exception ex){
			FileLogger.logException(ex);
			MessageText.append(ex.getMessage());
			return false;
		}finally{
			if(database != null){
				//End the Transaction
				if (txnOpen) {
					if(database.inTransaction()){
						// On the exception path setTransactionSuccessful was never called, so
						// ending the transaction here rolls the change back.
						database.endTransaction();
					}
				}
				//Close the Db
				if (closeDb) {
					if(database.isOpen()){
						database.close();
					}
				}
			}
		}//end-finally
	}
	    
	    
	    /**
	     * Appends one SprayUnitDetail per matching row to data without clearing it first. A null
	     * orderings or filterCriteria means no ORDER BY or no WHERE clause.
	     */
	    public boolean query(
	    		OrderByList orderings,
	    		WhereClause filterCriteria,
	    		List<SprayUnitDetail> data,
	    		StringBuilder MessageText) {

			boolean result = false;
			boolean txnOpen = false, closeDb = false;
			try{
				if(database == null || !database.isOpen()){
					closeDb = true;
					database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				}
				if(!database.inTransaction()){
					txnOpen = true;
					database.beginTransaction();
				}
				String filters = null;
				//Filter values are passed as bound arguments
				List<String> filterArgs = new ArrayList<String>();
				if(filterCriteria != null){
					for(WhereCondition clause : filterCriteria.conditions){
						if(filters == null){
							// Example: conditions (TankMixId, EqualTo, 7) and (ChemicalName, Like,
							// %oil%) give TankMixId=? AND ChemicalName LIKE ? with arguments 7 and
							// %oil%.
							filters = String.format("%s%s?", 
									 clause.column.toString(),
									 clause.operator.value);
						}else{
							filters += String.format(" AND %s%s?", 
									 clause.column.toString(),
									 clause.operator.value);
						}
						// Arguments are bound as strings in the same order as their placeholders.
						// A null value throws here, and the method then returns false.
						filterArgs.add(clause.value.toString());
					}//end-for
				}//end-if

				String ordering = null;
				if(orderings != null){
					for(OrderByClause clause : orderings.orderings){
						if(ordering == null){
							// Example: (ChemicalName, Asc) followed by (TankMixItemId, Desc) gives
							// ChemicalName Asc, TankMixItemId Desc.
							ordering = String.format("%s %s",
									 clause.column.toString(),
									 clause.direction.toString());	
						}else{
							ordering += String.format(", %s %s",
									 clause.column.toString(),
									 clause.direction.toString());	
						}
					}//end-for
				}//end-if
				Cursor cur = database.query(
						"TankMixItem",
						null,//select clause
						filters,//where clause
						filterArgs.isEmpty() ? null : filterArgs.toArray(new String[0]),//where args
						null,//group by clause
						null,//having clause
						ordering);//order by clause
				
				//For each column, find the index
				int TankMixItemIdIndex = cur.getColumnIndex("TankMixItemId");
				int TankMixIdIndex = cur.getColumnIndex("TankMixId");
				int ChemicalNameIndex = cur.getColumnIndex("ChemicalName");
				int TotalVolumeUsedIndex = cur.getColumnIndex("TotalVolumeUsed");
				int ChemicalUnitNameIndex = cur.getColumnIndex("ChemicalUnitName");
				//Move to the first item and iterate over data
				cur.moveToFirst();
					// On an empty result moveToFirst leaves the cursor after the last row, so the
					// loop body never runs and data stays unchanged.
					while (!cur.isAfterLast()) {
						// A null column leaves the new object's field at its default value.
						SprayUnitDetail dataObj = new SprayUnitDetail();
						//Check if column is null. TankMixItemId is the PK
						if(!cur.isNull(TankMixItemIdIndex)){
							dataObj.boomId = cur.getInt(TankMixItemIdIndex);
						}
						//TankMixId is Integer
						if(!cur.isNull(TankMixIdIndex)){
							dataObj.sprayUnitId = cur.getInt(TankMixIdIndex);
						}
						//ChemicalName is String
						if(!cur.isNull(ChemicalNameIndex)){
							dataObj.name = cur.getString(ChemicalNameIndex);
						}
						//TotalVolumeUsed is Double
						if(!cur.isNull(TotalVolumeUsedIndex)){
							// TotalVolumeUsed is declared TEXT, so SQLite stores the number as
							// text, and getDouble converts it back to a double.
							dataObj.width = cur.getDouble(TotalVolumeUsedIndex);
						}
						//ChemicalUnitName is String
						if(!cur.isNull(ChemicalUnitNameIndex)){
							dataObj.orientation = cur.getString(ChemicalUnitNameIndex);
						}
						data.add(dataObj);
						cur.moveToNext();
					}//end-while
					cur.close();
					if(txnOpen){
						database.setTransactionSuccessful();
					}
					result = true;
					return result;
			}catch(Exception ex){
				FileLogger.logException(ex);
				MessageText.append(ex.getMessage());
				return false;
			}finally{
				if(database != null){
					//End the Transaction
					if (txnOpen) {
						if(database.inTransaction()){
							database.endTransaction();
						}
					}
					//Close the Db
					if (closeDb) {
						if(database.isOpen()){
							database.close();
						}
					}
				}
			}//end-finally
	    	
	    }//end-query
	    
	    //Load an item by Id presumed as a primary key or unique index
	    public boolean loadById(
	    		Integer id, 
	    		SprayUnitDetail item, 
	    		StringBuilder MessageText){
			
			// Fills item from the first row whose TankMixItemId equals id. When no row matches,
			// item is left untouched and the method still returns true, so the result alone does
			// not show whether a row was found.
			boolean result = false;
			boolean txnOpen = false, closeDb = false;
			try{
				if(database == null || !database.isOpen()){
					closeDb = true;
					database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				}
				if(!database.inTransaction()){
					txnOpen = true;
					database.beginTransaction();
				}
				// The id is written into the SQL text instead of being bound: id 42 gives
				// TankMixItemId = '42', and SQLite converts the quoted text to a number when
				// comparing it with the INTEGER column. A null id throws here, so the method
				// returns false.
				String filters = String.format(" TankMixItemId = '%s'", 
											id.toString());
				Cursor cur = database.query(
						"TankMixItem",//Table title
						null,//Select clause - null implies *
						filters,//The where filters
						null,//Where arguments
						null,//Group by clause
						null,//Having clause
						null);//Order by clause
				
				//For each column, find the index
				int TankMixItemIdIndex = cur.getColumnIndex("TankMixItemId");
				int TankMixIdIndex = cur.getColumnIndex("TankMixId");
				int ChemicalNameIndex = cur.getColumnIndex("ChemicalName");
				int TotalVolumeUsedIndex = cur.getColumnIndex("TotalVolumeUsed");
				int ChemicalUnitNameIndex = cur.getColumnIndex("ChemicalUnitName");
				//Move to the first item
				cur.moveToFirst();
					// Only the first row is copied; any further rows are ignored.
					if (cur.getCount() > 0) {
							//Move to the first element of resultset
							cur.moveToPosition(0);
							//Copy over the data to item
							//Check if column is null. TankMixItemId is the PK
							if(!cur.isNull(TankMixItemIdIndex)){
								item.boomId = cur.getInt(TankMixItemIdIndex);
							}
							//TankMixId is Integer
							if(!cur.isNull(TankMixIdIndex)){
								item.sprayUnitId = cur.getInt(TankMixIdIndex);
							}
							//ChemicalName is String
							if(!cur.isNull(ChemicalNameIndex)){
								item.name = cur.getString(ChemicalNameIndex);
							}
							//TotalVolumeUsed is Double
							if(!cur.isNull(TotalVolumeUsedIndex)){
								item.width = cur.getDouble(TotalVolumeUsedIndex);
							}
							//ChemicalUnitName is String
							if(!cur.isNull(ChemicalUnitNameIndex)){
								item.orientation = cur.getString(ChemicalUnitNameIndex);
							}
					}//end-if
					cur.close();
					if(txnOpen){
						database.setTransactionSuccessful();
					}
					result = true;
					return result;
			}catch(Exception ex){
				FileLogger.logException(ex);
				MessageText.append(ex.getMessage());
				return false;
			}finally{
				if(database != null){
					//End the Transaction
					if (txnOpen) {
						if(database.inTransaction()){
							database.endTransaction();
						}
					}
					//Close the Db
					if (closeDb) {
						if(database.isOpen()){
							database.close();
						}
					}
				}
			}//end-finally
	    }//end-loadById    
	    /**
	     * Inserts all five columns from data, including the key that the caller sets in boomId.
	     * insertOrThrow turns a constraint failure, such as a duplicate TankMixItemId, into an
	     * exception, which is logged and whose message is appended before false is returned.
	     */
	    public boolean insert(
	    		SprayUnitDetail data, 
	    		StringBuilder MessageText) {
	    	boolean result = false;
			boolean txnOpen = false, closeDb = false;
			try{
				if(database == null || !database.isOpen()){
					closeDb = true;
					database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				}
				if(!database.inTransaction()){
					txnOpen = true;
					database.beginTransaction();
				}
				ContentValues values = new ContentValues();
				values.put("TankMixItemId",data.boomId);
				values.put("TankMixId",data.sprayUnitId);
				values.put("ChemicalName",data.name);
				values.put("TotalVolumeUsed",data.width);
				values.put("ChemicalUnitName",data.orientation);
				database.insertOrThrow("TankMixItem", null, values);
				MessageText.append("Inserted");
				if(txnOpen){
					database.setTransactionSuccessful();
				}
				result = true;
				return result;
			}catch(Exception ex){
				FileLogger.logException(ex);
				MessageText.append(ex.getMessage());
				return false;
			}finally{
				if(database != null){
					//End the Transaction
					if (txnOpen) {
						if(database.inTransaction()){
							database.endTransaction();
						}
					}
					//Close the Db
					if (closeDb) {
						if(database.isOpen()){
							database.close();
						}
					}
				}
			}//end-finally
	    }//end-insert
	    
	
	    /**
	     * Rewrites the four non-key columns of the row whose TankMixItemId equals data.boomId; the
	     * key itself is never changed. The updated-row count is ignored, so Updated is appended
	     * and true returned whether or not a row matched.
	     */
	    public boolean update(SprayUnitDetail data, StringBuilder MessageText) {
	    	boolean result = false;
			boolean txnOpen = false, closeDb = false;
			try{
				if(database == null || !database.isOpen()){
					closeDb = true;
					database = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
				}
				if(!database.inTransaction()){
					txnOpen = true;
					database.beginTransaction();
				}
				ContentValues values = new ContentValues();
				values.put("TankMixId",data.sprayUnitId);
				values.put("ChemicalName",data.name);
				values.put("TotalVolumeUsed",data.width);
				values.put("ChemicalUnitName",data.orientation);
				database.update("TankMixItem", values, "TankMixItemId=?", new String[]{Integer.toString(data.boomId)});
				MessageText.append("Updated");
				if(txnOpen){
					database.setTransactionSuccessful();
				}
				result = true;
				return result;
			}catch(Exception ex){
				FileLogger.logException(ex);
				MessageText.append(ex.getMessage());
				return false;
			}finally{
				if(database != null){
					//End the Transaction
					if (txnOpen) {
						if(database.inTransaction()){
							database.endTransaction();
						}
					}
					//Close the Db
					if (closeDb) {
						if(database.isOpen()){
							database.close();
						}
					}
				}
			}//end-finally
	    }//end-update
	}
