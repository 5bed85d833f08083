// Stand-in for Firebase Realtime Database (FirebaseDatabase), used because the real service cannot run here.
// One in-memory tree per process, started from the classpath file firebase/data.properties.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Keeps one static tree of TreeMaps shared by every reference, applies writes synchronously and
 * posts listener callbacks to the main looper. Unlike Firebase, push keys are a dash plus a
 * zero-padded millisecond time and counter rather than twenty-character keys, path segments are
 * not checked for the characters Firebase forbids, and objects are stored from every non-static
 * field, private ones included, instead of getters and public fields; reset and denyWrites have no
 * Firebase counterpart.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Reg> regs = new ArrayList<>();
    private static Object root; // String, Long, Double, Boolean or TreeMap; null when empty
    private static long pushes;
    private static final List<String> denied = new ArrayList<>(); // paths whose writes the rules refuse

    private static class Reg {
        final String path; final ValueEventListener l; final boolean once;
        Reg(String path, ValueEventListener l, boolean once) { this.path = path; this.l = l; this.once = once; }
    }

    static { reset(); }

    public static FirebaseDatabase getInstance() { return INSTANCE; }
    public DatabaseReference getReference() { return new DatabaseReference(""); }
    public DatabaseReference getReference(String path) { return getReference().child(path); }

    /** Reloads the starting data and drops all listeners. */
    public static synchronized void reset() {
        root = null;
        regs.clear();
        denied.clear();
        Properties p = new Properties();
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase/data.properties")) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String k : p.stringPropertyNames()) {
            String v = p.getProperty(k);
            root = put(root, segs(join("", k)), 0, v.matches("-?\\d+") ? (Object) Long.valueOf(v) : v);
        }
    }

    // Paths are "" for the root, else "/a/b".
    static String join(String path, String child) {
        StringBuilder b = new StringBuilder(path);
        for (String s : child.split("/")) if (!s.isEmpty()) b.append('/').append(s);
        return b.toString();
    }

    static String key(String path) { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

    private static String[] segs(String path) { return path.isEmpty() ? new String[0] : path.substring(1).split("/"); }

    static Object walk(Object node, String path) {
        for (String s : segs(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] p, int i, Object v) {
        if (i == p.length) return v;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object c = put(m.get(p[i]), p, i + 1, v);
        if (c == null) m.remove(p[i]); else m.put(p[i], c);
        return m.isEmpty() ? null : m;
    }

    /** Like a security rule: writes at or under this path are refused with "Permission denied". */
    public static synchronized void denyWrites(String path) { denied.add(join("", path)); }

    static synchronized boolean writable(String path) {
        for (String d : denied) if ((path + "/").startsWith(d + "/")) return false;
        return true;
    }

    static synchronized void set(String path, Object raw) {
        if (Objects.equals(walk(root, path), raw)) return;
        root = put(root, segs(path), 0, raw);
        for (Reg r : regs)
            if ((path + "/").startsWith(r.path + "/") || (r.path + "/").startsWith(path + "/")) fire(r);
    }

    static synchronized void listen(String path, ValueEventListener l, boolean once) {
        Reg r = new Reg(path, l, once);
        if (!once) regs.add(r);
        fire(r);
    }

    static synchronized void unlisten(String path, ValueEventListener l) {
        regs.removeIf(r -> r.l == l && r.path.equals(path));
    }

    private static void fire(Reg r) {
        post(() -> {
            DataSnapshot s = snap(r);
            if (s != null) r.l.onDataChange(s);
        });
    }

    private static synchronized DataSnapshot snap(Reg r) {
        return r.once || regs.contains(r) ? new DataSnapshot(key(r.path), copy(walk(root, r.path))) : null;
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    static synchronized String pushKey() { return String.format("-%013d%06d", System.currentTimeMillis(), ++pushes); }

    /** Turns a value given to setValue into what the tree stores; null means "remove". */
    static Object toRaw(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double) return v;
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> m = new TreeMap<>();
        try {
            if (v instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), toRaw(e.getValue()));
            else for (Field f : fields(v.getClass())) m.put(f.getName(), toRaw(f.get(v)));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        m.values().removeIf(Objects::isNull);
        return m.isEmpty() ? null : m;
    }

    static List<Field> fields(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    out.add(f);
                }
        return out;
    }
}
