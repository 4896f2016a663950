// Stand-in for Realm's io.realm.Realm (the served library's native core runs on Android devices
// only). The objects of each model class are kept in <filesDir>/default.realm/<ClassName>.json, a
// JSON array with one object of field values per record, and the schema version in
// <filesDir>/default.realm/version. Instances are per thread and counted: closing the last one
// rolls back a transaction still open. Queries hand out the model classes' own objects, and what
// the app sets on them inside a transaction is written at commit.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final ThreadLocal<Map<File, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);
    // One write transaction at a time, across threads.
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final File dir;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private int references;
    private boolean inTransaction;

    private Realm(File dir) {
        this.dir = dir;
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first");
        Realm realm = INSTANCES.get().get(configuration.dir);
        if (realm == null) {
            WRITE_LOCK.lock();
            try {
                open(configuration);
            } finally {
                WRITE_LOCK.unlock();
            }
            realm = new Realm(configuration.dir);
            INSTANCES.get().put(configuration.dir, realm);
        }
        realm.references++;
        return realm;
    }

    // Stored data older than the configured schema version goes through the migration first.
    private static void open(RealmConfiguration configuration) {
        File versionFile = new File(configuration.dir, "version");
        boolean stored = versionFile.exists();
        long version = stored ? Long.parseLong(readText(versionFile).trim()) : configuration.schemaVersion;
        if (version > configuration.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion + " is less than last set version " + version);
        }
        if (version < configuration.schemaVersion) {
            DynamicRealm dynamicRealm = new DynamicRealm(configuration.dir);
            configuration.migration.migrate(dynamicRealm, version, configuration.schemaVersion);
            dynamicRealm.getSchema().save();
        }
        if (!stored || version < configuration.schemaVersion) writeText(versionFile, String.valueOf(configuration.schemaVersion));
    }

    /**
     * Objects here are plain model objects, so field changes made outside a transaction are not
     * rejected, as Realm rejects them with IllegalStateException. Such changes are dropped once
     * the next transaction clears the cached tables.
     */
    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        WRITE_LOCK.lock();
        inTransaction = true;
        // The transaction starts from the latest stored data.
        tables.clear();
    }

    public void commitTransaction() {
        checkInTransaction();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (RealmObject object : table.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Field field : fields(table.getKey())) row.put(field.getName(), get(field, object));
                rows.add(row);
            }
            write(file(dir, table.getKey().getSimpleName()), rows);
        }
        endTransaction();
    }

    private void endTransaction() {
        inTransaction = false;
        WRITE_LOCK.unlock();
    }

    public void close() {
        if (--references > 0) return;
        if (inTransaction) {
            tables.clear();
            endTransaction();
        }
        INSTANCES.get().remove(dir);
    }

    public void insert(RealmObject object) {
        checkInTransaction();
        if (find(object) != null) throw new IllegalArgumentException("Primary key value already exists in " + object.getClass().getSimpleName());
        table(object.getClass()).add(copy(object, create(object.getClass())));
    }

    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        RealmObject stored = find(object);
        if (stored == null) table(object.getClass()).add(copy(object, create(object.getClass())));
        else copy(object, stored);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // The result holds a copy of the table's list as it is now, unlike Realm's RealmResults,
        // which stay live and follow later inserts and deletes.
        return new RealmQuery<>(clazz, new ArrayList<>((List<E>) table(clazz)));
    }

    void delete(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).remove(object);
    }

    private void checkInTransaction() {
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            File file = file(dir, clazz.getSimpleName());
            if (file.exists()) {
                for (Map<String, Object> row : read(file)) {
                    RealmObject object = create(clazz);
                    for (Field field : fields(clazz)) set(field, object, row.get(field.getName()));
                    table.add(object);
                }
            }
            tables.put(clazz, table);
        }
        return table;
    }

    // The stored object with the same @PrimaryKey value, or null.
    private RealmObject find(RealmObject object) {
        Field key = null;
        for (Field field : fields(object.getClass())) if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) key = field;
        Object value = get(key, object);
        for (RealmObject stored : table(object.getClass())) if (Objects.equals(get(key, stored), value)) return stored;
        return null;
    }

    private RealmObject copy(RealmObject from, RealmObject to) {
        for (Field field : fields(from.getClass())) set(field, to, get(field, from));
        return to;
    }

    private RealmObject create(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject object = (RealmObject) constructor.newInstance();
            object.realm = this;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Stored numbers are read back as the field's type; a missing value leaves a primitive as it is.
    private static void set(Field field, Object object, Object value) {
        Class<?> type = field.getType();
        if (value instanceof Number && (type == long.class || type == Long.class)) value = ((Number) value).longValue();
        if (value instanceof Number && (type == int.class || type == Integer.class)) value = ((Number) value).intValue();
        if (value == null && type.isPrimitive()) return;
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static File file(File dir, String className) {
        return new File(dir, className + ".json");
    }

    static List<Map<String, Object>> read(File file) {
        List<Map<String, Object>> rows = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(readText(file));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, Object> row = new LinkedHashMap<>();
                for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                    String name = names.next();
                    row.put(name, object.isNull(name) ? null : object.get(name));
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Unreadable " + file, e);
        }
        return rows;
    }

    static void write(File file, List<Map<String, Object>> rows) {
        JSONArray array = new JSONArray();
        for (Map<String, Object> row : rows) array.put(new JSONObject(row));
        writeText(file, array.toString());
    }

    private static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Written whole to a temporary file and moved over the old one, so a reader never sees half.
    private static void writeText(File file, String text) {
        try {
            File temporary = new File(file.getPath() + ".tmp");
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(temporary.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
