/*
 * Records a GPS track and draws it on an osmdroid map. addLocation drops repeated fixes, stores
 * each point in geoPoints under a rising id, widens the E6 bounds and buffers a TrackPoint,
 * flushing the buffer in batches to a .miftmp points file; the constructor has already written the
 * opening GPX metadata to a .mifhtmp header file. finishTrack flushes the rest, appends the bounds
 * and track opening to the header and the closing tags to the points file, then joins both into a
 * .gpx. recoverFiles does the same assembly for leftover temp pairs, and draw projects geoPoints
 * into a cached list and strokes the visible part.
 */
package com.dorlero.MapItFast.MapObjects;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;

import app.map.MapItemOverlay;
import org.osmdroid.api.IGeoPoint;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import app.ui.AppDialogs;

import com.dorlero.MapItFast.MapItFastApp;
import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.util.RectL;
import org.osmdroid.views.MapView;

/**
 * Records a GPS track into GPX files and draws it as a polyline.
 *
 */
@SuppressWarnings("deprecation")
public class TrackLogOverlay extends org.osmdroid.views.overlay.OverlayItem
{
	/**
	 * The 'Z' is a literal, so callers switch times to UTC with withZone before formatting for the
	 * suffix to hold.
	 */
	public static DateTimeFormatter ISO_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
	/**
	 * Stamp appended to file names, keeping same-titled tracks apart unless they start in the same
	 * second.
	 */
	public static DateTimeFormatter FILE_STAMP_FORMATTER = DateTimeFormat.forPattern("yyyyMMdd.HH.mm.ss");
	
	/**
	 * One buffered fix as written to a trkpt element: altitude goes to ele, and time is written in
	 * UTC.
	 */
	public class TrackPoint
	{
		public Double altitude;
		public Double latitude;
		public Double longitude;
		public DateTime time;
	}
	
	/**
	 * Number of leading projectedPoints entries already converted to pixels; reset sets it to 0 so
	 * draw converts everything again.
	 */
	private int drawIndex;
	
	/** Projected points in Mercator pixel coordinates, in the order of {@link #geoPoints} */
	private ArrayList<PointL> projectedPoints;

	/**
	 * Reused outputs for pixel conversion in draw, so no Point is allocated per segment.
	 */
	private final Point scratchPointA = new Point();
	private final Point scratchPointB = new Point();
	/**
	 * Bounds of the projected points gathered since the last drawn vertex, tested against the
	 * view.
	 */
	private final RectL segmentBounds = new RectL();
	private Path path = new Path();
	/**
	 * Last accepted fix, used by addLocation to drop an exact repeat.
	 */
	Location lastLocation = null;
	private String trackName;
	private String userName;
	private DateTime startTime;
	private String gpxHeader;
	private String fileBaseName;
	private String headerFilePath;
	/**
	 * TreeMap keyed by vertex id; ids only grow, so iteration follows the order points were added.
	 */
	private Map<Integer, GeoPoint> geoPoints;
	/**
	 * Pre-incremented, so the first point gets id 101.
	 */
	private int vertexCounter = 100;
	/**
	 * Bounds start at opposite extremes so the first point sets both min and max.
	 */
	public int minLatE6 = Integer.MAX_VALUE;
	public int maxLatE6 = Integer.MIN_VALUE;
	public int minLonE6 = Integer.MAX_VALUE;
	public int maxLonE6 = Integer.MIN_VALUE;
	private String pointsFilePath;
	/**
	 * Fixes not yet written to the points file.
	 */
	List<TrackPoint> pendingPoints = new ArrayList<TrackPoint>();
	
