// Stand-in for the Parse SDK's ParseObject: a keyed record that saves to the in-process server store and pins to the local datastore.
package com.parse;

import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ParseObject {
    static final String DEFAULT_PIN = "_default";
    private static final Map<String, Class<? extends ParseObject>> subclasses = new ConcurrentHashMap<>();

    private final String className;
    private final Map<String, Object> values = new HashMap<>();
    private final Set<String> dirtyKeys = new HashSet<>();
    private String objectId;
    private Date createdAt;
    private Date updatedAt;
    String localId = UUID.randomUUID().toString();

    /** "_Automatic" takes the class name from the subclass's @ParseClassName. */
    public ParseObject(String theClassName) {
        if ("_Automatic".equals(theClassName)) {
            ParseClassName name = getClass().getAnnotation(ParseClassName.class);
            if (name == null) {
                throw new IllegalArgumentException("No @ParseClassName on " + getClass().getName());
            }
            theClassName = name.value();
        }
        this.className = theClassName;
    }

    public static void registerSubclass(Class<? extends ParseObject> subclass) {
        ParseClassName name = subclass.getAnnotation(ParseClassName.class);
        if (name == null) {
            throw new IllegalArgumentException("No @ParseClassName on " + subclass.getName());
        }
        subclasses.put(name.value(), subclass);
    }

    static String classNameOf(Class<?> type) {
        if (type == ParseUser.class) return "_User";
        ParseClassName name = type.getAnnotation(ParseClassName.class);
        return name != null ? name.value() : type.getSimpleName();
    }

    /** A new instance of the registered subclass for the class name (ParseUser for "_User"). */
    static ParseObject create(String className) {
        if ("_User".equals(className)) return new ParseUser();
        Class<? extends ParseObject> type = subclasses.get(className);
        if (type == null) return new ParseObject(className);
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    String getClassName() {
        return className;
    }

    // ---- fields ----

    public synchronized void put(String key, Object value) {
        // A null value removes the key and marks it dirty here, unlike the Parse SDK, which throws
        // IllegalArgumentException when put is given a null value.
        if (value == null) values.remove(key);
        else values.put(key, value);
        dirtyKeys.add(key);
    }

    synchronized Object value(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object v = value(key);
        return v instanceof String ? (String) v : null;
    }

    public boolean getBoolean(String key) {
        Object v = value(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public long getLong(String key) {
        Object v = value(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public synchronized String getObjectId() {
        return objectId;
    }

    public synchronized Date getCreatedAt() {
        return createdAt;
    }

    public synchronized Date getUpdatedAt() {
        return updatedAt;
    }

    synchronized Map<String, Object> snapshot() {
        return new HashMap<>(values);
    }

    /** The data as it is sent on save; the keys stop being dirty. */
    synchronized Map<String, Object> takeSnapshotForSave() {
        dirtyKeys.clear();
        return new HashMap<>(values);
    }

    synchronized void setServerFields(String id, Date created, Date updated) {
        objectId = id;
        createdAt = created;
        updatedAt = updated;
    }

    /** A value set by the server side (not a pending local change). */
    synchronized void setServerValue(String key, Object value) {
        values.put(key, value);
    }

    /** Takes the server's data, keeping local changes not yet saved. */
    synchronized void mergeFromServer(String id, Date created, Date updated, Map<String, Object> data) {
        Map<String, Object> pending = new HashMap<>();
        for (String k : dirtyKeys) pending.put(k, values.get(k));
        values.clear();
        values.putAll(data);
        for (Map.Entry<String, Object> e : pending.entrySet()) {
            if (e.getValue() == null) values.remove(e.getKey());
            else values.put(e.getKey(), e.getValue());
        }
        setServerFields(id, created, updated);
    }

    /** Restores the state read from the datastore file. */
    synchronized void restore(String id, Date created, Date updated, Map<String, Object> data) {
        values.clear();
        values.putAll(data);
        setServerFields(id, created, updated);
    }

    /** Pinned objects get dates so local queries can order by them. */
    synchronized void touchForPin() {
        Date now = new Date();
        if (createdAt == null) createdAt = now;
        updatedAt = now;
    }

    ServerStore.Record toRecord() {
        synchronized (this) {
            return new ServerStore.Record(className, objectId, createdAt, updatedAt, new HashMap<>(values), this);
        }
    }

    // ---- server ----

    public Task<Void> saveInBackground() {
        return saveInBackground(null);
    }

    public Task<Void> saveInBackground(SaveCallback callback) {
        Task<Void> task = Parse.runInBackground(() -> {
            Parse.requireNetwork();
            if (this instanceof ParseUser && getObjectId() == null) {
                throw new ParseException(ParseException.OTHER_CAUSE, "Cannot save a ParseUser until it has been signed up.");
            }
            ServerStore.save(this);
            LocalDatastore.changed(Collections.singletonList(this));
            return null;
        });
        Parse.deliverOnMain(task, callback == null ? null : (r, e) -> callback.done(e));
        return task;
    }

    /** Removes the object locally now (on the queue) and from the server as soon as there is a connection. */
    public Task<Void> deleteEventually() {
        return Parse.runInBackground(() -> {
            LocalDatastore.unpinEverywhere(this);
            if (getObjectId() != null) {
                try {
                    Parse.requireNetwork();
                    ServerStore.delete(this);
                } catch (ParseException offline) {
                    ServerStore.queueDelete(this);
                }
            }
            return null;
        });
    }

    // ---- local datastore ----

    public Task<Void> pinInBackground(String name) {
        return pinInBackground(name, null);
    }

    public Task<Void> pinInBackground(String name, SaveCallback callback) {
        List<ParseObject> one = new ArrayList<>();
        one.add(this);
        return pinAllInBackground(name, one, callback);
    }

    public Task<Void> unpinInBackground() {
        return unpinInBackground(DEFAULT_PIN, null);
    }

    public Task<Void> unpinInBackground(String name, DeleteCallback callback) {
        List<ParseObject> one = new ArrayList<>();
        one.add(this);
        return unpinAllInBackground(name, one, callback);
    }

    /**
     * Neither pinning nor unpinning checks that the local datastore is enabled, unlike the Parse
     * SDK, which throws IllegalStateException from these calls when it is not.
     */
    public static Task<Void> pinAllInBackground(String name, List objects, SaveCallback callback) {
        final List<ParseObject> list = copy(objects);
        Task<Void> task = Parse.runInBackground(() -> {
            // Pinning stamps createdAt and updatedAt here, even on an object that has never been
            // saved, unlike the Parse SDK, which sets those dates only from the server.
            for (ParseObject o : list) o.touchForPin();
            LocalDatastore.pin(name == null ? DEFAULT_PIN : name, list);
            return null;
        });
        Parse.deliverOnMain(task, callback == null ? null : (r, e) -> callback.done(e));
        return task;
    }

    public static Task<Void> unpinAllInBackground(String name, DeleteCallback callback) {
        Task<Void> task = Parse.runInBackground(() -> {
            LocalDatastore.unpinAll(name == null ? DEFAULT_PIN : name);
            return null;
        });
        Parse.deliverOnMain(task, callback == null ? null : (r, e) -> callback.done(e));
        return task;
    }

    public static Task<Void> unpinAllInBackground(String name, List objects, DeleteCallback callback) {
        final List<ParseObject> list = copy(objects);
        Task<Void> task = Parse.runInBackground(() -> {
            LocalDatastore.unpin(name == null ? DEFAULT_PIN : name, list);
            return null;
        });
        Parse.deliverOnMain(task, callback == null ? null : (r, e) -> callback.done(e));
        return task;
    }

    private static List<ParseObject> copy(List<?> objects) {
        List<ParseObject> list = new ArrayList<>();
        if (objects != null) for (Object o : objects) list.add((ParseObject) o);
        return list;
    }
}
