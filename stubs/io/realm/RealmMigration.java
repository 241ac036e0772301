// Stand-in for the Realm Java database (io.realm): brings the stored objects of an older schema
// version up to the configuration's version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
