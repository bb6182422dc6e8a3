// Stand-in for the Realm runtime: the one routine every per-class proxy hands its work to.
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

/**
 * Maps model classes onto the in-process store by reflection. model() reads a class's persisted
 * fields once into a cached schema. insert and copyOrUpdate write object graphs into rows,
 * materialize and load turn rows back into typed objects bound to them, and flush and refresh keep
 * those objects and their rows in step. Unlike Realm, whose managed objects read and write the
 * database through their accessors, a managed object in this stub holds plain copies of its row's
 * values. Changes reach the row when flush compares the fields against the snapshot taken at load,
 * and changes made elsewhere reach the object through refresh.
 */
final class ProxySupport {

    /** A persisted field of a model class. */
    static final class FieldInfo {
        final Field field;
        final OsObjectSchemaInfo.Property property;
        /** the class of an OBJECT, or the element class of a LIST / VALUE_LIST */
        final Class<?> target;

        FieldInfo(Field field, OsObjectSchemaInfo.Property property, Class<?> target) {
            this.field = field;
            this.property = property;
            this.target = target;
        }

        String name() {
            return property.name;
        }

        String kind() {
            return property.kind;
        }
    }

    /** The persisted fields of a model class and the schema they make. */
    static final class ModelInfo {
        final Class<?> modelClass;
        final List<FieldInfo> fields = new ArrayList<>();
        OsObjectSchemaInfo schema;

        ModelInfo(Class<?> modelClass) {
            this.modelClass = modelClass;
        }
    }

    private static final Map<Class<?>, ModelInfo> MODELS = new HashMap<>();
    /** rows being turned into objects by the current top-level read, so shared and circular links give one object */
    private static final ThreadLocal<Map<Row, Object>> LOADING = new ThreadLocal<>();

    private ProxySupport() {
    }

    @SuppressWarnings("unchecked")
    static Class<? extends RealmModel> modelClass(Object object) {
        Class<?> clazz = object.getClass();
        return (Class<? extends RealmModel>) (object instanceof RealmObjectProxy ? clazz.getSuperclass() : clazz);
    }

