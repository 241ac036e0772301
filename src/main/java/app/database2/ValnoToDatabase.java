/*
 * Defines the SQLite schema of the MapItFast_ValnoTo database, which holds spray lines, projects,
 * applications, tank mixes, flow meters, weather readings and related tables. A single lazily
 * created instance passes the name and schema version 22 to BaseDatabase. onCreate builds every
 * table for a new database, while onUpgrade moves an existing one forward by falling through one
 * case per old version. Most table SQL comes from static strings on the spray and tank mix
 * classes. The ValnoToMeter and WeatherData statements are written inline and repeated in both
 * methods, so a change to either must be made in both places.
 */
package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Chemical_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Data_Access;
import com.dorlero.MapItFast.BusinessObjects.TankMix.Be_Tank_Mix_Item_Data_Access;
import com.dorlero.MapItFast.Tools.FileLogger;

import app.spray.ApplicationCommentDao;
import app.spray.ApplicatorTable;
import app.spray.CertifiedApplicatorStore;
import app.spray.CustomerDao;
import app.spray.FormDatabase;
import app.spray.NoSprayLineRepository;
import app.spray.NoSprayRawDao;
import app.spray.ProjectApplicationStore;
import app.spray.SprayLineDatabase;
import app.spray.SprayLineTankMixDao;
import app.spray.SprayLineWeedDao;
import app.spray.SprayProjectStore;
import app.spray.SprayRawStore;
import app.spray.SprayRigDatabase;
import app.spray.SprayUnitBoomDao;
import app.spray.TankMixDao;
import app.spray.TankMixItemDao;
import app.spray.TargetPestDao;

public class ValnoToDatabase extends BaseDatabase {

    private static ValnoToDatabase instance;

    /**
     * Raising the fixed 22 needs a new case in onUpgrade ahead of the break, and onCreate must
     * also create whatever that new step adds.
     */
    public ValnoToDatabase(Context baseContext, int version) {
        super(baseContext, "MapItFast_ValnoTo", null, 22);
    }

    /**
     * Lazy singleton: the context is read only on the first call, and every later call returns the
     * existing instance whatever context it passes.
     */
    public static ValnoToDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ValnoToDatabase(context, 0);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLogger.writeLog("D", "ValnoTo", "Creating SL Database");

        // Statements run in order, and an exception from any one propagates out and leaves the
        // tables after it uncreated.
        db.execSQL(SprayRawStore.createTableSql);
        db.execSQL(SprayProjectStore.createTableSql);
        db.execSQL(app.spray.ValnoToDatabase.createTableSql);
        db.execSQL(SprayLineWeedDao.createTableSql);
        db.execSQL(ApplicatorTable.createTableSql);
        db.execSQL(ProjectApplicationStore.createTableSql);
        db.execSQL(NoSprayRawDao.CREATE_TABLE_SQL);
        db.execSQL(SprayLineDatabase.CREATE_TABLE_SQL);
        db.execSQL(NoSprayLineRepository.CREATE_TABLE_SQL);
        db.execSQL(CustomerDao.CREATE_TABLE_SQL);

        db.execSQL(CertifiedApplicatorStore.createTableSql);
        db.execSQL(TargetPestDao.CREATE_TABLE_SQL);
        db.execSQL(SprayRigDatabase.createTableSql);

        db.execSQL(TankMixDao.createTableSql);
        db.execSQL(TankMixItemDao.createTableSql);
        db.execSQL(SprayUnitBoomDao.createTableSql);

