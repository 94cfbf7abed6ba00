/*
 * Stand-in for the Realm database library (io.realm), which cannot run on the JVM: only the members
 * this app calls. Objects live in memory in one store per process and are written as JSON to a file
 * under the app's files dir at each commit, so stored data outlives the process.
 */
package io.realm;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The objects of every stored class, kept in memory and written to one JSON file. */
final class RealmStore {
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private final File mFile;
    private Map<Class<?>, List<RealmObject>> mObjects;

    RealmStore(File file) {
        mFile = file;
    }

    synchronized <E extends RealmObject> List<E> find(Class<E> cls) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : objectsOf(cls)) {
            found.add(cls.cast(object));
        }
        return found;
    }

    /** Stores a copy of the object, or updates the stored one with the same primary key. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E upsert(E object) {
        List<RealmObject> stored = objectsOf(object.getClass());
        Field primaryKey = null;
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) primaryKey = field;
        }
        // A class with no @PrimaryKey field skips this lookup, so its object is always added as a
        // new copy in this stub, unlike Realm, whose copyToRealmOrUpdate throws
        // IllegalArgumentException for a class without a primary key.
        if (primaryKey != null) {
            Object key = get(primaryKey, object);
            for (RealmObject existing : stored) {
                Object existingKey = get(primaryKey, existing);
                if (key == null ? existingKey == null : key.equals(existingKey)) {
                    copyFields(object, existing);
                    return (E) existing;
                }
            }
        }
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy);
            stored.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void delete(RealmObject object) {
        List<RealmObject> stored = objectsOf(object.getClass());
        for (int i = 0; i < stored.size(); i++) {
            if (stored.get(i) == object) {
                stored.remove(i);
                return;
            }
        }
    }

    synchronized void deleteAll() {
        // The store is emptied even while Realm instances are still open, unlike Realm's
        // deleteRealm, which throws IllegalStateException when any instance of that configuration
        // is not closed.
        mObjects = new LinkedHashMap<>();
        mFile.delete();
    }

    synchronized void save() {
        JsonObject json = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : objects().entrySet()) {
            JsonArray array = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                array.add(GSON.toJsonTree(object));
            }
            json.add(entry.getKey().getName(), array);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8")) {
            GSON.toJson(json, writer);
        } catch (Exception e) {
            Log.e("Realm", "Cannot write " + mFile, e);
        }
    }

    static Object fieldValue(RealmObject object, String name) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(name)) return get(field, object);
        }
        throw new IllegalArgumentException("Field not found: " + name);
    }

    private Map<Class<?>, List<RealmObject>> objects() {
        if (mObjects == null) {
            mObjects = new LinkedHashMap<>();
            if (mFile.exists()) load();
        }
        return mObjects;
    }

    private List<RealmObject> objectsOf(Class<?> cls) {
        List<RealmObject> stored = objects().get(cls);
        if (stored == null) {
            stored = new ArrayList<>();
            mObjects.put(cls, stored);
        }
        return stored;
    }

    private void load() {
        try (Reader reader = new InputStreamReader(new FileInputStream(mFile), "UTF-8")) {
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                Class<?> cls = Class.forName(entry.getKey());
                List<RealmObject> stored = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    stored.add((RealmObject) GSON.fromJson(element, cls));
                }
                mObjects.put(cls, stored);
            }
        } catch (Exception e) {
            Log.e("Realm", "Cannot read " + mFile, e);
        }
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Ignore.class)) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void copyFields(Object from, Object to) {
        for (Field field : fields(from.getClass())) {
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
