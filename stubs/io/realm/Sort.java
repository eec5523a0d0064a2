// A small stand-in for Realm's Java API: sort orders.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
