// Backend stand-in (stubs/server): the click statistics that the function home uploads on exit.
package server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import server.Router;
import server.Routes;
import server.User;

public class ClickRoutes implements Routes {
    /** "user|date|type" -> total count; user "" when not logged in. */
    private final Map<String, Integer> totals = new LinkedHashMap<>();

    @Override
    public void register(Router r) {
        // clickData: [{"date":"yyyy-MM-dd","type":n,"count":n}, ...]
        r.on("/phone/statistics/clickCount.save", q -> {
            JsonArray rows;
            try {
                JsonElement e = JsonParser.parseString(q.param("clickData", ""));
                rows = e.getAsJsonArray();
            } catch (RuntimeException ex) {
                q.fail(1, "数据格式错误");
                return;
            }
            User u = q.user();
            String who = u == null ? "" : u.id();
            synchronized (totals) {
                for (JsonElement e : rows) {
                    JsonObject o = e.getAsJsonObject();
                    if (!o.has("date") || !o.has("type") || !o.has("count")) {
                        q.fail(1, "数据格式错误");
                        return;
                    }
                }
                for (JsonElement e : rows) {
                    JsonObject o = e.getAsJsonObject();
                    String key = who + "|" + o.get("date").getAsString() + "|" + o.get("type").getAsInt();
                    Integer old = totals.get(key);
                    totals.put(key, (old == null ? 0 : old) + o.get("count").getAsInt());
                }
            }
            q.ok(null, "上传成功");
        });
    }
}
