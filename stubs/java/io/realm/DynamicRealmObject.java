// Stand-in for Realm's io.realm.DynamicRealmObject: one stored record, read and written by field
// name.
package io.realm;

import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    @SuppressWarnings("unchecked")
    public <E> E get(String fieldName) {
        return (E) row.get(fieldName);
    }

    public void set(String fieldName, Object value) {
        row.put(fieldName, value);
    }
}
