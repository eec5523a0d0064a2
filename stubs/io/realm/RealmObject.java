// A small stand-in for Realm's Java API: the base class of stored objects.
package io.realm;

public abstract class RealmObject {

    /** The store holding this object; null while unmanaged or once deleted. */
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("This object is not managed by Realm or was already deleted");
        }
        realmStore.delete(this);
    }
}
