// Backend stand-in (stubs/server): the FZ English point-reading book list and the user's course membership rows.
package server.routes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.Data;
import server.Router;
import server.Routes;
import server.User;

public class FzRoutes implements Routes {
    private final List<JsonObject> books = Data.list("fz", "books");
    // one row per bought book: isFzOpenMember 0 = bought, course not yet activated; 1 = activated
    private final List<JsonObject> members = Data.list("fz", "members");

    @Override
    public void register(Router r) {
        // each cover is serverUrl + url
        r.on("/fz/list.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : books) {
                JsonObject b = o.deepCopy();
                b.addProperty("serverUrl", q.baseUrl());
                rows.add(b);
            }
            q.ok(rows);
        });

        r.on("/resultsynOrder/selectByUserId", q -> {
            User u = q.requireUser();
            q.ok(rowsOf(u));
        });

        r.on("/resultsynOrder/updateOpenMemberFlag", q -> {
            User u = q.requireUser();
            int bookId = q.intParam("bookId", -1);
            synchronized (members) {
                for (JsonObject m : members) {
                    if (m.get("userId").getAsString().equals(u.id()) && m.get("bookId").getAsInt() == bookId) {
                        m.addProperty("isFzOpenMember", 1);
                        q.ok(view(m));
                        return;
                    }
                }
            }
            q.fail(1, "未购买该课本");
        });
    }

    private List<JsonObject> rowsOf(User u) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (members) {
            for (JsonObject m : members) {
                if (m.get("userId").getAsString().equals(u.id())) {
                    rows.add(view(m));
                }
            }
        }
        return rows;
    }

    private static JsonObject view(JsonObject m) {
        JsonObject v = new JsonObject();
        v.add("bookId", m.get("bookId"));
        v.add("isFzOpenMember", m.get("isFzOpenMember"));
        return v;
    }
}
