/* Stand-in for Realm 3.x (io.realm), which no registry serves: base class of the model classes.
 * A managed object is the caller's own instance, registered in a store. */
package io.realm;

public abstract class RealmObject {

    // The store holding this object; null while unmanaged and after deletion.
    transient RealmStore realmStore;

    // removes the object from its store and from every RealmList that holds it
    public final void deleteFromRealm() {
        if (realmStore == null)
            throw new IllegalStateException("Object is not managed by Realm or was already deleted.");
        realmStore.delete(this);
    }
}
