/* Stand-in for Realm 3.x (io.realm), which no registry serves: the classes a store file holds,
 * looked up by simple class name. */
package io.realm;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /**
     * The stored class with this simple name (e.g. "Workbook"). A class the store holds nothing of
     * yet gets a detached schema whose changes are ignored: it will be stored with all its fields
     * when its first object is.
     */
    public RealmObjectSchema get(String className) {
        for (Class<?> c : store.schemas.keySet())
            if (c.getSimpleName().equals(className))
                return new RealmObjectSchema(store, c);
        return new RealmObjectSchema(store, null);
    }
}
