/* Stand-in for Realm 3.x (io.realm), which no registry serves: called when a store file is older
 * than the configuration's schema version. */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
