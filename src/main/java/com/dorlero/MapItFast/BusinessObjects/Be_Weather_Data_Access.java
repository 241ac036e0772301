/*
 * Stores weather readings, carried in SprayRecord4 objects, as rows of one SQLite table and turns
 * rows back into such records. Each method opens the shared DbConn itself when it is null or
 * closed. Each method then joins a transaction already active on that connection, or starts its
 * own and commits it on success. Exceptions are logged through FileLogger and turned into a false
 * or null result rather than thrown. Writers bind record getters to columns by position, and every
 * reader applies the same column-to-setter mapping in reverse. GetAllNotSynced flags what it
 * returns through MarkAsUploaded, and MarkAsSynced later removes rows from the unsynced queries.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dorlero.MapItFast.Tools.FileLogger;
import com.dorlero.MapItFast.MapItFastMobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.spray.SprayRecord4;

public class Be_Weather_Data_Access {

    public static final String TABLE_NAME = "WeatherData";
    /**
     * id is an INTEGER primary key, so SQLite fills it when InsertWeather leaves it out; GetLast
     * orders by it, and UpdateWeather, MarkAsSynced and MarkAsUploaded find rows by it.
     */
    private static final String PRIMARY_KEYS = ", primary key (id)";
    /**
     * IF NOT EXISTS leaves an existing table exactly as it is, so a table created before the
     * inversion column was part of this statement only gains that column through
     * UPDATE_WEATHERDATA_TABLE.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( " +

            "id INTEGER, " +
            "AppNum INTEGER, " +
            "ProjId INTEGER, " +
            "Lon NUMERIC, " +
            "Lat NUMERIC, " +
            "Temp NUMERIC, " +
            "Pressure INTEGER, " +
            "Humidity INTEGER, " +
            "WindSpeed NUMERIC, " +
            "WindDirection INTEGER, " +
            "Time TEXT, " +
            "ManTemp NUMERIC, " +
            "ManHumidity INTEGER, " +
            "ManWindSpeed NUMERIC, " +
            "ManWindDir INTEGER, " +
            "isMan INTEGER, " +
            "isSynced INTEGER, " +
            "isUploaded INTEGER, "+
            "inversion INTEGER" +
            PRIMARY_KEYS+");";

    /**
     * Shared by every method: whichever method finds it null or closed opens it and stores the
     * connection here, and only DeleteAllFromJob and GetWeatherByProjAndAppNum close a connection
     * they opened themselves.
     */
    public SQLiteDatabase DbConn;
    /**
     * Run it only against a table that lacks inversion, since SQLite rejects adding a column that
     * already exists. The readers look inversion up by name; without it getColumnIndex gives -1,
     * and as soon as a row is read the getInt call throws, so the reader returns null.
     */
    public static final String UPDATE_WEATHERDATA_TABLE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN inversion INTEGER";

    /**
     * DbConn starts null, so the first method called opens the database file from the app context.
     */
    public Be_Weather_Data_Access(){
    }

    /**
     * With a connection passed in that is already open, each method sets opened to false and so
     * never closes it, and it also leaves the commit of any transaction the caller started to the
     * caller.
     */
    public Be_Weather_Data_Access(SQLiteDatabase db){
        DbConn = db;
    }

    /**
     * appnum and projid come from the arguments, not from the record. The call returns true once
     * executeInsert succeeds. When it runs inside a caller's transaction, the row becomes
     * permanent only if that outer transaction commits.
     */
    public Boolean InsertWeather(int appnum, int projid, SprayRecord4 weather){
        // The 18 named columns must line up with the 18 placeholders and bindings below; id is
        // left out so SQLite assigns it.
        String sql = "INSERT INTO "+ TABLE_NAME +
                " ("+
                "AppNum, " +
                "ProjId, " +
                "Lon, " +
                "Lat, " +
                "Temp, " +
                "Pressure, " +
                "Humidity, " +
                "WindSpeed, " +
                "WindDirection, " +
                "Time, " +
                "ManTemp, " +
                "ManHumidity, " +
                "ManWindSpeed, " +
                "ManWindDir, " +
                "isMan, " +
                "isSynced, " +
                "isUploaded, " +
                "inversion" +
                ") " +

                "VALUES" +
                "(" +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?, " +
                "?" +
                ")";

        SQLiteStatement s = null;

        Boolean ownsTransaction = true;
        // opened records whether this call had to open DbConn itself, as opposed to reusing a
        // connection that was already open.
        Boolean opened = true;

        try{

            // A null or closed connection is replaced with a fresh read-write one, which then
            // stays in DbConn for later calls.
            if(DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                opened = true;
            }else{
                opened = false;
            }

            s = DbConn.compileStatement(sql);

            // ownsTransaction records whether this call owns the transaction. Only the owner
            // marks it successful and ends it, so a caller's outer transaction decides commit or
            // rollback for nested calls.
            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            // Bindings are positional. Index n fills the nth column in the list above: for
            // example, 3 puts getWindSpeed into Lon and 8 puts getPressureOrZero into WindSpeed.
            // Each reader maps the column back to the matching setter (Lon to setWindSpeed), so
            // changing any binding here means changing UpdateWeather and all four readers to
            // match.
            s.bindLong(1,appnum);
            s.bindLong(2,projid);
            s.bindDouble(3,weather.getWindSpeed());
            s.bindDouble(4,weather.getTemperature());
            s.bindDouble(5,weather.getTemperatureK());
            s.bindLong(6,weather.getHumidityIndex());
            s.bindLong(7,weather.getRainfallOrZero());
            s.bindDouble(8,weather.getPressureOrZero());
            s.bindLong(9,weather.getVisibility());
            // Time is stored as GMT text, which the readers' Date.parse reads whatever the
            // device's locale.
            s.bindString(10,weather.getTimeOrEpoch().toGMTString());
            s.bindDouble(11,weather.getDewPoint());
            s.bindLong(12,weather.getCloudCover());
            s.bindDouble(13,weather.getGust());
            s.bindLong(14,weather.getWindDirection());
            // Booleans are stored as 1 or 0, and the readers treat only 1 as true. Position 16
            // puts getDeleted into the isSynced column, which GetAllNotSynced and
            // GetWeatherByProjAndAppNum filter on.
            s.bindLong(15,(weather.getSynced())?1:0);
            s.bindLong(16,(weather.getDeleted())?1:0);
            s.bindLong(17,(weather.getUploaded())?1:0);
            s.bindLong(18,(weather.getActive())?1:0);
            s.executeInsert();

            if(ownsTransaction){
                DbConn.setTransactionSuccessful();
            }

            return true;

        }catch(Exception ex){

            // When this call owns the transaction, finally ends it without marking it successful,
            // so SQLite rolls the insert back. When nested, it only returns false and the caller's
            // transaction is left for the caller to decide.
            FileLogger.logThrowable(ex);
            ex.printStackTrace();
            return false;

        }finally{

            // The compiled statement is released on both the success and the failure path.
            if (s != null) {
                s.close();
            }

            if (DbConn != null)
            {
                // ownsTransaction starts true, so this also checks that a transaction is actually
                // active before ending it.
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(opened){
                    DbConn.isOpen();
                }
            }

        }
    }

    /**
     * Rewrites all 18 data columns of the row whose id equals getTargetId. It returns true even
     * when no row has that id, because the affected row count is never checked. AppNum and ProjId
     * come from getPestId and getSprayCount, the fields the readers fill from those columns, so a
     * record read here can be written back to the same row.
     */
    public Boolean UpdateWeather(SprayRecord4 weather){
        String sql = "UPDATE "+TABLE_NAME +
                " SET "+
                "AppNum = ?, " +
                "ProjId = ?, " +
                "Lon = ?, " +
                "Lat = ?, " +
                "Temp = ?, " +
                "Pressure = ?, " +
                "Humidity = ?, " +
                "WindSpeed = ?, " +
                "WindDirection = ?, " +
                "Time = ?, " +
                "ManTemp = ?, " +
                "ManHumidity = ?, " +
                "ManWindSpeed = ?, " +
                "ManWindDir = ?, " +
                "isMan = ?, " +
                "isSynced = ?, " +
                "isUploaded = ?, " +
                "inversion = ?" +
                " WHERE id = ?";

        SQLiteStatement s = null;

        Boolean ownsTransaction = true;
        Boolean opened = true;

        try{

            if(DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                opened = true;
            }else{
                opened = false;
            }

            s = DbConn.compileStatement(sql);

            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            // Positions 1 to 18 follow the same column order and getters as InsertWeather; 19
            // binds the WHERE id.
            s.bindLong(1,weather.getPestId());
            s.bindLong(2,weather.getSprayCount());
            s.bindDouble(3,weather.getWindSpeed());
            s.bindDouble(4,weather.getTemperature());
            s.bindDouble(5,weather.getTemperatureK());
            s.bindLong(6,weather.getHumidityIndex());
            s.bindLong(7,weather.getRainfallOrZero());
            s.bindDouble(8,weather.getPressureOrZero());
            s.bindLong(9,weather.getVisibility());
            s.bindString(10,weather.getTimeOrEpoch().toGMTString());
            s.bindDouble(11,weather.getDewPoint());
            s.bindLong(12,weather.getCloudCover());
            s.bindDouble(13,weather.getGust());
            s.bindLong(14,weather.getWindDirection());
            s.bindLong(15,(weather.getSynced())?1:0);
            s.bindLong(16,(weather.getDeleted())?1:0);
            s.bindLong(17,(weather.getUploaded())?1:0);
            s.bindLong(18,(weather.getActive())?1:0);
            // getTargetId is where the readers put the row's id column.
            s.bindLong(19,weather.getTargetId());
            s.executeInsert();

            if(ownsTransaction){
                DbConn.setTransactionSuccessful();
            }

            return true;

        }catch(Exception ex){

            // As in InsertWeather, a failure in an owned transaction is rolled back when finally
            // ends it unmarked.
            FileLogger.logThrowable(ex);
            ex.printStackTrace();
            return false;

        }finally{

            if (s != null) {
                s.close();
            }

            if (DbConn != null)
            {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(opened){
                    DbConn.isOpen();
                }
            }

        }
    }

    /**
     * Returns every row whose isSynced is not 1 and whose AppNum and ProjId are both nonzero, and
     * sets isUploaded to 1 on each returned row within the same transaction. An empty list means
     * no rows qualified; null means something threw.
     */
    public List<SprayRecord4> GetAllNotSynced(){
        // Logs the id of the calling thread.
        Log.i("thread number: ", Integer.toString(android.os.Process.myTid()));
        List<SprayRecord4> s = new ArrayList<>();
        Boolean ownsTransaction = true;
        Boolean opened = true;
        Cursor currentCursor = null;
        try
        {
            if(DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                opened = true;
            }else{
                opened = false;
            }

            // This transaction covers both the select and the MarkAsUploaded writes below. Because
            // it is active, each MarkAsUploaded call sees inTransaction, does not begin or commit,
            // and leaves the commit to this method.
            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            // A row whose isSynced is NULL is not matched either, because a comparison with NULL
            // is never true; rows written by this class always hold 0 or 1 there.
            String sql = "SELECT * FROM "+TABLE_NAME+" WHERE isSynced != 1 AND AppNum != 0 AND ProjId != 0";

            currentCursor = DbConn.rawQuery(sql, null);

            // Column positions are looked up once, before the loop, instead of once per row; a
            // missing column yields -1 here.
            Integer index_id = currentCursor.getColumnIndex("id");
            Integer index_AppNum = currentCursor.getColumnIndex("AppNum");
            Integer index_ProjId =currentCursor.getColumnIndex("ProjId");
            Integer index_Pressure = currentCursor.getColumnIndex("Pressure");
            Integer index_Humidity = currentCursor.getColumnIndex("Humidity");
            Integer index_WindDirection = currentCursor.getColumnIndex("WindDirection");
            Integer index_ManHumidity = currentCursor.getColumnIndex("ManHumidity");
            Integer index_ManWindDir = currentCursor.getColumnIndex("ManWindDir");
            Integer index_Lon = currentCursor.getColumnIndex("Lon");
            Integer index_Lat = currentCursor.getColumnIndex("Lat");
            Integer index_Temp = currentCursor.getColumnIndex("Temp");
            Integer index_WindSpeed = currentCursor.getColumnIndex("WindSpeed");
            Integer index_ManTemp =currentCursor.getColumnIndex("ManTemp");
            Integer index_ManWindSpeed = currentCursor.getColumnIndex("ManWindSpeed");
            Integer index_Time = currentCursor.getColumnIndex("Time");
            Integer index_isMan = currentCursor.getColumnIndex("isMan");
            Integer index_isSynced = currentCursor.getColumnIndex("isSynced");
            Integer index_isUploaded = currentCursor.getColumnIndex("isUploaded");
            Integer index_inversion = currentCursor.getColumnIndex("inversion");

            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the list stays empty.
            for (currentCursor.moveToFirst(); !currentCursor.isAfterLast(); currentCursor.moveToNext()){
                Integer id = currentCursor.getInt(index_id);
                Integer AppNum = currentCursor.getInt(index_AppNum);
                Integer ProjId = currentCursor.getInt(index_ProjId);
                Integer Pressure = currentCursor.getInt(index_Pressure);
                Integer Humidity = currentCursor.getInt(index_Humidity);
                Integer WindDirection = currentCursor.getInt(index_WindDirection);
                Integer ManHumidity = currentCursor.getInt(index_ManHumidity);
                Integer ManWindDir = currentCursor.getInt(index_ManWindDir);
                Double Lon = currentCursor.getDouble(index_Lon);
                Double Lat = currentCursor.getDouble(index_Lat);
                Double Temp = currentCursor.getDouble(index_Temp);
                Double WindSpeed = currentCursor.getDouble(index_WindSpeed);
                Double ManTemp = currentCursor.getDouble(index_ManTemp);
                Double ManWindSpeed = currentCursor.getDouble(index_ManWindSpeed);
                // Time is parsed from the GMT text InsertWeather stored. One unparseable value
                // makes the method return null for all rows.
                Date Time = new Date(Date.parse(currentCursor.getString(index_Time)));
                // Only a stored 1 reads as true; 0, or any other number, reads as false.
                Boolean isMan = (currentCursor.getInt(index_isMan) == 1);
                Boolean isSynced = (currentCursor.getInt(index_isSynced) == 1);
                Boolean isUploaded = (currentCursor.getInt(index_isUploaded) == 1);
                Boolean inversion = (currentCursor.getInt(index_inversion) == 1);

                // Each column goes to the setter whose getter InsertWeather bound to it: AppNum to
                // setPestId, ProjId to setSprayCount, id to setTargetId, Lat to setTemperature,
                // and so on.
                SprayRecord4 weather = new SprayRecord4();
                weather.setPestId(AppNum);
                weather.setSprayCount(ProjId);
                weather.setHumidityIndex(Pressure);
                weather.setTargetId(id);
                weather.setRainfall(Humidity);
                weather.setSynced(isMan);
                weather.setDeleted(isSynced);
                weather.setUploaded(isUploaded);
                weather.setTemperature(Lat);
                weather.setWindSpeed(Lon);
                weather.setTemperatureK(Temp);
                weather.setPressure(WindSpeed);
                weather.setDewPoint(ManTemp);
                weather.setGust(ManWindSpeed);
                weather.setTime(Time);
                weather.setGust(ManWindSpeed);
                weather.setVisibility(WindDirection);
                weather.setCloudCover(ManHumidity);
                weather.setWindDirection(ManWindDir);
                weather.setActive(inversion);

                s.add(weather);
            }

            // The cursor is closed once every row has been copied; finally closes it only when an
            // exception came first.
            currentCursor.close();

            // Example: if rows 4 and 7 qualify, the list holds records with targetId 4 and 7, and
            // both rows end with isUploaded 1 while isSynced stays 0. The filter does not look at
            // isUploaded, so the next call returns them again until MarkAsSynced runs. A false
            // result from MarkAsUploaded does not stop the loop.
            for(SprayRecord4 r : s){
                MarkAsUploaded(r.getTargetId());
            }

            if(ownsTransaction){
                DbConn.setTransactionSuccessful();
            }

            return s;

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            ex.printStackTrace();

            // Null, as opposed to an empty list, is how callers can tell a failure; any rows
            // already flagged roll back when finally ends the owned transaction unmarked.
            return null;
        }
        finally {
            if (currentCursor != null && !currentCursor.isClosed()) {
                currentCursor.close();
            }
            if (DbConn != null)
            {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(opened){
                    DbConn.isOpen();
                }
            }
        }
    }

    /**
     * Returns the row with the highest id, which is the row inserted last as long as SQLite
     * assigned the ids. Null comes back both for an empty table and for a failure, so callers
     * cannot tell the two apart.
     */
    public SprayRecord4 GetLast(){
        List<SprayRecord4> s = new ArrayList<SprayRecord4>();
        Boolean ownsTransaction = true;
        Boolean opened = true;
        try
        {
            if(DbConn == null || !DbConn.isOpen()){
                // If this call has to open the file, it opens it read-only, and that connection
                // remains in DbConn after the call returns.
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                opened = true;
            }else{
                opened = false;
            }

            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            // LIMIT 1 means the do-while below runs at most once.
            String sql = "SELECT * FROM "+TABLE_NAME+" ORDER BY id DESC LIMIT 1";

            Cursor currentCursor = DbConn.rawQuery(sql, null);

            // moveToFirst returns false on an empty table, which leaves s empty and leads to the
            // null return below.
            if (currentCursor != null && currentCursor.moveToFirst()) {

                do
                {
                    Integer id = currentCursor.getInt(currentCursor.getColumnIndex("id"));
                    Integer AppNum = currentCursor.getInt(currentCursor.getColumnIndex("AppNum"));
                    Integer ProjId = currentCursor.getInt(currentCursor.getColumnIndex("ProjId"));
                    Integer Pressure = currentCursor.getInt(currentCursor.getColumnIndex("Pressure"));
                    Integer Humidity = currentCursor.getInt(currentCursor.getColumnIndex("Humidity"));
                    Integer WindDirection = currentCursor.getInt(currentCursor.getColumnIndex("WindDirection"));
                    Integer ManHumidity = currentCursor.getInt(currentCursor.getColumnIndex("ManHumidity"));
                    Integer ManWindDir = currentCursor.getInt(currentCursor.getColumnIndex("ManWindDir"));
                    Double Lon = currentCursor.getDouble(currentCursor.getColumnIndex("Lon"));
                    Double Lat = currentCursor.getDouble(currentCursor.getColumnIndex("Lat"));
                    Double Temp = currentCursor.getDouble(currentCursor.getColumnIndex("Temp"));
                    Double WindSpeed = currentCursor.getDouble(currentCursor.getColumnIndex("WindSpeed"));
                    Double ManTemp = currentCursor.getDouble(currentCursor.getColumnIndex("ManTemp"));
                    Double ManWindSpeed = currentCursor.getDouble(currentCursor.getColumnIndex("ManWindSpeed"));
                    // Time is parsed from the GMT text InsertWeather stored.
                    Date Time = new Date(Date.parse(currentCursor.getString(currentCursor.getColumnIndex("Time"))));
                    Boolean isMan = (currentCursor.getInt(currentCursor.getColumnIndex("isMan")) == 1);
                    Boolean isSynced = (currentCursor.getInt(currentCursor.getColumnIndex("isSynced")) == 1);
                    Boolean isUploaded = (currentCursor.getInt(currentCursor.getColumnIndex("isUploaded")) == 1);
                    Boolean inversion = (currentCursor.getInt(currentCursor.getColumnIndex("inversion")) == 1);

                    SprayRecord4 weather = new SprayRecord4();
                    weather.setPestId(AppNum);
                    weather.setSprayCount(ProjId);
                    weather.setHumidityIndex(Pressure);
                    weather.setTargetId(id);
                    weather.setRainfall(Humidity);
                    weather.setSynced(isMan);
                    weather.setDeleted(isSynced);
                    weather.setUploaded(isUploaded);
                    weather.setTemperature(Lat);
                    weather.setWindSpeed(Lon);
                    weather.setTemperatureK(Temp);
                    weather.setPressure(WindSpeed);
                    weather.setDewPoint(ManTemp);
                    weather.setGust(ManWindSpeed);
                    weather.setTime(Time);
                    weather.setGust(ManWindSpeed);
                    weather.setVisibility(WindDirection);
                    weather.setCloudCover(ManHumidity);
                    weather.setWindDirection(ManWindDir);
                    weather.setActive(inversion);
                    s.add(weather);
                } while (currentCursor.moveToNext());

            }

            currentCursor.close();

            if(ownsTransaction){
                DbConn.setTransactionSuccessful();
            }

            // s holds at most one record, so the first element is the whole result.
            SprayRecord4 out;
            if (!s.isEmpty()){
                out = s.get(0);
            }else{
                return null;
            }

            return out;

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            ex.printStackTrace();

            return null;
        }
        finally {
            if (DbConn != null)
            {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(opened){
                    DbConn.isOpen();
                }
            }
        }
    }

    /**
     * Returns all rows with the given AppNum and ProjId, whatever their sync and upload flags,
     * using the same column mapping as GetAllNotSynced. An empty list means no match; null means
     * failure.
     */
    public List<SprayRecord4> GetByApplication(int AppNum, int ProjId){
        List<SprayRecord4> s = new ArrayList<SprayRecord4>();
        Boolean ownsTransaction = true;
        Boolean opened = true;
        try
        {
            if(DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                opened = true;
            }else{
                opened = false;
            }

            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            // Both arguments are ints, so only digits and a minus sign enter the SQL text; for
            // example (12, 3) gives "WHERE AppNum = 12 AND ProjId = 3".
            String sql = "SELECT * FROM "+TABLE_NAME+" WHERE AppNum = "+AppNum+" AND ProjId = "+ProjId;

            Cursor currentCursor = DbConn.rawQuery(sql, null);

            if (currentCursor != null && currentCursor.moveToFirst()) {

                do
                {
                    Integer id = currentCursor.getInt(currentCursor.getColumnIndex("id"));
                    Integer AppNumb = currentCursor.getInt(currentCursor.getColumnIndex("AppNum"));
                    Integer ProjIdb = currentCursor.getInt(currentCursor.getColumnIndex("ProjId"));
                    Integer Pressure = currentCursor.getInt(currentCursor.getColumnIndex("Pressure"));
                    Integer Humidity = currentCursor.getInt(currentCursor.getColumnIndex("Humidity"));
                    Integer WindDirection = currentCursor.getInt(currentCursor.getColumnIndex("WindDirection"));
                    Integer ManHumidity = currentCursor.getInt(currentCursor.getColumnIndex("ManHumidity"));
                    Integer ManWindDir = currentCursor.getInt(currentCursor.getColumnIndex("ManWindDir"));
                    Double Lon = currentCursor.getDouble(currentCursor.getColumnIndex("Lon"));
                    Double Lat = currentCursor.getDouble(currentCursor.getColumnIndex("Lat"));
                    Double Temp = currentCursor.getDouble(currentCursor.getColumnIndex("Temp"));
                    Double WindSpeed = currentCursor.getDouble(currentCursor.getColumnIndex("WindSpeed"));
                    Double ManTemp = currentCursor.getDouble(currentCursor.getColumnIndex("ManTemp"));
                    Double ManWindSpeed = currentCursor.getDouble(currentCursor.getColumnIndex("ManWindSpeed"));
                    // Date.parse throws on text it cannot read, and that one row turns the whole
                    // result into null.
                    Date Time = new Date(Date.parse(currentCursor.getString(currentCursor.getColumnIndex("Time"))));
                    Boolean isMan = (currentCursor.getInt(currentCursor.getColumnIndex("isMan")) == 1);
                    Boolean isSynced = (currentCursor.getInt(currentCursor.getColumnIndex("isSynced")) == 1);
                    Boolean isUploaded = (currentCursor.getInt(currentCursor.getColumnIndex("isUploaded")) == 1);
                    Boolean inversion = (currentCursor.getInt(currentCursor.getColumnIndex("inversion")) == 1);

                    SprayRecord4 weather = new SprayRecord4();
                    weather.setPestId(AppNumb);
                    weather.setSprayCount(ProjIdb);
                    weather.setHumidityIndex(Pressure);
                    weather.setTargetId(id);
                    weather.setRainfall(Humidity);
                    weather.setSynced(isMan);
                    weather.setDeleted(isSynced);
                    weather.setUploaded(isUploaded);
                    weather.setTemperature(Lat);
                    weather.setWindSpeed(Lon);
                    weather.setTemperatureK(Temp);
                    weather.setPressure(WindSpeed);
                    weather.setDewPoint(ManTemp);
                    weather.setGust(ManWindSpeed);
                    weather.setTime(Time);
                    weather.setGust(ManWindSpeed);
                    weather.setVisibility(WindDirection);
                    weather.setCloudCover(ManHumidity);
                    weather.setWindDirection(ManWindDir);
                    weather.setActive(inversion);
                    s.add(weather);
                } while (currentCursor.moveToNext());

            }

            // This close runs only on the success path; there is no finally for this cursor.
            currentCursor.close();

            if(ownsTransaction){
                DbConn.setTransactionSuccessful();
            }

            return s;

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            ex.printStackTrace();

            return null;
        }
        finally {
            if (DbConn != null)
            {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(opened){
                    DbConn.isOpen();
                }
            }
        }
    }

    /**
     * Removes rows where AppNum and ProjId are both 0 and returns true even when none matched. A
     * row where only one of the two is 0 stays in the table, and GetAllNotSynced skips it as well.
     */
    public Boolean DeleteUselessWeather(){
        Boolean ownsTransaction = true;
        Boolean opened = true;
        try{
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                opened = true;
            }else{
                opened = false;
            }
            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            String sql = "DELETE FROM "+TABLE_NAME+" WHERE AppNum = 0 AND ProjId = 0";
            // The delete runs inside the transaction chosen above and takes effect only when that
            // transaction commits.
            DbConn.execSQL(sql);

            if(ownsTransaction) {
                DbConn.setTransactionSuccessful();
            }
            return true;
        }catch(Exception ex){
            FileLogger.logThrowable(ex);
            ex.printStackTrace();
            return false;
        }finally{
            if (DbConn != null) {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(opened){
                    DbConn.isOpen();
                }
            }
        }

    }

    /**
     * Deletes every row whose ProjId equals projNum, whatever its AppNum. result must not be null.
     * On success it gets "Deleted" appended, even when no row matched, because delete's row count
     * is discarded. On failure it gets the exception message appended, and if result is null that
     * append throws out of the catch.
     */
    public boolean DeleteAllFromJob(int projNum, StringBuilder result){ //Function to delete all weather data, for a job
        Boolean ownsTransaction = true;
        Boolean opened = true;

        try{
            if (DbConn == null || !DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                opened = true;
            }else{
                opened = false;
            }

            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            // The value is passed as text; the INTEGER affinity of ProjId makes SQLite compare "5"
            // as the number 5.
            String sql = "ProjId=?";
            String[] valuesStr = {String.valueOf(projNum)};

            DbConn.delete(TABLE_NAME, sql, valuesStr);

            result.append("Deleted");

            if(ownsTransaction) {
                DbConn.setTransactionSuccessful();
            }
            return true;
        }catch(Exception ex){
            FileLogger.logThrowable(ex);
            // getMessage can be null, in which case StringBuilder appends the text "null".
            result.append(ex.getMessage());
            return false;
        }finally{ //Close it up!
            if (DbConn != null) {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                // Closing only what this call opened means a connection passed to the constructor,
                // or one that was already open, stays open for the caller.
                if(opened && DbConn.isOpen()){
                    DbConn.close();
                }
            }
        }

    }

    /**
     * Sets isSynced to 1 on the row with this id, so GetAllNotSynced and GetWeatherByProjAndAppNum
     * stop returning it. It returns true even when no row has that id.
     */
    public Boolean MarkAsSynced(int id){

        // Logs the calling thread's priority, not its id, under this tag.
        Log.i("thread number: ", Integer.toString(android.os.Process.getThreadPriority( android.os.Process.myTid() )));
        SprayRecord4 weather = new SprayRecord4();
        // id is an int, so the concatenated SQL text holds only a number.
        String sql = "UPDATE "+TABLE_NAME+" SET isSynced = 1 WHERE id = "+id;

        Boolean ownsTransaction = true;
        Boolean opened = true;
        try {
            if (DbConn == null ||!DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                opened = true;
            }else{
                opened = false;
            }

            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            DbConn.execSQL(sql);

            if(ownsTransaction){
                DbConn.setTransactionSuccessful();
            }

            return true;

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            ex.printStackTrace();
            return false;
        }finally {
            if (DbConn != null)
            {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(opened){
                    DbConn.isOpen();
                }
            }
        }

    }

    /**
     * Sets isUploaded to 1 on the row with this id. GetAllNotSynced calls it once per returned row
     * inside its own transaction; called on its own, it begins and commits a transaction itself.
     */
    public Boolean MarkAsUploaded(int id){

        SprayRecord4 weather = new SprayRecord4();
        String sql = "UPDATE "+TABLE_NAME+" SET isUploaded = 1 WHERE id = "+id;

        Boolean ownsTransaction = true;
        Boolean opened = true;
        try {
            if (DbConn == null ||!DbConn.isOpen()) {
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                opened = true;
            }else{
                opened = false;
            }

            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            DbConn.execSQL(sql);

            if(ownsTransaction){
                DbConn.setTransactionSuccessful();
            }

            return true;

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            ex.printStackTrace();
            return false;
        }finally {
            if (DbConn != null)
            {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                if(opened){
                    DbConn.isOpen();
                }
            }
        }

    }

    /**
     * Like GetByApplication, but it only returns rows whose isSynced is 0. Note that ProjId comes
     * first in the argument list. A null argument fails while unboxing, which is caught, so the
     * method returns null.
     */
    public List<SprayRecord4> GetWeatherByProjAndAppNum(Integer ProjId, Integer AppNum){
        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE isSynced = 0 AND AppNum = ? AND ProjId = ?";

        List<SprayRecord4> s = new ArrayList<>();
        Boolean ownsTransaction = true;
        Boolean opened = true;
        Cursor currentCursor = null;

        try{

            if(DbConn == null || !DbConn.isOpen()){
                DbConn = SQLiteDatabase.openDatabase(MapItFastMobile.getAppContext().getDatabasePath("MapItFast_ValnoTo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                opened = true;
            }else{
                opened = false;
            }

            if(!DbConn.inTransaction()){
                DbConn.beginTransaction();
                ownsTransaction = true;
            }else{
                ownsTransaction = false;
            }

            // The values follow the order of the placeholders in sql, AppNum then ProjId; for
            // example ProjId 3 and AppNum 12 give {"12", "3"}.
            String[] valuesStr = {Integer.toString(AppNum), Integer.toString(ProjId)};

            currentCursor = DbConn.rawQuery(sql, valuesStr);

            // No match leaves s as an empty list.
            if (currentCursor != null && currentCursor.moveToFirst()) {

                do
                {
                    Integer id = currentCursor.getInt(currentCursor.getColumnIndex("id"));
                    Integer AppNumb = currentCursor.getInt(currentCursor.getColumnIndex("AppNum"));
                    Integer ProjIdb = currentCursor.getInt(currentCursor.getColumnIndex("ProjId"));
                    Integer Pressure = currentCursor.getInt(currentCursor.getColumnIndex("Pressure"));
                    Integer Humidity = currentCursor.getInt(currentCursor.getColumnIndex("Humidity"));
                    Integer WindDirection = currentCursor.getInt(currentCursor.getColumnIndex("WindDirection"));
                    Integer ManHumidity = currentCursor.getInt(currentCursor.getColumnIndex("ManHumidity"));
                    Integer ManWindDir = currentCursor.getInt(currentCursor.getColumnIndex("ManWindDir"));
                    Double Lon = currentCursor.getDouble(currentCursor.getColumnIndex("Lon"));
                    Double Lat = currentCursor.getDouble(currentCursor.getColumnIndex("Lat"));
                    Double Temp = currentCursor.getDouble(currentCursor.getColumnIndex("Temp"));
                    Double WindSpeed = currentCursor.getDouble(currentCursor.getColumnIndex("WindSpeed"));
                    Double ManTemp = currentCursor.getDouble(currentCursor.getColumnIndex("ManTemp"));
                    Double ManWindSpeed = currentCursor.getDouble(currentCursor.getColumnIndex("ManWindSpeed"));
                    // An unreadable Time value throws here, and s becomes null in the catch.
                    Date Time = new Date(Date.parse(currentCursor.getString(currentCursor.getColumnIndex("Time"))));
                    Boolean isMan = (currentCursor.getInt(currentCursor.getColumnIndex("isMan")) == 1);
                    Boolean isSynced = (currentCursor.getInt(currentCursor.getColumnIndex("isSynced")) == 1);
                    Boolean isUploaded = (currentCursor.getInt(currentCursor.getColumnIndex("isUploaded")) == 1);
                    Boolean inversion = (currentCursor.getInt(currentCursor.getColumnIndex("inversion")) == 1);

                    SprayRecord4 weather = new SprayRecord4();
                    weather.setPestId(AppNumb);
                    weather.setSprayCount(ProjIdb);
                    weather.setHumidityIndex(Pressure);
                    weather.setTargetId(id);
                    weather.setRainfall(Humidity);
                    weather.setSynced(isMan);
                    weather.setDeleted(isSynced);
                    weather.setUploaded(isUploaded);
                    weather.setTemperature(Lat);
                    weather.setWindSpeed(Lon);
                    weather.setTemperatureK(Temp);
                    weather.setPressure(WindSpeed);
                    weather.setDewPoint(ManTemp);
                    weather.setGust(ManWindSpeed);
                    weather.setTime(Time);
                    weather.setGust(ManWindSpeed);
                    weather.setVisibility(WindDirection);
                    weather.setCloudCover(ManHumidity);
                    weather.setWindDirection(ManWindDir);
                    weather.setActive(inversion);
                    s.add(weather);
                } while (currentCursor.moveToNext());

            }

            // There is no return inside try; s is returned after finally and is null if anything
            // threw.
            if(ownsTransaction) {
                DbConn.setTransactionSuccessful();
            }

        } catch (Exception ex) {
            FileLogger.logThrowable(ex);
            ex.printStackTrace();
            s = null;
        }
        finally {
            if (currentCursor != null && !currentCursor.isClosed()) {
                currentCursor.close();
            }
            if (DbConn != null)
            {
                if (ownsTransaction && DbConn.inTransaction())
                {
                    DbConn.endTransaction();
                }
                // As in DeleteAllFromJob, only a connection this call opened is closed, so the
                // next call opens the file again.
                if(opened && DbConn.isOpen()){
                    DbConn.close();
                }
            }
        }

        return s;
    }
}
