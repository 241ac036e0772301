/*
 * Maps tank mix item records to and from the BeTankMixItem SQLite table: it builds the CREATE
 * TABLE statement from the Column enum and offers lookup by key, filtered and sorted listing,
 * insert, insert with a locally generated negative key, delete, update and key change. Every
 * operation works through the shared DbConn field, opening the app database itself when the field
 * is null or closed, and closing it afterwards only in that case. Each one joins a transaction the
 * caller already holds, or else begins its own, marks it successful only after its work succeeds
 * and ends it in finally, so a failure rolls back. Results come back as a boolean; the write
 * methods append a status word, and any failure is logged through FileLogger with its message
 * appended to the caller's StringBuilder.
 */
package com.dorlero.MapItFast.BusinessObjects.TankMix;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Be_Tank_Mix_Item_Data_Access
{
 /**
  * Appended after the last column definition as a table constraint, so it must keep its leading
  * comma.
  */
 private static final String PRIMARY_KEYS = ", primary key (TankMixItemId)"; //Primary key name
 public static final String TABLE_NAME = "BeTankMixItem";
 /**
  * Column order here differs from the enum's declaration order; reads look columns up by name, so
  * the physical order does not matter to this class.
  */
 public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME
 +" ("+ Column.TankMixItemId.toString() + " " + Column.TankMixItemId.SqlDataType + ","
  + Column.ServerId.toString() + " " + Column.ServerId.SqlDataType + ","
  + Column.ChemicalId.toString() + " " + Column.ChemicalId.SqlDataType + ","
  + Column.TankMixId.toString() + " " + Column.TankMixId.SqlDataType + ","
  + Column.PerUnits.toString() + " " + Column.PerUnits.SqlDataType + ","
  + Column.TotalVolumnUsed.toString() + " " + Column.TotalVolumnUsed.SqlDataType + ","
  + Column.UnitAbbr.toString() + " " + Column.UnitAbbr.SqlDataType + ","
  + Column.UnitPerAbbr.toString() + " " + Column.UnitPerAbbr.SqlDataType + ","
  + Column.ChemicalName.toString() + " " + Column.ChemicalName.SqlDataType
  + PRIMARY_KEYS
 + ");";

 /**
  * Shared by every method; a method that opens the database itself stores the new connection here
  * and closes it before returning, so the next call finds it closed and reopens it.
  */
 public SQLiteDatabase DbConn;
 public String[] ColumnArray =  new String[]{
   "TankMixItemId"
   , "ChemicalName"
   , "EPA"
   , "ActiveIngredient"
   , "UnitName"
   , "UnitAbbre"
   , "UnitType"
   , "Conversion"
 };

 /**
  * Used through toString() in ORDER BY terms, giving "Asc" or "Desc"; SQLite keywords are
  * case-insensitive, so these spellings work as written.
  */
 public enum SortDirection
 {
  Asc,
  Desc
 }
 
 /**
  * Each value is concatenated straight between a column name and a "?" placeholder in Get.
  */
 public enum FilterType
 {
  EqualTo("="),
  LessThan("<"),
  GreaterThan(">"),
  /**
   * Needs its surrounding spaces because it is concatenated with no separator, e.g. ChemicalName
   * plus this plus "?" gives "ChemicalName LIKE ?".
   */
  Like(" LIKE ");
 
  public String value;

  private FilterType(String value) {
      this.value = value;
  }
 }
 
 /**
  * Get builds SQL from toString(), which returns the constant name; each ColumnTitle matches its
  * constant name, so both give the same column.
  */
 public enum Column
 {
  TankMixItemId("TankMixItemId", "INTEGER"),
  ServerId("ServerId", "INTEGER"),
  TankMixId("TankMixId", "INTEGER"),
  ChemicalId("ChemicalId", "INTEGER"),
  TotalVolumnUsed("TotalVolumnUsed", "REAL"),
  UnitAbbr("UnitAbbr", "TEXT"),
  UnitPerAbbr("UnitPerAbbr", "TEXT"),
  PerUnits("PerUnits", "REAL"),
  ChemicalName("ChemicalName", "TEXT");
 
  public String ColumnTitle;
  public String SqlDataType;
  private Column(String colTitle, String sqlDataType) {
      ColumnTitle = colTitle;
      SqlDataType = sqlDataType;
  }
 }
 
 /**
  * Inner (non-static) class, so it is created through an instance of the enclosing class, e.g.
  * access.new SortObject(Column.TankMixId, SortDirection.Desc).
  */
 public class SortObject
 {
  public SortDirection Direction;
  public Column Term;
 
  public SortObject() {}
  
  public SortObject(Column SortTerm, SortDirection direction) {
   Direction = direction;
   Term = SortTerm;
  }
 }
 
 /**
  * Terms are applied in list order; the first is the primary sort key.
  */
 public class SelectionSort
 {
  public List<SortObject> SortList = new ArrayList<SortObject>();
 }

 /**
  * Also an inner class; FilterOnValue is turned into a string with toString() and bound as a query
  * argument, so it must not be null.
  */
 public class FilterObject
 {
  public FilterType FilterOnType;
  public Column FilterOnColumn;
  public Object FilterOnValue;
 
  public FilterObject() {}
  
  public FilterObject(Column Column, Object FilterValue, FilterType filterType) {
   FilterOnColumn = Column;
   FilterOnValue = FilterValue;
   FilterOnType = filterType;
  }
 }
 
 /**
  * Every filter in the list is joined with AND; there is no OR form.
  */
 public class SelectionFilter
 {
  public List<FilterObject> Filters;

  public SelectionFilter() {
   Filters = new ArrayList<FilterObject>();
  }
 }
 
 /**
  * The connection may be null or closed; each method opens its own in that case.
  */
 public Be_Tank_Mix_Item_Data_Access(SQLiteDatabase dbConn) 
 {
  DbConn = dbConn;
 }

 /**
  * Fills the caller's object from the row whose TankMixItemId equals id and returns true; if no
  * row matches it still returns true and leaves the object as it was. A null id makes
  * id.toString() throw, which is caught, so the method returns false.
  */
 public boolean GetForKey(Integer id, Be_Tank_Mix_Item be_tank_mix_item,
  StringBuilder resultString) 
 {
  // True when the caller already holds a transaction; the method then neither commits nor ends it,
  // leaving that to the caller.
  boolean AlreadyHadActiveTransaction = false;
  // This is set true only when this method opened the connection itself, so
  // finally closes only connections opened here.
  boolean OpenedDatabaseHere = false;
  boolean Return = false;
  
  Cursor dbCursor = null;
  try
  {
   try
   {
    // Reads open the database read-only; the write methods below open it read-write.
    if (DbConn == null || !DbConn.isOpen()) 
	{
     DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
       SQLiteDatabase.OPEN_READONLY);
     OpenedDatabaseHere = true;
    }
   
    if (DbConn.inTransaction()) 
	{
     AlreadyHadActiveTransaction = true;
    }
    else
    {
     DbConn.beginTransaction();
    }
    // TankMixItemId is the primary key, so at most one row can match.
    String SelectionWhereClause = " TankMixItemId = " + id.toString();
    dbCursor = DbConn.query(TABLE_NAME, null, SelectionWhereClause, null,
      null, null, null);
    
	// Indexes are looked up by name once, before the loop, rather than per row.
	int TankMixItemId = dbCursor.getColumnIndex("TankMixItemId");
    int TankMixId = dbCursor.getColumnIndex("TankMixId");
    int ChemicalId = dbCursor.getColumnIndex("ChemicalId");
    int TotalVolumnUsed = dbCursor.getColumnIndex("TotalVolumnUsed");
    int UnitAbbr = dbCursor.getColumnIndex("UnitAbbr");
    int UnitPerAbbr = dbCursor.getColumnIndex("UnitPerAbbr");
    int PerUnits = dbCursor.getColumnIndex("PerUnits");
    int ChemicalName = dbCursor.getColumnIndex("ChemicalName");

    for (dbCursor.moveToFirst(); !dbCursor.isAfterLast(); dbCursor.moveToNext()) 
	{
     // Each field is set only when its column is not NULL, so a NULL column leaves whatever value
     // the caller's object already held.
     if (!dbCursor.isNull(TankMixItemId))
     {
      be_tank_mix_item.TankMixItemId = dbCursor.getInt(TankMixItemId);
     }

	 if (!dbCursor.isNull(TankMixId))
	 {
      be_tank_mix_item.TankMixId = dbCursor.getInt(TankMixId);
	 }

     if (!dbCursor.isNull(ChemicalId))
     {
      be_tank_mix_item.ChemicalId = dbCursor.getInt(ChemicalId);
     }
	 	 
     if (!dbCursor.isNull(TotalVolumnUsed))
     {
      be_tank_mix_item.TotalVolumnUsed = dbCursor.getDouble(TotalVolumnUsed);
     }
	 
     if (!dbCursor.isNull(UnitAbbr))
     {
    	 be_tank_mix_item.UnitAbbr = dbCursor.getString(UnitAbbr);
     }
	 
     if (!dbCursor.isNull(PerUnits))
     {
      be_tank_mix_item.PerUnits = dbCursor.getDouble(PerUnits);
     }
	 
     if (!dbCursor.isNull(UnitPerAbbr))
     {
    	 be_tank_mix_item.UnitPerAbbr = dbCursor.getString(UnitPerAbbr);
     }
	 
     if (!dbCursor.isNull(ChemicalName))
     {
    	 be_tank_mix_item.ChemicalName = dbCursor.getString(ChemicalName);
     }
	 
	 // Only the first row is used; with the key filter there is no second row anyway.
	 break;
    }

    // Always close the cursor...
    dbCursor.close();

    // Marking success before endTransaction in finally is what makes that call commit; any
    // exception skips this line, and the transaction is rolled back.
    if (!AlreadyHadActiveTransaction)
    {
     DbConn.setTransactionSuccessful();
    }
   
    Return = true;
   }
   catch (Exception e) 
   {
    FileLogger.logThrowable(e);
    resultString.append(e.getMessage());
    Return = false;
   }
  }
  finally 
  {
   // The transaction is ended before the connection is closed, and only when this method began it.
   if (DbConn != null)
   {
    if (!AlreadyHadActiveTransaction && DbConn.inTransaction()) 
	{
     DbConn.endTransaction();
    }

    if (OpenedDatabaseHere && DbConn.isOpen()) 
	{
     DbConn.close();
    }
   }
   
   // Covers the case where an exception was thrown before the cursor was closed in the try block.
   if (dbCursor != null && !dbCursor.isClosed()) 
   {
     dbCursor.close();
   }
  }
  return Return;
 }
 

 /**
  * Appends one new object per matching row to listToPopulate without clearing it first; if an
  * exception occurs partway, the rows already added stay in the list. A null whereClauses returns
  * every row, and a null sortColumn leaves the order to SQLite.
  */
 public boolean Get(SelectionSort sortColumn, SelectionFilter whereClauses, List<Be_Tank_Mix_Item> listToPopulate,
  StringBuilder resultString) 
 {
  boolean AlreadyHadActiveTransaction = false;
  boolean OpenedDatabaseHere = false;
  boolean Return = false;
  
  Cursor dbCursor = null;
  try
  {
   try
   {
    if (DbConn == null || !DbConn.isOpen()) 
    {
     DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
	   SQLiteDatabase.OPEN_READONLY);
	 OpenedDatabaseHere = true;
    }
    
    if (DbConn.inTransaction()) 
	{
     AlreadyHadActiveTransaction = true;
    } 
	else 
	{
     DbConn.beginTransaction();
    }

    String SelectionWhereClause = null;
    String filterTerms = null;
    // Filter values are bound as arguments rather than written into the SQL text
    List<String> filterArgs = new ArrayList<String>();
    // Example: filters ChemicalId EqualTo 5 and TankMixId GreaterThan 2 give "ChemicalId=? AND
    // TankMixId>?" with arguments ["5", "2"]. An empty Filters list leaves the clause null, so no
    // WHERE is applied.
    if (whereClauses != null) 
	{
     for (FilterObject whereClause : whereClauses.Filters) 
	 {
      if(filterTerms==null)
      {
       filterTerms = String.format("%s%s?", whereClause.FilterOnColumn.toString(), whereClause.FilterOnType.value);
      }
      else
      {
       filterTerms += String.format(" AND %s%s?", whereClause.FilterOnColumn.toString(), whereClause.FilterOnType.value);
      }
      // Arguments are added in the same order as their placeholders, which is how SQLite pairs
      // them.
      filterArgs.add(whereClause.FilterOnValue.toString());
     }
     SelectionWhereClause = filterTerms;
    }
    
    String SelectionSortBy = null;
    if (sortColumn != null) 
	{    
     // A single sort on ChemicalId gets COLLATE NOCASE, e.g. "ChemicalId COLLATE NOCASE Desc";
     // every other case is a plain comma-joined list.
     if (sortColumn.SortList.size() == 1 && (sortColumn.SortList.get(0).Term == Column.ChemicalId)) 
	 {
      SelectionSortBy = String.format("%s COLLATE NOCASE %s", sortColumn.SortList.get(0).Term.toString(), sortColumn.SortList.get(0).Direction.toString());
     } 
	 else 
	 {
      String sortColTerms = null;
      // Example: [TankMixId Desc, ChemicalName Asc] gives "TankMixId Desc, ChemicalName Asc". An
      // empty SortList leaves the result null, so no ORDER BY is used.
      for (SortObject sortTerm : sortColumn.SortList) 
	  {
       if (sortColTerms==null) 
	   {
        sortColTerms = String.format("%s %s", sortTerm.Term.toString(), sortTerm.Direction.toString());
       }
       else
       {
			sortColTerms += String.format(", %s %s", sortTerm.Term.toString(), sortTerm.Direction.toString());
	   }
      }
      SelectionSortBy = sortColTerms;
     }
    } 
	else 
	{
     SelectionSortBy = null;
    }
    
    // An empty argument list is passed as null rather than as a zero-length array.
    dbCursor = DbConn.query(TABLE_NAME, null,
      SelectionWhereClause, filterArgs.isEmpty() ? null : filterArgs.toArray(new String[0]), null, null, SelectionSortBy);
    int TankMixItemId = dbCursor.getColumnIndex("TankMixItemId");
    int TankMixId = dbCursor.getColumnIndex("TankMixId");
    int ChemicalId = dbCursor.getColumnIndex("ChemicalId");
    int TotalVolumnUsed = dbCursor.getColumnIndex("TotalVolumnUsed");
    int UnitAbbr = dbCursor.getColumnIndex("UnitAbbr");
    int UnitPerAbbr = dbCursor.getColumnIndex("UnitPerAbbr");
    int PerUnits = dbCursor.getColumnIndex("PerUnits");

    int ChemicalName = dbCursor.getColumnIndex("ChemicalName");
    // On an empty result moveToFirst leaves the cursor after the last row, so the loop body never
    // runs and the list gains nothing.
    dbCursor.moveToFirst();
    while (!dbCursor.isAfterLast())
    {
     // A fresh object per row; columns that are NULL keep the object's default field values.
     Be_Tank_Mix_Item be_tank_mix_item = new Be_Tank_Mix_Item();
     if (!dbCursor.isNull(TankMixItemId))
     {
      be_tank_mix_item.TankMixItemId = dbCursor.getInt(TankMixItemId);
     }

     if (!dbCursor.isNull(TankMixId))
     {
      be_tank_mix_item.TankMixId = dbCursor.getInt(TankMixId);
     }

     if (!dbCursor.isNull(ChemicalId))
     {
      be_tank_mix_item.ChemicalId = dbCursor.getInt(ChemicalId);
     }

     if (!dbCursor.isNull(TotalVolumnUsed))
     {
      be_tank_mix_item.TotalVolumnUsed = dbCursor.getDouble(TotalVolumnUsed);
     }

     if (!dbCursor.isNull(UnitAbbr))
     {
      be_tank_mix_item.UnitAbbr = dbCursor.getString(UnitAbbr);
     }

     if (!dbCursor.isNull(PerUnits))
     {
      be_tank_mix_item.PerUnits = dbCursor.getDouble(PerUnits);
     }

     if (!dbCursor.isNull(UnitPerAbbr))
     {
      be_tank_mix_item.UnitPerAbbr = dbCursor.getString(UnitPerAbbr);
     }

     if (!dbCursor.isNull(ChemicalName))
     {
      be_tank_mix_item.ChemicalName = dbCursor.getString(ChemicalName);
     }

     listToPopulate.add(be_tank_mix_item);
     
     dbCursor.moveToNext();
    }

	//Clean up after yourself...
    dbCursor.close();
    // Commits only a transaction this method began; an outer transaction is left for the caller to
    // finish.
    if (!AlreadyHadActiveTransaction) 
	{
     DbConn.setTransactionSuccessful();
    }
    Return = true;
   }
   catch (Exception e) 
   {
    FileLogger.logThrowable(e);
    resultString.append(e.getMessage());
    Return = false;
   }
  }
  finally
  {
   if (DbConn != null) 
   {
    if (!AlreadyHadActiveTransaction && DbConn.inTransaction()) 
	{
     DbConn.endTransaction();
    }
	
    if (OpenedDatabaseHere && DbConn.isOpen()) 
	{
     DbConn.close();
    }
   }
   
   if (dbCursor != null && !dbCursor.isClosed()) 
   {
     dbCursor.close();
   }

  }
  return Return;
 }


 
 /**
  * Writes every field of the object, including its TankMixItemId key; a null field is stored as
  * SQL NULL.
  */
 public boolean Insert(Be_Tank_Mix_Item be_tank_mix_item, StringBuilder resultString) 
 {
  boolean AlreadyHadActiveTransaction = false;
  boolean OpenedDatabaseHere = false;
  boolean Return = false;
   
  try 
  {
   try 
   {
    // Writes need a read-write connection, so an existing connection is reused only if it is open.
    if (DbConn == null || !DbConn.isOpen()) 
	{
     DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
	   SQLiteDatabase.OPEN_READWRITE);
	   OpenedDatabaseHere = true;
    }

    if (DbConn.inTransaction()) 
	{
     AlreadyHadActiveTransaction = true;
    } 
	else 
	{
     DbConn.beginTransaction();
    }
    ContentValues values = new ContentValues();
    values.put("TankMixItemId", be_tank_mix_item.TankMixItemId);
    values.put("TankMixId", be_tank_mix_item.TankMixId);
    values.put("ChemicalId", be_tank_mix_item.ChemicalId);
    values.put("ChemicalName", be_tank_mix_item.ChemicalName);
    values.put("TotalVolumnUsed", be_tank_mix_item.TotalVolumnUsed);
    values.put("UnitAbbr", be_tank_mix_item.UnitAbbr);
    values.put("UnitPerAbbr", be_tank_mix_item.UnitPerAbbr);
    values.put("PerUnits", be_tank_mix_item.PerUnits);
    // insertOrThrow raises an exception instead of returning -1, e.g. when the key already exists;
    // the catch then logs it, appends the message and returns false.
    DbConn.insertOrThrow(TABLE_NAME, null, values);
    resultString.append("Inserted");
    // Success text is appended before the commit, so a commit failure would leave both "Inserted"
    // and the error message in the builder.
    if (!AlreadyHadActiveTransaction) 
	{
     DbConn.setTransactionSuccessful();
    }
    Return = true;
   }
   catch (Exception e) 
   {
    FileLogger.logThrowable(e);
    resultString.append(e.getMessage());
    Return = false;
   }
  }
  finally 
  {
   if (DbConn != null) 
   {
    if (!AlreadyHadActiveTransaction && DbConn.inTransaction()) 
	{
     DbConn.endTransaction();
    }
    
    if (OpenedDatabaseHere && DbConn.isOpen()) 
	{
     DbConn.close();
    }
   }
  }
  return Return;
 }


  
  /**
   * Assigns the object a key one below the current table minimum, keeping locally created keys
   * negative, then delegates the write to Insert.
   */
  public boolean InsertNoKey(Be_Tank_Mix_Item be_tank_mix_item, StringBuilder resultString) 
  {
    boolean AlreadyHadActiveTransaction = false;
    boolean OpenedDatabaseHere = false;
    boolean Return = false;
    
    try 
    {
	 try 
     {
      if (DbConn == null || !DbConn.isOpen()) {
       DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
  		SQLiteDatabase.OPEN_READWRITE);
  	   OpenedDatabaseHere = true;
      }

      if (DbConn.inTransaction()) 
	  {
       AlreadyHadActiveTransaction = true;
      } 
	  else 
	  {
       DbConn.beginTransaction();
      }

	  //Pick a new local key below the current minimum
      String SQL = "SELECT min(TankMixItemId) AS MinId FROM BeTankMixItem";
      // Example: a minimum of -7 gives -8; a minimum of 5 gives 4, which the check below replaces
      // with -2; a minimum of 0 gives -1, which that check keeps.
      Cursor c = DbConn.rawQuery(SQL, null);
      int MinId = c.getColumnIndex("MinId");

      c.moveToFirst();
      if (c.getCount() > 0) 
      {
       c.moveToPosition(0);
       // An empty table makes min() return NULL, so the first key handed out is -2.
       if (!c.isNull(MinId)) {
        be_tank_mix_item.TankMixItemId = c.getInt(MinId) - 1;
       }
       else 
	   {
        be_tank_mix_item.TankMixItemId = -2;
       }

	  	//Don't allow zero or positive IDs here...
       if (be_tank_mix_item.TankMixItemId > -1)
	   {
        // Any result of zero or more is replaced by -2.
        be_tank_mix_item.TankMixItemId = -2;
       }
      }
      else
      {
       be_tank_mix_item.TankMixItemId = -2;
      }

      c.close();
     
      // Marks the outer transaction successful before Insert runs inside it; Insert sees an active
      // transaction and leaves committing to this method's finally block.
      if (!AlreadyHadActiveTransaction) 
	  {
	   DbConn.setTransactionSuccessful();
      }

     // The result and status text come from Insert, which catches its own exceptions.
     Return = Insert(be_tank_mix_item, resultString);
     }
     catch (Exception e) {
      FileLogger.logThrowable(e);
      resultString.append(e.getMessage());
      Return = false;
     }
    }
    finally
    {
     if (DbConn != null) 
     {
      if (!AlreadyHadActiveTransaction && DbConn.inTransaction()) 
	  {
       DbConn.endTransaction();
      }
      if (OpenedDatabaseHere && DbConn.isOpen()) 
	  {
       DbConn.close();
      }
     }
    }
   return Return;
 }

  
 /**
  * Removes the row whose TankMixItemId matches the object; no matching row still counts as success
  * and appends "Deleted".
  */
 public boolean Delete(Be_Tank_Mix_Item be_tank_mix_item, StringBuilder resultString) 
 {
  boolean AlreadyHadActiveTransaction = false;
  boolean OpenedDatabaseHere = false;
  boolean Return = false;
   
  try 
  {
   try 
   {
    if (DbConn == null || !DbConn.isOpen()) 
	{
     DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
      SQLiteDatabase.OPEN_READWRITE);
	 OpenedDatabaseHere = true;
	}

    if (DbConn.inTransaction()) 
	{
     AlreadyHadActiveTransaction = true;
    }
	else 
	{
     DbConn.beginTransaction();
    }
    // The key is bound as a query argument; only this one column is used to pick the row.
    DbConn.delete(TABLE_NAME, "TankMixItemId=?",
      new String[] { be_tank_mix_item.TankMixItemId == null ? null : be_tank_mix_item.TankMixItemId.toString() });

    resultString.append("Deleted");

    if (!AlreadyHadActiveTransaction)
    {
     DbConn.setTransactionSuccessful();
    }

    Return = true;
   }
   catch (Exception e) {
    FileLogger.logThrowable(e);
    resultString.append(e.getMessage());
    Return = false;
   }
  }
  finally 
  {
   if (DbConn != null) {
    if (!AlreadyHadActiveTransaction && DbConn.inTransaction()) {
     DbConn.endTransaction();
    }
   
    if (OpenedDatabaseHere && DbConn.isOpen()) {
     DbConn.close();
    }
   }
  }
  return Return;
 }
 
 /**
  * Overwrites every field of the row picked by the object's current TankMixItemId, so the key
  * itself does not change; if no row matches, nothing is written and the method still returns
  * true.
  */
 public boolean Update(Be_Tank_Mix_Item be_tank_mix_item,
  StringBuilder resultString) 
 {
  boolean AlreadyHadActiveTransaction = false;
  boolean OpenedDatabaseHere = false;
  boolean Return = false;
   
  try 
  {
   try 
   {
    if (DbConn == null || !DbConn.isOpen()) 
	{
     DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
	  SQLiteDatabase.OPEN_READWRITE);
	 OpenedDatabaseHere = true;
    }

    if (DbConn.inTransaction()) {
     AlreadyHadActiveTransaction = true;
    } 
	else 
	{
      DbConn.beginTransaction();
    }

    ContentValues values = new ContentValues();
    values.put("TankMixItemId", be_tank_mix_item.TankMixItemId);
 	values.put("TankMixId", be_tank_mix_item.TankMixId);
    values.put("ChemicalId", be_tank_mix_item.ChemicalId);
    values.put("ChemicalName", be_tank_mix_item.ChemicalName);
    values.put("TotalVolumnUsed", be_tank_mix_item.TotalVolumnUsed);
    values.put("UnitAbbr", be_tank_mix_item.UnitAbbr);
    values.put("UnitPerAbbr", be_tank_mix_item.UnitPerAbbr);
    values.put("PerUnits", be_tank_mix_item.PerUnits);

    // update affects zero or more rows without throwing when none match, so the result here does
    // not show whether a row existed.
    DbConn.update(TABLE_NAME, values, "TankMixItemId=?",
      new String[] { Integer.toString(be_tank_mix_item.TankMixItemId) });

    resultString.append("Updated");
    if (!AlreadyHadActiveTransaction) 
	{
     DbConn.setTransactionSuccessful();
    }
   
   Return = true;
   }
   catch (Exception e) {
    FileLogger.logThrowable(e);
    resultString.append(e.getMessage());
    Return = false;
   }
  }
  finally 
  {
   if (DbConn != null) 
   {
    if (!AlreadyHadActiveTransaction && DbConn.inTransaction()) 
	{
     DbConn.endTransaction();
    }
    
	if (OpenedDatabaseHere && DbConn.isOpen()) 
	{
     DbConn.close();
    }
   }
  }
  return Return;
 }


 /**
  * Selects the row by the id argument and writes the object's TankMixItemId as its new key, e.g.
  * object key 42 with id -3 moves the row keyed -3 to key 42. ChemicalName is not among the
  * written values, so that column keeps its stored value.
  */
 public boolean UpdatePrimaryKey(Be_Tank_Mix_Item be_tank_mix_item,
  int id, StringBuilder resultString) 
 {
  boolean AlreadyHadActiveTransaction = false;
  boolean OpenedDatabaseHere = false;
  boolean Return = false;
   
  try
  {
   try
   {
    if (DbConn == null || !DbConn.isOpen())
    {
     DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null,
	  SQLiteDatabase.OPEN_READWRITE);
	 OpenedDatabaseHere = true;
    }

    if (DbConn.inTransaction()) 
	{
     AlreadyHadActiveTransaction = true;
    }
	else
	{
     DbConn.beginTransaction();
    }

    ContentValues values = new ContentValues();
    values.put("TankMixItemId", be_tank_mix_item.TankMixItemId);
    values.put("TankMixId", be_tank_mix_item.TankMixId);
    values.put("ChemicalId", be_tank_mix_item.ChemicalId);
    values.put("TotalVolumnUsed", be_tank_mix_item.TotalVolumnUsed);
    values.put("UnitAbbr", be_tank_mix_item.UnitAbbr);
    values.put("UnitPerAbbr", be_tank_mix_item.UnitPerAbbr);
    values.put("PerUnits", be_tank_mix_item.PerUnits);

    // If the new key already belongs to another row, the primary key makes update throw; the catch
    // turns that into a false result.
    DbConn.update(TABLE_NAME, values, "TankMixItemId=?", new String[] { Integer.toString(id) });

    resultString.append("Updated");

    if (!AlreadyHadActiveTransaction) 
	{
     DbConn.setTransactionSuccessful();
    }

    Return = true;
   }
   catch (Exception e) 
   {
    FileLogger.logThrowable(e);
    resultString.append(e.getMessage());
    Return = false;
   }
  }
  finally 
  {
   if (DbConn != null) 
   {
    if (!AlreadyHadActiveTransaction && DbConn.inTransaction())
	{
     DbConn.endTransaction();
    }
    
	if (OpenedDatabaseHere && DbConn.isOpen()) 
	{
     DbConn.close();
    }
   }
  }
  return Return;
 }


}