        // The composite primary key allows one row per device MAC and flow meter number; the same
        // statement appears again in onUpgrade case 11.
        db.execSQL("CREATE TABLE ValnoToMeter (" +
                "ValnoToMac TEXT NOT NULL," +
                "FlowMeterNumber INTEGER NOT NULL," +
                "KFactor INTEGER," +
                "MinimumGPM TEXT," +
                "TankMixTriggers TEXT," +
                "BoomTriggers TEXT," +
                " PRIMARY KEY (ValnoToMac, FlowMeterNumber) " +
                ");");
        // Already includes the inversion column that case 13 of onUpgrade adds to older
        // WeatherData tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS WeatherData ( " +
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
                "isUploaded INTEGER, " +
                "inversion INTEGER, " +
                "primary key (id));");
        db.execSQL(SprayLineTankMixDao.createTableSql);
        db.execSQL(FormDatabase.createTableSql);

        // Case 20 of onUpgrade drops Chemical, BeTankMix and BeTankMixItem and then runs these
        // same three Be_ statements.
        db.execSQL(ApplicationCommentDao.CREATE_TABLE_SQL);
        db.execSQL(Be_Chemical_Data_Access.TABLE_CREATE_SQL);
        db.execSQL(Be_Tank_Mix_Data_Access.TABLE_CREATE_SQL);
        db.execSQL(Be_Tank_Mix_Item_Data_Access.TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String m = "Upgrading ValnoTo database from version " + oldVersion + " to " + newVersion;
        switch(oldVersion) {
            // Versions 8 and 9 share the first step; any version below 8 has no case and goes to
            // default.
            case 8:
            case 9: {
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to create the SprayUnitBoom table.");
                db.execSQL(SprayUnitBoomDao.createTableSql);
            }
            case 10: {
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to Drop/recreate ValnoTo table.");
                // Dropping before recreating discards every stored ValnoTo row.
                db.execSQL("DROP TABLE IF EXISTS ValnoTo");
                db.execSQL(app.spray.ValnoToDatabase.createTableSql);
            }
            case 11: {
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to create the ValnoToMeter table.");
                // Plain CREATE TABLE, so this throws if ValnoToMeter already exists.
                db.execSQL("CREATE TABLE ValnoToMeter (" +
                        "ValnoToMac TEXT NOT NULL," +
                        "FlowMeterNumber INTEGER NOT NULL," +
                        "KFactor INTEGER," +
                        "MinimumGPM TEXT," +
                        "TankMixTriggers TEXT," +
                        "BoomTriggers TEXT," +
                        " PRIMARY KEY (ValnoToMac, FlowMeterNumber) " +
                        ");");
            }
            case 12:{
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to create the weaterdata table.");
                // IF NOT EXISTS keeps this step from failing when WeatherData is already present,
                // and an older table left in place lacks the inversion column that case 13 adds.
                db.execSQL("CREATE TABLE IF NOT EXISTS WeatherData ( " +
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
                        "isUploaded INTEGER, " +
                        "inversion INTEGER, " +
                        "primary key (id));");
            }
            case 13: {
                // When case 12 has just created WeatherData it already has inversion, so this
                // ALTER throws and the empty catch lets the fall-through continue.
                try{
                    FileLogger.writeLog("W", "ValnoTo", m
                            + ", which will attempt to add a column to the weaterdata table.");
                    db.execSQL("ALTER TABLE WeatherData ADD COLUMN inversion INTEGER");
                }catch (Exception e){
                    // the column may already exist
                }
            }
            case 14: {
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to create the SprayLineTankMix table.");
                db.execSQL(SprayLineTankMixDao.createTableSql);
            }
            case 15: {
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to create the ValnoToForm table.");
                db.execSQL(FormDatabase.createTableSql);
            }
            case 16: {
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to create the ValnoTo.UseSwitchesToStopReadings column.");
                // The failure is logged and swallowed so the later steps still run; without the
                // catch, a column that already exists would stop the rest of the upgrade.
                try {
                    db.execSQL("ALTER TABLE ValnoTo ADD UseSwitchesToStopReadings TEXT");
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
            }
            case 17: {
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to create the ApplicationComment table.");
                try {
                    db.execSQL(ApplicationCommentDao.CREATE_TABLE_SQL);
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
            }
            // No braces here: versions 18 and 19 start at this point and still fall into case 20.
            case 18:
            case 19:
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will attempt to Add Distance to the sprayline and no spray line tables");
                // Both ALTERs share one try, so if the SprayLine statement throws, the NoSprayLine
                // column is never attempted.
                try {
                    SprayLineDatabase.SprayLineColumn s = SprayLineDatabase.SprayLineColumn.Distance;
                    db.execSQL("ALTER TABLE SprayLine ADD " + s.ColumnTitle + " " + s.SqlDataType);
                    NoSprayLineRepository.NoSprayLineColumn c = NoSprayLineRepository.NoSprayLineColumn.Distance;
                    db.execSQL("ALTER TABLE NoSprayLine ADD " + c.ColumnTitle + " " + c.SqlDataType);
                } catch (Exception e) {
                    FileLogger.logException(e);
                }
            case 20:
                // Dropping these three tables discards their rows before they are recreated.
                // Unlike several earlier steps, nothing here catches exceptions, so any failure
                // propagates out of onUpgrade.
                db.execSQL("DROP TABLE IF EXISTS Chemical");
                db.execSQL(Be_Chemical_Data_Access.TABLE_CREATE_SQL);
                db.execSQL("DROP TABLE IF EXISTS BeTankMix");
                db.execSQL(Be_Tank_Mix_Data_Access.TABLE_CREATE_SQL);
                db.execSQL("DROP TABLE IF EXISTS BeTankMixItem");
                db.execSQL(Be_Tank_Mix_Item_Data_Access.TABLE_CREATE_SQL);
                ProjectApplicationStore.ProjectApplicationColumn adjustedGallonsColumn = ProjectApplicationStore.ProjectApplicationColumn.AdjustedGallons;
                // The column title and SQL type come from the AdjustedGallons enum constant, so
                // the enum remains the one place this column is defined.
                db.execSQL("ALTER TABLE ProjectApplication ADD " + adjustedGallonsColumn.ColumnTitle + " " + adjustedGallonsColumn.SqlDataType);
            case 21:
                // Runs for databases at version 21 and for every older one that reaches this point
                // by fall-through.
                SprayLineDatabase.SprayLineColumn slc = SprayLineDatabase.SprayLineColumn.OriginalLineWKB;
                db.execSQL("ALTER TABLE SprayLine ADD " + slc.ColumnTitle + " " + slc.SqlDataType);
            // Version 22 is current, and the break stops fall-through before it reaches the
            // destructive default branch.
            case 22:
                break;
            // Any version without a case, such as 5 or any number above 22, loses all its data:
            // every table is dropped and the schema is rebuilt from scratch.
            default:
                FileLogger.writeLog("W", "ValnoTo", m
                        + ", which will destroy all old data");

                db.execSQL("DROP TABLE IF EXISTS SprayRaw");
                db.execSQL("DROP TABLE IF EXISTS CertifiedApplicator");
                db.execSQL("DROP TABLE IF EXISTS TargetPest");
                db.execSQL("DROP TABLE IF EXISTS TankMixItem");
                db.execSQL("DROP TABLE IF EXISTS TankMix");
                db.execSQL("DROP TABLE IF EXISTS SprayRig");
                db.execSQL("DROP TABLE IF EXISTS ValnoToProject");
                db.execSQL("DROP TABLE IF EXISTS ValnoTo");
                db.execSQL("DROP TABLE IF EXISTS SprayLineWeed");
                db.execSQL("DROP TABLE IF EXISTS ProjectApplicationApplicators");
                db.execSQL("DROP TABLE IF EXISTS ProjectApplication");
                db.execSQL("DROP TABLE IF EXISTS NoSprayRaw");
                db.execSQL("DROP TABLE IF EXISTS SprayLine");
                db.execSQL("DROP TABLE IF EXISTS NoSprayLine");
                db.execSQL("DROP TABLE IF EXISTS Customer");
                db.execSQL("DROP TABLE IF EXISTS ValnoToMeter");
                db.execSQL("DROP TABLE IF EXISTS WeatherData");
                db.execSQL("DROP TABLE IF EXISTS SprayLineTankMix");
                db.execSQL("DROP TABLE IF EXISTS ValnoToForm");
                db.execSQL("DROP TABLE IF EXISTS ApplicationComment");
                db.execSQL("DROP TABLE IF EXISTS Chemical");
                db.execSQL("DROP TABLE IF EXISTS BeTankMixItem");
                db.execSQL("DROP TABLE IF EXISTS BeTankMix");

                // The drops must come first because onCreate creates ValnoToMeter with a plain
                // CREATE TABLE, which would fail if that table were still present.
                onCreate(db);
        }
    }
}
