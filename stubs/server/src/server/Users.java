// Backend stand-in (stubs/server): the in-memory user store, seeded from data/account/users.json,
// with the login tokens it hands out.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Users {
    private static final List<User> ALL = new ArrayList<>();
    private static final Map<String, User> TOKENS = new HashMap<>();
    private static int nextId;

    private Users() {
    }

    /** Reloads the seed; all tokens but the seeded ones lapse. */
    static synchronized void reset() {
        ALL.clear();
        TOKENS.clear();
        nextId = 1;
        for (JsonObject o : Data.list("account", "users")) {
            User u = new User(o);
            ALL.add(u);
            try {
                nextId = Math.max(nextId, Integer.parseInt(u.id()) + 1);
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part in numbering
            }
            if (u.str("token") != null) {
                TOKENS.put(u.str("token"), u);
            }
        }
    }

    public static synchronized List<User> all() {
        return new ArrayList<>(ALL);
    }

    /** The user a live token belongs to, or null. */
    public static synchronized User byToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** The first user whose field equals the value, or null. */
    public static synchronized User by(String key, String value) {
        if (value == null) {
            return null;
        }
        for (User u : ALL) {
            if (value.equals(u.str(key))) {
                return u;
            }
        }
        return null;
    }

    /** By user name or, failing that, by bound phone number. */
    public static synchronized User byLogin(String name) {
        User u = by("username", name);
        return u != null ? u : by("phoneNumber", name);
    }

    /** Hands out a new token (earlier ones stay valid) and sets it as the user's "token". */
    public static synchronized String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, u);
        u.set("token", token);
        return token;
    }

    /** Adds a user with a new numeric userId. */
    public static synchronized User add(JsonObject o) {
        o.addProperty("userId", String.valueOf(nextId++));
        User u = new User(o);
        ALL.add(u);
        return u;
    }
}
