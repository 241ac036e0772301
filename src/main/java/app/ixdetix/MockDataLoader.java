/*
 * Builds a list of fake data-logger readings from a CSV file chosen by Uri and, once the task
 * runs, hands them one at a time to the application's dashboard. The constructor parses the whole
 * file through loadCsv, which turns each usable line into a Location plus flow and pulse values.
 * createRow fills the remaining DataLoggerResult fields with fixed values. doInBackground then
 * walks the finished list on the task's background thread.
 */
package app.ixdetix;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.spray.DataLoggerResult;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Tools.FileLogger;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Replays rows parsed from a CSV through valnoToDashboard.onReadings, one row per second, on a
 * background thread.
 */
public class MockDataLoader extends AsyncTask<Void, Void, Boolean> {

    /**
     * Starts empty, so a null uri or a failed load leaves nothing to replay rather than a null
     * list.
     */
    private List<DataLoggerResult>mockRows = new ArrayList<>();
    /**
     * Each createRow call uses the current value as recordNumber and then adds one, so rows are
     * numbered 0, 1, 2 in parse order.
     */
    private int nextId = 0;

    public MockDataLoader(Uri uri, Context applicationContext)
    {

        if(null != uri)
        {
            try
            {
                // Bad lines are handled inside loadCsv; only failures such as the file not opening
                // reach this catch.
                mockRows = loadCsv(uri, applicationContext);
            }
            catch(Exception e)
            {
                android.util.Log.d(
                        "MapItFast",
                        "Error: " + e.getMessage());
                e.printStackTrace();
            }


        }
    }
    /**
     * Only flow channels 1 and 2 come from the CSV; battery is fixed at 12.2, channels 3 to 6 are
     * zero, and the timestamp is the parse time, not the replay time.
     */
    private DataLoggerResult createRow(double flow1, int pulse1, double flow2, int pulse2)
    {
        DataLoggerResult mock = new DataLoggerResult();
        mock.battery = 12.2d;
        mock.flow1Gpm = flow1;
        mock.flow1Pulses = pulse1;
        mock.flow2Gpm = flow2;
        mock.flow2Pulses = pulse2;

        mock.flow3Gpm = 0.0d;
        mock.flow3Pulses = 0;

        mock.flow4Gpm = 0.0d;
        mock.flow4Pulses = 0;

        mock.flow5Gpm = 0.0d;
        mock.flow5Pulses = 0;

        mock.flow6Gpm = 0.0d;
        mock.flow6Pulses = 0;
        mock.recordNumber = (long)nextId;

        mock.timestamp = org.joda.time.DateTime.now();
        // Placeholder location; loadCsv replaces it with the parsed one right after this returns.
        mock.location = makeLocation(44d, -107d, 8d, 350d);

        ++nextId;

        return mock;
    }

    /**
     * Builds a Location with an empty provider name, fixed accuracy and altitude, and the current
     * clock time; speed and bearing are narrowed to float.
     */
    private Location makeLocation(
            double startingLat,
            double startingLng,
            double optSpeed,
            double bearing)
    {
        Location loc = new Location("");

        loc.setLatitude(startingLat);
        loc.setLongitude(startingLng);
        loc.setSpeed((float)optSpeed);
        loc.setBearing((float)bearing);
        loc.setAccuracy(3f);
        loc.setAltitude(1337d);
        loc.setTime(System.currentTimeMillis());

        return loc;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        for(DataLoggerResult r : mockRows)
        {
            // The dashboard is looked up again for every row, so rows that arrive while it is null
            // are dropped, not queued.
            if(null != ((MapItFastMobile)MapItFastMobile.getAppContext()).valnoToDashboard)
            {
                ((MapItFastMobile)MapItFastMobile.getAppContext()).valnoToDashboard.onReadings(r);
                android.util.Log.d(
                        "MapItFast",
                        "Lat: " + r.location.getLatitude() +
                                " Lng: " + r.location.getLongitude() +
                                " amt:" + r.flow1Gpm +
                                " SprayGap:" + r.flowGap);

            }
            // The pause follows every row, including dropped ones and the last, so n rows take
            // about n seconds.
            try {
                // An interrupt ends the replay.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        // The Boolean result is always null; no outcome is reported.
        return null;
    }

    /**
     * Each line needs at least eight comma-separated fields: lat, lng, speed, bearing, flow1,
     * flow2, pulse1, pulse2, plus an optional ninth text field; one leading and one trailing
     * double quote are stripped from each field.
     */
    public ArrayList<DataLoggerResult> loadCsv(Uri uri, Context context) throws FileNotFoundException {
        ArrayList<DataLoggerResult> results = new ArrayList<>();

        InputStream fileIs = context.getContentResolver().openInputStream(uri);
        Scanner scan = new Scanner(fileIs);

        double lat;
        double lng;
        double velocity;
        double bearing;

        DataLoggerResult r;
        String[] parts;
        int lineNumber = 0;
        int rowNumber = 0;

        try {
        while(scan.hasNextLine()) {
            ++lineNumber;
            // The first pass reads nothing and only raises rowNumber to 1, so the file's first
            // line is read on the second pass, with lineNumber 2.
            if(rowNumber == 0)
            {
                ++rowNumber; // first pass reads no line
                continue;
            }

            String line = scan.nextLine();
            // A line with fewer than four fields or a non-number, such as a header row, throws
            // here and is logged and skipped.
            try {
                parts = line.split(",");

                lat = Double.parseDouble(parts[0].replaceAll("^\"|\"$", ""));
                lng = Double.parseDouble(parts[1].replaceAll("^\"|\"$", ""));
                velocity = Double.parseDouble(parts[2].replaceAll("^\"|\"$", ""));
                bearing = Double.parseDouble(parts[3].replaceAll("^\"|\"$", ""));
            }
            catch(Exception e)
            {
                Log.e("ValnoTo","Error processing line " + lineNumber +
                        " in mock data CSV. " + e.getMessage());
                continue;
            }

            Location location = makeLocation(lat, lng, velocity, bearing);

            double flow1;
            double flow2;
            int pulse1;
            int pulse2;
            String extendedSprayRateStatus = null;

            // Fewer than eight fields, or a pulse that is not an integer, also skips the line.
            try {
                flow1 = Double.parseDouble(parts[4].replaceAll("^\"|\"$", ""));
                flow2 = Double.parseDouble(parts[5].replaceAll("^\"|\"$", ""));

                pulse1 = Integer.parseInt(parts[6].replaceAll("^\"|\"$", ""));
                pulse2 = Integer.parseInt(parts[7].replaceAll("^\"|\"$", ""));

                if (parts.length >= 9) {
                    // The optional 9th field value
                    extendedSprayRateStatus = parts[8].replaceAll("^\"|\"$", "");
                }
            }
            catch(Exception e)
            {
                Log.e("ValnoTo","Error processing line " + lineNumber +
                        " in mock data CSV. " + e.getMessage());
                continue;
            }

            // Arguments go in createRow's order, flow then pulse per channel, while the CSV holds
            // both flows before both pulses.
            r = createRow(
                    flow1,
                    pulse1,
                    flow2,
                    pulse2);

            r.location = location;
            r.flowGap = extendedSprayRateStatus;

            results.add(r);
            ++rowNumber;
        }
        } finally {
            // Closing the Scanner also closes the content-resolver stream it wraps.
            scan.close();
        }

        FileLogger.logInfo("Loaded CSV. Mock Data Rows: " + results.size() + " Lines: " +
                                   rowNumber + " Scanner: " + lineNumber);
        return results;
    }

}
