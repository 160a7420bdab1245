// Stand-in for the Parse SDK's ParseQuery: runs queries against the in-process server store or the local datastore.
package com.parse;

import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ParseQuery<T extends ParseObject> {
    public final State.Builder<T> builder;

    public ParseQuery(Class<T> subclass) {
        builder = new State.Builder<>(ParseObject.classNameOf(subclass));
    }

    /** The query's settings, as the real SDK keeps them. */
    public static class State {
        public static class Builder<T extends ParseObject> {
            final String className;
            /** Equality constraints: key -> value. */
            public final Map<String, Object> where = new LinkedHashMap<>();
            final Map<String, String> regexes = new LinkedHashMap<>();
            final List<String> order = new ArrayList<>(); // keys, "-key" for descending
            boolean local;
            String pinName;

            Builder(String className) {
                this.className = className;
            }

            Builder(Builder<T> other) {
                className = other.className;
                where.putAll(other.where);
                regexes.putAll(other.regexes);
                order.addAll(other.order);
                local = other.local;
                pinName = other.pinName;
            }

            public Builder<T> fromLocalDatastore() {
                local = true;
                pinName = null;
                return this;
            }

            public Builder<T> fromPin(String name) {
                local = true;
                pinName = name == null ? ParseObject.DEFAULT_PIN : name;
                return this;
            }

            public Builder<T> whereEqualTo(String key, Object value) {
                where.put(key, value);
                return this;
            }

            /** Ascending order by the key. */
            public Builder<T> setOrder(String key) {
                order.clear();
                order.add(key);
                return this;
            }
        }
    }

    public ParseQuery<T> fromLocalDatastore() {
        builder.fromLocalDatastore();
        return this;
    }

    public ParseQuery<T> fromPin(String name) {
        builder.fromPin(name);
        return this;
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        builder.whereEqualTo(key, value);
        return this;
    }

    public ParseQuery<T> whereMatches(String key, String regex) {
        builder.regexes.put(key, regex);
        return this;
    }

    public ParseQuery<T> orderByDescending(String key) {
        builder.order.clear();
        builder.order.add("-" + key);
        return this;
    }

    public Task<List<T>> findInBackground(FindCallback<T> callback) {
        final State.Builder<T> state = new State.Builder<>(builder);
        // Network finds here return every match, unlike the Parse SDK, whose query sends no limit
        // by default, so Parse Server returns at most 100 objects.
        Task<List<T>> task = Parse.runInBackground(() -> run(state, Integer.MAX_VALUE));
        Parse.deliverOnMain(task, callback == null ? null : (list, e) -> callback.done(e == null ? list : null, e));
        return task;
    }

    public Task<T> getFirstInBackground(GetCallback<T> callback) {
        final State.Builder<T> state = new State.Builder<>(builder);
        Task<T> task = Parse.runInBackground(() -> {
            List<T> found = run(state, 1);
            if (found.isEmpty()) {
                throw new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query");
            }
            return found.get(0);
        });
        Parse.deliverOnMain(task, callback == null ? null : (obj, e) -> callback.done(e == null ? obj : null, e));
        return task;
    }

    // ---- evaluation (on the background thread) ----

    @SuppressWarnings("unchecked")
    private static <T extends ParseObject> List<T> run(State.Builder<T> q, int limit) throws ParseException {
        List<ServerStore.Record> rows = new ArrayList<>();
        if (q.local) {
            for (ParseObject obj : LocalDatastore.objects(q.pinName)) {
                if (obj.getClassName().equals(q.className)) rows.add(obj.toRecord());
            }
        } else {
            Parse.requireNetwork();
            for (Object v : q.where.values()) {
                if (v instanceof ParseObject && ((ParseObject) v).getObjectId() == null) {
                    throw new ParseException(ParseException.OTHER_CAUSE,
                            "unable to encode an association with an unsaved ParseObject");
                }
            }
            rows = ServerStore.rowsOf(q.className);
        }
        List<ServerStore.Record> matched = new ArrayList<>();
        for (ServerStore.Record r : rows) if (matches(q, r)) matched.add(r);
        if (!q.order.isEmpty()) Collections.sort(matched, comparator(q.order));
        List<T> out = new ArrayList<>();
        for (ServerStore.Record r : matched) {
            if (out.size() >= limit) break;
            out.add((T) (r.local != null ? r.local : ServerStore.instanceFor(r)));
        }
        if (!q.local) LocalDatastore.changed(out);
        return out;
    }

    private static boolean matches(State.Builder<?> q, ServerStore.Record r) {
        for (Map.Entry<String, Object> c : q.where.entrySet()) {
            if (!same(c.getValue(), r.value(c.getKey()))) return false;
        }
        for (Map.Entry<String, String> c : q.regexes.entrySet()) {
            Object v = r.value(c.getKey());
            if (!(v instanceof String) || !Pattern.compile(c.getValue()).matcher((String) v).find()) return false;
        }
        return true;
    }

    private static boolean same(Object wanted, Object actual) {
        if (wanted == null || actual == null) return wanted == actual;
        if (wanted instanceof ParseObject) {
            if (wanted == actual) return true;
            if (!(actual instanceof ParseObject)) return false;
            ParseObject a = (ParseObject) wanted, b = (ParseObject) actual;
            return a.getObjectId() != null && a.getObjectId().equals(b.getObjectId())
                    && a.getClassName().equals(b.getClassName());
        }
        if (wanted instanceof Number && actual instanceof Number) {
            Number a = (Number) wanted, b = (Number) actual;
            boolean integral = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return integral ? a.longValue() == b.longValue() : a.doubleValue() == b.doubleValue();
        }
        return wanted.equals(actual);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<ServerStore.Record> comparator(List<String> order) {
        return (x, y) -> {
            for (String o : order) {
                boolean desc = o.startsWith("-");
                String key = desc ? o.substring(1) : o;
                Object a = x.value(key), b = y.value(key);
                int c;
                if (a == null || b == null) c = a == b ? 0 : (a == null ? -1 : 1);
                else if (a instanceof Number && b instanceof Number) c = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
                else if (a instanceof Comparable && a.getClass() == b.getClass()) c = ((Comparable) a).compareTo(b);
                else c = 0;
                if (c != 0) return desc ? -c : c;
            }
            return 0;
        };
    }
}
