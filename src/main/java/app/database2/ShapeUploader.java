/*
 * Imports every shape in a zipped shapefile into the local spatial store on a background AsyncTask
 * and exposes its progress for display. The constructor builds the task and starts it at once.
 * doInBackground lists each .shp entry and copies the matching .dbf to a temporary file for
 * attributes. It reads the .prj text for a zone and hemisphere, then walks the shape records and
 * inserts each point, line part or polygon part as WKT with SRID 4326, in one transaction per
 * shape. The task's public counters, finished flag and startTime are read by the outer getters to
 * derive counts, percentage and time left, which draw paints on the map.
 */
package app.database2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dorlero.MapItFast.BusinessObjects.Be_Shape_File_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Line;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Point;
import com.dorlero.MapItFast.BusinessObjects.Shapes.Be_Shape_Polygon;
import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.Tools.CoordinateProjection;

import format.records.AbstractRecord;
import format.records.LatLonPoint;
import shapeheader.ShapeBounds;
import shapefile.ValidationOptions;
import shapefile.ShapeReader;
import shaperecords.AppLogger;
import shaperecords.ApplicatorRecord;
import shaperecords.PayloadBuilder;
import shaperecords.PointRecord;
import shaperecords.PolygonRecord;
import shaperecords.PolylineRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.knaw.dans.common.dbflib.Field;
import nl.knaw.dans.common.dbflib.Record;
import nl.knaw.dans.common.dbflib.Table;

import org.osmdroid.views.MapView;

public class ShapeUploader  {

    /**
     * Set in the constructor and cleared by dispose; draw checks it for null before reading
     * progress.
     */
    private UploadTask uploadTask;
    /**
     * Every insert looks up the shape file id from this name, and draw shows it in the progress
     * text.
     */
    public String shapeFileName;

    /**
     * Both callbacks are called directly from doInBackground, so they run on the executor thread,
     * not the UI thread.
     */
    public interface UploadListener{


        void OnComplete(String title,String message);

        void OnError(String title,String message);
    }

    /**
     * doInBackground returns null on every path, and publishProgress is never used; the outer
     * class polls the public fields below instead.
     */
    private class UploadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set from the .dbf record count of the shape being read, and replaced for each shape in
         * the zip.
         */
        public int totalCount = 0;
        /**
         * Advanced once per shape record read, including records of types that are only logged,
         * and set to totalCount when all shapes are done.
         */
        public int processedCount = 0;
        /**
         * Set to true before each return from doInBackground, whether it succeeded or failed;
         * isRunning treats false as still working.
         */
        public boolean finished;
        public UploadListener listener;
        private String zipPath;
        /**
         * Replaced by each listShapeNames or openEntry call, so only the last opened ZipFile is
         * held here, and that is the one the per-shape finally block closes.
         */
        private ZipFile zipFile;
        public Be_Shape_File_Data_Access database;
        /**
         * Taken when the task object is built, just before the outer constructor starts it, and
         * used as the base of the time-remaining estimate.
         */
        public Calendar startTime = Calendar.getInstance();


        /**
         * Only prepares state; the work begins when the outer constructor calls executeOnExecutor.
         */
        public UploadTask(Context context, String path) {
            database = new Be_Shape_File_Data_Access(context,false);
            zipPath = path;
            finished = false;
        }

