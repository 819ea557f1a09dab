/* Stand-in for Realm 3.x (io.realm), which no registry serves: the view of a store that a
 * migration gets, giving access to its stored schema. */
package io.realm;

public class DynamicRealm {

    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
