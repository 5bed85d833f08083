// Stand-in for Firebase Realtime Database DataSnapshot, used because the real service cannot run here.
// An immutable copy of the data at one path when the event was raised.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike Firebase, getValue(Class) fills every non-static field by reflection, private ones
 * included, and ignores setters; numbers headed for types other than int, long, double and float
 * pass through unconverted.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) { this.key = key; this.value = value; }

    public boolean exists() { return value != null; }
    public String getKey() { return key; }
    public Object getValue() { return value; }

    public DataSnapshot child(String path) {
        String p = FirebaseDatabase.join("", path);
        return new DataSnapshot(FirebaseDatabase.key(p), FirebaseDatabase.walk(value, p));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> cls) {
        if (value == null) return null;
        if (!(value instanceof Map) || cls.isInstance(value)) return (T) conv(value, cls);
        try {
            T o = cls.getDeclaredConstructor().newInstance();
            Map<?, ?> m = (Map<?, ?>) value;
            for (Field f : FirebaseDatabase.fields(cls))
                if (m.containsKey(f.getName())) f.set(o, conv(m.get(f.getName()), f.getType()));
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object conv(Object v, Class<?> t) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        if (t == float.class || t == Float.class) return n.floatValue();
        return v;
    }
}
