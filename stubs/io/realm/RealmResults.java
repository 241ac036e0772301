// Stand-in for the Realm Java database (io.realm): the objects a query found, in stored order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    /** The Realm the objects live in; null for results inside a migration. */
    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Removes every object in these results from the Realm; runs inside a write transaction.
     *
     * @return true if any object was removed
     */
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        List<E> removed = new ArrayList<>(items);
        if (realm != null) {
            realm.delete(removed);
        } else {
            for (E item : removed) {
                if (item instanceof DynamicRealmObject) {
                    ((DynamicRealmObject) item).deleteFromRealm();
                }
            }
        }
        items.clear();
        return true;
    }
}
