/* Stand-in for Realm 3.x (io.realm), which no registry serves: the stored field list of one
 * class, changed by migrations. */
package io.realm;

public class RealmObjectSchema {

    private final RealmStore store;
    private final Class<?> clazz; // null for a class the store does not hold

    RealmObjectSchema(RealmStore store, Class<?> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * Adds the field to the stored class; its objects get the type's default value (false, 0 or
     * null). A field the stored class already has is left as it is.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (clazz != null)
            store.addField(clazz, fieldName, fieldType);
        return this;
    }
}
