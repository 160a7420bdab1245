// Stand-in for the Parse SDK's local datastore: named pins of objects, kept in a JSON file in the app's files dir.
package com.parse;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The whole store is one JSON document that is rewritten on every change, whereas the Parse SDK
 * keeps its local datastore in an SQLite database.
 */
final class LocalDatastore {
    static final String FILE_NAME = "parse_local_datastore.json";

    private static final Map<String, Set<ParseObject>> pins = new LinkedHashMap<>();
    private static File file; // null: kept in memory only

    private LocalDatastore() {
    }

    // ---- pins ----

    static synchronized void pin(String name, List<ParseObject> objects) {
        Set<ParseObject> set = pins.get(name);
        if (set == null) pins.put(name, set = new LinkedHashSet<>());
        set.addAll(objects);
        write();
    }

    static synchronized void unpin(String name, List<ParseObject> objects) {
        Set<ParseObject> set = pins.get(name);
        if (set != null && set.removeAll(objects)) {
            if (set.isEmpty()) pins.remove(name);
            write();
        }
    }

    static synchronized void unpinAll(String name) {
        if (pins.remove(name) != null) write();
    }

    static synchronized void unpinEverywhere(ParseObject obj) {
        boolean removed = false;
        for (Set<ParseObject> set : pins.values()) removed |= set.remove(obj);
        pins.values().removeIf(Set::isEmpty);
        if (removed) write();
    }

    /** Rewrites the file if any of the objects (saved or refreshed from the server) is pinned. */
    static synchronized void changed(Collection<? extends ParseObject> objects) {
        for (Set<ParseObject> set : pins.values()) {
            for (ParseObject obj : objects) {
                if (set.contains(obj)) {
                    write();
                    return;
                }
            }
        }
    }

    /** Objects in the named pin, or in any pin when the name is null. */
    static synchronized List<ParseObject> objects(String pinName) {
        Set<ParseObject> out = new LinkedHashSet<>();
        for (Map.Entry<String, Set<ParseObject>> e : pins.entrySet()) {
            if (pinName == null || pinName.equals(e.getKey())) out.addAll(e.getValue());
        }
        return new ArrayList<>(out);
    }

    // ---- file ----

    /** Reads the file at initialize (a fresh start: the instances and current user come from the file). */
    static synchronized void load(Context context) {
        pins.clear();
        // With a null context no file is read or written, so pins live only in this map until the
        // next load clears them.
        file = context == null ? null : new File(context.getFilesDir(), FILE_NAME);
        if (file == null || !file.exists()) return;
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject objs = root.getJSONObject("objects");
            Map<String, ParseObject> byLocalId = new HashMap<>();
            for (Iterator<String> it = objs.keys(); it.hasNext(); ) {
                String localId = it.next();
                ParseObject obj = ParseObject.create(objs.getJSONObject(localId).getString("className"));
                obj.localId = localId;
                byLocalId.put(localId, obj);
            }
            for (Map.Entry<String, ParseObject> e : byLocalId.entrySet()) {
                JSONObject json = objs.getJSONObject(e.getKey());
                JSONObject dataJson = json.getJSONObject("data");
                Map<String, Object> data = new HashMap<>();
                for (Iterator<String> it = dataJson.keys(); it.hasNext(); ) {
                    String key = it.next();
                    data.put(key, decode(dataJson.get(key), byLocalId));
                }
                ParseObject obj = e.getValue();
                obj.restore(json.optString("objectId", null), date(json, "createdAt"), date(json, "updatedAt"), data);
                if (obj instanceof ParseUser) ((ParseUser) obj).setAnonymous(json.optBoolean("anonymous"));
                ServerStore.remember(obj);
            }
            JSONObject pinsJson = root.getJSONObject("pins");
            for (Iterator<String> it = pinsJson.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray ids = pinsJson.getJSONArray(name);
                Set<ParseObject> set = new LinkedHashSet<>();
                for (int i = 0; i < ids.length(); i++) {
                    ParseObject obj = byLocalId.get(ids.getString(i));
                    if (obj != null) set.add(obj);
                }
                pins.put(name, set);
            }
            String current = root.optString("currentUser", null);
            if (current != null && byLocalId.get(current) instanceof ParseUser) {
                ParseUser.setCurrentUser((ParseUser) byLocalId.get(current));
            }
        } catch (Exception e) {
            pins.clear(); // an unreadable file starts an empty datastore
        }
    }

    /** Writes the pins, the objects they reach (pointers included) and the current user. */
    static synchronized void write() {
        if (file == null) return;
        try {
            Map<String, JSONObject> objs = new LinkedHashMap<>();
            JSONObject pinsJson = new JSONObject();
            for (Map.Entry<String, Set<ParseObject>> e : pins.entrySet()) {
                JSONArray ids = new JSONArray();
                for (ParseObject obj : e.getValue()) ids.put(addObject(obj, objs));
                pinsJson.put(e.getKey(), ids);
            }
            JSONObject root = new JSONObject();
            ParseUser current = ParseUser.currentUserIfAny();
            if (current != null) root.put("currentUser", addObject(current, objs));
            root.put("objects", new JSONObject(objs));
            root.put("pins", pinsJson);
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            File tmp = new File(dir, FILE_NAME + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) throw new IllegalStateException("cannot replace " + file);
        } catch (Exception e) {
            throw new IllegalStateException("Local datastore write failed", e);
        }
    }

    private static String addObject(ParseObject obj, Map<String, JSONObject> objs) throws Exception {
        if (objs.containsKey(obj.localId)) return obj.localId;
        JSONObject json = new JSONObject();
        objs.put(obj.localId, json);
        json.put("className", obj.getClassName());
        if (obj.getObjectId() != null) json.put("objectId", obj.getObjectId());
        if (obj.getCreatedAt() != null) json.put("createdAt", obj.getCreatedAt().getTime());
        if (obj.getUpdatedAt() != null) json.put("updatedAt", obj.getUpdatedAt().getTime());
        if (obj instanceof ParseUser) json.put("anonymous", ((ParseUser) obj).isAnonymous());
        JSONObject data = new JSONObject();
        for (Map.Entry<String, Object> e : obj.snapshot().entrySet()) {
            data.put(e.getKey(), encode(e.getValue(), objs));
        }
        json.put("data", data);
        return obj.localId;
    }

    private static Object encode(Object v, Map<String, JSONObject> objs) throws Exception {
        if (v instanceof ParseObject) {
            return new JSONObject().put("__type", "Pointer").put("localId", addObject((ParseObject) v, objs));
        }
        if (v instanceof Date) return new JSONObject().put("__type", "Date").put("time", ((Date) v).getTime());
        if (v instanceof Long || v instanceof Integer) return new JSONObject().put("__type", "Long").put("value", ((Number) v).longValue());
        return v; // String, Boolean, Double
    }

    private static Object decode(Object v, Map<String, ParseObject> byLocalId) throws Exception {
        if (!(v instanceof JSONObject)) return v;
        JSONObject json = (JSONObject) v;
        switch (json.optString("__type")) {
            case "Pointer": return byLocalId.get(json.getString("localId"));
            case "Date": return new Date(json.getLong("time"));
            case "Long": return json.getLong("value");
            // A JSON object without a known __type comes back as its JSON text, whereas the Parse
            // SDK's decoder turns such an object into a Map.
            default: return json.toString();
        }
    }

    private static Date date(JSONObject json, String key) {
        return json.has(key) ? new Date(json.optLong(key)) : null;
    }
}
