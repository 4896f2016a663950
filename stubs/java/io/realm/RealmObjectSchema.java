// Stand-in for Realm's io.realm.RealmObjectSchema: changes the stored records of one class during a
// migration. The primary key itself comes from the model class's @PrimaryKey field.
package io.realm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {
    final List<Map<String, Object>> rows;

    RealmObjectSchema(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    // Existing records get 0 for a primitive, "" for a required String, otherwise null.
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Object value = fieldType.isPrimitive() ? (Object) 0
                : fieldType == String.class && Arrays.asList(attributes).contains(FieldAttribute.REQUIRED) ? "" : null;
        for (Map<String, Object> row : rows) row.put(fieldName, value);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        for (Map<String, Object> row : rows) row.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        for (Map<String, Object> row : rows) row.put(newFieldName, row.remove(currentFieldName));
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows) function.apply(new DynamicRealmObject(row));
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        return this;
    }

    // Fails, as Realm does, when two records share a value of the field.
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        HashSet<Object> values = new HashSet<>();
        for (Map<String, Object> row : rows) {
            Object value = row.get(fieldName);
            if (!values.add(value instanceof Number ? (Object) ((Number) value).longValue() : value)) {
                throw new IllegalStateException("Duplicate values in primary key field " + fieldName + ": " + value);
            }
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
