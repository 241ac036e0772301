/*
 * Manages layer storage in two stores. One is a SQLite helper at version 4 holding the Layer and
 * FileBasemap tables. The other is a Realm configuration for layers.realm at schema version 4,
 * whose migration reshapes OfflineLayer records. Callers get the single instance from getInstance
 * and open Realm with getRealmConfiguration.
 */
package app.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorlero.MapItFast.BusinessObjects.Layers.FileBasemapDataAccess;
import com.dorlero.MapItFast.BusinessObjects.Layers.LayerDataAccess;
import com.dorlero.MapItFast.BusinessObjects.Layers.LayersSchema;
import com.dorlero.MapItFast.Tools.FileLogger;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;
import io.realm.RealmSchema;

@Deprecated
public class LayersDatabase extends BaseDatabase {
    private static LayersDatabase instance;
    private RealmConfiguration realmConfiguration;

    public LayersDatabase(Context context, int p) {
        super(context, "MapItFast_Mobile_Layers", null, 4);
        // Realm must be initialised before a RealmConfiguration can be built, so this call has to
        // come first.
        Realm.init(context);
        realmConfiguration = new RealmConfiguration.Builder()
                .name("layers.realm")
                .schemaVersion(4)
                .modules(new LayersSchema())
                .migration(migrationListener)
                .build();
    }

    /**
     * Field initialisers run before the rest of the constructor body, so this field is already set
     * when the builder reads it.
     */
    RealmMigration migrationListener = new RealmMigration() {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();
            Log.e("MapItFast", "Old: " + oldVersion + " New: " + newVersion);

            // Only a move from Realm schema 3 is handled; other old versions change nothing. The
            // three new string fields are added, and then every OfflineLayer is deleted, so no
            // existing row is left with empty values.
            if(oldVersion == 3){
                schema.get("OfflineLayer")
                        .addField("status", String.class)
                        .addField("type", String.class)
                        .addField("shapefileId", String.class);

                RealmResults<DynamicRealmObject> offlineLayersList = realm.where("OfflineLayer").findAll();
                for (DynamicRealmObject layer:offlineLayersList) {
                    layer.deleteFromRealm();
                }

            }
        }
    };

    /**
     * Not synchronized; the context given on the first call is the one kept.
     */
    public static LayersDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LayersDatabase(context, 0);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FileLogger.writeLog("D", "LayersDataWorker", "Creating Layers Database");
        db.execSQL(LayerDataAccess.TABLE_CREATE_SQL);
        db.execSQL(FileBasemapDataAccess.TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 1 and 2 fall through to the same step and keep their Layer data. Version 3,
        // like any other, goes to default. For example, oldVersion 3 drops both tables and
        // recreates them empty.
        switch (oldVersion){
            case 1:
            case 2:
                // older versions only lack the basemap table
                db.execSQL(FileBasemapDataAccess.TABLE_CREATE_SQL);
                break;
            default:
                FileLogger.writeLog("W", "LayersDataWorker", "Upgrading layers database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS Layer");
                db.execSQL("DROP TABLE IF EXISTS FileBasemap");
                onCreate(db);
                break;
        }

    }


    public RealmConfiguration getRealmConfiguration() {
        return realmConfiguration;
    }

}
