/*
 * Stores shape-file geometry in a SpatiaLite database file on external storage and reads it back,
 * either as model lists or as map overlays limited to a bounding box. Opening read-write starts an
 * upgrade thread that creates the tables, spatial metadata and geometry columns up to schema
 * version 3, and that thread clears isDatabaseBusy when it finishes. A read-only open that finds
 * another version reopens read-write instead. Each imported file gets a shape_file_id in id_map,
 * and every point, line, polygon, attribute and filter row carries that id, with attributes kept
 * as name/value rows in geom_attr keyed by geometry id and type. The recoloring methods and the
 * legend table shape_filter work from those attribute rows, and the overlay readers stream rows
 * through one prepared statement per iteration, stopping after maxNumberOfItems rows.
 */
package com.dorlero.MapItFast.BusinessObjects;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_GeoPolygon;
import com.dorlero.MapItFast.BusinessObjects.MapObjects.Be_Point;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_File;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Filter;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Line;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Point;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Polygon;
import com.dorlero.MapItFast.Models.MapItFastDatabase;

import app.map.overlay.PointOverlay;
import app.map.overlay.PolygonOverlay;
import app.map.overlay.PolylineOverlay;

import app.database.OfflineOverlay;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import jsqlite.BusyHandler;
import jsqlite.Database;
import jsqlite.Stmt;

import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.osmdroid.util.BoundingBox;

//holds all shape file data.
public class Be_Shape_File_Data_Access {
    /**
     * Single SpatiaLite connection shared by every method here and by the UpdateDatabase thread;
     * OpenDatabaseRO and OpenDatabaseRW each replace it with a new Database.
     */
    private Database db;
    /**
     * Folder under the external storage root that holds DataBaseName; the constructor creates it
     * before either open method builds the file path from it.
     */
    private final String Directory = "/DorleRo/Shapes";
    private final String DataBaseName = "ShapeFile.db";
    /**
     * Schema version the upgrade path targets: a read-only open that reads any other stored
     * version falls back to a read-write open so the upgrade can run.
     */
    private final int CurrentVersion = 3;
    private final String dbVersionKey = "db_version";
    private File sdCard = null;
    private File dirFold = null;
    /**
     * Mirrors the mode the connection was actually opened in, so it can be false after the
     * constructor asked for read-only; most write methods check it and silently skip their work
     * when it is true.
     */
    public boolean isReadOnly;
    private Context context;
    public ProgressDialog pd;
    /**
     * Set by setTransactionSuccessful and read by endTransaction to choose COMMIT over ROLLBACK;
     * beginTransaction and endTransaction both reset it to false.
     */
    private boolean transactionSuccessful;


    //database schema initialization all sql related string
    private final String ID_MAP_TABLE = "CREATE TABLE id_map(id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT NOT NULL, shape_file_id TEXT NOT NULL);";
    /**
     * The three geometry tables start with only an id, the owning shape_file_id and a color string
     * (plus area or length); their geom columns come later from the AddGeometryColumn statements,
     * which createTables runs after these plain CREATE TABLE statements.
     */
    private final String GEOMETRY_POLYGON = "CREATE TABLE geom_polygon(id INTEGER PRIMARY KEY AUTOINCREMENT, shape_file_id TEXT NOT NULL, area FLOAT NULL, color TEXT NULL);";
    private final String GEOMETRY_LINE = "CREATE TABLE geom_line(id INTEGER PRIMARY KEY AUTOINCREMENT, shape_file_id TEXT NOT NULL, length FLOAT NULL, color TEXT NULL);";
    private final String GEOMETRY_POINT = "CREATE TABLE geom_point(id INTEGER PRIMARY KEY AUTOINCREMENT, shape_file_id TEXT NOT NULL, color TEXT NULL);";
    /**
     * geom_attr keeps attributes one row per name/value pair; geom_id points at a row id in the
     * geometry table named by shape_type, which the insert methods fill with POINT, LINE or
     * POLYGON and the color queries and getAttrs match on.
     */
    private final String GEOMETRY_ATTRIBUTES = "CREATE TABLE geom_attr(id INTEGER PRIMARY KEY AUTOINCREMENT, shape_file_id TEXT NOT NULL, geom_id INTEGER NULL, shape_type TEXT NULL, attr_name TEXT NOT NULL, attr_value TEXT NOT NULL);";
    private final String SHAPEFILE_ATTRIBUTES = "CREATE TABLE shape_attr(id INTEGER PRIMARY KEY AUTOINCREMENT, shape_file_id TEXT NOT NULL, srid TEXT NOT NULL, bbox_x1 FLOAT NULL, bbox_y1 FLOAT NULL, bbox_x2 FLOAT NULL, bbox_y2 FLOAT NULL);";
    /**
     * info is a key/value table: the row with key db_version carries the schema version read by
     * GetDbVersion, and rows with geom_type and geom_id are looked up per geometry by the list
     * readers.
     */
    private final String DATABASE_INFO="CREATE TABLE info(id INTEGER PRIMARY KEY AUTOINCREMENT, geom_type TEXT NULL, geom_id INTEGER NULL, key TEXT NULL, value TEXT NULL);";
    /**
     * Each shape_filter row is a legend entry giving a color for the geometries whose attribute
     * filter_column equals filter_value.
     */
    private final String DATABASE_FILTERS = "CREATE TABLE shape_filter(id INTEGER PRIMARY KEY AUTOINCREMENT, shape_file_id TEXT NOT NULL, filter_column TEXT NULL, filter_value TEXT NULL, filter_color TEXT NULL);";
    /**
     * Adds the geom column with SRID 4326 in XY form; SpatiaLite needs its spatial metadata tables
     * for this, so these calls take effect once InitSpatialMetaData has run in UpdateSpatial.
     */
    private final String ADD_GEOMETRY_POINT = "SELECT AddGeometryColumn('geom_point', 'geom', 4326, 'POINT', 'XY');";
    private final String CREAGE_IDX_POINT = "SELECT CreateSpatialIndex('geom_point', 'geom');";
    private final String ADD_GEOMETRY_LINE = "SELECT AddGeometryColumn('geom_line', 'geom', 4326, 'LINESTRING', 'XY');";
    private final String CREAGE_IDX_LINE = "SELECT CreateSpatialIndex('geom_line', 'geom');";
    private final String ADD_GEOMETRY_POLYGON = "SELECT AddGeometryColumn('geom_polygon', 'geom', 4326, 'MULTIPOLYGON', 'XY');";
    private final String CREAGE_IDX_POLYGON = "SELECT CreateSpatialIndex('geom_polygon', 'geom');";
    /**
     * {newversion} is replaced textually with the target version before preparing; the UPDATE form
     * serves when a db_version row already exists and the INSERT form when GetDbVersion returned
     * -1.
     */
    private final String UPDATE_DB_VERSION = "UPDATE info SET value = '{newversion}' WHERE key = 'db_version';";
    private final String INSERT_DB_VERSION = "INSERT INTO info(key, value) VALUES('db_version', {newversion})";




    /**
     * Row cap shared by all readers: the list readers return an empty list once more rows than
     * this match, and the overlay iterators stop after this many rows.
     */
    private int maxNumberOfItems = 1000;
    /**
     * True while the upgrade started by OpenDatabaseRW, or a RebuildDatabase call, is in progress;
     * callers can poll it before querying.
     */
    public boolean isDatabaseBusy = false;
    private List<String> RandomColors = new ArrayList<>();

    // opens the shape database read-only when readOnly is set, otherwise read-write
    public Be_Shape_File_Data_Access(Context context, boolean readOnly) {
        // dirFold must be set before either open method runs, since both build the database file
        // path from it; mkdirs' result is ignored, so an existing folder is fine.
        sdCard = Environment.getExternalStorageDirectory();
        dirFold = new File(sdCard.getAbsolutePath() + Directory);
        dirFold.mkdirs();
        this.context = context;
        if (!readOnly) {
            OpenDatabaseRW();
        } else {
            OpenDatabaseRO();
        }
    }


