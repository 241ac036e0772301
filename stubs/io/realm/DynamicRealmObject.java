// Stand-in for the Realm Java database (io.realm): one stored object seen as field name to value.
package io.realm;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicRealmObject extends RealmObject {
    final Map<String, Object> values;
    private final List<Map<String, Object>> owner;

    DynamicRealmObject(Map<String, Object> values, List<Map<String, Object>> owner) {
        this.values = values;
        this.owner = owner;
    }

    /**
     * Removes this object from its class's stored objects.
     */
    public void deleteFromRealm() {
        for (Iterator<Map<String, Object>> it = owner.iterator(); it.hasNext(); ) {
            if (it.next() == values) {
                it.remove();
                return;
            }
        }
        throw new IllegalStateException("Object is no longer stored in the Realm");
    }
}
