/*
 * Writes log lines to Logcat under the fixed tag MapItFast and also to a per-day file in the
 * miflogs folder. Each call opens the file, appends one line and closes it again. The throwable
 * helpers write the message and then each stack frame through separate writeLog calls, so every
 * frame becomes its own line. Only the Logcat output is gated by loggingEnabled; the file write
 * runs unless the folder or file cannot be made.
 */
package com.dorlero.MapItFast.Tools;

import android.util.Log;

import com.dorlero.MapItFast.MapItFastApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class FileLogger {
    private static String logDirectory = MapItFastApp.FORMS_ROOT + File.separator + "miflogs";
    private static boolean loggingEnabled = true;
    /**
     * logError, logException and logThrowable share the same body; a null message appears as the
     * text null in the file line.
     */
    public static void logError(Throwable e){
        //log error
        FileLogger.writeLog("e", "Hidden", e.getMessage());
        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement el : stack){
            FileLogger.writeLog("e", "Hidden", "at " + el);
        }
    }

    public static void logException(Exception e){
        //log error
        FileLogger.writeLog("e", "Hidden", e.getMessage());
        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement el : stack){
            FileLogger.writeLog("e", "Hidden", "at " + el);
        }
    }

    public static void logThrowable(Throwable e){
        //log error
        FileLogger.writeLog("e", "Hidden", e.getMessage());
        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement el : stack){
            FileLogger.writeLog("e", "Hidden", "at " + el);
        }
    }

    public static void logInfo(String message){
        FileLogger.writeLog("I", "Hidden", message);
    }

    /**
     * The tag is passed as the level argument. Unless it matches e, w, d, i, v or wtf it goes to
     * Logcat at info level, and it fills the level slot of the file line.
     */
    public static void logWithTag(String tag,String message){
        writeLog(tag, "Hidden", message);
    }

    public static void writeLog(String level, String tag, String message){
        if(loggingEnabled){
            try {
                // Levels match case-insensitively. v writes nothing to Logcat but still reaches
                // the file, and unknown levels fall back to info. Exceptions from Logcat are
                // swallowed so that the file write still happens.
                switch (level.toLowerCase()){
                    case "e":
                        Log.e("MapItFast", message);
                        break;
                    case "w":
                        Log.w("MapItFast", message);
                        break;
                    case "d":
                        Log.d("MapItFast", message);
                        break;
                    case "i":
                        Log.i("MapItFast", message);
                        break;
                    case "v":
                        break;
                    case "wtf":
                        Log.wtf("MapItFast", message);
                        break;
                    default:
                        Log.i("MapItFast", message);
                        break;
                }
            }catch (Exception e){

            }
        }
        // If the folder is missing and cannot be created, or the path is a regular file, the line
        // is dropped silently.
        File root = new File(logDirectory);
        if(!root.exists()){
            if(!root.mkdirs()){
                return;
            }
        }else if(!root.isDirectory()){
            return;
        }
        Calendar time = Calendar.getInstance();
        time.setTime(new Date(System.currentTimeMillis()));
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so file names
        // look like year_month_day.log with one- or two-digit month and day.
        int month = time.get(Calendar.MONTH) + 1;
        int year = time.get(Calendar.YEAR);
        int day = time.get(Calendar.DAY_OF_MONTH);
        File log = new File(logDirectory + File.separator + year + "_" + month + "_" + day + ".log");
        if(!log.exists()){
            try{
                log.createNewFile();
            }catch (IOException e){
                return;
            }
        }
        BufferedWriter writer = null;
        try{
            // FileWriter in append mode keeps earlier lines; each line has the form level - tag -
            // Date.toString(): message.
            writer = new BufferedWriter(new FileWriter(log,true));
            writer.append(level+ " - " + tag + " - " + new Date(System.currentTimeMillis()).toString() + ": " + message);
            writer.newLine();
        }catch (IOException e){

        }finally {
            try {
                if (writer != null)
                    writer.close();
            }catch (IOException e){

            }
        }
    }

}