    private boolean CheckIfTablesCreated(String strTableName) {

        boolean blnFoundTable = false;
        String strSQL = "";
        // The table name is spliced into the SQL text, so it must be a plain table name.
        strSQL = "PRAGMA table_info('" + strTableName + "')";
        try {
            Stmt stmt = db.prepare(strSQL);
            while (stmt.step()) {
                if (stmt.column_count() > 0) {
                    blnFoundTable = true;
                    break;
                }
            }
            return blnFoundTable;
        } catch (jsqlite.Exception ex) {
            ex.printStackTrace();
            return blnFoundTable;
        }
    }

    /**
     * Steps geom_polygon to its first row and logs each column name at error level; any database
     * error ends the method without output.
     */
    private void CheckTables() {
        try {
            Stmt stmt = db.prepare("SELECT * FROM geom_polygon");
            stmt.step();
            for (int j = 0; j < stmt.column_count(); j++) {
                Log.e("Column Something", stmt.column_name(j));
            }
            return;
        } catch (jsqlite.Exception e) {
            return;
        }
    }

    /**
     * Reads every info row keyed db_version and keeps the largest integer in its value column.
     * Returns -1 when there is no such row or when the query fails, as on a fresh file with no
     * info table yet; UpdateDatabase treats -1 as a brand-new database.
     */
    private int GetDbVersion() {
        int majorVersion = -1;
        try {
            Stmt stmt = db.prepare("SELECT * FROM info WHERE key = 'db_version';");
            while (stmt.step()) {
                for (int j = 0; j < stmt.column_count(); j++) {
                    if (stmt.column_name(j).equals("value")) {
                        // column_int converts the stored value to an int whether it was written as
                        // a number or as text.
                        int val = stmt.column_int(j);
                        if(val > majorVersion)
                        {
                            majorVersion = val;
                        }
                    }
                }
            }
            return majorVersion;
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            return majorVersion;
        }
    }

    /**
     * Records curVersion as the stored schema version: prevVersion -1 means no db_version row
     * exists, so one is inserted; any other value updates the existing row. A failure is only
     * printed, so the stored version stays old and the next read-write open runs the upgrade steps
     * again.
     */
    private void UpdateDbVersion(int prevVersion, int curVersion)
    {
        if(prevVersion == -1){
            try {
                // Example: curVersion 3 turns the template into INSERT INTO info(key, value)
                // VALUES('db_version', 3).
                String sql = INSERT_DB_VERSION.replace("{newversion}", Integer.toString(curVersion));
                Stmt stmt = db.prepare(sql);
                if(stmt.step()){
                    Log.e("Update Version", "database version was updated to " + Integer.toString(curVersion));
                }
            }catch (jsqlite.Exception ex){
                ex.printStackTrace();
            }
        }else{
            try {
                String sql = UPDATE_DB_VERSION.replace("{newversion}", Integer.toString(curVersion));
                Stmt stmt = db.prepare(sql);
                if(stmt.step()){
                    Log.e("Update Version", "database version was updated to " + Integer.toString(curVersion));
                }
            }catch (jsqlite.Exception ex){
                ex.printStackTrace();
            }

        }
    }

