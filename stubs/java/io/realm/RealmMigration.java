/* Stand-in for Realm Java (see io.realm.Realm): upgrades a file from its schema version. */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