    static synchronized ModelInfo model(Class<?> modelClass) {
        ModelInfo info = MODELS.get(modelClass);
        if (info != null) return info;
        info = new ModelInfo(modelClass);
        Object fresh = newObject(modelClass);
        List<OsObjectSchemaInfo.Property> properties = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                    || field.isAnnotationPresent(Ignore.class)) continue;
            field.setAccessible(true);
            Class<?> type = field.getType();
            boolean primaryKey = field.isAnnotationPresent(PrimaryKey.class);
            boolean required = type.isPrimitive() || field.isAnnotationPresent(Required.class);
            String kind = Store.kindOf(type);
            String elementKind = null;
            Class<?> target = null;
            String linked = null;
            Object defaultValue;
            if (kind != null) {
                defaultValue = Store.normalize(get(field, fresh));
            } else if (RealmModel.class.isAssignableFrom(type)) {
                kind = "OBJECT";
                target = type;
                linked = type.getSimpleName();
                defaultValue = null;
            } else if (RealmList.class.isAssignableFrom(type)) {
                target = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                if (RealmModel.class.isAssignableFrom(target)) {
                    kind = "LIST";
                    linked = target.getSimpleName();
                } else {
                    kind = "VALUE_LIST";
                    elementKind = Store.kindOf(target);
                }
                defaultValue = new ArrayList<>();
            } else {
                throw new IllegalArgumentException("Field " + modelClass.getSimpleName() + "." + field.getName()
                        + " has a type the store cannot hold: " + type.getName());
            }
            OsObjectSchemaInfo.Property property = new OsObjectSchemaInfo.Property(field.getName(), kind, elementKind,
                    linked, required, primaryKey, defaultValue);
            properties.add(property);
            info.fields.add(new FieldInfo(field, property, target));
        }
        info.schema = new OsObjectSchemaInfo(modelClass.getSimpleName(), properties);
        MODELS.put(modelClass, info);
        return info;
    }

    // ---- what the proxies' static members call ----

    static OsObjectSchemaInfo expectedObjectSchemaInfo(Class<? extends RealmModel> modelClass) {
        return model(modelClass).schema;
    }

    /** The columns of the stored class that the model class has too. */
    static ColumnInfo columnInfo(Class<? extends RealmModel> modelClass, OsSchemaInfo schemaInfo) {
        ModelInfo info = model(modelClass);
        OsObjectSchemaInfo stored = schemaInfo.getObjectSchemaInfo(info.schema.getClassName());
        List<String> names = new ArrayList<>();
        for (FieldInfo field : info.fields) {
            if (stored != null && stored.getProperty(field.name()) != null) names.add(field.name());
        }
        return new ColumnInfo(info.schema.getClassName(), names);
    }

    /** Stores the object graph; with update an object whose primary key is stored replaces it. Returns the row key. */
    static long insert(Realm realm, RealmModel object, boolean update, Map<RealmModel, Long> cache) {
        Long done = cache.get(object);
        if (done != null) return done;
        Store store = realm.store;
        store.checkInTransaction();
        Class<? extends RealmModel> modelClass = modelClass(object);
        Store.Table table = realm.table(modelClass);
        ModelInfo info = model(modelClass);
        Store.Binding binding = store.managed.get(object);
        Row row = binding != null && binding.row.isValid() ? binding.row : null;
        if (row == null) {
            if (table.primaryKey != null) {
                Object key = Store.normalize(get(info, table.primaryKey, object));
                row = store.findByPrimaryKey(table, key);
                if (row != null && !update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + table.name);
                }
            }
            if (row == null) row = store.newRow(table);
        }
        cache.put(object, row.getObjectKey());
        for (FieldInfo field : info.fields) {
            if (table.fields.containsKey(field.name())) {
                store.set(row, field.name(), toStored(realm, field, get(field.field, object), update, cache));
            }
        }
        return row.getObjectKey();
    }

    static void insert(Realm realm, Iterator<? extends RealmModel> objects, boolean update, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insert(realm, objects.next(), update, cache);
        }
    }

    /** Stores the object graph and returns the managed object of its root. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cached = cache.get(object);
        if (cached != null) return (E) cached;
        long key = insert(realm, object, update, new HashMap<RealmModel, Long>());
        E managed = (E) materialize(realm, modelClass(object), realm.store.rowsByKey.get(key));
        if (managed instanceof RealmObjectProxy) cache.put(object, (RealmObjectProxy) managed);
        return managed;
    }

    /** An unmanaged deep copy; links deeper than maxDepth are left null. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E createDetachedCopy(E object, int currentDepth, int maxDepth,
                                                        Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (object == null || currentDepth > maxDepth) return null;
        RealmObjectProxy.CacheData<RealmModel> cached = cache.get(object);
        E copy;
        if (cached != null) {
            if (currentDepth >= cached.minDepth) return (E) cached.object;
            cached.minDepth = currentDepth;
            copy = (E) cached.object;
        } else {
            copy = (E) newObject(modelClass(object));
            cache.put(object, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, copy));
        }
        for (FieldInfo field : model(modelClass(object)).fields) {
            Object value = get(field.field, object);
            switch (field.kind()) {
                case "OBJECT":
                    value = createDetachedCopy((RealmModel) value, currentDepth + 1, maxDepth, cache);
                    break;
                case "LIST":
                    if (value == null || currentDepth == maxDepth) {
                        value = null;
                        break;
                    }
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (List<?>) value) {
                        list.add(createDetachedCopy((RealmModel) element, currentDepth + 1, maxDepth, cache));
                    }
                    value = list;
                    break;
                case "VALUE_LIST":
                    if (value != null) {
                        RealmList<Object> values = new RealmList<>();
                        values.addAll((List<?>) value);
                        value = values;
                    }
                    break;
                case "DATE":
                    value = value == null ? null : new Date(((Date) value).getTime());
                    break;
                default:
                    break;
            }
            set(field.field, copy, value);
        }
        return copy;
    }

    static <E extends RealmModel> E createOrUpdateUsingJsonObject(Realm realm, Class<E> modelClass, JSONObject json, boolean update)
            throws JSONException {
        return copyOrUpdate(realm, fromJson(modelClass, json), update, new HashMap<RealmModel, RealmObjectProxy>());
    }

    static <E extends RealmModel> E createUsingJsonStream(Realm realm, Class<E> modelClass, JsonReader reader) throws IOException {
        try {
            return createOrUpdateUsingJsonObject(realm, modelClass, (JSONObject) readJson(reader), false);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Called by a proxy's constructor: binds the new object to the row the object context holds, if any. */
    static void bind(RealmModel object) {
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        Row row = context.getRow();
        if (row == null || !(context.getRealm() instanceof Realm)) return;
        Store.Binding binding = new Store.Binding((Realm) context.getRealm(), row, context.getColumnInfo());
        Map<Row, Object> loading = LOADING.get();
        if (loading != null) loading.put(row, object);
        binding.realm.store.managed.put(object, binding);
        load(object, binding);
    }

    // ---- the store side ----

    /** The typed object showing a stored row (built through the mediator's newInstance). */
    static <E extends RealmModel> E materialize(Realm realm, Class<E> modelClass, Row row) {
        Map<Row, Object> loading = LOADING.get();
        boolean top = loading == null;
        if (top) {
            loading = new HashMap<>();
            LOADING.set(loading);
        }
        try {
            Object known = loading.get(row);
            if (known != null) return modelClass.cast(known);
            return realm.mediator.newInstance(modelClass, realm, row, realm.store.columnInfo(realm, modelClass),
                    false, Collections.<String>emptyList());
        } finally {
            if (top) LOADING.remove();
        }
    }

    /** Sets the object's fields from its row. */
    private static void load(Object object, Store.Binding binding) {
        List<String> columns = binding.columnInfo.getColumnNames();
        for (FieldInfo field : model(modelClass(object)).fields) {
            if (!columns.contains(field.name())) continue;
            Object stored = binding.row.values.get(field.name());
            binding.snapshot.put(field.name(), Store.copyValue(stored));
            set(field.field, object, toJava(binding.realm, field, stored));
        }
    }

    /** Writes into the rows what the code changed on the objects the store handed out. */
    static void flush(Store store) {
        for (Map.Entry<Object, Store.Binding> entry : new ArrayList<>(store.managed.entrySet())) {
            Store.Binding binding = entry.getValue();
            if (!binding.row.isValid()) continue;
            Object object = entry.getKey();
            for (FieldInfo field : model(modelClass(object)).fields) {
                if (!binding.snapshot.containsKey(field.name())) continue;
                Object value = get(field.field, object);
                if (same(store, field, value, binding.snapshot.get(field.name()))) continue;
                Object stored = toStored(binding.realm, field, value, true, new HashMap<RealmModel, Long>());
                store.set(binding.row, field.name(), stored);
                binding.snapshot.put(field.name(), Store.copyValue(stored));
            }
        }
    }

    /** Brings every handed-out object back in step with its row. */
    static void refresh(Store store) {
        for (Map.Entry<Object, Store.Binding> entry : new ArrayList<>(store.managed.entrySet())) {
            if (entry.getValue().row.isValid()) load(entry.getKey(), entry.getValue());
        }
    }

    private static boolean same(Store store, FieldInfo field, Object value, Object snapshot) {
        switch (field.kind()) {
            case "OBJECT":
                return value == null ? snapshot == null : rowOf(store, value) == snapshot;
            case "LIST": {
                List<?> rows = (List<?>) snapshot;
                List<?> list = value == null ? Collections.emptyList() : (List<?>) value;
                if (list.size() != rows.size()) return false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == null || rowOf(store, list.get(i)) != rows.get(i)) return false;
                }
                return true;
            }
            case "VALUE_LIST": {
                List<?> list = value == null ? Collections.emptyList() : (List<?>) value;
                List<Object> normalized = new ArrayList<>();
                for (Object element : list) normalized.add(Store.normalize(element));
                return normalized.equals(snapshot);
            }
            case "BINARY":
                return Arrays.equals((byte[]) value, (byte[]) snapshot);
            default:
                Object normalized = Store.normalize(value);
                return normalized == null ? snapshot == null : normalized.equals(snapshot);
        }
    }

    /** The row a handed-out object shows (deleted or not), or null for an object the store never handed out. */
    private static Row rowOf(Store store, Object object) {
        Store.Binding binding = store.managed.get(object);
        return binding == null ? null : binding.row;
    }

    /** A field value in stored form; linked objects not yet in the store are stored through the mediator. */
    private static Object toStored(Realm realm, FieldInfo field, Object value, boolean update, Map<RealmModel, Long> cache) {
        switch (field.kind()) {
            case "OBJECT":
                return value == null ? null : storeLinked(realm, (RealmModel) value, update, cache);
            case "LIST": {
                List<Row> rows = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        Row row = element == null ? null : storeLinked(realm, (RealmModel) element, update, cache);
                        if (row != null) rows.add(row);
                    }
                }
                return rows;
            }
            case "VALUE_LIST": {
                List<Object> values = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) values.add(Store.normalize(element));
                }
                return values;
            }
            default:
                return Store.normalize(value);
        }
    }

    /** The row of a linked object: its own when the store handed it out (null once deleted), else a stored copy. */
    private static Row storeLinked(Realm realm, RealmModel object, boolean update, Map<RealmModel, Long> cache) {
        Row row = rowOf(realm.store, object);
        if (row != null) return row.isValid() ? row : null;
        if (!cache.containsKey(object)) {
            if (update) {
                realm.mediator.insertOrUpdate(realm, object, cache);
            } else {
                realm.mediator.insert(realm, object, cache);
            }
        }
        return realm.store.rowsByKey.get(cache.get(object));
    }

    /** A stored value as the field's Java value; links become managed objects. */
    @SuppressWarnings("unchecked")
    private static Object toJava(Realm realm, FieldInfo field, Object stored) {
        switch (field.kind()) {
            case "OBJECT": {
                Row row = (Row) stored;
                return row == null || !row.isValid() ? null
                        : materialize(realm, (Class<? extends RealmModel>) field.target, row);
            }
            case "LIST": {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<?>) stored) {
                    Row row = (Row) element;
                    if (row.isValid()) list.add(materialize(realm, (Class<? extends RealmModel>) field.target, row));
                }
                return list;
            }
            case "VALUE_LIST": {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<?>) stored) list.add(javaValue(element, field.target));
                return list;
            }
            default:
                return javaValue(stored, field.field.getType());
        }
    }

    /** A stored scalar as a value of the Java type (primitives get their zero for null). */
    static Object javaValue(Object stored, Class<?> type) {
        if (stored == null) {
            if (!type.isPrimitive()) return null;
            stored = Store.zeroOf(Store.kindOf(type));
        }
        if (stored instanceof Number) {
            Number number = (Number) stored;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == short.class || type == Short.class) return number.shortValue();
            if (type == byte.class || type == Byte.class) return number.byteValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (stored instanceof Date) return new Date(((Date) stored).getTime());
        return stored;
    }

    // ---- JSON ----

    private static <E> E fromJson(Class<E> modelClass, JSONObject json) throws JSONException {
        E object = modelClass.cast(newObject(modelClass));
        for (FieldInfo field : model(modelClass).fields) {
            String name = field.name();
            if (!json.has(name)) continue;
            Object value = null;
            if (!json.isNull(name)) {
                switch (field.kind()) {
                    case "OBJECT":
                        value = fromJson(field.target, json.getJSONObject(name));
                        break;
                    case "LIST":
                    case "VALUE_LIST": {
                        JSONArray array = json.getJSONArray(name);
                        RealmList<Object> list = new RealmList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(field.kind().equals("LIST") ? fromJson(field.target, array.getJSONObject(i))
                                    : jsonScalar(array.get(i), field.target));
                        }
                        value = list;
                        break;
                    }
                    default:
                        value = jsonScalar(json.get(name), field.field.getType());
                        break;
                }
            }
            if (value != null || !field.field.getType().isPrimitive()) set(field.field, object, value);
        }
        return object;
    }

    private static Object jsonScalar(Object value, Class<?> type) {
        if (Date.class.isAssignableFrom(type)) {
            return new Date(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
        }
        if (type == String.class) return value.toString();
        return javaValue(value, type);
    }

    private static Object readJson(JsonReader reader) throws IOException, JSONException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT: {
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    object.put(name, readJson(reader));
                }
                reader.endObject();
                return object;
            }
            case BEGIN_ARRAY: {
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) array.put(readJson(reader));
                reader.endArray();
                return array;
            }
            case NUMBER: {
                String text = reader.nextString();
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(text);
                }
            }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return JSONObject.NULL;
            default:
                return reader.nextString();
        }
    }

    // ---- reflection ----

    static Object newObject(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an object of " + clazz.getName() + " (no-argument constructor)", e);
        }
    }

    private static Object get(ModelInfo info, String fieldName, Object object) {
        for (FieldInfo field : info.fields) {
            if (field.name().equals(fieldName)) return get(field.field, object);
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + info.modelClass.getSimpleName());
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            if (value == null && field.getType().isPrimitive()) return;
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
