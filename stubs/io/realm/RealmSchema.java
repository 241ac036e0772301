// Stand-in for the Realm Java database (io.realm): the stored classes, for a migration.
package io.realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmSchema {
    private final Map<String, LinkedHashMap<String, String>> schema;
    private final Map<String, List<Map<String, Object>>> rows;

    RealmSchema(Map<String, LinkedHashMap<String, String>> schema, Map<String, List<Map<String, Object>>> rows) {
        this.schema = schema;
        this.rows = rows;
    }

    /**
     * The stored class of that name; null when the file has no such class.
     */
    public RealmObjectSchema get(String className) {
        LinkedHashMap<String, String> fields = schema.get(className);
        if (fields == null) {
            return null;
        }
        return new RealmObjectSchema(fields, rows.get(className));
    }
}
