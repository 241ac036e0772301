// Stand-in for the Realm Java database (io.realm): picks the objects of one class whose fields
// hold given values.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    /** The Realm the objects live in; null for a query inside a migration. */
    private final Realm realm;
    private final List<E> candidates;

    RealmQuery(Realm realm, List<E> candidates) {
        this.realm = realm;
        this.candidates = candidates;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (int i = candidates.size() - 1; i >= 0; i--) {
            Object stored = RealmStore.read(candidates.get(i), fieldName);
            if (value == null ? stored != null : !value.equals(stored)) {
                candidates.remove(i);
            }
        }
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        for (int i = candidates.size() - 1; i >= 0; i--) {
            Object stored = RealmStore.read(candidates.get(i), fieldName);
            boolean same;
            if (value == null || stored == null) {
                same = value == stored;
            } else {
                same = stored instanceof Number && !(stored instanceof Double) && !(stored instanceof Float)
                        && ((Number) stored).longValue() == value.longValue();
            }
            if (!same) {
                candidates.remove(i);
            }
        }
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, new ArrayList<E>(candidates));
    }
}
