package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *This class contains the method required to write and read entity
 *data with the database
 */

public class Be_GeoTrackPoint_Data_Access
{
	//PUBLIC VALIABLES
	//Database connection for the databse
	public  SQLiteDatabase                  DbConn;
	//Columns for the GeoTrackPoint table
	public	enum		                    Column {	    OrdinalNumber ("OrdinalNumber", "INTEGER") ,
																				GeoTrackId ("GeoTrackId", "INTEGER") ,
																				Latitude ("Latitude",  "TEXT") ,
																				Longitude ("Longitude",  "TEXT") ,
																				Elevation ("Elevation","TEXT") ,
																				DateTimeUTC ("DateTimeUTC","TEXT") ,
																				Speed ("Speed",  "TEXT") ,
																				Accuracy ("Accuracy",  "TEXT") ,
																				Bearing ("Bearing",  "TEXT") ;


															   	private Column(String ColTitle, String SqlDataType)
															   	{
																	    this.ColumnTitle = ColTitle;
																	    this.SqlDataType = SqlDataType;
															   	}

																    public String ColumnTitle;
																    public String SqlDataType;

															    }
	/**
	 * These are the same names in the same order as Column and the CREATE TABLE statement; keep
	 * the three in step.
	 */
	public 	String[]                                ColumnArray = {"OrdinalNumber","GeoTrackId","Latitude","Longitude","Elevation","DateTimeUTC","Speed","Accuracy","Bearing"};

	//FILTER OBJECTS
	public	enum		                    FilterType { EqualTo("="),
																	LessThan("<"),
																	GreaterThan(">"),
																	Like(" LIKE ");

															 	private FilterType(String Type) 
															 	{
																	 this.value = Type;
															 	}

                                                                public String value;
															}
	/**
	 * This is a non-static inner class, so creating one needs an outer instance, e.g. access.new
	 * FilterObject(...). The same holds for SelectionFilter, SortObject and SelectionSort.
	 */
	public class 		                FilterObject
	{
		//Properties
		public  Column      FilterOnColumn;
		public  Object      FilterOnValue;
		public  FilterType  FilterOnType;

		//Constructors
		public FilterObject() { }
		public FilterObject(Column NewColumn, Object NewValue, FilterType NewType )
		{
			FilterOnColumn = NewColumn;
			FilterOnValue = NewValue;
			FilterOnType = NewType;
		}
	}
	public class 		                    SelectionFilter
	{
		//Properties
		public List<FilterObject>  Filters = new ArrayList<>();
	}

	//SORT OBJECTS
	public	enum		                    SortDirection { Asc,Desc }
	public 	class 		                    SortObject
	{
		 //Variables
		 public Column  Term;
		 public SortDirection Direction;

		//Cosntructors
		public SortObject() {}
		public SortObject(Column NewTerm, SortDirection NewDirection )
		{
			Direction = NewDirection;
			Term = NewTerm;
		}
	}
	public 	class 		                    SelectionSort
	{
		 public List<SortObject> SortList = new ArrayList<>();
	}


	/**
	*Constructor for the data access class
	*/
	public Be_GeoTrackPoint_Data_Access(SQLiteDatabase DbConnection)
	{
		// A connection passed here is reused and never closed by this class. With the default
		// constructor, DbConn starts null, so each method opens its own connection and closes it
		// before returning.
		DbConn = DbConnection;
	}