    /**
     * Runs InitSpatialMetaData to create SpatiaLite's metadata tables that AddGeometryColumn and
     * CreateSpatialIndex rely on; skipped on a read-only connection, and errors are printed and
     * ignored.
     */
    private void UpdateSpatial() {
        if(!isReadOnly) {
            try {
                Stmt stmt = db.prepare("SELECT InitSpatialMetaData();");
                stmt.step();
                return;
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private void UpdateToVersionThree() {
        try {
            Stmt stmt = db.prepare("");
            stmt.step();
            return;
        } catch (jsqlite.Exception ex) {


        }
    }

    /**
     * Upgrade worker started by OpenDatabaseRW: it runs the steps that bring a database from
     * version pre to the current schema, records the new version and then calls the callback. It
     * works through the outer connection, so anything the caller queries while it runs goes
     * through the same Database object.
     */
    public class UpdateDatabase extends Thread{

        private int pre;
        private int cur;
        private callsback event;



        /**
         * PrevVersion is the value read by GetDbVersion, -1 for none; toVersion is the version
         * written afterwards when it differs.
         */
        public UpdateDatabase(int PrevVersion, int toVersion){
            super();
            cur = toVersion;
            pre = PrevVersion;
        }

        @Override
        public void run(){
            // Each case lists the whole path from that version upward instead of falling through.
            // For -1 and 0, createTables runs twice around UpdateSpatial: the first pass makes the
            // plain tables, UpdateSpatial adds the spatial metadata, and the second pass can then
            // add the geometry columns and indexes while its repeated CREATE TABLE statements fail
            // and are skipped.
            switch(pre){
                case -1:{
                    createTables();
                    UpdateSpatial();
                    createTables();
                    UpdateToVersionThree();
                    break;
                }
                case 0:{
                    createTables();
                    UpdateSpatial();
                    createTables();
                    UpdateToVersionThree();
                    break;
                }
                // A version-1 file already has the plain tables, so a single createTables pass
                // after UpdateSpatial adds what is missing.
                case 1:{
                    UpdateSpatial();
                    createTables();
                    UpdateToVersionThree();
                    break;
                }
                // Version 2 runs only the step toward version 3, and version 3 needs no steps at
                // all.
                case 2:{
                    UpdateToVersionThree();
                    break;
                }
                case 3:{
                }
            }

            // Example: a fresh file gives pre -1 and cur 3, so a db_version row holding 3 is
            // inserted; a file already at 3 writes nothing.
            if(pre != cur){
                UpdateDbVersion(pre,cur);
            }

            // The callback runs on this worker thread, not on the thread that opened the database.
            if(event != null){
                event.finished();
            }
        }

        public void setEvent(callsback event){
            this.event = event;
        }
    }

    /**
     * Completion hook for UpdateDatabase; OpenDatabaseRW uses it to clear isDatabaseBusy when the
     * upgrade ends.
     */
    public interface callsback{
        void finished();
    }

    /**
     * Creates the whole schema on a writable connection. Each statement has its own try, so one
     * failure, such as a table that already exists or a geometry column that cannot be added yet,
     * does not stop the ones after it. The plain tables are created before the AddGeometryColumn
     * and CreateSpatialIndex calls that extend them.
     */
    private void createTables() {
        if (!isReadOnly) {
            try {
                db.prepare(ID_MAP_TABLE).step();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }

            try {
                db.prepare(GEOMETRY_POLYGON).step();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
            try {
                db.prepare(GEOMETRY_LINE).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(GEOMETRY_POINT).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(GEOMETRY_ATTRIBUTES).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(SHAPEFILE_ATTRIBUTES).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(DATABASE_INFO).step();
            }catch (jsqlite.Exception ex ){
                ex.printStackTrace();
            }
            try {
                // Each spatial index is created right after its geometry column because
                // CreateSpatialIndex needs that column to exist.
                db.prepare(ADD_GEOMETRY_POINT).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(CREAGE_IDX_POINT).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(ADD_GEOMETRY_LINE).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(CREAGE_IDX_LINE).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(ADD_GEOMETRY_POLYGON).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                db.prepare(CREAGE_IDX_POLYGON).step();
            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
            }
            try {
                // shape_filter does not depend on the spatial calls, so its place at the end only
                // matters for the order of printed errors.
                db.prepare(DATABASE_FILTERS).step();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Inserts one legend entry for shapeId; each call adds a new row, and an existing entry with
     * the same column and value is not replaced.
     */
    public void AddFilterToShape(String shapeId, String column, String value, String color) {
        if (!isReadOnly) {
            String filterQuery = "INSERT INTO shape_filter(shape_file_id, filter_column, filter_value, filter_color) VALUES(?, ?, ?, ?);";
            try {
                Stmt stmt = db.prepare(filterQuery);
                stmt.bind(1, shapeId);
                stmt.bind(2, column);
                stmt.bind(3, value);
                stmt.bind(4, color);
                stmt.step();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Close errors are swallowed; the db field keeps pointing at the closed connection until an
     * open method replaces it.
     */
    public void CloseDatabase() {
        try {
            db.close();
        } catch (jsqlite.Exception e) {
        }
    }

    /**
     * Removes the attribute rows, legend filters and id_map entry of shapeId, so the shape no
     * longer shows in getShapes or in the id_map join of the list readers; geometry rows are
     * removed separately by the DeleteAll methods for lines, points and polygons. An error stops
     * at the failing statement and leaves the later tables untouched.
     */
    public void DeleteAllAttrs(String shapeId) {
        if (!isReadOnly) {
            try {
                String deleteAttrs = "DELETE FROM geom_attr WHERE shape_file_id = ?;";
                Stmt attrsStmt = db.prepare(deleteAttrs);
                attrsStmt.bind(1, shapeId);
                attrsStmt.step();
                // Filters are deleted together with attributes because each filter refers to an
                // attribute name of this shape.
                String deleteFilters = "DELETE FROM shape_filter WHERE shape_file_id = ?;";
                Stmt filtersStmt = db.prepare(deleteFilters);
                filtersStmt.bind(1, shapeId);
                filtersStmt.step();
                // Removing the id_map row unregisters the shape; GetShapeFileId lookups for its
                // file name return an empty string afterwards.
                String deleteShape = "DELETE FROM id_map WHERE shape_file_id = ?";
                Stmt shapeStmt = db.prepare(deleteShape);
                shapeStmt.bind(1, shapeId);
                shapeStmt.step();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every geom_line row tagged with shapeId; the geom_attr rows that referenced them are
     * cleared by DeleteAllAttrs.
     */
    public void DeleteAllLines(String shapeId) {
        if (!isReadOnly) {
            try {
                String query = "DELETE FROM geom_line WHERE shape_file_id = ?;";
                Stmt stmt = db.prepare(query);
                stmt.bind(1, shapeId);
                stmt.step();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void DeleteAllPoints(String shapeId) {
        if (!isReadOnly) {
            try {
                String query = "DELETE FROM geom_point WHERE shape_file_id = ?;";
                Stmt stmt = db.prepare(query);
                stmt.bind(1, shapeId);
                stmt.step();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void DeleteAllPolygons(String shapeId) {
        if (!isReadOnly) {
            try {
                String query = "DELETE FROM geom_polygon WHERE shape_file_id = ?;";
                Stmt stmt = db.prepare(query);
                stmt.bind(1, shapeId);
                stmt.step();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns each distinct attribute name used by shapeId in database order, or null on a
     * read-only connection. A query error returns the names gathered so far, possibly an empty
     * array.
     */
    public String[] GetAttrHeaders(String shape_id) {
        if (isReadOnly) {
            return null;
        }
        String uniqueAttributes = "SELECT DISTINCT attr_name FROM geom_attr WHERE shape_file_id = ?";
        List<String> attrs = new ArrayList<>();
        try {
            Stmt stmt = db.prepare(uniqueAttributes);
            stmt.bind(1, shape_id);
            while (stmt.step()) {
                Integer count = stmt.column_count();
                for (int j = 0; j < count; j++) {
                    if (stmt.column_name(j).equals("attr_name")) {
                        attrs.add(stmt.column_string(j));
                    }
                }
            }
        } catch (jsqlite.Exception e) {

        }
        String[] attributes = new String[attrs.size()];
        attrs.toArray(attributes);
        return attributes;
    }

    /**
     * Returns the legend entries of all the given shapes, one Be_Shape_Filter per shape_filter row
     * with Column, Value and Color read by column name; on error the entries read so far are
     * returned.
     */
    public List<Be_Shape_Filter> GetLegend(List<String> shapeIds) {
        List<Be_Shape_Filter> legend = new ArrayList();
        String ids = "";
        // Builds one placeholder per id, separated by comma and space; for example three ids give
        // IN (?, ?, ?).
        for (int i = 0; i < shapeIds.size(); i++) {
            ids = ids + "?";
            if (i != shapeIds.size() - 1) {
                ids += ", ";
            }
        }
        String query = "SELECT * FROM shape_filter WHERE shape_file_id IN (" + ids + ")";

        try {
            Stmt stmt = db.prepare(query);
            // Binding is 1-based, so id i goes to placeholder i + 1 in list order.
            for (int i = 0; i < shapeIds.size(); i++) {
                stmt.bind(i + 1, shapeIds.get(i));
            }
            while (stmt.step()) {
                Be_Shape_Filter filter = new Be_Shape_Filter();
                for (int j = 0; j < stmt.column_count(); j++) {
                    if (stmt.column_name(j).equals("filter_column")) {
                        filter.Column = stmt.column_string(j);
                    } else if (stmt.column_name(j).equals("filter_value")) {
                        filter.Value = stmt.column_string(j);
                    } else if (stmt.column_name(j).equals("filter_color")) {
                        filter.Color = stmt.column_string(j);
                    }
                }
                legend.add(filter);
            }
            return legend;
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            return legend;
        }
    }

    public List<Be_Shape_Line> GetLinesFromShape(String shapeId) {
        return new ArrayList();
    }

    /**
     * Maps the numeric id_map row id to its shape_file_id and delegates; an unknown id yields an
     * empty string, which matches no rows, so the list comes back empty.
     */
    public List<Be_Shape_Point> GetPointsFromShape(int shapeId){
        return GetPointsFromShape(GetShapeFileId(shapeId));
    }

    /**
     * Same id mapping as the point overload, then the polygon reader for that shape_file_id.
     */
    public List<Be_Shape_Polygon> GetPoylgonsFromShape(int shapeId){
        return GetPoylgonsFromShape(GetShapeFileId(shapeId));
    }


    /**
     * Builds a random ARGB color string with fixed alpha 204 and channels from 0 to 255: nextFloat
     * is below 1, so times 256 truncates to at most 255.
     */
    public String GetRandomColor() {
        Random rnd = new Random();
        int alpha = 204;
        int r = (int) (rnd.nextFloat() * 256);
        int g = (int) (rnd.nextFloat() * 256);
        int b = (int) (rnd.nextFloat() * 256);
        // Alpha 204 sets the top bit, so the int is negative; masking with all ones leaves it
        // unchanged.
        int randomColor = Color.argb(alpha, r, g, b) & 0xffffffff;
        // %08X prints the int's 32-bit two's-complement form, so the result is # plus eight hex
        // digits; example r 128, g 0, b 255 gives #CC8000FF.
        return String.format("#%08X", randomColor);
    }

    /**
     * Looks up the shape_file_id of id_map row id; returns an empty string when no row matches or
     * on error, and the last matching row wins if several are stepped.
     */
    public String GetShapeFileId(int id) {
        String shapeId = "";
        // The id is written into the SQL text as a quoted literal; the INTEGER PRIMARY KEY
        // column's affinity converts it back to a number for the comparison.
        String selectShapeId = "SELECT * FROM id_map WHERE id = '" + Integer.toString(id) + "';";
        try {
            Stmt stmtShapeId = db.prepare(selectShapeId);
            while (stmtShapeId.step()) {
                for (int j = 0; j < stmtShapeId.column_count(); j++) {
                    if (stmtShapeId.column_name(j).equals("shape_file_id")) {
                        shapeId = stmtShapeId.column_string(j);
                    }
                }
            }
            return shapeId;
        } catch (jsqlite.Exception ex) {
            ex.printStackTrace();
            return shapeId;
        }
    }

    /**
     * Returns up to 33 distinct values of attributeName for shapeId in database order, or null on
     * a read-only connection; a query error returns the values read so far.
     */
    public List<String> GetUniqueValuesOfField(String shapeId, String attributeName) {
        if (isReadOnly) {
            return null;
        }
        String uniqueAttributes = "SELECT DISTINCT attr_value FROM geom_attr WHERE shape_file_id = ? AND attr_name = ? LIMIT 33";
        List<String> values = new ArrayList<>();
        String[] attrs = GetAttrHeaders(shapeId);
        List<String> attrArray = Arrays.asList(attrs);

        try {
            Stmt stmt = db.prepare(uniqueAttributes);
            stmt.bind(1, shapeId);
            stmt.bind(2, attributeName);
            while (stmt.step()) {
                Integer count = stmt.column_count();
                for (int j = 0; j < count; j++) {
                    if (stmt.column_name(j).equals("attr_value")) {
                        values.add(stmt.column_string(j));
                    }
                }
            }


        } catch (jsqlite.Exception ex) {

        }
        return values;
    }

    /**
     * Inserts one point parsed from WKT in the given SRID, then stores each userData entry as a
     * geom_attr row tagged POINT and linked to the new point's id. On failure the attribute INSERT
     * text is logged when the error came during that loop, and a point row inserted before the
     * failure stays.
     */
    public void InsertPoint(String WKT, HashMap<String, String> userData, String shape_file_id, int SRID) {
        if (!isReadOnly) {
            String statement = "INSERT INTO geom_point(shape_file_id, geom, color) VALUES(?, GeomFromText(?, ?), '#bb00ff00')";
            String lastStatment = null;
            try {
                Stmt insertStmt = db.prepare(statement);
                insertStmt.bind(1, shape_file_id);
                insertStmt.bind(2, WKT);
                insertStmt.bind(3, SRID);
                insertStmt.step();
                Set keys = userData.keySet();
                Iterator keyset = keys.iterator();
                // The new point's id is taken as the highest id in geom_point, which is the row
                // just inserted as long as no other insert into geom_point runs in between.
                String temp = "SELECT * FROM geom_point ORDER BY id DESC LIMIT 1";

                Stmt tempStmt = db.prepare(temp);
                long geomId = -1;
                while (tempStmt.step()) {
                    for (int j = 0; j < tempStmt.column_count(); j++) {
                        if (tempStmt.column_name(j).equals("id")) {
                            tempStmt.column(j);
                            geomId = tempStmt.column_int(j);
                            break;
                        }
                    }
                }
                // -1 means no row came back, in which case no attribute rows are written.
                if (geomId != -1) {
                    while (keyset.hasNext()) {
                        String key = (String) keyset.next();
                        lastStatment = "INSERT INTO geom_attr(shape_file_id, attr_name, attr_value, geom_id, shape_type) VALUES(?,?,?,?,?)";
                        Stmt stmt = db.prepare("INSERT INTO geom_attr(shape_file_id, attr_name, attr_value, geom_id, shape_type) VALUES(?,?,?,?,?)");
                        stmt.bind(1, shape_file_id);
                        stmt.bind(2, key);
                        stmt.bind(3, userData.get(key));
                        stmt.bind(4, geomId);
                        stmt.bind(5, "POINT");
                        stmt.step();
                    }
                }

            } catch (jsqlite.Exception ex) {
                ex.printStackTrace();
                if (lastStatment != null) {
                    Log.e("MapItFast", "Command: " + lastStatment);
                }
            }
        }
    }

    /**
     * Same flow as InsertPoint for geom_line, with attributes tagged LINE. Returns false when the
     * new row's id cannot be read or a statement throws; attribute rows inserted before a failure
     * stay.
     */
    public Boolean InsertPolyLine(String WKT, HashMap<String, String> userData, String shape_file_id, int SRID) {
        Boolean success = true;
        if (!isReadOnly) {
            String statement = "INSERT INTO geom_line(shape_file_id, geom, color) VALUES(?, GeomFromText(?, ?), '#bb00ff00')";
            try {
                Stmt insertStmt = db.prepare(statement);
                insertStmt.bind(1, shape_file_id);
                insertStmt.bind(2, WKT);
                insertStmt.bind(3, SRID);
                insertStmt.step();
                Set keys = userData.keySet();
                Iterator keyset = keys.iterator();
                // As in InsertPoint, the highest id stands for the row just inserted.
                String temp = "SELECT * FROM geom_line ORDER BY id DESC LIMIT 1";
                long geomId = -1;
                Stmt tempStmt = db.prepare(temp);
                // Only the first row is read, which ORDER BY id DESC LIMIT 1 makes the newest one.
                tempStmt.step();
                for (int j = 0; j < tempStmt.column_count(); j++) {
                    if (tempStmt.column_name(j).equals("id")) {
                        geomId = tempStmt.column_int(j);
                        break;
                    }
                }
                // Closing the lookup statement before the attribute inserts frees it as soon as
                // the id is known.
                tempStmt.close();
                if (geomId != -1) {
                    while (keyset.hasNext()) {
                        String key = (String) keyset.next();
                        Stmt stmt = db.prepare("INSERT INTO geom_attr(shape_file_id, attr_name, attr_value, geom_id, shape_type) VALUES(?,?,?,?,?)");
                        stmt.bind(1, shape_file_id);
                        stmt.bind(2, key);
                        stmt.bind(3, userData.get(key));
                        stmt.bind(4, geomId);
                        stmt.bind(5, "LINE");
                        stmt.step();
                    }
                } else {
                    success = false;
                }

            } catch (jsqlite.Exception ex) {
                success = false;
                return success;

            }
        }
        return success;
    }

    /**
     * Same flow for geom_polygon with attributes tagged POLYGON. Returns false when no id is found
     * or a statement throws, and true otherwise.
     */
    public Boolean InsertPolygon(String WKT, HashMap<String, String> userData, String shape_file_id, int SRID) {
        if (!isReadOnly) {
            String statement = "INSERT INTO geom_polygon(shape_file_id, geom, color) VALUES(?, GeomFromText(?, ?), '#bb00ff00')";
            try {
                Stmt insertStmt = db.prepare(statement);
                insertStmt.bind(1, shape_file_id);
                insertStmt.bind(2, WKT);
                insertStmt.bind(3, SRID);
                insertStmt.step();
                // Logs each column the INSERT statement reports after stepping, as a long, at
                // error level.
                for(int j = 0; j < insertStmt.column_count(); j ++){
                    Log.e("row data: ", String.valueOf(insertStmt.column_long(j)));
                }

                Set keys = userData.keySet();
                Iterator keyset = keys.iterator();

                String temp  = "SELECT * FROM geom_polygon ORDER BY id DESC LIMIT 1";
                long geomId = -1;
                Stmt tempStmt = db.prepare(temp);
                tempStmt.step();

                for (int j = 0; j < tempStmt.column_count(); j++) {
                    if (tempStmt.column_name(j).equals("id")) {
                        geomId =  tempStmt.column_int(j);
                        break;
                    }
                }
                tempStmt.close();

                // Without an id the attribute rows could not be linked, so the method returns
                // before writing any of them.
                if (geomId == -1) {
                    return false;
                }
                while (keyset.hasNext()) {
                    String key = (String) keyset.next();
                    Stmt stmt = db.prepare("INSERT INTO geom_attr(shape_file_id, attr_name, attr_value, geom_id, shape_type) VALUES(?,?,?,?,?)");
                    stmt.bind(1, shape_file_id);
                    stmt.bind(2, key);
                    stmt.bind(3, userData.get(key));
                    stmt.bind(4, geomId);
                    stmt.bind(5, "POLYGON");
                    stmt.step();
                }
            } catch (jsqlite.Exception ex) {

                return false;
            }
        }

        return true;
    }

    /**
     * Opens the database file read-only and installs a busy handler. If the stored version differs
     * from CurrentVersion, it closes and hands over to OpenDatabaseRW, which sets isReadOnly to
     * false and starts the upgrade. Errors, including java.lang.Error from the native library, are
     * printed.
     */
    public void OpenDatabaseRO() {
        isReadOnly = true;
        try {
            File file = new File(dirFold.getPath(), DataBaseName);
            try {
                // Creates an empty file when none exists, so the read-only open has a file to
                // attach to; an IOException here is ignored and left to the open call.
                file.createNewFile();
            } catch (IOException ex) {

            }
            db = new Database();
            db.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READONLY);
            db.busy_handler(new BusyHandler() {
                @Override
                // always keep waiting while the database is locked
                public boolean busy(String table, int count) {

                    return true;
                }
            });
            // Example: a fresh empty file gives -1 and an older file might give 2; both differ
            // from 3 and lead to the read-write path.
            int majorVersion = GetDbVersion();
            if(majorVersion != CurrentVersion){
                CloseDatabase();
                OpenDatabaseRW();
                return;
            }

        } catch (jsqlite.Exception | java.lang.Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens or creates the file read-write, marks the database busy and starts UpdateDatabase with
     * the stored version. The method returns without waiting for that thread, so isDatabaseBusy
     * stays true until the thread's callback clears it.
     */
    public void OpenDatabaseRW() {
        isReadOnly = false;
        try {
            File file = new File(dirFold.getPath(), DataBaseName);
            try {
                file.createNewFile();
            } catch (IOException ex) {

            }
            db = new Database();
            db.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READWRITE | jsqlite.Constants.SQLITE_OPEN_CREATE);
            // Set before the thread starts, so no caller sees a false flag while the upgrade is
            // still pending.
            isDatabaseBusy = true;
            int majorVersion = GetDbVersion();
            // GetDbVersion runs on this thread before the worker starts, so the version passed in
            // is the one stored at open time.
            UpdateDatabase ud = new UpdateDatabase(majorVersion, CurrentVersion);
            ud.setEvent(new callsback() {
                @Override
                public void finished() {
                    isDatabaseBusy = false;
                }
            });
            ud.start();
            db.busy_handler(new BusyHandler() {
                @Override
                // always keep waiting while the database is locked
                public boolean busy(String table, int count) {

                    return true;
                }
            });

        } catch (jsqlite.Exception | java.lang.Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs spatial initialization and table creation synchronously on the calling thread, holding
     * isDatabaseBusy true meanwhile, and returns this for chaining. Tables and columns that
     * already exist fail and are skipped, so it can run on a populated database.
     */
    public Be_Shape_File_Data_Access RebuildDatabase() {
        isDatabaseBusy = true;
        UpdateSpatial();
        createTables();
        isDatabaseBusy = false;
        return this;
    }

    /**
     * Sets f.Color on every point of shape shapeId whose attribute f.Column equals f.Value.
     */
    public void Update_Point_Color(String shapeId, Be_Shape_Filter f) {
        if (!isReadOnly) {
            // The subquery picks geometry ids from this shape's POINT attribute rows whose name
            // and value match; a null f.Column or f.Value matches nothing, since = NULL is never
            // true in SQL.
            String update = "UPDATE geom_point SET color = ? WHERE id IN (SELECT geom_id FROM geom_attr WHERE shape_type = 'POINT' AND attr_name = ? AND attr_value = ? AND shape_file_id = ?);";
            try {
                Stmt stmt = db.prepare(update);
                stmt.bind(1, f.Color);
                stmt.bind(2, f.Column);
                stmt.bind(3, f.Value);
                stmt.bind(4, shapeId);
                stmt.step();

            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives every distinct value of attribute f.Column among this shape's points its own random
     * color: each value gets a legend row through AddFilterToShape and an UPDATE of the matching
     * points. f.Value and f.Color are not read. Example: values A and B produce two legend rows
     * and two updates, each with a fresh color.
     */
    public void Update_Point_Random_Color(String shapeId, Be_Shape_Filter f) {
        if (!isReadOnly) {
            String selectStmt = "SELECT DISTINCT attr_value FROM geom_attr WHERE shape_type = 'POINT' AND attr_name = ? AND shape_file_id = ?;";
            List<String> values = new ArrayList();

            try {
                Stmt stmt = db.prepare(selectStmt);
                stmt.bind(1, f.Column);
                stmt.bind(2, shapeId);
                // All values are collected before any update runs, so the select has finished
                // before its rows' points are recolored.
                while (stmt.step()) {
                    Integer count = stmt.column_count();
                    for (int j = 0; j < count; j++) {
                        if (stmt.column_name(j).equals("attr_value")) {
                            values.add(stmt.column_string(j));
                        }
                    }
                }
                // An error inside this loop stops it, keeping the colors and legend rows already
                // written for earlier values.
                for (String value : values) {
                    String randomColor = GetRandomColor();
                    AddFilterToShape(shapeId, f.Column, value, randomColor);
                    String update = "UPDATE geom_point SET color = ? WHERE id IN (SELECT geom_id FROM geom_attr WHERE shape_type = 'POINT' AND attr_name = ? AND attr_value = ? AND shape_file_id = ?);";
                    Stmt updateStmt = db.prepare(update);
                    updateStmt.bind(1, randomColor);
                    updateStmt.bind(2, f.Column);
                    updateStmt.bind(3, value);
                    updateStmt.bind(4, shapeId);
                    updateStmt.step();
                }
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as Update_Point_Random_Color, but over geom_line rows and attribute rows tagged LINE.
     */
    public void Update_PolyLine_Random_Color(String shapeId, Be_Shape_Filter f) {
        if (!isReadOnly) {
            String selectStmt = "SELECT DISTINCT attr_value FROM geom_attr WHERE shape_type = 'LINE' AND attr_name = ? AND shape_file_id = ?;";
            List<String> values = new ArrayList();

            try {
                Stmt stmt = db.prepare(selectStmt);
                stmt.bind(1, f.Column);
                stmt.bind(2, shapeId);
                while (stmt.step()) {
                    Integer count = stmt.column_count();
                    for (int j = 0; j < count; j++) {
                        if (stmt.column_name(j).equals("attr_value")) {
                            values.add(stmt.column_string(j));
                        }
                    }
                }
                for (String value : values) {
                    String randomColor = GetRandomColor();
                    AddFilterToShape(shapeId, f.Column, value, randomColor);
                    String update = "UPDATE geom_line SET color = ? WHERE id IN (SELECT geom_id FROM geom_attr WHERE shape_type = 'LINE' AND attr_name = ? AND attr_value = ? AND shape_file_id = ?);";
                    Stmt updateStmt = db.prepare(update);
                    updateStmt.bind(1, randomColor);
                    updateStmt.bind(2, f.Column);
                    updateStmt.bind(3, value);
                    updateStmt.bind(4, shapeId);
                    updateStmt.step();
                }
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets f.Color on every polygon of shape shapeId whose attribute f.Column equals f.Value.
     */
    public void Update_Polygon_Color(String shapeId, Be_Shape_Filter f) {
        if (!isReadOnly) {
            // POLYGON must match the tag InsertPolygon writes, or no attribute rows are found and
            // nothing is recolored.
            String update = "UPDATE geom_polygon SET color = ? WHERE id IN (SELECT geom_id FROM geom_attr WHERE shape_type = 'POLYGON' AND attr_name = ? AND attr_value = ? AND shape_file_id = ?);";
            try {
                Stmt stmt = db.prepare(update);
                stmt.bind(1, f.Color);
                stmt.bind(2, f.Column);
                stmt.bind(3, f.Value);
                stmt.bind(4, shapeId);
                stmt.step();

            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polygon counterpart of Update_Point_Random_Color: one random color, one legend row and one
     * UPDATE per distinct value of f.Column among this shape's polygons.
     */
    public void Update_Polygon_Random_Color(String shapeId, Be_Shape_Filter f) {
        if (!isReadOnly) {
            String selectStmt = "SELECT DISTINCT attr_value FROM geom_attr WHERE shape_type = 'POLYGON' AND attr_name = ? AND shape_file_id = ?;";
            List<String> values = new ArrayList();

            try {
                Stmt stmt = db.prepare(selectStmt);
                stmt.bind(1, f.Column);
                stmt.bind(2, shapeId);
                while (stmt.step()) {
                    Integer count = stmt.column_count();
                    for (int j = 0; j < count; j++) {
                        if (stmt.column_name(j).equals("attr_value")) {
                            values.add(stmt.column_string(j));
                        }
                    }
                }
                for (String value : values) {
                    String randomColor = GetRandomColor();
                    AddFilterToShape(shapeId, f.Column, value, randomColor);
                    String update = "UPDATE geom_polygon SET color = ? WHERE id IN (SELECT geom_id FROM geom_attr WHERE shape_type = 'POLYGON' AND attr_name = ? AND attr_value = ? AND shape_file_id = ?);";
                    Stmt updateStmt = db.prepare(update);
                    updateStmt.bind(1, randomColor);
                    updateStmt.bind(2, f.Column);
                    updateStmt.bind(3, value);
                    updateStmt.bind(4, shapeId);
                    updateStmt.step();
                }
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets f.Color on every line of shape shapeId whose attribute f.Column equals f.Value.
     */
    public void Update_Polyline_Color(String shapeId, Be_Shape_Filter f) {
        if (!isReadOnly) {
            // LINE is the tag InsertPolyLine writes for line attributes.
            String update = "UPDATE geom_line SET color = ? WHERE id IN (SELECT geom_id FROM geom_attr WHERE shape_type = 'LINE' AND attr_name = ? AND attr_value = ? AND shape_file_id = ?);";
            try {
                Stmt stmt = db.prepare(update);
                stmt.bind(1, f.Color);
                stmt.bind(2, f.Column);
                stmt.bind(3, f.Value);
                stmt.bind(4, shapeId);
                stmt.step();

            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an explicit transaction and clears the success flag. Expected call order is
     * beginTransaction, the writes, setTransactionSuccessful, then endTransaction; leaving out
     * setTransactionSuccessful makes endTransaction roll everything back.
     */
    public void beginTransaction() {
        transactionSuccessful = false;
        try {
            db.exec("BEGIN TRANSACTION;", null);
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits only when setTransactionSuccessful was called since beginTransaction, otherwise
     * rolls back; the flag is cleared either way so the next transaction starts unmarked.
     */
    public void endTransaction() {
        try {
            if(transactionSuccessful){
                db.exec("COMMIT;", null);
            }else{
                db.exec("ROLLBACK;", null);
            }
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }
        transactionSuccessful = false;
    }

    /**
     * Returns the attribute name/value pairs of one geometry chosen by shape_type and geom_id.
     * Geometry ids come from each table's AUTOINCREMENT, so type plus id pick a single geometry
     * whatever shape it belongs to.
     */
    public HashMap<String,String>getAttrs(String geomType, Integer geomId) {
        HashMap<String,String> attrs = new HashMap<>();
        String statement = "SELECT * FROM geom_attr " +
                " WHERE shape_type = ? AND geom_id = ?;";
        try{
            Stmt stmt = db.prepare(statement);
            stmt.bind(1, geomType);
            // intValue unboxes geomId, so a null geomId throws before the query runs.
            stmt.bind(2, geomId.intValue());
            while(stmt.step()){
                String key = "";
                String value = "";
                for(int  j = 0; j < stmt.column_count(); j ++){
                    if(stmt.column_name(j).equals("attr_name")){
                        key = stmt.column_string(j);
                    }else if(stmt.column_name(j).equals("attr_value")){
                        value = stmt.column_string(j);
                    }
                }
                // Rows with an empty name or value are left out, and a later row with the same
                // name overwrites an earlier one in the map.
                if(!key.isEmpty()){
                    if(!value.isEmpty()){
                        attrs.put(key, value);
                    }
                }
            }
        }catch(jsqlite.Exception ex){
            ex.printStackTrace();
        }
        return attrs;
    }

    /**
     * Lists every id_map row as a Be_Shape_File with its row id, file name and shape_file_id, read
     * by column name; on error the shapes read so far are returned.
     */
    public List<Be_Shape_File>getShapes() {
        List<Be_Shape_File> shapes = new ArrayList<>();
        try {
            Stmt stmt = db.prepare("SELECT * FROM id_map");
            while (stmt.step()) {
                Be_Shape_File shapefile = new Be_Shape_File();
                for (int j = 0; j < stmt.column_count(); j++) {
                    String column_name = stmt.column_name(j);
                    if(column_name.equals("id")){
                        shapefile.id = stmt.column_int(j);
                    }else if(column_name.equals("file_name")){
                       shapefile.ShapeFileName = stmt.column_string(j);
                    }else if(column_name.equals("shape_file_id")){
                        shapefile.ShapeFileId = stmt.column_string(j);
                    }
                }
                // Rows whose shape_file_id is empty are skipped, so only registered shapes with an
                // id are listed.
                if(!shapefile.ShapeFileId.isEmpty()){
                    shapes.add(shapefile);
                }
            }
        }catch(jsqlite.Exception ex){
            ex.printStackTrace();
        }
        return shapes;
    }

    /**
     * Returns the shape id stored for fileName in the app's overlay record, or creates one: a
     * fresh random UUID is registered in id_map and saved back to that record. The record is
     * dereferenced without a check, so it must already exist for fileName. The local db here is
     * the app database, while this.db is the shape connection.
     */
    public String get_shape_file_id(String fileName) {
        MapItFastDatabase db = MapItFastDatabase.getDatabase(context);
        UUID shape_id = UUID.randomUUID();
        OfflineOverlay dbOverlay = db.getOfflineOverlayDao().findByFileName(fileName);
        // A UUID string has 36 characters, so the length test reuses any stored UUID and replaces
        // an empty or short value.
        if (dbOverlay.shapefileId != null && dbOverlay.shapefileId.length() > 5) {
            return dbOverlay.shapefileId;
        }
        // An id_map insert failure is only logged; the new id is still saved to the overlay record
        // and returned.
        try {
            Stmt stmt = this.db.prepare("INSERT INTO id_map(file_name, shape_file_id) VALUES(?, ?);");
            stmt.bind(1, fileName);
            stmt.bind(2, shape_id.toString());
            stmt.step();
        } catch (jsqlite.Exception e) {
            Log.e("error creating id_map", e.toString());
        }

        // Saving the id back makes the next call for the same file name return it instead of
        // creating another.
        dbOverlay.shapefileId = shape_id.toString();
        db.getOfflineOverlayDao().update(dbOverlay);

        return shape_id.toString();
    }

    /**
     * Marks the current transaction for commit by the next endTransaction.
     */
    public void setTransactionSuccessful() {
        transactionSuccessful = true;
    }

    /**
     * Closes stmt, ignoring null and close errors, so cleanup inside hasNext cannot throw.
     */
    private static void closeQuietly(Stmt stmt) {
        if (stmt == null) {
            return;
        }
        try {
            stmt.close();
        } catch (jsqlite.Exception ex) {
        }
    }

    /**
     * Returns a lazy view of this shape's lines whose bounding rectangles relate to the view box.
     * Each iterator() call builds and prepares its own statement, so iterating twice runs the
     * query twice. Every hasNext call steps the statement once, so callers must call hasNext
     * exactly once before each next, as a for-each loop does.
     */
    public Iterable<PolylineOverlay> GetLinesFromShape(BoundingBox bounds, String Shape_Id) {

        return new Iterable<PolylineOverlay>() {
            @Override
            public Iterator<PolylineOverlay> iterator() {
                // BuildMBR receives west, north, east, south and SRID 4326; the three tests keep
                // rows whose rectangle lies inside the box, overlaps it or encloses it. The box
                // coordinates are written into the text and only the shape id is bound.
                String Statement = "SELECT *, AsText(geom) AS text, AsBinary(geom) AS bin FROM geom_line WHERE (MBRContains(BuildMBR(" +
                        Double.toString(bounds.getLonWest())
                        + ", " +
                        Double.toString(bounds.getLatNorth())
                        + ", " +
                        Double.toString(bounds.getLonEast())
                        + ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) " +
                        "OR MBROverlaps(BuildMBR(" + Double.toString(bounds.getLonWest()) +
                        ", " +
                        Double.toString(bounds.getLatNorth()) +
                        ", " +
                        Double.toString(bounds.getLonEast()) +
                        ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) " +
                        "OR MBRWithin(BuildMBR(" + Double.toString(bounds.getLonWest()) +
                        ", " +
                        Double.toString(bounds.getLatNorth()) +
                        ", " +
                        Double.toString(bounds.getLonEast()) +
                        ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) ) AND shape_file_id = ?";
                Stmt statement = null;
                try {

                    // If preparing or binding fails, statement stays null and the iterator yields
                    // nothing.
                    Stmt prepared = db.prepare(Statement);
                    prepared.bind(1, Shape_Id);
                    statement = prepared;
                } catch (jsqlite.Exception ex) {

                }
                // The anonymous iterator can only capture an effectively final local, and
                // statement is assigned twice, hence this copy.
                final Stmt current = statement;

                return new Iterator<PolylineOverlay>() {
                    int rowCount = 0;
                    @Override
                    public boolean hasNext() {

                        // The count rises before stepping, so at most maxNumberOfItems rows are
                        // returned: with 1000, the 1001st call closes the statement and returns
                        // false without stepping.
                        rowCount++;
                        if(rowCount > maxNumberOfItems){
                            closeQuietly(current);
                            return false;
                        }
                        try {
                            if (current != null) {
                                if (current.step()) {
                                    return true;
                                }
                                // Closing once the rows run out frees the statement as soon as the
                                // iteration is exhausted.
                                closeQuietly(current);
                            }
                        } catch (jsqlite.Exception ex) {
                            closeQuietly(current);
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public PolylineOverlay next() {
                        // Reads the row the last hasNext stepped to; columns are matched by name,
                        // so their order in the select does not matter.
                        try {
                            Be_Shape_Line Line = new Be_Shape_Line();


                            Integer count = current.column_count();
                            for (int j = 0; j < count; j++) {
                                String columnName = current.column_name(j);
                                if (columnName.equals("id")) {
                                    Line.Id = current.column_int(j);
                                } else if (columnName.equals("shape_file_id")) {
                                    Line.shape_file_id = current.column_string(j);
                                } else if (columnName.equals("bin")) {
                                    // bin holds AsBinary(geom), which parseWKB turns into the
                                    // line's points for getPd.
                                    Line.parseWKB(current.column_bytes(j));
                                } else if(current.column_name(j).equals("color")){
                                    Line.Color = current.column_string(j);
                                }
                            }
                            PolylineOverlay overlay = new PolylineOverlay(Line.getPd(), Line.Color);
                            overlay.featureId = Line.Id;
                            return overlay;
                        } catch (jsqlite.Exception ex) {

                            // A column read error yields null rather than ending the iteration, so
                            // consumers can receive null elements.
                            return null;
                        }
                    }

                    // Removal does nothing; rows are only read.
                    @Override
                    public void remove() {

                    }
                };
            }
        };
    }

    /**
     * Reads every point of Shape_Id with coordinates from ST_X and ST_Y. The WHERE on the id_map
     * alias keeps only shapes registered there, and each matching id_map row yields its own copy
     * of a point.
     */
    public List<Be_Shape_Point> GetPointsFromShape(String Shape_Id){


        // geom is used both as the table alias and as the geometry column name, hence geom.geom
        // inside ST_X and ST_Y.
        String selectGeometries = "SELECT geom.*, ST_X(geom.geom) AS Longitude, ST_Y(geom.geom) AS Latitude FROM geom_point AS geom LEFT JOIN id_map AS idm ON idm.shape_file_id = geom.shape_file_id WHERE idm.shape_file_id = ?;";
        List<Be_Shape_Point> shapes = new ArrayList<Be_Shape_Point>();
        int shape_count = 0;
        try {
            Stmt fetchGeometrires = db.prepare(selectGeometries);
            fetchGeometrires.bind(1, Shape_Id);
            while (fetchGeometrires.step()) {
                shape_count++;
                // More matching rows than maxNumberOfItems give an empty list, not a truncated
                // one: with the cap at 1000, row 1001 discards the 1000 points already built.
                if(shape_count > maxNumberOfItems){
                    return new ArrayList<>();
                }
                Be_Shape_Point Shape_Point = new Be_Shape_Point();
                Be_Point PTData = new Be_Point();
                for (int j = 0; j < fetchGeometrires.column_count(); j++) {
                    if (fetchGeometrires.column_name(j).equals("id")) {
                        Shape_Point.Id = fetchGeometrires.column_int(j);
                    } else if (fetchGeometrires.column_name(j).equals("shape_file_id")) {
                        Shape_Point.shape_file_id = fetchGeometrires.column_string(j);
                    } else if (fetchGeometrires.column_name(j).equals("Longitude")) {
                        PTData.Longitude = fetchGeometrires.column_double(j);
                        // Longitude and Latitude can arrive in either column order, so PointData
                        // is attached after whichever comes second; a point missing either keeps
                        // PointData null.
                        if (PTData.Longitude != null && PTData.Latitude != null) {
                            Shape_Point.PointData = PTData;
                        }
                    } else if (fetchGeometrires.column_name(j).equals("Latitude")) {
                        PTData.Latitude = fetchGeometrires.column_double(j);
                        if (PTData.Longitude != null && PTData.Latitude != null) {
                            Shape_Point.PointData = PTData;
                        }
                    }
                }
                // Collects this point's info rows into a local map, keeping only pairs with a
                // non-empty key and value; the id is written into the SQL text.
                if(Shape_Point.Id != null) {
                    String infoQuery = "SELECT * FROM info WHERE geom_type = 'POINT' AND geom_id = {id};".replace("{id}", Integer.toString(Shape_Point.Id));
                    Stmt stmtInfo = db.prepare(infoQuery);
                    Map<String,String> info = new HashMap<String,String>();
                    while (stmtInfo.step()) {
                        String key = "";
                        String value = "";
                        for(int k = 0; k < stmtInfo.column_count(); k ++){
                            if(stmtInfo.column_name(k).equals("key")){
                                key = stmtInfo.column_string(k);
                            }else if(stmtInfo.column_name(k).equals("value")){
                                value = stmtInfo.column_string(k);
                            }
                        }
                        if(!key.isEmpty() && !value.isEmpty()){
                            info.put(key, value);
                        }

                    }
                }
                // Points without both coordinates are dropped here.
                if(Shape_Point.PointData != null){
                    shapes.add(Shape_Point);
                }


            }

        } catch (jsqlite.Exception ex) {
            ex.printStackTrace();
        }
        return shapes;
    }
    /**
     * Reads every polygon of Shape_Id with the same id_map join and row cap as the point reader.
     * The geometry comes back as WKT, is parsed with JTS and re-encoded to WKB, so parseWKB
     * handles both this path and the bounding-box reader. A WKT parse error ends the read and
     * returns the polygons built so far.
     */
    public List<Be_Shape_Polygon> GetPoylgonsFromShape(String Shape_Id) {
        List<Be_Shape_Polygon> polygons = new ArrayList<>();
        String selectGeometries = "SELECT geom.*, AsText(geom.geom) AS geomtry, GArea(geom.geom) AS area FROM geom_polygon AS geom LEFT JOIN id_map AS idm ON idm.shape_file_id = geom.shape_file_id WHERE idm.shape_file_id = ?;";

        try {
            Stmt fetchGeometrires = db.prepare(selectGeometries);
            fetchGeometrires.bind(1, Shape_Id);
            int polygon_count = 0;
            while (fetchGeometrires.step()) {
                polygon_count++;
                if(polygon_count > maxNumberOfItems){
                    return new ArrayList<>();
                }
                Be_Shape_Polygon polygon = new Be_Shape_Polygon();
                Be_GeoPolygon geoPolygon = new Be_GeoPolygon();
                for (int j = 0; j < fetchGeometrires.column_count(); j++) {
                    if (fetchGeometrires.column_name(j).equals("id")) {
                        polygon.Id = fetchGeometrires.column_int(j);
                    } else if (fetchGeometrires.column_name(j).equals("shape_file_id")) {
                        polygon.shape_file_id = fetchGeometrires.column_string(j);
                    } else if (fetchGeometrires.column_name(j).equals("geomtry")) {
                        // PolygonData receives a new, empty Be_GeoPolygon before the geometry is
                        // parsed.
                        polygon.PolygonData = geoPolygon;
                        // The points go to pd, read from the geometry's text.
                        polygon.parseWKB(new WKBWriter().write(new WKTReader().read(fetchGeometrires.column_string(j))));
                    }

                }
                // Same info lookup as the point reader, with geom_type POLYGON.
                if(polygon.Id != null) {
                    String infoQuery = "SELECT * FROM info WHERE geom_type = 'POLYGON' AND geom_id = {id};".replace("{id}", Integer.toString(polygon.Id));
                    Stmt stmtInfo = db.prepare(infoQuery);
                    Map<String,String> info = new HashMap<String,String>();
                    while (stmtInfo.step()) {
                        String key = "";
                        String value = "";
                        for(int k = 0; k < stmtInfo.column_count(); k ++){
                            if(stmtInfo.column_name(k).equals("key")){
                                key = stmtInfo.column_string(k);
                            }else if(stmtInfo.column_name(k).equals("value")){
                                value = stmtInfo.column_string(k);
                            }
                        }
                        if(!key.isEmpty() && !value.isEmpty()){
                            info.put(key, value);
                        }

                    }
                }

                // Unlike the point reader, each polygon row is added without checking its
                // geometry.
                polygons.add(polygon);
            }

        } catch (jsqlite.Exception | ParseException ex) {
            ex.printStackTrace();
        }
        return polygons;
    }

    /**
     * Finds the shape_file_id registered for file_name; with several id_map rows for one name the
     * last one stepped wins, and an unknown name or an error gives an empty string.
     */
    public String GetShapeFileId(String file_name)
    {

        String row_id = "";
        String Statement = "SELECT * FROM id_map WHERE file_name = ?;";
        try {

            Stmt fetchShapeId = db.prepare(Statement);
            fetchShapeId.bind(1, file_name);

            while (fetchShapeId.step()) {
                for (int j = 0; j < fetchShapeId.column_count(); j++) {
                    if (fetchShapeId.column_name(j).equals("shape_file_id")) {
                        row_id = fetchShapeId.column_string(j);
                        Log.e("Shape id", row_id);
                    }

                }

            }
        } catch (jsqlite.Exception ex) {
            ex.printStackTrace();
            Log.e("Error creating ", "blah blah blah idkidc error");
        }

        return row_id;
    }

    /**
     * Polygon counterpart of the bounding-box line reader: the same box test, one statement per
     * iterator() call, one step per hasNext call and the same row cap.
     */
    public Iterable<PolygonOverlay> GetPoylgonsFromShape(BoundingBox bounds, String Shape_Id) {

        return new Iterable<PolygonOverlay>() {
            @Override
            public Iterator<PolygonOverlay> iterator() {
                // Only id, shape_file_id, color and the WKB are selected, which is all next reads.
                String Statement = "SELECT id, shape_file_id, color, AsBinary(geom) AS bin FROM geom_polygon WHERE (MBRContains(BuildMBR(" +
                        Double.toString(bounds.getLonWest())
                        + ", " +
                        Double.toString(bounds.getLatNorth())
                        + ", " +
                        Double.toString(bounds.getLonEast())
                        + ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) " +
                        "OR MBROverlaps(BuildMBR(" + Double.toString(bounds.getLonWest()) +
                        ", " +
                        Double.toString(bounds.getLatNorth()) +
                        ", " +
                        Double.toString(bounds.getLonEast()) +
                        ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) " +
                        "OR MBRWithin(BuildMBR(" + Double.toString(bounds.getLonWest()) +
                        ", " +
                        Double.toString(bounds.getLatNorth()) +
                        ", " +
                        Double.toString(bounds.getLonEast()) +
                        ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) ) AND shape_file_id = ?";
                Stmt statement = null;
                try {

                    Stmt prepared = db.prepare(Statement);
                    prepared.bind(1, Shape_Id);
                    statement = prepared;
                } catch (jsqlite.Exception ex) {

                }
                // Effectively final copy for capture by the iterator, as in the line reader.
                final Stmt current = statement;

                return new Iterator<PolygonOverlay>() {
                    int rowCount = 0;
                    @Override
                    public boolean hasNext() {
                        // Same counting as the line iterator, so at most maxNumberOfItems rows
                        // come back; past the cap, or once the rows run out, hasNext returns
                        // false.
                        rowCount++;
                        if(rowCount > maxNumberOfItems){
                            return false;
                        }
                        try {
                            if (current != null) {
                                return current.step();
                            }
                        } catch (jsqlite.Exception ex) {
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public PolygonOverlay next() {
                        // Builds the overlay from the points parseWKB puts in polygon.pd and the
                        // stored color; a column read error returns null.
                        try {
                            Be_Shape_Polygon polygon = new Be_Shape_Polygon();


                            Integer count = current.column_count();
                            for (int j = 0; j < count; j++) {
                                String columnName = current.column_name(j);
                                if (columnName.equals("id")) {
                                    polygon.Id = current.column_int(j);
                                } else if (columnName.equals("shape_file_id")) {
                                    polygon.shape_file_id = current.column_string(j);
                                } else if (columnName.equals("bin")) {
                                    polygon.parseWKB(current.column_bytes(j));
                                } else if(current.column_name(j).equals("color")){
                                    polygon.Color = current.column_string(j);
                                }
                            }
                            // featureId carries the geom_polygon row id, the same id getAttrs
                            // expects with type POLYGON.
                            PolygonOverlay overlay = new PolygonOverlay(polygon.pd, polygon.Color);
                            overlay.featureId = polygon.Id;
                            return overlay;
                        } catch (jsqlite.Exception ex) {

                            return null;
                        }
                    }

                    // Removal does nothing, as in the line iterator.
                    @Override
                    public void remove() {

                    }
                };
            }
        };
    }

    /**
     * Point counterpart of the bounding-box readers: same box test, statement per iterator() call,
     * step per hasNext and row cap.
     */
    public Iterable<PointOverlay> GetPointsFromShape(BoundingBox bounds, String Shape_Id) {

        return new Iterable<PointOverlay>() {
            @Override
            public Iterator<PointOverlay> iterator() {
                // The table is aliased gp, so the shape filter names gp.shape_file_id.
                String Statement = "SELECT *, AsText(gp.geom) AS text, AsBinary(gp.geom) AS bin FROM geom_point AS gp WHERE (MBRContains(BuildMBR(" +
                        Double.toString(bounds.getLonWest())
                        + ", " +
                        Double.toString(bounds.getLatNorth())
                        + ", " +
                        Double.toString(bounds.getLonEast())
                        + ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) " +
                        "OR MBROverlaps(BuildMBR(" + Double.toString(bounds.getLonWest()) +
                        ", " +
                        Double.toString(bounds.getLatNorth()) +
                        ", " +
                        Double.toString(bounds.getLonEast()) +
                        ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) " +
                        "OR MBRWithin(BuildMBR(" + Double.toString(bounds.getLonWest()) +
                        ", " +
                        Double.toString(bounds.getLatNorth()) +
                        ", " +
                        Double.toString(bounds.getLonEast()) +
                        ", " +
                        Double.toString(bounds.getLatSouth()) +
                        ", 4326), geom) ) AND gp.shape_file_id = ?";
                Stmt statement = null;
                try {

                    Stmt prepared = db.prepare(Statement);
                    prepared.bind(1, Shape_Id);
                    statement = prepared;
                } catch (jsqlite.Exception ex) {

                }
                final Stmt current = statement;

                return new Iterator<PointOverlay>() {
                    int rowCount = 0;
                    @Override
                    public boolean hasNext() {
                        // rowCount rises on every call, so calling hasNext twice without next
                        // skips a row and also uses up part of the cap.
                        rowCount++;
                        if(rowCount > maxNumberOfItems){
                            return false;
                        }
                        try {
                            if (current != null) {
                                return current.step();
                            }
                        } catch (jsqlite.Exception ex) {
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public PointOverlay next() {
                        try {
                            Be_Shape_Point point = new Be_Shape_Point();


                            Integer count = current.column_count();
                            for (int j = 0; j < count; j++) {
                                String columnName = current.column_name(j);
                                if (columnName.equals("id")) {
                                    point.Id = current.column_int(j);
                                } else if (columnName.equals("shape_file_id")) {
                                    point.shape_file_id = current.column_string(j);
                                } else if (columnName.equals("bin")) {
                                    point.parseWKB(current.column_bytes(j));
                                } else if(current.column_name(j).equals("color")){
                                    point.Color = current.column_string(j);
                                }
                            }
                            // The overlay is built from the Be_Shape_Point itself after parseWKB
                            // has filled it, and featureId carries the geom_point row id.
                            PointOverlay overlay = new PointOverlay(point, point.Color);
                            overlay.featureId = point.Id;
                            return overlay;
                        } catch (jsqlite.Exception ex) {

                            return null;
                        }
                    }

                    @Override
                    public void remove() {

                    }
                };
            }
        };
    }
}
