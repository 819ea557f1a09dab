/* Stand-in for Realm 3.x (io.realm), which no registry serves: an ordered list of model objects
 * held in a model field. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

/**
 * Unmanaged until its owner is managed. Adding an unmanaged object to a managed list stores the
 * object; adding a managed one only links it. The order is kept, so Collections.shuffle works.
 */
public class RealmList<E> extends AbstractList<E> implements RandomAccess {

    private final List<E> items = new ArrayList<>();
    private RealmStore store; // set once the owning object is managed

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int location, E object) {
        items.add(location, manage(object));
        modCount++;
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, manage(object));
    }

    // only unlinks; the object stays in the store
    @Override
    public E remove(int location) {
        modCount++;
        return items.remove(location);
    }

    // a live query over the list's current contents
    public RealmQuery<E> where() {
        return new RealmQuery<E>(null, () -> new ArrayList<>(items));
    }

    private E manage(E object) {
        if (object == null)
            throw new IllegalArgumentException("RealmList does not accept null values");
        if (store != null && object instanceof RealmObject)
            store.manage((RealmObject) object);
        return object;
    }

    // the owner became managed: so do the objects already in the list
    void attach(RealmStore owner) {
        store = owner;
        for (E e : items)
            manage(e);
    }

    // drops every link to a deleted object
    void unlink(Object object) {
        if (items.removeIf(e -> e == object))
            modCount++;
    }
}
