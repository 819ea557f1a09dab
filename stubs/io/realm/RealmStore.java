/* Stand-in for Realm 3.x (io.realm), which no registry serves: the data behind every Realm
 * handle, kept in memory and written to one file on each commit. */
package io.realm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Managed objects are the callers' own instances. Per class the store keeps its stored schema
 * (field name -> type) and its objects in insertion order.
 *
 * File (DataOutputStream): MAGIC, schema version (long), class count, then per class its name,
 * field count, (field name, type) pairs and object count; then every object's values in schema
 * order. String and boxed values start with a "present" boolean; a RealmList is a count followed by
 * (class index, object index) pairs pointing at stored objects.
 */
final class RealmStore {

    private static final String MAGIC = "io.realm stand-in store 1";
    private static final Map<Class<?>, String> TYPES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    static {
        Class<?>[] types = {String.class, boolean.class, Boolean.class, int.class, Integer.class, long.class,
                Long.class, float.class, Float.class, double.class, Double.class, RealmList.class};
        for (Class<?> type : types)
            TYPES.put(type, type.getSimpleName());
    }

    final File file;
    long version;
    final Map<Class<?>, LinkedHashMap<String, String>> schemas = new LinkedHashMap<>();
    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
    private final List<WeakReference<Runnable>> listeners = new ArrayList<>();

    private RealmStore(File file, long version) {
        this.file = file;
        this.version = version;
    }

