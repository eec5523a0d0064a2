// A small stand-in for Realm's Java API: attributes of a field added by a migration.
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
