// Stand-in for the Realm Java database (io.realm): the stored data seen by class and field names
// instead of Java classes, as a migration gets it.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicRealm {
    private final Map<String, LinkedHashMap<String, String>> schema;
    private final Map<String, List<Map<String, Object>>> rows;

    DynamicRealm(Map<String, LinkedHashMap<String, String>> schema, Map<String, List<Map<String, Object>>> rows) {
        this.schema = schema;
        this.rows = rows;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(schema, rows);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        if (!schema.containsKey(className)) {
            throw new IllegalArgumentException("Class does not exist in the Realm: " + className);
        }
        List<Map<String, Object>> stored = rows.get(className);
        if (stored == null) {
            stored = new ArrayList<>();
            rows.put(className, stored);
        }
        List<DynamicRealmObject> objects = new ArrayList<>();
        for (Map<String, Object> row : stored) {
            objects.add(new DynamicRealmObject(row, stored));
        }
        return new RealmQuery<DynamicRealmObject>(null, objects);
    }
}