	public TrackLogOverlay(String title, String userTag, String userName,  IGeoPoint metaData)
	{
		super(title, userTag, metaData);
		this.trackName = title;
		this.userName = userName;
		this.startTime = new DateTime(System.currentTimeMillis());		
		// Only the opening of the GPX is built here; metadata stays open so finishTrack can add
		// bounds known only at the end.
		this.gpxHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n" + 
        "<gpx version=\"1.1\"\n" + 
        "    creator=\"MapItFast Track Log 1.0 - http://www.examplegeo.example\"\n" + 
        "    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" + 
        "    xmlns=\"http://www.topografix.com/GPX/1/1\"\n" + 
        "    xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n" +
        "<metadata>\n" + 
        "<name>" + escapeXml(title) + "</name>\n" + 
        "<desc>" + escapeXml(userTag) + "</desc>\n" + 
        "<author>\n" + 
        "<name>Example Geo</name>\n" + 
        "<link href=\"http://www.examplegeo.example\"><text>Example Geo Corp.</text></link>\n" + 
        "</author>" + 
        "<time>" + this.startTime.withZone(org.joda.time.DateTimeZone.UTC).toString(ISO_FORMATTER) + "</time>\n" + 
        "<keywords>" + escapeXml(this.trackName) + "</keywords>\n" ;
		// Every character other than letters, digits, dot and dash becomes an underscore, then the
		// name is cut to 30 characters and the start stamp appended, e.g. 'Creek walk/2' becomes
		// 'Creek_walk_2_' plus the stamp.
		this.fileBaseName = title.replaceAll("[^a-zA-Z0-9.-]", "_");
		if(fileBaseName.length() > 30) fileBaseName = fileBaseName.substring(0, 30);
		this.fileBaseName = this.fileBaseName + "_" + this.startTime.toString(TrackLogOverlay.FILE_STAMP_FORMATTER);
		this.headerFilePath = MapItFastApp.TRACKS_PATH + File.separator + this.fileBaseName + 
								".mifhtmp";
		this.geoPoints = new TreeMap<Integer, GeoPoint>();
		this.pointsFilePath = MapItFastApp.TRACKS_PATH + File.separator + this.fileBaseName + 
								".miftmp";
		try
		{
			File f = new File(pointsFilePath);
			// Creates the tracks directory and an empty points file; createNewFile leaves an
			// existing file as it is.
			f.getParentFile().mkdirs();
			f.createNewFile();
	    	    // Append is false, so an existing header of the same name is replaced.
	    	    FileWriter fw = new FileWriter(headerFilePath, false);
				BufferedWriter bw = new BufferedWriter(fw);
				PrintWriter writer = new PrintWriter(bw);
				writer.write(gpxHeader);
		        writer.close();
		        bw.close();
		        fw.close();
		}
		catch(Exception e)
		{
			// A failure is only logged; the object is still built, and later writes try the same
			// paths again.
			FileLogger.logInfo("Error handling file write: " +e.getMessage());
			FileLogger.logException(e);
		}
	}
	
