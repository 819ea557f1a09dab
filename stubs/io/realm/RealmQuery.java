/* Stand-in for Realm 3.x (io.realm), which no registry serves: conditions on model fields, read
 * by name through reflection. */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions chain with AND; or() makes the next condition OR-ed with everything before it. The
 * results of findAll re-run the query on every access.
 */
public class RealmQuery<E> {

    private final Class<E> clazz; // null for a query over a list or results
    private final Supplier<List<E>> source; // the current objects to filter
    private Predicate<E> condition;
    private boolean orNext;

    RealmQuery(Class<E> clazz, Supplier<List<E>> source) {
        this.clazz = clazz;
        this.source = source;
    }

    /**
     * A value of another type than the field's just fails to match in this stub, unlike Realm,
     * which throws IllegalArgumentException for a type mismatch.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, o -> same(RealmStore.get(o, fieldName), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, o -> same(RealmStore.get(o, fieldName), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, o -> same(RealmStore.get(o, fieldName), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, o -> !same(RealmStore.get(o, fieldName), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(fieldName, o -> !same(RealmStore.get(o, fieldName), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, o -> !same(RealmStore.get(o, fieldName), value));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        final String text = casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
        return add(fieldName, o -> {
            Object field = RealmStore.get(o, fieldName);
            if (!(field instanceof String))
                return false;
            String s = (String) field;
            return (casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s).contains(text);
        });
    }

    public RealmQuery<E> or() {
        orNext = true;
        return this;
    }

    // null when nothing matches
    public E findFirst() {
        List<E> found = select(condition, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return results(null);
    }

    // ascending, nulls first
    public RealmResults<E> findAllSorted(String fieldName) {
        check(fieldName);
        return results(fieldName);
    }

    private RealmResults<E> results(String sortField) {
        final Predicate<E> fixed = condition; // later conditions do not change these results
        return new RealmResults<E>(() -> select(fixed, sortField));
    }

    private List<E> select(Predicate<E> test, String sortField) {
        List<E> found = new ArrayList<>();
        for (E o : source.get())
            if (test == null || test.test(o))
                found.add(o);
        if (sortField != null)
            found.sort((a, b) -> compare(RealmStore.get(a, sortField), RealmStore.get(b, sortField)));
        return found;
    }

    private RealmQuery<E> add(String fieldName, Predicate<E> test) {
        check(fieldName);
        condition = condition == null ? test : orNext ? condition.or(test) : condition.and(test);
        orNext = false;
        return this;
    }

    private void check(String fieldName) {
        // Dotted link paths such as "owner.name" fail here as invalid names, unlike Realm, which
        // queries through links. A query over a list or results has no class, so no name is
        // checked here; a bad name only throws when the results are read.
        if (clazz != null && !RealmStore.fields(clazz).containsKey(fieldName))
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }

    // int fields come back boxed; numbers compare by value
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).longValue() == ((Number) b).longValue();
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == b ? 0 : a == null ? -1 : 1;
        return ((Comparable<Object>) a).compareTo(b);
    }
}
