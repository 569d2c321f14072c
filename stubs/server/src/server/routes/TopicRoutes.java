// Backend stand-in (stubs/server): topics (list, courses, comments, collect, buy with points) and the
// audio mini-lessons.
package server.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Data;
import server.Req;
import server.Router;
import server.Routes;
import server.User;

public class TopicRoutes implements Routes {
    private final List<JsonObject> topics = Data.list("course", "topics");
    private final List<JsonObject> audioTopics = Data.list("course", "audio_topics");
    private final List<JsonObject> comments = Data.list("course", "topic_comments");
    private final List<JsonObject> videos = Data.list("course", "videos");
    /** userId -> collected topic ids, newest first. */
    private final Map<String, List<String>> collects = new HashMap<>();
    /** userId -> bought topic ids, newest first. */
    private final Map<String, List<String>> bought = new HashMap<>();

    @Override
    public void register(Router r) {
        r.on("/phone/video/getTopicalClassify.json", q -> q.ok(Data.json("course", "topic_classify")));
        r.on("/phone/video/getTopical.json", q -> {
            User u = q.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : topics) {
                if (q.param("classifyId", "").isEmpty() || q.param("classifyId").equals(CourseRoutes.str(t, "classifyId"))) {
                    rows.add(item(q, t, u));
                }
            }
            q.page(order(rows, q.param("fieldOrder", "")));
        });
        r.on("/phone/video/appVideoByTopical.json", q -> {
            JsonObject t = find(topics, q.param("topicalId"));
            if (t == null) {
                q.fail(1, "专题不存在");
                return;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : t.getAsJsonArray("courseIds")) {
                for (JsonObject v : videos) {
                    if (CourseRoutes.str(v, "courseId").equals(id.getAsString())) {
                        rows.add(CourseRoutes.course(q, v));
                    }
                }
            }
            q.ok(rows);
        });
        r.on("/phone/video/topicalCommentPageByTopical.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            synchronized (comments) {
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JsonObject c = comments.get(i);
                    if (CourseRoutes.str(c, "topicalId").equals(q.param("topicalId"))) {
                        JsonObject o = c.deepCopy();
                        o.addProperty("materialServerUrl", q.url("/data/course/"));
                        rows.add(o);
                    }
                }
            }
            q.page(rows);
        });
        r.on("/phone/topical/comment/insert.save", q -> {
            User u = q.requireUser();
            String text = q.param("commentContent", "").trim();
            int score = q.intParam("topicalPraise", 0);
            if (find(topics, q.param("topicalId")) == null || text.isEmpty() || score < 1 || score > 10) {
                q.fail(1, text.isEmpty() ? "评价内容不能为空" : "评价参数错误");
                return;
            }
            JsonObject c = new JsonObject();
            c.addProperty("topicalId", q.intParam("topicalId", 0));
            c.addProperty("userName", u.str("nickname") != null ? u.str("nickname") : u.str("username"));
            c.addProperty("displayTime", CourseRoutes.now());
            c.addProperty("commentContent", text);
            c.addProperty("topicalPraise", score);
            c.addProperty("imageUrl", u.str("imgUrl"));
            c.addProperty("userId", u.id());
            synchronized (comments) {
                comments.add(c);
            }
            q.ok(null, "评价成功");
        });

        r.on("/phone/topical/collect/save.json", q -> {
            User u = q.requireUser();
            if (find(topics, q.param("topicalId")) == null) {
                q.fail(1, "专题不存在");
                return;
            }
            List<String> ids = ids(collects, u);
            synchronized (ids) {
                if (!ids.contains(q.param("topicalId"))) {
                    ids.add(0, q.param("topicalId"));
                }
            }
            q.ok(null, "收藏成功");
        });
        r.on("/phone/topical/collect/list.json", q -> q.page(rows(q, ids(collects, q.requireUser()))));
        r.on("/phone/topical/collect/delete.json", q -> {
            List<String> ids = ids(collects, q.requireUser());
            synchronized (ids) {
                if (!CourseRoutes.removeIds(ids, q.param("topicalId", ""))) {
                    q.fail(1, "收藏记录不存在");
                    return;
                }
            }
            q.ok(null, "删除成功");
        });

        // Buying a topic spends its pointPrice: 2090 already bought, 2600 too few points.
        r.on("/phone/topical/buy/save.json", q -> {
            User u = q.requireUser();
            JsonObject t = find(topics, q.param("topicalId"));
            if (t == null) {
                q.fail(1, "专题不存在");
                return;
            }
            List<String> ids = ids(bought, u);
            synchronized (ids) {
                if (ids.contains(q.param("topicalId"))) {
                    q.fail(2090, "专题已购买");
                    return;
                }
                int price = t.get("pointPrice").getAsInt();
                synchronized (u) {
                    if (u.num("totalPoints") < price) {
                        q.fail(2600, "积分不足");
                        return;
                    }
                    u.add("totalPoints", -price);
                }
                ids.add(0, q.param("topicalId"));
            }
            q.ok(null, "购买成功");
        });
        r.on("/phone/topical/buy/list.json", q -> q.page(rows(q, ids(bought, q.requireUser()))));

        // ---- audio mini-lessons (bought only through the pay page, which answers unpaid)
        r.on("/phone/audiotopical/getTopical.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : audioTopics) {
                rows.add(audio(q, t));
            }
            q.page(order(rows, q.param("fieldOrder", "")));
        });
        r.on("/phone/audiotopical/getTopicalByBuy.json", q -> {
            List<String> ids = ids(bought, q.requireUser());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : audioTopics) {
                if (ids.contains(CourseRoutes.str(t, "id"))) {
                    rows.add(audio(q, t));
                }
            }
            q.page(rows);
        });
        r.on("/phone/audiotopical/play.view", q -> {
            JsonObject t = find(audioTopics, q.param("id"));
            String title = t == null ? "未找到" : CourseRoutes.str(t, "topicalName");
            q.send(200, "text/html; charset=utf-8", ("<html><body><h3>" + title
                    + "</h3><p>购买后收听</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    private JsonObject item(Req q, JsonObject t, User u) {
        JsonObject o = t.deepCopy();
        o.remove("courseIds");
        o.addProperty("adminServerUrl", q.url("/data/course"));
        String id = CourseRoutes.str(t, "id");
        o.addProperty("isCollect", u != null && ids(collects, u).contains(id) ? "1" : "0");
        o.addProperty("isBuy", u != null && ids(bought, u).contains(id) ? "1" : "0");
        o.addProperty("isComment", u != null && commented(u, id) ? "1" : "0");
        return o;
    }

    /** Whether the user has commented on the topic (the orders list shows "已评价" then). */
    private boolean commented(User u, String topicId) {
        synchronized (comments) {
            for (JsonObject c : comments) {
                if (topicId.equals(CourseRoutes.str(c, "topicalId")) && u.id().equals(CourseRoutes.str(c, "userId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject audio(Req q, JsonObject t) {
        JsonObject o = t.deepCopy();
        o.addProperty("adminServerUrl", q.url("/data/course"));
        o.addProperty("audioPlayUrl", q.url("/phone/audiotopical/play.view?id=" + CourseRoutes.str(t, "id")));
        return o;
    }

    /** {topicItem: ...} rows of the given topic ids. */
    private List<JsonObject> rows(Req q, List<String> ids) {
        List<JsonObject> rows = new ArrayList<>();
        User u = q.user();
        synchronized (ids) {
            for (String id : ids) {
                JsonObject t = find(topics, id);
                if (t == null) {
                    t = find(audioTopics, id);
                }
                if (t != null) {
                    JsonObject row = new JsonObject();
                    row.add("topicItem", item(q, t, u));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** "hottest" sorts by hot, "newest" by createTime (else by id), both descending. */
    private static List<JsonObject> order(List<JsonObject> rows, final String fieldOrder) {
        if (fieldOrder.isEmpty()) {
            return rows;
        }
        final String key = fieldOrder.startsWith("hot") ? "hot" : fieldOrder.startsWith("new") ? "createTime" : "id";
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return CourseRoutes.str(b, key).compareTo(CourseRoutes.str(a, key));
            }
        });
        return rows;
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject t : list) {
            if (CourseRoutes.str(t, "id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private synchronized List<String> ids(Map<String, List<String>> map, User u) {
        List<String> ids = map.get(u.id());
        if (ids == null) {
            ids = new ArrayList<>();
            map.put(u.id(), ids);
        }
        return ids;
    }
}