    // A missing file is an empty store at the configuration's version.
    static RealmStore open(RealmConfiguration config) {
        RealmStore store = new RealmStore(config.file, config.schemaVersion);
        // The file is only created by the first write here, unlike Realm, which creates it when
        // the store is opened.
        if (!config.file.exists())
            return store;
        store.read();
        // With equal versions, model fields that are missing from the stored schema are neither
        // required nor saved in this stub. Realm, unlike this stub, throws
        // RealmMigrationNeededException when the model classes differ from the file's schema.
        if (store.version < config.schemaVersion) {
            if (config.migration == null)
                throw new IllegalStateException("Migration is required: " + config.file + " has schema version "
                        + store.version + " but the configuration has " + config.schemaVersion);
            config.migration.migrate(new DynamicRealm(store), store.version, config.schemaVersion);
            store.version = config.schemaVersion;
            store.write();
        } else if (store.version > config.schemaVersion) {
            throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                    + " is less than last set version " + store.version + ".");
        }
        return store;
    }

    /*** objects ***/

    @SuppressWarnings("unchecked")
    <E> List<E> all(Class<E> clazz) {
        List<RealmObject> list = objects.get(clazz);
        return list == null ? new ArrayList<E>() : new ArrayList<E>((List<E>) list);
    }

    void manage(RealmObject object) {
        if (object.realmStore == this)
            return;
        schemaOf(object.getClass());
        object.realmStore = this;
        objects.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        attachLists(object);
    }

    // a managed object always has its lists, and their objects are managed too
    private void attachLists(RealmObject object) {
        for (Field f : fields(object.getClass()).values())
            if (f.getType() == RealmList.class) {
                RealmList<?> list = (RealmList<?>) read(object, f);
                if (list == null)
                    write(object, f, list = new RealmList<>());
                list.attach(this);
            }
    }

    void delete(RealmObject object) {
        List<RealmObject> list = objects.get(object.getClass());
        for (int i = 0; list != null && i < list.size(); i++)
            if (list.get(i) == object) {
                list.remove(i);
                break;
            }
        for (List<RealmObject> holders : objects.values())
            for (RealmObject holder : holders)
                for (Field f : fields(holder.getClass()).values())
                    if (f.getType() == RealmList.class && read(holder, f) != null)
                        ((RealmList<?>) read(holder, f)).unlink(object);
        // The deleted instance keeps its field values and stays readable, unlike Realm, where
        // reading a deleted object throws IllegalStateException.
        object.realmStore = null;
    }

    void deleteAll(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        if (list != null)
            for (RealmObject object : new ArrayList<>(list))
                delete(object);
    }

    void addListener(Runnable listener) {
        listeners.add(new WeakReference<>(listener));
    }

    // writes the file, then tells the listeners that are still alive
    void commit() {
        write();
        for (WeakReference<Runnable> ref : new ArrayList<>(listeners)) {
            Runnable listener = ref.get();
            if (listener == null)
                listeners.remove(ref);
            else
                listener.run();
        }
    }

    /*** schema ***/

    // a class met for the first time is stored with all its fields of a supported type
    private LinkedHashMap<String, String> schemaOf(Class<?> clazz) {
        LinkedHashMap<String, String> schema = schemas.get(clazz);
        if (schema == null) {
            schema = new LinkedHashMap<>();
            for (Field f : fields(clazz).values())
                if (TYPES.containsKey(f.getType()))
                    schema.put(f.getName(), TYPES.get(f.getType()));
            schemas.put(clazz, schema);
        }
        return schema;
    }

    void addField(Class<?> clazz, String name, Class<?> type) {
        String tag = TYPES.get(type);
        if (tag == null || type == RealmList.class)
            throw new IllegalArgumentException("Realm doesn't support this field type: " + name + "(" + type + ")");
        LinkedHashMap<String, String> schema = schemaOf(clazz);
        // A field the schema already has is silently kept here, unlike Realm, whose addField
        // throws IllegalArgumentException for an existing field name.
        if (schema.containsKey(name))
            return;
        schema.put(name, tag);
        Field f = fields(clazz).get(name);
        if (f != null && tag.equals(TYPES.get(f.getType())))
            for (Object object : all(clazz))
                write(object, f, defaultOf(tag));
    }

    private static Object defaultOf(String tag) {
        switch (tag) {
            case "boolean": return false;
            case "int": return 0;
            case "long": return 0L;
            case "float": return 0f;
            case "double": return 0d;
            default: return null;
        }
    }

    /*** reflection ***/

    // the instance fields of a model class by name, walking superclasses up to RealmObject
    static synchronized Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> map = FIELDS.get(clazz);
        if (map == null) {
            map = new LinkedHashMap<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                            && !map.containsKey(f.getName())) {
                        f.setAccessible(true);
                        map.put(f.getName(), f);
                    }
                }
            FIELDS.put(clazz, map);
        }
        return map;
    }

    static Object get(Object object, String fieldName) {
        Field f = fields(object.getClass()).get(fieldName);
        if (f == null)
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
        return read(object, f);
    }

    private static Object read(Object object, Field f) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object object, Field f, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /*** file ***/

    void write() {
        List<Class<?>> classes = new ArrayList<>(schemas.keySet());
        Map<Object, int[]> refs = new IdentityHashMap<>();
        for (int c = 0; c < classes.size(); c++) {
            List<?> list = all(classes.get(c));
            for (int i = 0; i < list.size(); i++)
                refs.put(list.get(i), new int[]{c, i});
        }
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeUTF(MAGIC);
            out.writeLong(version);
            out.writeInt(classes.size());
            for (Class<?> c : classes) {
                out.writeUTF(c.getName());
                out.writeInt(schemas.get(c).size());
                for (Map.Entry<String, String> field : schemas.get(c).entrySet()) {
                    out.writeUTF(field.getKey());
                    out.writeUTF(field.getValue());
                }
                out.writeInt(all(c).size());
            }
            for (Class<?> c : classes)
                for (Object object : all(c))
                    for (Map.Entry<String, String> field : schemas.get(c).entrySet()) {
                        Field f = fields(c).get(field.getKey());
                        boolean held = f != null && field.getValue().equals(TYPES.get(f.getType()));
                        writeValue(out, field.getValue(), held ? read(object, f) : defaultOf(field.getValue()), refs);
                    }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        if (!tmp.renameTo(file))
            throw new IllegalStateException("Could not write " + file);
    }

    private static void writeValue(DataOutputStream out, String tag, Object value, Map<Object, int[]> refs) throws IOException {
        if (tag.equals("RealmList")) {
            List<int[]> links = new ArrayList<>();
            if (value != null)
                for (Object e : (RealmList<?>) value)
                    if (refs.containsKey(e))
                        links.add(refs.get(e));
            out.writeInt(links.size());
            for (int[] link : links) {
                out.writeInt(link[0]);
                out.writeInt(link[1]);
            }
            return;
        }
        if (Character.isUpperCase(tag.charAt(0))) { // String and boxed types may be null
            out.writeBoolean(value != null);
            if (value == null)
                return;
        }
        switch (tag) {
            case "String":
                byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
                break;
            case "boolean": case "Boolean": out.writeBoolean((Boolean) value); break;
            case "int": case "Integer": out.writeInt((Integer) value); break;
            case "long": case "Long": out.writeLong((Long) value); break;
            case "float": case "Float": out.writeFloat((Float) value); break;
            default: out.writeDouble((Double) value);
        }
    }

    // Fields missing from a class's stored schema keep what the no-arg constructor left.
    private void read() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!MAGIC.equals(in.readUTF()))
                throw new IllegalStateException("Not a store file: " + file);
            version = in.readLong();
            int count = in.readInt();
            List<Class<?>> classes = new ArrayList<>();
            List<LinkedHashMap<String, String>> stored = new ArrayList<>();
            List<List<RealmObject>> loaded = new ArrayList<>();
            for (int c = 0; c < count; c++) {
                Class<?> clazz = load(in.readUTF()); // null when the class no longer exists
                LinkedHashMap<String, String> schema = new LinkedHashMap<>();
                for (int n = in.readInt(); n > 0; n--)
                    schema.put(in.readUTF(), in.readUTF());
                List<RealmObject> list = new ArrayList<>();
                for (int n = in.readInt(); n > 0; n--)
                    list.add(clazz == null ? null : newInstance(clazz));
                classes.add(clazz);
                stored.add(schema);
                loaded.add(list);
            }
            for (int c = 0; c < count; c++)
                for (RealmObject object : loaded.get(c))
                    for (Map.Entry<String, String> field : stored.get(c).entrySet()) {
                        Object value = readValue(in, field.getValue(), loaded);
                        Field f = object == null ? null : fields(object.getClass()).get(field.getKey());
                        if (f != null && field.getValue().equals(TYPES.get(f.getType())))
                            write(object, f, value);
                    }
            for (int c = 0; c < count; c++)
                if (classes.get(c) != null) {
                    schemas.put(classes.get(c), stored.get(c));
                    objects.put(classes.get(c), loaded.get(c));
                    for (RealmObject object : loaded.get(c))
                        object.realmStore = this;
                }
            for (List<RealmObject> list : objects.values())
                for (RealmObject object : list)
                    attachLists(object);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private static Object readValue(DataInputStream in, String tag, List<List<RealmObject>> loaded) throws IOException {
        if (tag.equals("RealmList")) {
            RealmList<RealmObject> list = new RealmList<>();
            for (int n = in.readInt(); n > 0; n--) {
                RealmObject object = loaded.get(in.readInt()).get(in.readInt());
                if (object != null)
                    list.add(object);
            }
            return list;
        }
        if (Character.isUpperCase(tag.charAt(0)) && !in.readBoolean())
            return null;
        switch (tag) {
            case "String":
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            case "boolean": case "Boolean": return in.readBoolean();
            case "int": case "Integer": return in.readInt();
            case "long": case "Long": return in.readLong();
            case "float": case "Float": return in.readFloat();
            default: return in.readDouble();
        }
    }

    private static Class<?> load(String name) {
        try {
            Class<?> clazz = Class.forName(name, true, RealmStore.class.getClassLoader());
            return RealmObject.class.isAssignableFrom(clazz) ? clazz : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model class needs a no-arg constructor: " + clazz.getName(), e);
        }
    }
}