        /**
         * Reads the .dbf row at index and maps each field name in fields to its value as text. A
         * missing value becomes an empty string. If the row itself can't be read, the map built so
         * far is returned, possibly empty. The index is the shape record number, so row and shape
         * stay paired.
         */
        private HashMap<String, String> buildAttributes(Table db, int index, List<Field> fields) {
            HashMap<String, String> map = new HashMap<>();

            try {
                final Record record = db.getRecordAt(index);
                for (final Field field: fields) {
                    String value;
                    value = "";

                    try {
                        // CHARACTER, DATE and FLOAT use typed getters with a null check. NUMBER
                        // tries the typed getter and falls back to the raw value. Every other type
                        // uses the raw value's toString.
                        switch (field.getType()) {
                            case CHARACTER:
                                value = record.getStringValue(field.getName());
                                break;
                            case DATE:
                                Date date = record.getDateValue(field.getName());
                                value = date != null ? date.toString() : "";
                                break;
                            case FLOAT:
                                Number number = record.getNumberValue(field.getName());
                                value = number != null ? number.toString() : "";
                                break;
                            case NUMBER:
                                // If getNumberValue returns null or throws, the raw value is
                                // tried; a null raw value leaves the text empty.
                                try {
                                    value = record.getNumberValue(field.getName()).toString();
                                } catch (Exception ignored2) {
                                    try {
                                        value = record.getRawValue(field).toString();
                                    } catch (NullPointerException ignored3) {
                                        // ignore exception
                                    }
                                }
                                break;
                            default:
                                value = record.getRawValue(field).toString();
                                break;
                        }
                    } catch (NullPointerException ignored) {
                        // a missing value leaves the attribute empty
                    }

                    // The key is put even when its read failed, so every field that was reached
                    // appears once, with "" as the worst case.
                    map.put(field.getName(), value);
                }
            } catch (Exception ex) {
                // An error here stops the loop, so fields after the failing one are absent from
                // the returned map.
                ex.printStackTrace();
            }

            return map;
        }

