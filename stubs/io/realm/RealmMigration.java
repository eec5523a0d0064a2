// A small stand-in for Realm's Java API: the step that brings an older store's schema up to date.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