	/**
	*Default constuctor for the data access class
	*/
	public Be_GeoTrackPoint_Data_Access()
	{
	}




	
	/**
	*Method to select a list of items from the table using various filters
	*/
	public boolean Get(SelectionSort Sort, SelectionFilter Filter, List<Be_GeoTrackPoint> Items, StringBuilder ReturnMessage)
	{
		boolean Results = false;//Varible to store the results of the call to the database

		boolean OpenedConn = false;
		boolean Transacted = false;
		String WhereClause = null;
		List<String> WhereArgs = new ArrayList<>();
		String SortClause = null;
		Cursor RecSet = null;

		try
		{
			//make sure a connection is open
			if (DbConn == null || DbConn.isOpen() == false) { DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);   OpenedConn = true;}

			// A transaction is begun only if none is running, and Transacted records that this
			// call owns it. Nested calls, such as Insert from InsertNoKey, join the outer
			// transaction and leave ending it to the owner. Likewise, OpenedConn means a
			// connection opened here is closed here, while one supplied by the caller stays open.
			if (DbConn.inTransaction() == false) { DbConn.beginTransaction();   Transacted = true;}

			//Convert the filter expression to a parameterized query string
			if(Filter != null)
			{
				for (FilterObject o : Filter.Filters)
				{
					if(WhereClause == null)
					{
						// Each filter becomes "column operator ?", joined with AND, e.g.
						// "GeoTrackId=? AND OrdinalNumber>?". The column name is the enum
						// constant's name, which matches its ColumnTitle, so renaming a constant
						// changes the SQL.
						WhereClause = String.format("%s%s?",o.FilterOnColumn.toString(),o.FilterOnType.value);
					}
					else
					{
						WhereClause = WhereClause + String.format(" AND %s%s?",o.FilterOnColumn.toString(),o.FilterOnType.value);
					}
					// Arguments are added in the same order as the placeholders. A null
					// FilterOnValue throws here, and the catch turns that into a false result.
					WhereArgs.add(o.FilterOnValue.toString());
				}
			}

			//Convert the sort expression to a valid query string
			if(Sort != null)
				for (SortObject i : Sort.SortList)
				{
					if(SortClause == null)
					{
						// Builds e.g. "OrdinalNumber Asc, GeoTrackId Desc"; SQL accepts these
						// keywords in any case.
						SortClause = String.format("%s %s",i.Term.toString(),i.Direction.toString());
					}
					else
					{
						SortClause = SortClause + String.format(", %s %s",i.Term.toString(),i.Direction.toString());
					}
				}

			//Execute the query
			RecSet = DbConn.query("GeoTrackPoint", null, WhereClause, WhereArgs.isEmpty() ? null : WhereArgs.toArray(new String[0]), null, null, SortClause);

			//Define constant varibles for the cursor results to store the column indexes
			final int OrdinalNumberIdx = RecSet.getColumnIndex("OrdinalNumber");
			final int GeoTrackIdIdx = RecSet.getColumnIndex("GeoTrackId");
			final int LatitudeIdx = RecSet.getColumnIndex("Latitude");
			final int LongitudeIdx = RecSet.getColumnIndex("Longitude");
			final int ElevationIdx = RecSet.getColumnIndex("Elevation");
			final int DateTimeUTCIdx = RecSet.getColumnIndex("DateTimeUTC");
			final int SpeedIdx = RecSet.getColumnIndex("Speed");
			final int AccuracyIdx = RecSet.getColumnIndex("Accuracy");
			final int BearingIdx = RecSet.getColumnIndex("Bearing");

			//Loop through the cursor results
			RecSet.moveToFirst();
			while (RecSet.isAfterLast() == false)
			{
				//Create a new spaital track point
				Be_GeoTrackPoint Entity = new Be_GeoTrackPoint();
				if(RecSet.isNull(OrdinalNumberIdx) == false) { Entity.OrdinalNumber = RecSet.getInt(OrdinalNumberIdx); }
				if(RecSet.isNull(GeoTrackIdIdx) == false) { Entity.GeoTrackId = RecSet.getInt(GeoTrackIdIdx); }
				if(RecSet.isNull(LatitudeIdx) == false) { Entity.Latitude = RecSet.getDouble(LatitudeIdx); }
				if(RecSet.isNull(LongitudeIdx) == false) { Entity.Longitude = RecSet.getDouble(LongitudeIdx); }
				if(RecSet.isNull(ElevationIdx) == false) { Entity.Elevation = RecSet.getDouble(ElevationIdx); }
				// Dates are written with Date.toString() and read back with its pattern, so any
				// change to the written format must stay parseable here. Columns
				// that are NULL leave the entity's default value.
				if(RecSet.isNull(DateTimeUTCIdx) == false) { Entity.DateTimeUTC = Be_GeoTrack_Data_Access.parseDateText(RecSet.getString(DateTimeUTCIdx)); }
				if(RecSet.isNull(SpeedIdx) == false) { Entity.Speed = RecSet.getDouble(SpeedIdx); }
				if(RecSet.isNull(AccuracyIdx) == false) { Entity.Accuracy = RecSet.getDouble(AccuracyIdx); }
				if(RecSet.isNull(BearingIdx) == false) { Entity.Bearing = RecSet.getDouble(BearingIdx); }

				// Rows are appended; Items is not cleared first.
				Items.add(Entity);
		  		RecSet.moveToNext();
			}

			//Close the record set
			RecSet.close();

			//Set the transaction to successful if one was opened
			if (Transacted) DbConn.setTransactionSuccessful();

			//Select Was successful
			Results = true;
		}
		catch (Exception e)
		{
			//Log the error
			FileLogger.logThrowable(e);
			// ReturnMessage must not be null. On failure it receives the exception message and the method
			// returns false; on success Get appends nothing.
			ReturnMessage.append(e.getMessage());
		}
		finally
		{
			if (RecSet != null && RecSet.isClosed() == false) RecSet.close();
			//End the transaction and close the connection if they were opened here
			if (DbConn != null)
			{
				if (Transacted && DbConn.inTransaction()) DbConn.endTransaction();
				if (OpenedConn && DbConn.isOpen()) DbConn.close();
			}
		}
		return Results;
	}




	
	/**
	*Method to insert a new geo track point into the database
	*/
	public boolean Insert(Be_GeoTrackPoint Entity, StringBuilder ReturnMessage)
	{
		boolean Results = false; //Varible to store the results of the call to the database

		boolean OpenedConn = false;
		boolean Transacted = false;

		try
		{
			//Make sure a database connection is open
			if (DbConn == null || DbConn.isOpen() == false ) { DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);   OpenedConn = true;}

			//Lock the database for the process
			if (DbConn.inTransaction() == false) { DbConn.beginTransaction();   Transacted = true;}

			//Create a ContentValues objects to store the parameters for the insert statement
			ContentValues CmdParameters = new ContentValues();

			//Assign the parameter values
			CmdParameters.put("OrdinalNumber",Entity.OrdinalNumber);
			CmdParameters.put("GeoTrackId",Entity.GeoTrackId);
			CmdParameters.put("Latitude",Entity.Latitude);
			CmdParameters.put("Longitude",Entity.Longitude);
			CmdParameters.put("Elevation",Entity.Elevation);
			if(Entity.DateTimeUTC != null)
				CmdParameters.put("DateTimeUTC",Entity.DateTimeUTC.toString());
			else
				CmdParameters.putNull("DateTimeUTC");
			CmdParameters.put("Speed",Entity.Speed);
			CmdParameters.put("Accuracy",Entity.Accuracy);
			CmdParameters.put("Bearing",Entity.Bearing);

			//Execute the query
			DbConn.insertOrThrow("GeoTrackPoint",null,CmdParameters);

			//Insert was successful
			ReturnMessage.append("Inserted");

			//Insert was successful set the transaction to successful if one was opened
			if (Transacted) DbConn.setTransactionSuccessful();
			Results = true;
		}
		catch (Exception e)
		{
			//Log the error
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		}
		finally
		{
			//End the transaction and close the connection if they were opened here
			if (DbConn != null)
			{
				if (Transacted && DbConn.inTransaction()) DbConn.endTransaction();
				if (OpenedConn && DbConn.isOpen()) DbConn.close();
			}
		}
		return Results;
	}

	
	

	
	/**
	*Method to insert a new geo track point into the database when you do not know the key
	*value to use
	*/
	public boolean InsertNoKey(Be_GeoTrackPoint Entity, StringBuilder ReturnMessage)
	{
		boolean Results = false; //Varible to store the results of the call to the database

		boolean OpenedConn = false;
		boolean Transacted = false;

		try
		{
			//Make sure a database connection is open
			if (DbConn == null || DbConn.isOpen() == false ) { DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);   OpenedConn = true;}

			//Lock the database for the process
			if (DbConn.inTransaction() == false) { DbConn.beginTransaction();   Transacted = true;}

			//Query to get the next negative track id to use
			Cursor RecSet = DbConn.rawQuery("SELECT min(GeoTrackId) AS MinId FROM GeoTrackPoint",null);
			final int MinIdIdx = RecSet.getColumnIndex("MinId");

			//Read the first row of the cursor results
			RecSet.moveToFirst();
			// An aggregate query always returns one row, even for an empty table; the NULL check
			// below handles that case.
			if(RecSet.getCount() >0)
			{
				RecSet.moveToPosition(0);
				// The new id is one below the lowest GeoTrackId in the whole table, but never
				// above -2. A minimum of -5 gives -6, a minimum of 0 or 5 gives -2, and an empty
				// table (MIN is NULL) gives -2. So this method never produces -1 or a non-negative
				// id. OrdinalNumber is left as the caller set it.
				if(RecSet.isNull(MinIdIdx) == false) { Entity.GeoTrackId = RecSet.getInt(MinIdIdx)-1; } else { Entity.GeoTrackId = -2; }
				if(Entity.GeoTrackId > -2 ) Entity.GeoTrackId = -2;
			} else { Entity.GeoTrackId = -2;}

			//close the record set
			RecSet.close();

			//Set the transaction to successful if one was opened
			if (Transacted) DbConn.setTransactionSuccessful();

			//Call the insert method to add the record to the database
			Results = Insert(Entity,ReturnMessage);
		}
		catch (Exception e)
		{
			//Log the error
			FileLogger.logThrowable(e);
		 	ReturnMessage.append(e.getMessage());
		}
		finally
		{
			//End the transaction and close the connection if they were opened here
			if (DbConn != null)
			{
				if (Transacted && DbConn.inTransaction()) DbConn.endTransaction();
				if (OpenedConn && DbConn.isOpen()) DbConn.close();
			}
		}
		return Results;
	}




	
	/**
	*Method to update a geo track point in the database
	*/
	public boolean Update(Be_GeoTrackPoint Entity, StringBuilder ReturnMessage)
	{
		boolean Results = false; //Varible to store the results of the call to the database

		boolean OpenedConn = false;
		boolean Transacted = false;

		try
		{
			//make sure a connection is open
			if (DbConn == null || DbConn.isOpen() == false) { DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);   OpenedConn = true;}

			if (DbConn.inTransaction() == false) { DbConn.beginTransaction();   Transacted = true;}

			//Create a ContentValues objects to store the parameters for the update statement
			ContentValues CmdParameters = new ContentValues();

			//Assign the parameter values
			CmdParameters.put("Latitude", Entity.Latitude);
			CmdParameters.put("Longitude", Entity.Longitude);
			CmdParameters.put("Elevation", Entity.Elevation);
			if(Entity.DateTimeUTC != null)
				CmdParameters.put("DateTimeUTC",Entity.DateTimeUTC.toString());
			else
				CmdParameters.putNull("DateTimeUTC");
			CmdParameters.put("Speed", Entity.Speed);
			CmdParameters.put("Accuracy", Entity.Accuracy);
			CmdParameters.put("Bearing", Entity.Bearing);

			//Execute the update query
			DbConn.update("GeoTrackPoint",CmdParameters, "OrdinalNumber=? AND GeoTrackId=?",new String[] { Integer.toString(Entity.OrdinalNumber), Integer.toString(Entity.GeoTrackId) });

			//Update Was successful
			ReturnMessage.append("Updated");

			//Update was successful set the transaction to successful if one was opened
			if (Transacted) DbConn.setTransactionSuccessful();
			Results = true;
		}
		catch (Exception e)
		{
			//Log the error
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		}
		finally
		{
			//End the transaction and close the connection if they were opened here
			if (DbConn != null)
			{
				if (Transacted && DbConn.inTransaction()) DbConn.endTransaction();
				if (OpenedConn && DbConn.isOpen()) DbConn.close();
			}
		}
		return Results;
	}




	
	/**
	*Method to get a spatial track point for a primary key
	*/
	public boolean GetForKey(Integer OrdinalNumber, Integer GeoTrackId, Be_GeoTrackPoint Entity, StringBuilder ReturnMessage)
	{
		boolean Results = false; //Varible to store the results of the call to the database
		Cursor RecSet = null;

		boolean OpenedConn = false;
		boolean Transacted = false;

		try
		{
			//make sure a connection is open
			if (DbConn == null || DbConn.isOpen() == false) { DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE); OpenedConn = true;}

			if (DbConn.inTransaction() == false) { DbConn.beginTransaction();   Transacted = true;}

			//Build a filter string for the select statement using the key
			String Filter = " OrdinalNumber = '" + OrdinalNumber.toString() + "' and GeoTrackId = '" + GeoTrackId.toString() + "'";

			//Execute the query
			RecSet = DbConn.query("GeoTrackPoint", null, Filter, null, null, null, null);

			//Define constant varibles for the cursor results to store the column indexes
			final int OrdinalNumberIdx = RecSet.getColumnIndex("OrdinalNumber");
			final int GeoTrackIdIdx = RecSet.getColumnIndex("GeoTrackId");
			final int LatitudeIdx = RecSet.getColumnIndex("Latitude");
			final int LongitudeIdx = RecSet.getColumnIndex("Longitude");
			final int ElevationIdx = RecSet.getColumnIndex("Elevation");
			final int DateTimeUTCIdx = RecSet.getColumnIndex("DateTimeUTC");
			final int SpeedIdx = RecSet.getColumnIndex("Speed");
			final int AccuracyIdx = RecSet.getColumnIndex("Accuracy");
			final int BearingIdx = RecSet.getColumnIndex("Bearing");

			//Read the cursor result
			RecSet.moveToFirst();
			// If no row matches, Entity is left unchanged and the method still returns true. NULL
			// columns also keep the entity's earlier values.
			if(RecSet.getCount() >0)
			{
				//Retrive the first row in the cursor results
				RecSet.moveToPosition(0);
				if(RecSet.isNull(OrdinalNumberIdx) == false) { Entity.OrdinalNumber = RecSet.getInt(OrdinalNumberIdx); }
				if(RecSet.isNull(GeoTrackIdIdx) == false) { Entity.GeoTrackId = RecSet.getInt(GeoTrackIdIdx); }
				if(RecSet.isNull(LatitudeIdx) == false) { Entity.Latitude = RecSet.getDouble(LatitudeIdx); }
				if(RecSet.isNull(LongitudeIdx) == false) { Entity.Longitude = RecSet.getDouble(LongitudeIdx); }
				if(RecSet.isNull(ElevationIdx) == false) { Entity.Elevation = RecSet.getDouble(ElevationIdx); }
				if(RecSet.isNull(DateTimeUTCIdx) == false) { Entity.DateTimeUTC = Be_GeoTrack_Data_Access.parseDateText(RecSet.getString(DateTimeUTCIdx)); }
				if(RecSet.isNull(SpeedIdx) == false) { Entity.Speed = RecSet.getDouble(SpeedIdx); }
				if(RecSet.isNull(AccuracyIdx) == false) { Entity.Accuracy = RecSet.getDouble(AccuracyIdx); }
				if(RecSet.isNull(BearingIdx) == false) { Entity.Bearing = RecSet.getDouble(BearingIdx); }
			}

			//Close the record set
			RecSet.close();

			//Select was successful set the transaction to successful if one was opened
			if (Transacted) DbConn.setTransactionSuccessful();

			//Select was successful
			Results = true;
		}
		catch (Exception e)
		{
			//Log the error
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		}
		finally
		{
			if (RecSet != null && RecSet.isClosed() == false) RecSet.close();
			//End the transaction and close the connection if they were opened here
			if (DbConn != null)
			{
				if (Transacted && DbConn.inTransaction()) DbConn.endTransaction();
				if (OpenedConn && DbConn.isOpen()) DbConn.close();
			}
		}
		return Results;
	}




	/**
	*Method to delete a geo track point from the database
	*/
	public boolean Delete(Be_GeoTrackPoint Entity, StringBuilder ReturnMessage)
	{
		boolean Results = false; //Varible to store the results of the call to the database

		boolean OpenedConn = false;
		boolean Transacted = false;

		try
		{
			//make sure a connection is open
			if (DbConn == null || DbConn.isOpen() == false) { DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_Mobile").getPath(), null, SQLiteDatabase.OPEN_READWRITE);   OpenedConn = true;}

			if (DbConn.inTransaction() == false) { DbConn.beginTransaction();   Transacted = true;}
		
			//Create a sting array for the key values
			String[]  Keys = new String[2];
			// The keys follow the order of the placeholders in the delete condition.
			Keys[0] = (Entity.OrdinalNumber == null) ? null : Entity.OrdinalNumber.toString();
			Keys[1] = (Entity.GeoTrackId == null) ? null : Entity.GeoTrackId.toString();

			//Execute the delete command
			DbConn.delete("GeoTrackPoint","OrdinalNumber=? AND GeoTrackId=?",Keys);

			//Delete Was successful
			ReturnMessage.append("Deleted");

			//Delete was successful set the transaction to successful if one was opened
			if (Transacted) DbConn.setTransactionSuccessful();
			// Success means the statement ran; it is also reported when no row matched.
			Results = true;
		}
		catch (Exception e)
		{
			//Log the error
			FileLogger.logThrowable(e);
			ReturnMessage.append(e.getMessage());
		}
		finally
		{
			//End the transaction and close the connection if they were opened here
			if (DbConn != null)
			{
				if (Transacted && DbConn.inTransaction()) DbConn.endTransaction();
				if (OpenedConn && DbConn.isOpen()) DbConn.close();
			}
		}
		return Results;
	}




	//TABLE DEFINITION
	//Varibles
	protected final static String     TABLE_NAME = "GeoTrackPoint";
    /**
     * The key clause follows the last column directly, giving "... Bearing TEXT, primary key
     * (OrdinalNumber, GeoTrackId));".
     */
    public final static String      TABLE_CREATE_SQL =   "CREATE TABLE " + TABLE_NAME + " (" +
                                                Column.OrdinalNumber.ColumnTitle + " " + Column.OrdinalNumber.SqlDataType + "," +
                                                Column.GeoTrackId.ColumnTitle + " " + Column.GeoTrackId.SqlDataType + "," +
                                                Column.Latitude.ColumnTitle + " " + Column.Latitude.SqlDataType + "," +
                                                Column.Longitude.ColumnTitle + " " + Column.Longitude.SqlDataType + "," +
                                                Column.Elevation.ColumnTitle + " " + Column.Elevation.SqlDataType + "," +
                                                Column.DateTimeUTC.ColumnTitle + " " + Column.DateTimeUTC.SqlDataType + "," +
                                                Column.Speed.ColumnTitle + " " + Column.Speed.SqlDataType + "," +
                                                Column.Accuracy.ColumnTitle + " " + Column.Accuracy.SqlDataType + "," +
                                                Column.Bearing.ColumnTitle + " " + Column.Bearing.SqlDataType  + Be_GeoTrackPoint_Data_Access.PRIMARY_KEYS + ");";
    /**
     * This is a compile-time constant, so its text is inlined where TABLE_CREATE_SQL uses it
     * above; the qualified name is what lets that line refer to it before this declaration. If it
     * stopped being a constant, TABLE_CREATE_SQL would get the text null instead of the key
     * clause.
     */
    private final static String         PRIMARY_KEYS = ", primary key (OrdinalNumber, GeoTrackId)";
}