	/**
	 * Escapes text for use inside GPX element content.
	 */
	private static String escapeXml(String text)
	{
		// Null stays null, which string concatenation in the callers turns into the text 'null'.
		if(text == null) return null;
		// & is replaced first so the entities added afterwards aren't escaped again, e.g. 'a<b&c'
		// becomes 'a&lt;b&amp;c'.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private String buildTrackOpening()
	{
		// E6 integers become degrees, e.g. 45123456 gives 45.123456; with no points recorded the
		// initial extremes are written, such as minlat 2147.483647.
		return "<bounds minlat=\"" + ((double)this.minLatE6)/1000000.0 + "\" maxlat=\"" + 
				((double)this.maxLatE6)/1000000.0 + "\" minlon=\"" +
				((double)this.minLonE6)/1000000.0 + "\" maxlon=\"" +
				((double)this.maxLonE6)/1000000.0 + "\"/>\n" + 
				"</metadata>\n" +
				"<trk>\n" +
				"<src>Logged by " + escapeXml(this.userName) + " using MapItFast</src>\n" +
			    "<link href=\"http://www.examplegeo.example\"><text>Example Geo Corp.</text></link>\n" +
			    "<trkseg>";
	}
	
	/**
	 * Appends one trkpt element per point to the points file, returning true only if nothing threw
	 * and the PrintWriter recorded no error; an empty list just opens and closes the file.
	 */
	private boolean appendPoints(List<TrackPoint> pts)
	{
		try
		{
			FileWriter fw = new FileWriter(this.pointsFilePath, true);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter writer = new PrintWriter(bw);
			for(TrackPoint tp : pts)
			{
				String pxml = "<trkpt lat=\"" + tp.latitude +
															"\" lon=\"" + tp.longitude + "\">\n" + 
				      "        <ele>" + tp.altitude + "</ele>\n" +
				      "        <time>" + tp.time.withZone(org.joda.time.DateTimeZone.UTC).toString(ISO_FORMATTER) + 
				      "</time>\n" + 
				      "    </trkpt>";	
				writer.write(pxml);
			}
			writer.close();
			bw.close();
			fw.close();	
			
			// checkError after close still reports errors the PrintWriter swallowed while writing.
			return !writer.checkError();
		}	    
		catch(Exception e)
		{
			FileLogger.logInfo("Error writing data: " +e.getMessage());
			FileLogger.logException(e);
			return false;
		}	   
	}
	
	/**
	 * Appends each input to output line by line, ending every line with the platform line
	 * separator, and keeps any existing output content because the file is opened for append.
	 * Returns false if the output can't be opened or any input fails; a failed input is skipped
	 * and the rest are still copied.
	 */
	public static boolean concatenateFiles(File[] inputs, File output) 
	{
		boolean success = true;
	    BufferedWriter bw = null;
	    try {
	        FileWriter fw = new FileWriter(output, true);
	        bw = new BufferedWriter(fw);
	    } catch (IOException e) {
	        e.printStackTrace();
				FileLogger.logException(e);
	    }
	    if (bw == null)
	        return false;

	    for (File input : inputs) {
	        try {
	        	FileInputStream stream = new FileInputStream(input);
	            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	            String line;
	            try {

	            while ((line = br.readLine()) != null) {
	                bw.write(line);
	                bw.newLine();
	            }

	            } finally {
	                // Closed in finally so each input is released even when a read or write
	                // throws.
	                br.close();
	            }
	        } catch (IOException e) {
	            success = false;
	            e.printStackTrace();
	        }
	    }

	    try {
	        bw.close();
	    } catch (IOException e) {
	        e.printStackTrace();
				FileLogger.logException(e);
	    }
	    return success;
	}
	
	/**
	 * Matches line by line, so text split across a line break isn't found; an unreadable file
	 * counts as not containing it.
	 */
	private static boolean fileContains(File f, String text)
	{
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			try
			{
				String line;
				while((line = br.readLine()) != null)
					if(line.contains(text)) return true;
			}
			finally
			{
				br.close();
			}
		}
		catch(IOException e)
		{
			FileLogger.logException(e);
		}
		return false;
	}
	
