// Stand-in for Realm's io.realm.RealmQuery: selects the objects of one model class by their field
// values.
package io.realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

/**
 * equalTo removes non-matching objects from the list at once, where Realm's query runs at findAll
 * or findFirst; only String and Long overloads exist, unlike Realm.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<E> objects;

    RealmQuery(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = field(fieldName);
        objects.removeIf(object -> !Objects.equals(Realm.get(field, object), value));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(objects);
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    // Null when no object has a value in this field.
    public Number max(String fieldName) {
        Field field = field(fieldName);
        Long max = null;
        for (E object : objects) {
            Number value = (Number) Realm.get(field, object);
            if (value != null && (max == null || value.longValue() > max)) max = value.longValue();
        }
        return max;
    }

    private Field field(String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }
}
