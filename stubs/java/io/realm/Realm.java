/*
 * Stand-in for Realm Java (io.realm, whose Android build needs its Gradle plugin and native
 * library): a small working object store with only the members this app calls. Each configuration
 * names a file in the app's files folder that keeps the schema version and every table (columns,
 * primary key, rows) as JSON. Opening a file at an older schema version runs the configured
 * migration, and a model class whose columns differ from its table is refused, as in Realm. Each
 * instance reads its own snapshot of the file; an asynchronous transaction runs on a writer thread
 * with an instance of its own and writes the file when it ends. Objects found through one instance
 * belong to it: changes made to them elsewhere are not stored.
 */
package io.realm;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {

    private static final String TAG = "Realm";
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();
    private static volatile File directory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmSchema schema = new RealmSchema();
    private long version;
    private boolean inTransaction;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Only records the app's files folder; Realm.init also loads Realm's native library and sets
     * it up.
     */
    public static void init(Context context) {
        directory = context.getApplicationContext().getFilesDir();
    }

    static File directory() {
        if (directory == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return directory;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = Objects.requireNonNull(configuration);
    }

    /**
     * Each call builds a new instance from a fresh read of the file, where Realm hands back one
     * cached, reference-counted instance per thread and configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (lock(configuration)) {
            Realm realm = new Realm(configuration);
            realm.upgrade();
            return realm;
        }
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        version = configuration.schemaVersion;
        if (configuration.file.exists()) {
            read();
        }
    }

    private static Object lock(RealmConfiguration configuration) {
        return LOCKS.computeIfAbsent(configuration.file.getAbsolutePath(), path -> new Object());
    }

    private void upgrade() {
        long wanted = configuration.schemaVersion;
        if (version > wanted) {
            throw new IllegalArgumentException("Provided schema version " + wanted
                    + " is less than last set version " + version + " of " + configuration.file.getName());
        }
        if (version < wanted) {
            // A missing migration throws IllegalStateException here, where Realm throws
            // RealmMigrationNeededException.
            if (configuration.migration == null) {
                throw new IllegalStateException("Migration is required: " + configuration.file.getName()
                        + " is at schema version " + version + ", the configuration asks for " + wanted);
            }
            configuration.migration.migrate(new DynamicRealm(schema), version, wanted);
            version = wanted;
            write();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, objects(type));
    }

    /** Runs the transaction on the writer thread, with an instance of its own, and then stores the file. */
    public void executeTransactionAsync(Transaction transaction) {
        checkOpen();
        RealmConfiguration configuration = this.configuration;
        // Takes no success or error callbacks and returns nothing, unlike Realm, which returns a
        // RealmAsyncTask. A failing transaction is only logged. Instances opened earlier, this one
        // included, keep their old snapshot instead of updating as Realm's do.
        WRITER.execute(() -> {
            synchronized (lock(configuration)) {
                Realm realm = getInstance(configuration);
                realm.inTransaction = true;
                try {
                    transaction.execute(realm);
                    realm.write();
                } catch (RuntimeException e) {
                    Log.e(TAG, "transaction failed, nothing written to " + configuration.file.getName(), e);
                } finally {
                    realm.close();
                }
            }
        });
    }

    public <E extends RealmObject> E createObject(Class<E> type) {
        checkWritable();
        if (table(type).primaryKey != null) {
            throw new IllegalArgumentException("'" + type.getSimpleName()
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        return add(type);
    }

    public <E extends RealmObject> E createObject(Class<E> type, Object primaryKeyValue) {
        checkWritable();
        String key = table(type).primaryKey;
        if (key == null) {
            throw new IllegalStateException("'" + type.getSimpleName() + "' has no primary key defined");
        }
        for (E existing : objects(type)) {
            if (Objects.equals(value(existing, key), primaryKeyValue)) {
                // For a duplicate key Realm throws RealmPrimaryKeyConstraintException, not
                // IllegalArgumentException.
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
        }
        E object = add(type);
        set(object, key, primaryKeyValue);
        return object;
    }

    public void deleteAll() {
        checkWritable();
        for (RealmObjectSchema table : schema.tables.values()) {
            table.rows.clear();
            if (table.objects != null) {
                table.objects.clear();
            }
        }
    }

    /**
     * Only marks this one instance closed. Realm counts each getInstance per thread and releases
     * the file when the last one closes.
     */
    public void close() {
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWritable() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private <E extends RealmObject> E add(Class<E> type) {
        try {
            E object = type.getDeclaredConstructor().newInstance();
            objects(type).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }

    /** The class's table, made from the class when the file has none; its columns must match the class's fields. */
    private RealmObjectSchema table(Class<? extends RealmObject> type) {
        checkOpen();
        String name = type.getSimpleName();
        Map<String, String> columns = new LinkedHashMap<>();
        String primaryKey = null;
        for (Field field : fields(type)) {
            columns.put(field.getName(), RealmObjectSchema.columnType(field.getType()));
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                primaryKey = field.getName();
            }
        }
        // A class whose fields differ from its stored table is refused when the class is first
        // used here, not when the file is opened as in Realm.
        RealmObjectSchema table = schema.get(name);
        if (table == null) {
            table = schema.create(name);
            table.fields.putAll(columns);
            table.primaryKey = primaryKey;
        } else if (!table.fields.equals(columns) || !Objects.equals(table.primaryKey, primaryKey)) {
            throw new IllegalStateException("Migration is required: " + name + " in " + configuration.file.getName()
                    + " has the fields " + table.fields + " (primary key " + table.primaryKey + "), the class has "
                    + columns + " (primary key " + primaryKey + ")");
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> objects(Class<E> type) {
        RealmObjectSchema table = table(type);
        // Rows become plain objects once per instance, and changes made through other instances
        // never reach them, unlike Realm's live managed objects.
        if (table.objects == null) {
            table.objects = new ArrayList<>();
            for (Map<String, Object> row : table.rows) {
                E object = add(type);
                for (Field field : fields(type)) {
                    set(object, field.getName(), row.get(field.getName()));
                }
            }
        }
        return (List<E>) table.objects;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + type.getSimpleName());
    }

    static Object value(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, String fieldName, Object value) {
        Field field = field(object.getClass(), fieldName);
        try {
            if (value != null || field.getType().isPrimitive()) {
                field.set(object, convert(value, RealmObjectSchema.columnType(field.getType())));
            } else {
                field.set(object, null);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored value as a column type; null gives the type's zero, false or "" (what a required field holds). */
    static Object convert(Object value, String type) {
        switch (type) {
            case "Integer":
                return value == null ? 0 : ((Number) value).intValue();
            case "Long":
                return value == null ? 0L : ((Number) value).longValue();
            case "Double":
                return value == null ? 0d : ((Number) value).doubleValue();
            case "Float":
                return value == null ? 0f : ((Number) value).floatValue();
            case "Boolean":
                return value == null ? Boolean.FALSE : value;
            case "String":
                return value == null ? "" : value.toString();
            default:
                return value;
        }
    }

    private void read() {
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(configuration.file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            JSONObject file = new JSONObject(text.toString("UTF-8"));
            version = file.getLong("schemaVersion");
            JSONObject tables = file.getJSONObject("tables");
            for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONObject stored = tables.getJSONObject(name);
                RealmObjectSchema table = schema.create(name);
                table.primaryKey = stored.isNull("primaryKey") ? null : stored.getString("primaryKey");
                JSONObject fields = stored.getJSONObject("fields");
                for (Iterator<String> fieldNames = fields.keys(); fieldNames.hasNext(); ) {
                    String fieldName = fieldNames.next();
                    table.fields.put(fieldName, fields.getString(fieldName));
                }
                JSONArray rows = stored.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String fieldName : table.fields.keySet()) {
                        values.put(fieldName, row.isNull(fieldName) ? null : row.get(fieldName));
                    }
                    table.rows.add(values);
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + configuration.file, e);
        }
    }

    private void write() {
        try {
            JSONObject tables = new JSONObject();
            for (RealmObjectSchema table : schema.tables.values()) {
                if (table.objects != null) {
                    table.rows.clear();
                    for (RealmObject object : table.objects) {
                        Map<String, Object> values = new LinkedHashMap<>();
                        for (String fieldName : table.fields.keySet()) {
                            values.put(fieldName, value(object, fieldName));
                        }
                        table.rows.add(values);
                    }
                }
                JSONArray rows = new JSONArray();
                for (Map<String, Object> row : table.rows) {
                    JSONObject values = new JSONObject();
                    for (Map.Entry<String, Object> entry : row.entrySet()) {
                        values.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                    }
                    rows.put(values);
                }
                tables.put(table.className, new JSONObject()
                        .put("primaryKey", table.primaryKey == null ? JSONObject.NULL : table.primaryKey)
                        .put("fields", new JSONObject(table.fields))
                        .put("rows", rows));
            }
            String text = new JSONObject().put("schemaVersion", version).put("tables", tables).toString();
            File file = configuration.file;
            File temporary = new File(file.getPath() + ".writing");
            try (FileOutputStream out = new FileOutputStream(temporary)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            // The whole file is rewritten as JSON text on every write, where Realm keeps a binary
            // file and commits only changed data.
            if (!temporary.renameTo(file)) {
                throw new IOException("cannot replace " + file);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write " + configuration.file, e);
        }
    }
}