	/**
	 * Recover files for continuing writing to GPX
	 */
	public static void recoverFiles()
	{
		FileLogger.logInfo("Recovering files for continuing GeoTrack.");
		File f = new File(MapItFastApp.TRACKS_PATH);
		if(!f.exists()) return;
		FilenameFilter filter = new FilenameFilter() 
		{
	        @Override
	        public boolean accept(File dir, String name)
	        {
	            return name.endsWith(".miftmp");
	        }
	    };
		// Every .miftmp in the tracks folder is treated as an unfinished track; listFiles gives
		// null if the folder can't be read.
		File[] pointFiles = f.listFiles(filter);
		if(pointFiles == null) return;
		for(File pf : pointFiles)
		{
			// The header partner shares the base name, so 'x.miftmp' pairs with 'x.mifhtmp'.
			File hf = new File(pf.getPath().substring(0, pf.getPath().lastIndexOf('.')) + ".mifhtmp");
			//if no header file, create an empty one and continue with recover process
			if(!hf.exists()) 
			{
				try
				{
					FileWriter fw = new FileWriter(hf.getPath(), false);
					BufferedWriter bw = new BufferedWriter(fw);
					PrintWriter writer = new PrintWriter(bw);
					writer.write("");
					writer.close();
					bw.close();
					fw.close();
				}
				catch(Exception e)
				{
					// If the empty header can't be created, this pair is skipped and both files
					// stay for a later run.
					continue;
				}
			}
			//append the track opening to the header file
			try
			{
		        FileWriter fw = new FileWriter(hf.getPath(), true);
			    BufferedWriter bw = new BufferedWriter(fw);
			    PrintWriter writer = new PrintWriter(bw);
			    // The ternary binds looser than +, so the whole opening is its else branch. The
			    // contains check keeps a rerun, or a header that finishTrack already completed,
			    // from getting the opening twice; the recovered opening has no bounds element and
			    // names the user 'unknown'.
			    writer.write(fileContains(hf, "</metadata>") ? "" : "</metadata>\n" +
					"<trk>\n" +
					"<src>Logged by " + "unknown" + " using MapItFast</src>\n" +
				    "<link href=\"http://www.examplegeo.example\"><text>Example Geo Corp.</text></link>\n" +
				    "<trkseg>");
			    writer.close();
			    bw.close();
			    fw.close();
				//and append the footer to the points file
				FileWriter fw2 = new FileWriter(pf.getPath(), true);
				BufferedWriter bw2 = new BufferedWriter(fw2);
				PrintWriter writer2 = new PrintWriter(bw2);
				// The same check applies to the closing tags.
				writer2.write(fileContains(pf, "</gpx>") ? "" : "</trkseg></trk></gpx>");
				writer2.close();
		        bw2.close();
		        fw2.close();
			}
			catch(Exception e)
			{
				FileLogger.logException(e);
				continue;
			}
			//assemble header file and points file together
			File[] trackPieces = new File[2];
			trackPieces[0] = hf;
			trackPieces[1] = pf;
			String fileName = pf.getName().substring(0, pf.getName().lastIndexOf('.'));
			String gpxPath = MapItFastApp.TRACKS_PATH + File.separator + 
								fileName + ".gpx";
			File gpxFile = new File(gpxPath);

			// concatenateFiles appends, so an existing .gpx is deleted first; if that fails, the
			// pair is left for later.
			if(gpxFile.exists() && !gpxFile.delete())
			{
				FileLogger.logInfo("Error deleting file " + gpxFile.getName());
				continue;
			}
			// Temp files are removed only after a successful join, and otherwise they remain for
			// the next recovery.
			if(TrackLogOverlay.concatenateFiles(trackPieces, gpxFile))
			{
			    //delete the temp files
				for(File d : trackPieces)
				{
					if(!d.delete())
						FileLogger.logInfo("Error deleting file " + d.getName());
					
				}
			}
		}
	}
	
	/**
	 * Drops the projected cache; draw rebuilds it on its next call.
	 */
	public void reset()
	{
		this.projectedPoints = new ArrayList<PointL>();
        this.drawIndex = 0;
    }
	
	/**
	 * Bounds are written into the header here, so this must follow the track's last addLocation.
	 */
	public void finishTrack()
	{
		//first insert all pending points
		List<TrackPoint> pts = this.pendingPoints;
		// The list is swapped before writing so points added meanwhile go to the fresh list.
		pendingPoints = new ArrayList<TrackPoint>();
		// A failed flush is only logged, and finishing continues.
		if(!appendPoints(pts))
		{
			FileLogger.logInfo("Error finishing Track. Couldn't insert points!");
		}
		//then complete the header and points files
		boolean piecesComplete = true;
		try
		{
    	    FileWriter fw = new FileWriter(this.headerFilePath, true);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter writer = new PrintWriter(bw);
			writer.write(buildTrackOpening());
	        writer.close();
	        bw.close();
	        fw.close();
	        //append footer and close writers
			FileWriter fw2 = new FileWriter(this.pointsFilePath, true);
			BufferedWriter bw2 = new BufferedWriter(fw2);
			PrintWriter writer2 = new PrintWriter(bw2);
			writer2.write( "</trkseg></trk></gpx>");
			writer2.close();
	        bw2.close();
	        fw2.close();
	        // Any recorded write error keeps the temp files, because piecesComplete is then false.
	        if(writer.checkError() || writer2.checkError()) piecesComplete = false;
		}
		catch(Exception e)
		{
			piecesComplete = false;
			FileLogger.logInfo("(finalize)Error writing data: " +e.getMessage());
			FileLogger.logException(e);
		}	   
		//concatenate all files to single file
		String gpxPath = MapItFastApp.TRACKS_PATH + File.separator + 
									this.fileBaseName + ".gpx";
		File[] trackPieces = new File[2];
		trackPieces[0] = new File(this.headerFilePath);
		trackPieces[1] = new File(this.pointsFilePath);
		File gpxFile = new File(gpxPath);
		// The temp files survive an incomplete piece or a failed join, so recoverFiles can
		// assemble them later.
		if(piecesComplete && TrackLogOverlay.concatenateFiles(trackPieces, gpxFile))
		{
		    //delete the temp files
			for(File d : trackPieces)
			{
				if(!d.delete())
					FileLogger.logInfo("Error deleting file " + d.getName());
			}
		}
		try
		{
			// Any exception from reaching or calling the listener is ignored, so notification
			// never breaks finishing.
			if(((MapItFastMobile)MapItFastMobile.getAppContext()).mapHolder.trackListener != null)
			{
				((MapItFastMobile)MapItFastMobile.getAppContext()).mapHolder.trackListener.onTrackFinished(this);
			}
		}
		catch (Exception e){}
	}
	
