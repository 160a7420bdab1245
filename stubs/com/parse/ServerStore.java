// Stand-in for the Parse server: an in-memory, per-process store of saved objects, users and their passwords.
package com.parse;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps saved rows, user passwords and the process's live object instances in static maps, behind
 * synchronized static methods, for the life of the process. Unlike a Parse Server, nothing
 * persists or is shared between processes, and no ACL or class-level permission is checked on
 * save, delete or lookup.
 */
final class ServerStore {
    /** One saved row: what the server holds for an object. */
    static final class Record {
        final String className;
        final String objectId;
        final Date createdAt;
        final Date updatedAt;
        final Map<String, Object> data;
        final ParseObject local; // set for rows made from a local object instead of the server

        Record(String className, String objectId, Date createdAt, Date updatedAt, Map<String, Object> data, ParseObject local) {
            this.className = className;
            this.objectId = objectId;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
            this.data = data;
            this.local = local;
        }

        Object value(String key) {
            switch (key) {
                case "objectId": return objectId;
                case "createdAt": return createdAt;
                case "updatedAt": return updatedAt;
                default: return data.get(key);
            }
        }
    }

    private static final Map<String, Record> rows = new LinkedHashMap<>();      // "class:id" -> row
    private static final Map<String, String> passwords = new HashMap<>();       // user objectId -> password
    private static final Map<String, ParseObject> live = new HashMap<>();       // "class:id" -> the process's instance
    private static final List<ParseObject> pendingDeletes = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private ServerStore() {
    }

    private static String key(String className, String objectId) {
        return className + ":" + objectId;
    }

    static synchronized void reset() {
        rows.clear();
        passwords.clear();
        live.clear();
        pendingDeletes.clear();
    }

    /** Forgets which instances the process holds (a restart); the server rows stay. */
    static synchronized void forgetInstances() {
        live.clear();
    }

    static synchronized void remember(ParseObject obj) {
        String id = obj.getObjectId();
        if (id != null) live.put(key(obj.getClassName(), id), obj);
    }

    private static String newObjectId() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** Stores the object's current data; a new object gets an objectId and createdAt. */
    static synchronized void save(ParseObject obj) throws ParseException {
        Map<String, Object> data = obj.takeSnapshotForSave();
        Date now = new Date();
        String id = obj.getObjectId();
        if (id != null && !rows.containsKey(key(obj.getClassName(), id))) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "object not found for update");
        }
        if (id == null) id = newObjectId();
        Date created = obj.getCreatedAt() != null ? obj.getCreatedAt() : now;
        obj.setServerFields(id, created, now);
        rows.put(key(obj.getClassName(), id), new Record(obj.getClassName(), id, created, now, data, null));
        remember(obj);
    }

    static synchronized void delete(ParseObject obj) {
        // The row is removed at once, with no error for an unsaved or unknown object, where Parse
        // Server answers a delete of a missing id with OBJECT_NOT_FOUND.
        if (obj.getObjectId() != null) rows.remove(key(obj.getClassName(), obj.getObjectId()));
    }

    static synchronized void queueDelete(ParseObject obj) {
        pendingDeletes.add(obj);
    }

    static synchronized void runPendingDeletes() {
        for (ParseObject obj : pendingDeletes) delete(obj);
        pendingDeletes.clear();
    }

    static synchronized List<Record> rowsOf(String className) {
        List<Record> out = new ArrayList<>();
        for (Record r : rows.values()) if (r.className.equals(className)) out.add(r);
        return out;
    }

    /** The process's instance for a row, brought up to date with the server's data. */
    static synchronized ParseObject instanceFor(Record row) {
        ParseObject obj = live.get(key(row.className, row.objectId));
        if (obj == null) {
            obj = ParseObject.create(row.className);
            live.put(key(row.className, row.objectId), obj);
        }
        obj.mergeFromServer(row.objectId, row.createdAt, row.updatedAt, row.data);
        return obj;
    }

    // ---- users ----

    private static Record userRow(String field, String value, boolean ignoreCase) {
        if (value == null) return null;
        for (Record r : rowsOf("_User")) {
            Object v = r.data.get(field);
            if (v instanceof String && (ignoreCase ? value.equalsIgnoreCase((String) v) : value.equals(v))) return r;
        }
        return null;
    }

    static synchronized void signUp(ParseUser user, String username, String email, String password) throws ParseException {
        if (userRow("username", username, false) != null) {
            throw new ParseException(ParseException.USERNAME_TAKEN, "Account already exists for this username.");
        }
        if (userRow("email", email, true) != null) {
            throw new ParseException(ParseException.EMAIL_TAKEN, "Account already exists for this email address.");
        }
        user.setServerValue("emailVerified", Boolean.FALSE);
        save(user);
        passwords.put(user.getObjectId(), password);
    }

    static synchronized ParseUser logIn(String username, String password) throws ParseException {
        Record row = userRow("username", username, false);
        if (row == null || password == null || !password.equals(passwords.get(row.objectId))) {
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "invalid login parameters");
        }
        return (ParseUser) instanceFor(row);
    }

    static synchronized boolean hasUserWithEmail(String email) {
        return userRow("email", email, true) != null;
    }

    static synchronized void markEmailVerified(String email) {
        Record row = userRow("email", email, true);
        if (row == null) return;
        // The flag is set directly, where Parse Server sets emailVerified only when the user
        // follows the verification link it mailed.
        row.data.put("emailVerified", Boolean.TRUE);
        ParseObject obj = live.get(key(row.className, row.objectId));
        if (obj != null) obj.setServerValue("emailVerified", Boolean.TRUE);
    }
}
