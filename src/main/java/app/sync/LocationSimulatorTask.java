/*
 * Generates simulated data-logger readings on a background thread and passes each to the listener
 * given at construction, one per second, with flow switching between on and off in blocks of 50
 * readings.
 */
package app.sync;

import android.os.AsyncTask;

import app.spray.DataLoggerResult;
import app.ixdetix.ValnoToDashboard;

public class LocationSimulatorTask extends AsyncTask<Void, Void, Void> {

    private ValnoToDashboard listener;

    public LocationSimulatorTask(ValnoToDashboard listener){
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // One simulated reading per second, flow toggling on and off every 50 readings
        for(int i = 0; i <= 7200; i++) {
            boolean on;
            // Integer division groups readings into blocks of 50. For example, i = 49 gives 0
            // (on), i = 50 gives 1 (off) and i = 100 gives 2 (on).
            int timeOn = (int) (i / 50.0);
            on = timeOn % 2 == 0;

            DataLoggerResult dasDataLoggerResult = new DataLoggerResult();
            dasDataLoggerResult.flow1Pulses = on ? 1308 : 0;
            dasDataLoggerResult.flow1Gpm = on ? 1.308 : 0.0;
            dasDataLoggerResult.battery = 4.98;
            dasDataLoggerResult.statusR = on;
            dasDataLoggerResult.timestamp = org.joda.time.DateTime.now();
            dasDataLoggerResult.recordNumber = (long) i;
            // A null listener still lets the loop run, but nothing receives the readings.
            if(listener != null){
                listener.onReadings(dasDataLoggerResult);
            }
            // Restores the interrupt flag and returns at once, so a cancelled task stops sending
            // readings.
            try{ Thread.sleep(1000); }
            catch(InterruptedException e){ Thread.currentThread().interrupt(); return null; }

        }
        return null;
    }
}