        /**
         * Writes the whole of input into dbf and closes input when done. It first creates the
         * parentDbf folders and the file if dbf is missing, or deletes and recreates it if it
         * exists. It returns dbf on every path, even after a failed copy; the caller only notices
         * when Table opens the file.
         */
        private File copyStreamToFile(InputStream input,File dbf,File parentDbf) {
            // create target location folder on the device
            if(!dbf.exists()){
                try {
                    parentDbf.mkdirs();
                    dbf.createNewFile();
                } catch (Exception e) {
                }

            }
            else{
                dbf.delete();
                try{
                    dbf.createNewFile();
                }catch (Exception ex){

                }
            }
            OutputStream out = null;

            try {
                out = new FileOutputStream(dbf);
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[4096];
                int len;
                while ((len = input.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return dbf;
        }


        /**
         * Returns the name of each entry ending in .shp (checked case-insensitively) with ".shp"
         * removed, e.g. "data/roads.shp" gives "data/roads". On error, the stack trace is printed
         * and the names gathered so far are returned. An empty list makes doInBackground go
         * straight to OnComplete.
         */
        public List<String> listShapeNames(String zipFile) {
            final List<String> shapeNames = new ArrayList<>();

            try {
                this.zipFile = new ZipFile(zipFile);
                Enumeration<? extends ZipEntry> files = this.zipFile.entries();

                while (files.hasMoreElements()) {
                    final ZipEntry entry = files.nextElement();
                    final String name = entry.getName();

                    if (name.toLowerCase().endsWith(".shp")) {
                        shapeNames.add(name.replace(".shp", ""));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return shapeNames;
        }

        /**
         * Opens the zip anew and returns a stream for the first non-directory entry whose
         * lower-cased name starts with entryName and ends with extension. extension must be lower
         * case and include its dot, e.g. ".dbf". Matching is by prefix, so for "road" an entry
         * "roads.dbf" also matches, and zip order decides. Returns null when nothing matches or on
         * error.
         */
        public InputStream openEntry(String zipFile, String extension, String entryName) {
            entryName = entryName.toLowerCase();
            ZipFile myZipFile=null;
            try {
                // Keeping the new ZipFile in the field lets the finally block in doInBackground
                // close the most recently opened one.
                myZipFile = this.zipFile = new ZipFile(zipFile);
                Enumeration<? extends ZipEntry> files = myZipFile.entries();

                while (files.hasMoreElements()) {
                    ZipEntry entry = files.nextElement();


                    // Directory entries are skipped. The four branches below differ only in the
                    // extension each accepts.
                    if (entry != null && entry.isDirectory()) {
                        continue;
                    }

                    String name = entry.getName();
                    if (name.toLowerCase().endsWith(".shp") && extension.equals(".shp") && name.toLowerCase().startsWith(entryName)) {
                        return myZipFile.getInputStream(entry);
                    }

                    if (name.toLowerCase().endsWith(".prj") && extension.equals(".prj") && name.toLowerCase().startsWith(entryName)) {
                        return myZipFile.getInputStream(entry);
                    }

                    if (name.toLowerCase().endsWith(".shx") && extension.equals(".shx") && name.toLowerCase().startsWith(entryName)) {
                        return myZipFile.getInputStream(entry);
                    }

                    if (name.toLowerCase().endsWith(".dbf") && extension.equals(".dbf") && name.toLowerCase().startsWith(entryName)) {
                        return myZipFile.getInputStream(entry);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        // The zone is the last "_" part of the first quoted name in the .prj text: a number followed by the hemisphere letter
        public String parseZoneNumber(String data) {
            // Example: text starting PROJCS["NAD_1983_UTM_Zone_15N" splits on quotes into parts[1]
            // "NAD_1983_UTM_Zone_15N"; its last "_" part "15N" gives hemisphere "N" and zone "15".
            String northOrSouth = "";
            String zoneNumberAsString = "";
            try {
                String[] parts = data.split("\"");
                // Text with no quote leaves northOrSouth empty, which returns null below.
                if (parts.length > 1) {
                    String zone = parts[1].split("_")[parts[1].split("_").length - 1];
                    northOrSouth = zone.substring(zone.length() - 1, zone.length());
                    zoneNumberAsString = zone.replace(northOrSouth, "");
                }
            } catch (Exception exception) {
                return null;
            }
            // parseInt sits outside the try, so a zone that isn't a number throws
            // NumberFormatException to the caller instead of returning null.
            if (northOrSouth.length() == 0 || Integer.parseInt(zoneNumberAsString) == -1) {
                return null;
            }
            return zoneNumberAsString;
        }


        /**
         * Parses the same way as parseZoneNumber but returns the trailing letter, e.g. "N" for a
         * name ending in "_Zone_15N"; it returns null in the same cases.
         */
        public String parseHemisphere(String data) {
            String northOrSouth = "";
            String zoneNumberAsString = "";
            try {
                String[] parts = data.split("\"");
                if (parts.length > 1) {
                    String zone = parts[1].split("_")[parts[1].split("_").length - 1];
                    northOrSouth = zone.substring(zone.length() - 1, zone.length());
                    zoneNumberAsString = zone.replace(northOrSouth, "");
                }
            } catch (Exception exception) {
                return null;
            }
            if (northOrSouth.length() == 0 || Integer.parseInt(zoneNumberAsString) == -1) {
                return null;
            }
            return northOrSouth;
        }

        /**
         * Returns one of three results. True when point.x lies outside -180..180 and prjText
         * yields a numeric zone. Null when x is outside that range but the zone can't be parsed.
         * False whenever x lies within range, whatever the .prj says. E.g. x=500000 with
         * "..._Zone_15N" gives true, and x=-93 gives false.
         */
        public Boolean checkProjection  (String prjText,Point point){


            Boolean isProjected = false;
            if (point.x > 180 || point.x < -180){
                isProjected = true;

                String hemisphere = "";
                String zoneNumber = "";

                try{
                    String[] parts = prjText.split("\"");
                    if (parts.length > 1 ){
                        String zone = parts[1].split("_")[parts[1].split("_").length - 1];

                        hemisphere = zone.substring(zone.length()-1 ,zone.length());
                        zoneNumber = zone.replace(hemisphere, "");
                    }


                }
                catch (Exception e){
                    return null;
                }

                if( hemisphere.length() == 0 || Integer.parseInt(zoneNumber) == -1 )
                    return null;


            }

            if(isProjected == true)
                return true;
            return false;



        }

        @Override
        protected  Boolean doInBackground(Void... params) {

            //convert the stream to a file
            File dbf = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DorleRo/Temp/something.dbf");
            // The temporary .dbf path is fixed, so each shape's table overwrites the previous
            // copy; it is deleted after every shape.
            File parentDbf = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DorleRo/Temp");
            List<String> shapeNames = listShapeNames(zipPath);


            for (String shapeName : shapeNames) {
                // open shape file
                try {
                    String entryName =  shapeName;
                    // The transaction is marked successful only after every record of this shape
                    // is inserted, and it is ended in the finally block on every exit.
                    database.beginTransaction();
                    InputStream dbfInputStream = openEntry(zipPath, ".dbf", entryName);
                    File tempDbfFile=null;
                    // A shape without a .dbf ends the whole import with OnError instead of
                    // skipping that one shape.
                    if(dbfInputStream !=null) {
                        tempDbfFile = copyStreamToFile(dbfInputStream, dbf,parentDbf);
                    }else {
                        finished=true;
                        listener.OnError("Error During Upload","Missing DBF file.");
                        return null;
                    }
                    // Table opens a File rather than a stream, which is why the zip entry was
                    // copied out first.
                    Table dbfParser = new Table(tempDbfFile);
                    dbfParser.open();
                    totalCount = dbfParser.getRecordCount();
                    List<Field> fields = dbfParser.getFields();

                    ValidationOptions options = new ValidationOptions();
                    options.setStreamBufferSize(500000);
                    ShapeReader shpParser = new ShapeReader(openEntry(zipPath, ".shp", entryName), options);
                    ShapeBounds boundingBox = shpParser.getBounds();
                    AbstractRecord record = null;
                    int recordId = 0;


                    // point taken from the bounding box, rounded down
                    Point ptBBox = new Point();
                    // Point holds ints, so e.g. 500123.7 becomes 500123 and -93.2 becomes -94.
                    ptBBox.set((int) Math.floor(boundingBox.getBoxX()), (int) Math.floor(boundingBox.getBoxY()));

                    InputStream prjInputStream = openEntry(zipPath, ".prj", entryName);
                    String prjData = "";
                    String zoneNumberAsString = "";
                    String northOrSouth = "";
                    // Without a .prj, zone and hemisphere stay empty, so the data can only be read
                    // as plain longitude and latitude.
                    if(prjInputStream != null)
                    {
                        // read each line from the input stream
                        BufferedReader rd = new BufferedReader(new InputStreamReader(prjInputStream));
                        String line = rd.readLine();
                        StringBuilder sb = new StringBuilder();
                        while(line != null){
                            sb.append(line);
                            line = rd.readLine();
                        }
                        // A non-numeric zone throws from parseZoneNumber and is swallowed here;
                        // zoneNumberAsString stays empty and parseHemisphere is not reached.
                        try {
                            prjData = sb.toString();
                            zoneNumberAsString = parseZoneNumber(prjData);
                            northOrSouth  = parseHemisphere(prjData);
                        } catch (Exception exception) {

                        }
                    }

                     //Check if we are working with projected data based on the prj file or based on the value of the Point

                    Boolean projected = false;
                    Boolean outOfRange = false;
                    // E.g. a box corner at (500000, 4500000) counts as out of range, while (-94,
                    // 44) does not.
                    if (ptBBox.x > 190 || ptBBox.y > 190) {
                        outOfRange = true;
                    }
                    if(prjData.isEmpty()){
                    }

                    // checkProjection is consulted only when a zone was parsed; a null result
                    // leaves projected false.
                    if(!zoneNumberAsString.isEmpty()){
                       Boolean checkedProjection =   checkProjection(prjData, ptBBox);

                       if(checkedProjection != null){
                           projected = checkedProjection;
                       }


                    }

                    // Coordinates beyond 190 degrees can only be read with a zone from the .prj file
                    if(!projected && outOfRange){
                        listener.OnError("Error During Upload", "Unsupported projection type.");
                        finished = true;
                        return null;
                    }



                    String fileName= zipPath.split("/")[zipPath.split("/").length-1].replace(".zip",".shp");




                    // Shapefile records and .dbf rows correspond one to one, in order. recordId
                    // advances for every record, including logged-only types, so it always names
                    // the matching row.
                    record = shpParser.nextRecord();
                    while(record != null){
                        switch (record.getShapeType()){
                            // When projected, x and y go to CoordinateProjection as the text "zone
                            // hemisphere x y", e.g. "15 N 500000.0 4649776.2", and its longitude
                            // and latitude replace the point.
                            case POINT: {
                                final PointRecord pr = (PointRecord) record;

                                Be_Shape_Point point = new Be_Shape_Point();
                                LatLonPoint pt = new LatLonPoint(pr.getX(), pr.getY());
                                if(projected == true) {
                                    CoordinateProjection projection = new CoordinateProjection(zoneNumberAsString + " " + northOrSouth +  " " + pr.getX() + " " + pr.getY() );
                                    pt = new LatLonPoint(projection.longitude, projection.latitude);
                                }

                                point.inner_pointData =pt;
                                point.Attributes = buildAttributes(dbfParser, recordId, fields);
                                // 4326 is the SRID of WGS 84 longitude/latitude, the system every
                                // inserted geometry is in after projection. The shape file id is
                                // looked up again for each insert.
                                database.InsertPoint(point.toWKT(),point.Attributes,database.get_shape_file_id(shapeFileName),4326);
                                break;
                            }

                            case POLYLINE: {

                                final PolylineRecord pr = (PolylineRecord) record;
                                    // Each part of a multi-part line is inserted as its own row
                                    // with its own attribute map, so a record with 3 parts gives 3
                                    // inserts with the same attributes.
                                    for (int i = 0; i < pr.getPartCount(); i++) {
                                        Be_Shape_Line line = new Be_Shape_Line();
                                        //Attributes
                                        line.Attributes = buildAttributes(dbfParser, recordId, fields);




                                        LatLonPoint[] arrayOfPoints = pr.getPartPoints(i);
                                        // projectedPoints is filled only when projected; otherwise
                                        // the record's own array is passed on unchanged.
                                        LatLonPoint[] projectedPoints = new LatLonPoint[arrayOfPoints.length];
                                       if(projected == true ) {

                                           for (Integer j = 0; j < arrayOfPoints.length ; j++) {
                                               CoordinateProjection projection = new CoordinateProjection(zoneNumberAsString + " " + northOrSouth +  " " + arrayOfPoints[j].getX() + " " + arrayOfPoints[j].getY() );
                                               projectedPoints[j] = new LatLonPoint(projection.longitude, projection.latitude);
                                           }
                                           arrayOfPoints= projectedPoints;

                                       }

                                       line.AddToListPoints(arrayOfPoints);

                                        database.InsertPolyLine(line.toWKT(),line.Attributes,database.get_shape_file_id(shapeFileName),4326);
                                         line.clear();

                                    }

                                    break;

                            }

                            // As with lines, each part (ring) of a polygon record is inserted
                            // separately as a polygon of its own with the record's attributes.
                            case POLYGON:{

                                final PolygonRecord pr = (PolygonRecord) record;

                                    for (int i = 0; i < pr.getPartCount(); i++) {
                                        Be_Shape_Polygon polygon = new Be_Shape_Polygon();


                                        polygon.Attributes = buildAttributes(dbfParser, recordId, fields);

                                        LatLonPoint[] arrayOfPoints = pr.getPartPoints(i);

                                        LatLonPoint[] projectedPoints = new LatLonPoint[arrayOfPoints.length];
                                        if(projected == true ) {

                                            for (Integer j = 0; j < arrayOfPoints.length; j++) {
                                                CoordinateProjection projection = new CoordinateProjection(zoneNumberAsString + " " + northOrSouth +  " " + arrayOfPoints[j].getX() + " " + arrayOfPoints[j].getY() );
                                                projectedPoints[j] = new LatLonPoint(projection.longitude, projection.latitude);
                                            }
                                            arrayOfPoints= projectedPoints;

                                        }

                                        polygon.AddToListPoints(arrayOfPoints);
                                        database.InsertPolygon(polygon.toWKT(),polygon.Attributes,database.get_shape_file_id(shapeFileName),4326);
                                        polygon.clear();
                                    }
                                break;
                            }

                            // The Z variants are cast to their own record classes and handled
                            // exactly like their 2D cases; only x and y are kept.
                            case POINT_Z:{


                                final ApplicatorRecord pr = (ApplicatorRecord) record;

                                Be_Shape_Point point = new Be_Shape_Point();
                                LatLonPoint pt = new LatLonPoint(pr.getX(), pr.getY());

                                if(projected == true) {
                                    CoordinateProjection projection = new CoordinateProjection(zoneNumberAsString + " " + northOrSouth +  " " + pr.getX() + " " + pr.getY() );
                                    pt = new LatLonPoint(projection.longitude, projection.latitude);
                                }

                                point.inner_pointData =pt;
                                point.Attributes = buildAttributes(dbfParser, recordId, fields);
                                database.InsertPoint(point.toWKT(),point.Attributes,database.get_shape_file_id(shapeFileName),4326);
                                break;

                            }

                            case POLYLINE_Z:{

                                final PayloadBuilder pr = (PayloadBuilder) record;

                                   for (int i = 0; i < pr.getPartCount(); i++) {
                                        Be_Shape_Line line = new Be_Shape_Line();
                                        //Attributes
                                        line.Attributes = buildAttributes(dbfParser, recordId, fields);


                                        LatLonPoint[] arrayOfPoints = pr.getPartPoints(i);
                                        LatLonPoint[] projectedPoints = new LatLonPoint[arrayOfPoints.length];
                                        if(projected == true ) {

                                            for (Integer j = 0; j < arrayOfPoints.length ; j++) {
                                                CoordinateProjection projection = new CoordinateProjection(zoneNumberAsString + " " + northOrSouth +  " " + arrayOfPoints[j].getX() + " " + arrayOfPoints[j].getY() );
                                                projectedPoints[j] = new LatLonPoint(projection.longitude, projection.latitude);
                                            }
                                            arrayOfPoints= projectedPoints;

                                        }

                                        line.AddToListPoints(arrayOfPoints);

                                        database.InsertPolyLine(line.toWKT(),line.Attributes,database.get_shape_file_id(shapeFileName),4326);
                                        line.clear();

                                    }
                                break;
                            }

                            case POLYGON_Z:{

                                final AppLogger pr = (AppLogger) record;


                                    for (int i = 0; i < pr.getPartCount(); i++) {
                                        Be_Shape_Polygon polygon = new Be_Shape_Polygon();


                                        polygon.Attributes = buildAttributes(dbfParser, recordId, fields);

                                        LatLonPoint[] arrayOfPoints = pr.getPartPoints(i);

                                        LatLonPoint[] projectedPoints = new LatLonPoint[arrayOfPoints.length];
                                        if(projected == true ) {

                                            for (Integer j = 0; j < arrayOfPoints.length; j++) {
                                                CoordinateProjection projection = new CoordinateProjection(zoneNumberAsString + " " + northOrSouth +  " " + arrayOfPoints[j].getX() + " " + arrayOfPoints[j].getY() );
                                                projectedPoints[j] = new LatLonPoint(projection.longitude, projection.latitude);
                                            }
                                            arrayOfPoints= projectedPoints;

                                        }

                                        polygon.AddToListPoints(arrayOfPoints);


                                        database.InsertPolygon(polygon.toWKT(),polygon.Attributes,database.get_shape_file_id(shapeFileName),4326);
                                        polygon.clear();
                                    }

                                    break;
                            }


                            // Any other shape type is only logged; recordId and processedCount
                            // still advance below, so later records keep their .dbf rows.
                            default:{
                                Log.w("the actual switch", record.getShapeType().toString());
                                break;
                            }
                        }
                        recordId++;
                        processedCount++;
                        record = shpParser.nextRecord();

                    }

                    dbfParser.close();
                    dbfInputStream.close();

                    // dbf is deleted here and again in finally, which also covers the error exits.
                    dbf.delete();

                    // Reached only when every record of this shape was read and inserted without
                    // an exception.
                    database.setTransactionSuccessful();

                }
                catch (Exception ex) {
                    // Any failure, whether parsing or inserting, stops the whole import. The
                    // finally block still ends the transaction, which was not marked successful.
                    ex.printStackTrace();
                    finished = true;
                    listener.OnError("Error During Upload","Process could not be completed.");

                    return null;


                }
                finally {

                    // Runs on every exit from the try, including the early returns for a missing
                    // .dbf or an unsupported projection.
                    dbf.delete();

                    try {
                        zipFile.close();
                        database.endTransaction();
                    }
                    catch (Exception ex){

                    }
                }
            }

            // Makes the counts read complete for any poll made before finished is set just after.
            processedCount = totalCount;
            finished = true;
            // Called on the executor thread, so a listener that updates views has to move that
            // work to the UI thread itself.
            listener.OnComplete("Process Completed.","The file was successfully uploaded");

            return null;
        }


    }


    /**
     * Starts the import immediately. shapeFileName is assigned before execution starts because
     * every insert reads it. The listener is set before execution starts too, since the callbacks
     * dereference listener without a null check.
     */
    public ShapeUploader(Context context,String zipPath,String shapeName,UploadListener listener){
        uploadTask = new UploadTask(context,zipPath);
        shapeFileName = shapeName;
        uploadTask.listener = listener;
        // An AsyncTask runs only once, so this ShapeUploader can import a single zip; a new import
        // needs a new instance.
        uploadTask.executeOnExecutor(MapItFastApp.BackgroundTaskExecutor);


    }

    /**
     * Splits getHoursRemaining into whole hours and minutes: 1.75 h gives "01:45", and 0.01 h
     * gives "< 1 min.". Before the first record the estimate is 0, which also shows "< 1 min.". A
     * negative fraction of an hour gives "N/A", and a finished task gives "00:00".
     */
    public String getTimeRemainingText() {
        if (isRunning() == false) {
            return "00:00";
        }
        float hours = getHoursRemaining();
        int intHours = (int)hours;
        int minutes = (int)Math.floor((hours - (float)intHours) * 60.0f);
        int seconds = minutes / 60;


        if(minutes < 0)
            return "N/A";
        if ((intHours == 0) && (minutes == 0)){
            return "< 1 min.";
        }



        return String.format("%02d:%02d", intHours, minutes);
    }

    /**
     * Example: 60000 ms elapsed with 100 of 1000 records done gives 600 ms per record, times 900
     * left = 540000 ms, times 1/3600000 = 0.15 h. duration / processed is long division, so
     * per-record times under 1 ms count as 0.
     */
    public float getHoursRemaining() {
        if ((isRunning() == false) || (uploadTask.processedCount == 0)) {
            return 0.0f;
        }
        long duration = Calendar.getInstance().getTimeInMillis() - uploadTask.startTime.getTimeInMillis();
        int processed = uploadTask.processedCount;
        // milliseconds per record times the records left, converted to hours
        return duration / processed * (uploadTask.totalCount - processed) * 2.7778e-07F;
    }

    /**
     * Like the other progress getters, this reports 0 once the task has finished.
     */
    public int getTotalCount(){
        if ((isRunning() == false)) {
            return 0;
        }

        return uploadTask.totalCount;
    }

    /**
     * Reads the flag that doInBackground sets; it stays true from construction until the task
     * returns.
     */
    public boolean isRunning() {
        return !(uploadTask.finished);
    }

    public int getProcessedCount(){
        if ((isRunning() == false)) {
            return 0;
        }

        return uploadTask.processedCount;
    }

    /**
     * Rounds to two decimals: 1 of 3 records gives 33.333…, times 100 rounds to 3333, divided by
     * 100 gives 33.33.
     */
    public float getPercentComplete() {
        if (isRunning() == false) {
            return 0.0f;
        }
        float percent = (float)getProcessedCount() / (float)getTotalCount() * 100.0f;
        return (float)Math.round(percent * 100.0f) / 100.0f;
    }

    /**
     * String.valueOf on a float keeps one decimal at least, so 45 percent reads "45.0%" and a
     * third reads "33.33%".
     */
    public String getPercentText() {
        return String.valueOf(getPercentComplete())+ "%";

    }

    /**
     * Redirects the completion and error callbacks of a running import; returns false once dispose
     * has cleared the task.
     */
    public boolean setListener(UploadListener listener) {
        if (uploadTask != null) {
            uploadTask.listener = listener;
            return true;
        }
        return false;
    }

    /**
     * Allowed only after finished is set. It drops the listener and the task, so later draw calls
     * return at once.
     */
    public void dispose()
            throws Exception {
        if (uploadTask.finished == false) {
            throw new Exception("Cannot dispose object in use");
        }
        uploadTask.listener = null;
        this.uploadTask = null;
    }


    public void draw(Canvas canvas, MapView mapView, Rect rect, boolean isSnapshot) {
        // While the import runs, its progress is written at the top of the map.
        if (uploadTask == null || !isRunning())
            return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The text is drawn 20 px in from the left edge of rect, with its baseline 60 px below the
        // top, using a new Paint on each call.
        paint.setTextSize(32.0f);
        canvas.drawText("Importing " + shapeFileName + ": " + getPercentText() + " (" + getTimeRemainingText() + ")",
                rect.left + 20, rect.top + 60, paint);
    }
}
