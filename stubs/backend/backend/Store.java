// Stand-in of the school ERP's REST backend: the in-memory store, seeded from data.json.
// The whole state is one JSON-shaped map (collections of records by name, plus a few single
// objects); this class is a view of it with the look-ups the handlers and tests use.
// Values are compared by their text, so the id 5001 matches the request parameter "5001".
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Store {

    private final Map<String, Object> root;

    public Store(Map<String, Object> root) {
        this.root = root;
    }

    /** The state itself. The server serves one request at a time while holding its lock. */
    public Map<String, Object> root() {
        return root;
    }

    /** The records of a collection; an absent collection is created empty. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) root.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> object(String name) {
        return (Map<String, Object>) root.get(name);
    }

    public List<Map<String, Object>> all(String name, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(name)) {
            if (same(r.get(key), value)) out.add(r);
        }
        return out;
    }

    public Map<String, Object> find(String name, String key, Object value) {
        for (Map<String, Object> r : list(name)) {
            if (same(r.get(key), value)) return r;
        }
        return null;
    }

    public Map<String, Object> byId(String name, Object id) {
        return id == null ? null : find(name, "id", id);
    }

    /** Adds a record, giving it the next free id when it has none. */
    public Map<String, Object> insert(String name, Map<String, Object> record) {
        if (record.get("id") == null) {
            long max = 0;
            for (Map<String, Object> r : list(name)) {
                if (r.get("id") instanceof Number) max = Math.max(max, ((Number) r.get("id")).longValue());
            }
            record.put("id", max + 1);
        }
        list(name).add(record);
        return record;
    }

    /** The user whose stored session token is this one (the token type is compared ignoring case). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> userByToken(String type, String token) {
        for (Map<String, Object> u : list("users")) {
            Map<String, Object> t = (Map<String, Object>) u.get("token");
            if (t != null && same(t.get("access_token"), token) && String.valueOf(t.get("token_type")).equalsIgnoreCase(type)) {
                return u;
            }
        }
        return null;
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** A field of a record as text: "" when absent. */
    public static String text(Map<String, Object> r, String key) {
        Object v = r == null ? null : r.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    @SuppressWarnings("unchecked")
    public static List<Object> items(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }
}