	/**
	 * Draw the polyline onto canvas
	 * @param canvas canvas
	 * @param view represented by {@link MapView}
	 * @param clipBounds clip bounds
	 * @param isPressed if true, the points are only prepared and nothing is drawn
	 */
	public void draw(Canvas canvas, MapView view, Rect clipBounds, boolean isPressed)
	{
		//rebuild the point list when it no longer matches the recorded points
		if(projectedPoints == null || projectedPoints.size() != this.geoPoints.size())
		{
			// A size mismatch means the cache is stale, so the whole list is rebuilt and converted
			// from the start.
			reset();
			try
			{
				for(Map.Entry<Integer,GeoPoint> gp : geoPoints.entrySet())
				{
					GeoPoint p = gp.getValue();
					if(p == null) continue;
					// Stored as (lat·1E6, lon·1E6), e.g. 45.5 becomes 45500000; the conversion
					// loop below overwrites these values.
					projectedPoints.add(new PointL(
							(long)(p.getLatitude() * 1E6),
							(long)(p.getLongitude() * 1E6)));
				}					
			}
			catch(ConcurrentModificationException cme)
			{
				// If geoPoints changes mid-iteration, the list stays short; its size still
				// differs, so the next draw rebuilds it.
				FileLogger.writeLog("V","Polyline","Unable to draw line - busy adding points.");
			}
			catch(Exception e)
			{
			}
		}
		// isPressed only refreshes the cache.
		if (isPressed) 
		{
			return;
		}
		int nPoints = projectedPoints.size();

		//if too few points to draw, don't
		if (nPoints < 2) return;
		/* Highly likely to eventually draw these points, and the cost of projection is
		 * rather expensive, so cache the projected coordinates.
		 */
		final org.osmdroid.views.Projection pj = view.getProjection();
		// Only entries from drawIndex on are converted, each passed as its own output and
		// overwritten in place, so each point is converted once per rebuild.
		while(this.drawIndex < nPoints)
		{
            PointL projected = projectedPoints.get(drawIndex);
    		pj.toProjectedPixels(projected.x, projected.y, projected);
            drawIndex++;
        }
		// The view rectangle in the same projected pixels, from the north-west corner to the
		// south-east corner.
		BoundingBox gbb = pj.getBoundingBox();
		PointL pUL = pj.toProjectedPixels(gbb.getLatNorth(), gbb.getLonWest(), null);
		PointL pLR = pj.toProjectedPixels(gbb.getLatSouth(), gbb.getLonEast(), null);
		RectL viewBB = new RectL(
				pUL.x, pUL.y, 
				pLR.x, pLR.y);
		path.rewind();
	    // The path is built backwards, from the newest point to the oldest.
	    PointL lastMercator = projectedPoints.get(nPoints - 1);
		Point lastPoint = null;
		segmentBounds.set(
				lastMercator.x, lastMercator.y, 
				lastMercator.x, lastMercator.y);
        for (int i = nPoints - 2; i >= 0; i -= 1) 
		{
			// compute next points
			PointL from = projectedPoints.get(i);
			// segmentBounds covers every point since the last drawn vertex, so a segment crossing
			// the view is kept even when both ends lie outside.
			segmentBounds.union(from.x, from.y);
			// skip nodes until we find one that's in the bounding box of the view
			if (!RectL.intersects(viewBB, segmentBounds)) 
			{
				// This off-screen point becomes the new start, and lastPoint is cleared so the
				// next visible segment opens with moveTo.
				lastMercator = from;
				lastPoint = null;
				continue;
			}
			if (lastPoint == null)
			{
				// lastPoint refers to scratchPointA from here on and is updated by copying
				// coordinates, never by pointing at scratchPointB, which is overwritten each pass.
				lastPoint = pj.toPixelsFromProjected(lastMercator, scratchPointA);
				path.moveTo(lastPoint.x, lastPoint.y);
			}
			// A point within 1 pixel of the last vertex in summed x and y distance is skipped,
			// e.g. (10,10) to (11,10) gives 1; lastMercator stays, so the next point is measured
			// from the same vertex.
			Point fromPoint = pj.toPixelsFromProjected(from, scratchPointB);
			// skip this point if too nearby
			if (Math.abs(fromPoint.x - lastPoint.x) + Math.abs(fromPoint.y - lastPoint.y) <= 1)
			{
				continue;
			}
			path.lineTo(fromPoint.x, fromPoint.y);
			lastPoint.x = fromPoint.x;
			lastPoint.y = fromPoint.y;
			lastMercator = from;
			// The bounds restart at the vertex just drawn.
			segmentBounds.set(
				lastMercator.x, lastMercator.y, 
				lastMercator.x, lastMercator.y);
		}
		// Strokes with the shared lineStrokePaint from MapItemOverlay.
		canvas.drawPath(path,MapItemOverlay.lineStrokePaint);
	}
	
