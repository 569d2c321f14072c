// Backend stand-in (stubs/server): one account of the in-memory user store, kept as the JSON object
// the app receives (UserBean's fields) plus a few private keys that never leave the server.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class User {
    /** Keys kept on the server only. */
    static final String[] PRIVATE = {"password", "wxUnionId", "registrationId"};

    private final JsonObject o;

    User(JsonObject o) {
        this.o = o;
    }

    public String id() {
        return str("userId");
    }

    public String str(String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public int num(String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    public JsonElement get(String key) {
        return o.get(key);
    }

    public synchronized void set(String key, String value) {
        o.addProperty(key, value);
    }

    public synchronized void set(String key, Number value) {
        o.addProperty(key, value);
    }

    public synchronized void set(String key, JsonElement value) {
        o.add(key, value);
    }

    /** Adds to an int field (e.g. totalPoints) and returns the new value. */
    public synchronized int add(String key, int delta) {
        int v = num(key) + delta;
        o.add(key, new JsonPrimitive(v));
        return v;
    }

    /** What the app receives: every field but the private ones. */
    public synchronized JsonObject view() {
        JsonObject v = o.deepCopy();
        for (String k : PRIVATE) {
            v.remove(k);
        }
        return v;
    }
}
