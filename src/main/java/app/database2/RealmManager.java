/*
 * Keeps one Realm configuration for the sync database, built on the first getInstance call: Realm
 * is initialised with the given context, and the configuration fixes the file name, schema version
 * 1 and the SyncSchema module.
 */
package app.database2;

import android.content.Context;

import com.dorlero.MapItFast.BusinessObjects.SyncEngine.SyncSchema;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmManager {

    private static RealmManager instance;
    private RealmConfiguration configuration;

    public RealmManager(Context context, int version) {
       Realm.init(context);
        configuration = new RealmConfiguration.Builder()
                .name("snyc.realm")
                .schemaVersion(1L)
                .modules(new SyncSchema())
                .build();
    }

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static RealmManager getInstance(Context context) {
        if (instance == null) {
            instance = new RealmManager(context, 0);
        }
        return instance;
    }

    public RealmConfiguration getRealmConfiguration(){
        return configuration;
    }
}
