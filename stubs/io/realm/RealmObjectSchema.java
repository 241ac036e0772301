// Stand-in for the Realm Java database (io.realm): the fields of one stored class, for a
// migration.
package io.realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    private final LinkedHashMap<String, String> fields;
    private final List<Map<String, Object>> rows;

    RealmObjectSchema(LinkedHashMap<String, String> fields, List<Map<String, Object>> rows) {
        this.fields = fields;
        this.rows = rows;
    }

    /**
     * Adds a field; every stored object gets the type's default value (null, 0 or false).
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name must not be empty");
        }
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + fieldName + "'");
        }
        // Any class is accepted as the field type here, whereas Realm throws for a type it cannot
        // store.
        fields.put(fieldName, fieldType.getName());
        Object initial = null;
        if (fieldType == boolean.class) {
            initial = Boolean.FALSE;
        } else if (fieldType == int.class || fieldType == short.class || fieldType == byte.class) {
            initial = 0;
        } else if (fieldType == long.class) {
            initial = 0L;
        } else if (fieldType == double.class) {
            initial = 0d;
        } else if (fieldType == float.class) {
            initial = 0f;
        }
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                row.put(fieldName, initial);
            }
        }
        return this;
    }
}
