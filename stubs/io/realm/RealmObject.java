// A small stand-in for Realm's Java API: the base class of stored objects.
package io.realm;

public abstract class RealmObject {

    /** The store holding this object; null while unmanaged or once deleted. */
    transient RealmStore realmStore;

    /** Set once the object is deleted from its store; unmanaged objects stay valid. */
    transient boolean deleted;

    public static <E extends RealmObject> boolean isValid(E object) {
        return !object.deleted;
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("This object is not managed by Realm or was already deleted");
        }
        realmStore.delete(this);
    }
}
