/* Stand-in for Realm 3.x (io.realm), which no registry serves: the live, read-only result of a
 * query. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/**
 * Every access (size, get, indexOf, a new iterator...) re-runs the query against the current
 * contents of the store or collection it came from; an iterator walks the contents as they were
 * when it was created. createSnapshot gives results that never change.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Supplier<List<E>> source;

    RealmResults(Supplier<List<E>> source) {
        this.source = source;
    }

    private List<E> current() {
        return source.get();
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(current()).iterator();
    }

    @Override
    public int indexOf(Object object) {
        return current().indexOf(object);
    }

    // a query over these results, live as well
    public RealmQuery<E> where() {
        return new RealmQuery<E>(null, this::current);
    }

    // a fixed copy of the current contents
    public RealmResults<E> createSnapshot() {
        final List<E> fixed = new ArrayList<>(current());
        return new RealmResults<E>(() -> fixed);
    }
}
