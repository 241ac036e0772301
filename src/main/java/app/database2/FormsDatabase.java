/*
 * SQLite helper for the forms database at schema version 10, shared through one lazily made
 * instance. On first open, onCreate builds five form tables plus the FormXml table. On open with
 * an older version, onUpgrade lets steps for versions 6 to 9 fall through into each other so they
 * add missing tables and columns in order. Any other old version drops everything and rebuilds.
 * From BaseDatabase it inherits per-thread tracking: getWritableDatabase records the caller, and
 * closeDatabase closes the connection only once no recorded thread remains.
 */
package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormDataAccess;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;
import com.dorlero.MapItFast.BusinessObjects.Forms.FormXmlDataAccess;
import com.dorlero.MapItFast.Tools.FileLogger;

@Deprecated
public class FormsDatabase extends BaseDatabase {


    public FormsDatabase(Context context, int p) {
        // Android calls onUpgrade whenever the stored version is below this 10, so adding a schema
        // step means raising this number and adding a matching case.
        super(context, "MapItFast_Mobile_Forms", null, 10);
    }

    private static FormsDatabase instance;

    /**
     * Synchronized so two threads cannot each build an instance; the context from the first call
     * is the one kept, and later ones are ignored.
     */
    public static synchronized FormsDatabase getInstance(Context context) {
        if (instance == null)
            instance = new FormsDatabase(context, 0);
        return instance;
    }





    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        FileLogger.writeLog("D", "MifBusinessObjects", "Creating MapItFast Forms Database");
        sqLiteDatabase.execSQL(FormDataAccess.getCreateSql(FormTable.GeoLineForm));
        sqLiteDatabase.execSQL(FormDataAccess.getCreateSql(FormTable.PointForm));
        sqLiteDatabase.execSQL(FormDataAccess.getCreateSql(FormTable.GeoPolygonForm));
        sqLiteDatabase.execSQL(FormDataAccess.getCreateSql(FormTable.PictureForm));
        sqLiteDatabase.execSQL(FormDataAccess.getCreateSql(FormTable.AssetForm));
        sqLiteDatabase.execSQL(FormXmlDataAccess.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Cases fall through on purpose, so an old version runs its own step and every later one.
        // For example, oldVersion 7 runs cases 7, 8 and 9, then breaks; oldVersion 9 runs only
        // case 9.
        switch (oldVersion) {
            case 6:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading MapItFast Forms database from version " + oldVersion + " to " + newVersion + ", which will add the Asset Table");
                sqLiteDatabase.execSQL(FormDataAccess.getCreateSql(FormTable.AssetForm));
            case 7:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading MapItFast Forms database from version " + oldVersion + " to " + newVersion + ", which will add the ProjectId column to all tables");
                sqLiteDatabase.execSQL("ALTER TABLE PointForm ADD ProjectId INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE PictureForm ADD ProjectId INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE GeoLineForm ADD ProjectId INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE GeoPolygonForm ADD ProjectId INTEGER");
                // Skipped when starting from 6, because AssetForm was only just created in case 6
                // from FormDataAccess.getCreateSql; from 7 or 8, the table already existed and
                // needs the column.
                if (oldVersion > 6)
                    sqLiteDatabase.execSQL("ALTER TABLE AssetForm ADD ProjectId INTEGER");
            case 8:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading MapItFast Forms database from version " + oldVersion + " to " + newVersion + ", which will add the MapItFastFlags column");
                sqLiteDatabase.execSQL("ALTER TABLE FormXml ADD MapItFastFlags INTEGER");
                //there is no break statement here, because we want to continue on to the next upgrade statement
            case 9:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading MapItFast Forms database from version " + oldVersion + " to " + newVersion + ", which will add the IsPending column to all tables");
                sqLiteDatabase.execSQL("ALTER TABLE PointForm ADD IsPending INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE PictureForm ADD IsPending INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE GeoLineForm ADD IsPending INTEGER");
                sqLiteDatabase.execSQL("ALTER TABLE GeoPolygonForm ADD IsPending INTEGER");
                if (oldVersion > 6)
                    sqLiteDatabase.execSQL("ALTER TABLE AssetForm ADD IsPending INTEGER");
                // Without this break, every step-by-step upgrade would fall into default and drop
                // all the tables it just altered.
                break;
            // Reached for any old version outside 6 to 9, for example 5. All form data is lost.
            // TrackForm is dropped here even though onCreate does not create it again.
            default:
                FileLogger.writeLog("D", "MifBusinessObjects", "Upgrading MapItFast Forms database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + FormTable.GeoLineForm.tableName);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + FormTable.PointForm.tableName);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + FormTable.GeoPolygonForm.tableName);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + FormTable.PictureForm.tableName);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + FormTable.AssetForm.tableName);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS TrackForm");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS FormXml");
                // Rebuilds the full current schema, so the new tables need none of the ALTER steps
                // above.
                onCreate(sqLiteDatabase);
                break;
        }
    }
}