	/**
	 * Ignores null, records the point for drawing and bounds, and buffers it for the file.
	 */
	public void addLocation(final Location location) 
	{
		if (location == null) return;
		// Latitude, longitude and altitude are compared exactly while time is ignored, so
		// identical readings add nothing.
		if (lastLocation != null)
		{
			if (lastLocation.getLatitude() == location.getLatitude()
					&& lastLocation.getLongitude() == location.getLongitude()
						&& lastLocation.getAltitude() == location.getAltitude())

			return;
		}
		lastLocation = location;
		final GeoPoint tp = new GeoPoint(location.getLatitude(), location.getLongitude());
		DateTime time = new DateTime(location.getTime());
		// Ids come from the counter, so a later point always gets a higher key.
		int id = ++this.vertexCounter;
		try
		{
			geoPoints.put(id, tp);
		}
		catch(NullPointerException npe)
		{
			FileLogger.logInfo("NPE Caught when inserting vertex on polyline.");
		}
		// Bounds use E6 integers, degrees times one million.
		int latE6 = tp.getLatitudeE6();
		int lonE6 = tp.getLongitudeE6();
		this.maxLatE6 = Math.max(latE6, this.maxLatE6);
		this.minLatE6 = Math.min(latE6, this.minLatE6);
		this.maxLonE6 = Math.max(lonE6, this.maxLonE6);
		this.minLonE6 = Math.min(lonE6, this.minLonE6);		
		TrackPoint twp = new TrackPoint();
		twp.altitude = location.getAltitude();
		twp.latitude = location.getLatitude();
		twp.longitude = location.getLongitude();
		twp.time = new DateTime(location.getTime());
		this.pendingPoints.add(twp);
		//write this to file:
		if(this.pendingPoints.size() > 60)
		{
			// The buffer is written once it reaches 61 points (> 60), and a fresh list takes its
			// place.
			List<TrackPoint> pts = this.pendingPoints;
			this.pendingPoints = new ArrayList<TrackPoint>();
			appendPoints(pts);
		}
		// Past 35000 stored points the track is finished, the edit overlay's locationTracker is
		// cleared, and the user is told that recording stopped.
		if(this.geoPoints != null && geoPoints.size() > 35000)
		{
			finishTrack();
			((MapItFastMobile)MapItFastMobile.getAppContext()).mapEditOverlay.locationTracker = null;
			AppDialogs.showDialog(
					"Track Size Limit",
					"The GPS track being recorded has reached it's size limit. The track has been stopped.",
					MapItFastMobile.getAppContext());
		}

	}
}
