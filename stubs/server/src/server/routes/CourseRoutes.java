// Backend stand-in (stubs/server): the course tab's endpoints (categories, videos, play detail,
// praise, comments, collections, play history, offline cache points, course selection).
package server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;
import server.Req;
import server.Router;
import server.Routes;
import server.User;

public class CourseRoutes implements Routes {
    /** Points that one offline download (cache.json) costs; the app says 100. */
    static final int CACHE_POINTS = 100;

    private final List<JsonObject> videos = Data.list("course", "videos");
    private final List<JsonObject> comments = Data.list("course", "comments");
    /** userId -> collected course ids, newest first. */
    private final Map<String, List<String>> collects = new HashMap<>();
    /** userId -> courseId -> {playDate, playedSeconds}, newest first. */
    private final Map<String, LinkedHashMap<String, JsonObject>> history = new HashMap<>();
    private int nextCommentId = 100;

    @Override
    public void register(Router r) {
        r.on("/phone/category/list.json", q -> q.page(withImages(q, Data.list("course", "categories"))));
        r.on("/phone/category/allTree.json", q -> q.page(Data.list("course", "tree")));
        r.on("/phone/video/indexPage.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : videos) {
                if (v.get("recommendFlag").getAsInt() == 1) {
                    rows.add(course(q, v));
                }
            }
            q.page(rows);
        });
        r.on("/phone/video/condition.json", q -> {
            String typeId = q.param("typeId", "");
            String word = q.param("condition", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : videos) {
                if (str(v, "typeId").startsWith(typeId) && matches(v, word)) {
                    rows.add(course(q, v));
                }
            }
            q.page(rows);
        });
        r.on("/phone/video/associatedCourse.json", q -> q.page(related(q, q.param("typeId", ""), null)));
        r.on("/phone/video/showTreeVideo.json", q -> {
            JsonObject v = find(q.param("courseId"));
            if (v == null) {
                q.fail(1, "课程不存在");
                return;
            }
            q.ok(related(q, str(v, "typeId").split("-")[0], str(v, "courseId")));
        });
        r.prefix("/phone/video/play/", q -> {
            JsonObject v = find(q.rest().replace(".view", ""));
            if (v == null) {
                q.ok(null, "视频不存在");
                return;
            }
            synchronized (this) {
                v.addProperty("playTimes", v.get("playTimes").getAsInt() + 1);
            }
            q.ok(detail(q, v, q.user()));
        });
        r.on("/phone/video/praise.json", q -> {
            JsonObject v = find(q.param("courseId"));
            if (v == null) {
                q.fail(1, "课程不存在");
                return;
            }
            int n;
            synchronized (this) {
                n = v.get("praiseTimes").getAsInt() + 1;
                v.addProperty("praiseTimes", n);
            }
            q.ok(n, "点赞成功");
        });

        // ---- comments
        r.on("/phone/videoComment/list.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            synchronized (comments) {
                for (int i = comments.size() - 1; i >= 0; i--) {
                    JsonObject c = comments.get(i);
                    if (str(c, "courseId").equals(q.param("courseId"))) {
                        rows.add(comment(q, c));
                    }
                }
            }
            q.page(rows);
        });
        r.on("/phone/videoComment/insert.save", q -> {
            User u = q.requireUser();
            String text = q.param("comment", "").trim();
            if (find(q.param("courseId")) == null || text.isEmpty()) {
                q.fail(1, text.isEmpty() ? "评论内容不能为空" : "课程不存在");
                return;
            }
            JsonObject c = new JsonObject();
            synchronized (comments) {
                c.addProperty("commentId", String.valueOf(nextCommentId++));
                c.addProperty("courseId", q.param("courseId"));
                c.addProperty("userId", u.id());
                c.addProperty("userName", u.str("nickname") != null ? u.str("nickname") : u.str("username"));
                c.addProperty("comment", text);
                c.addProperty("displayTime", now());
                c.addProperty("praise", 0);
                comments.add(c);
            }
            q.ok(comment(q, c), "评论成功");
        });
        r.on("/phone/videoComment/delete.save", q -> {
            JsonObject c = findComment(q.param("commentId"));
            if (c == null) {
                q.fail(1, "评论不存在");
                return;
            }
            synchronized (comments) {
                comments.remove(c);
            }
            q.ok(null, "删除成功");
        });
        r.on("/phone/videoComment/updatePraise.save", q -> {
            JsonObject c = findComment(q.param("commentId"));
            if (c == null) {
                q.fail(1, "评论不存在");
                return;
            }
            int n;
            synchronized (comments) {
                n = c.get("praise").getAsInt() + 1;
                c.addProperty("praise", n);
            }
            q.ok(n, "点赞成功");
        });

        // ---- collections
        r.on("/phone/video/collect.json", q -> {
            User u = q.requireUser();
            if (find(q.param("courseId")) == null) {
                q.fail(1, "课程不存在");
                return;
            }
            List<String> ids = collected(u);
            synchronized (ids) {
                if (!ids.contains(q.param("courseId"))) {
                    ids.add(0, q.param("courseId"));
                }
            }
            q.ok(null, "收藏成功");
        });
        r.on("/phone/video/collectList.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            List<String> ids = collected(q.requireUser());
            synchronized (ids) {
                for (String id : ids) {
                    JsonObject row = new JsonObject();
                    row.addProperty("courseId", id);
                    row.add("vc", course(q, find(id)));
                    rows.add(row);
                }
            }
            q.page(rows);
        });
        r.on("/phone/video/deleteCollects.json", q -> {
            List<String> ids = collected(q.requireUser());
            synchronized (ids) {
                if (!removeIds(ids, q.param("courseId", ""))) {
                    q.fail(1, "收藏记录不存在");
                    return;
                }
            }
            q.ok(null, "删除成功");
        });

        // ---- offline cache: spends points
        r.on("/phone/video/cache.json", q -> {
            User u = q.requireUser();
            if (find(q.param("courseId")) == null) {
                q.fail(1, "课程不存在");
                return;
            }
            synchronized (u) {
                if (u.num("totalPoints") < CACHE_POINTS) {
                    q.json(Req.envelope(2600, "积分不足，无法缓存", 0));
                    return;
                }
                u.add("totalPoints", -CACHE_POINTS);
            }
            q.ok(1, "已扣除" + CACHE_POINTS + "积分");
        });

        // ---- play history
        r.on("/phone/video/playedRecordList.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            Map<String, JsonObject> h = records(q.requireUser());
            synchronized (h) {
                for (Map.Entry<String, JsonObject> e : sorted(h)) {
                    JsonObject row = e.getValue().deepCopy();
                    row.addProperty("courseId", e.getKey());
                    row.add("vc", course(q, find(e.getKey())));
                    rows.add(row);
                }
            }
            q.page(rows);
        });
        r.on("/phone/video/deleteRecords.json", q -> {
            Map<String, JsonObject> h = records(q.requireUser());
            synchronized (h) {
                String id = q.param("courseId", "");
                if (id.isEmpty()) {
                    h.clear();
                } else if (h.remove(id) == null) {
                    q.fail(1, "播放记录不存在");
                    return;
                }
            }
            q.ok(null, "删除成功");
        });
        r.on("/phone/video/synchroRecords.json", q -> {
            Map<String, JsonObject> h = records(q.requireUser());
            JsonArray list;
            try {
                list = JsonParser.parseString(q.param("playRecords", "[]")).getAsJsonArray();
            } catch (RuntimeException e) {
                q.fail(1, "播放记录格式错误");
                return;
            }
            synchronized (h) {
                for (JsonElement e : list) {
                    JsonObject p = e.getAsJsonObject();
                    String id = str(p, "courseId");
                    JsonObject old = h.get(id);
                    if (find(id) != null && (old == null || str(old, "playDate").compareTo(str(p, "playDate")) <= 0)) {
                        JsonObject rec = new JsonObject();
                        rec.addProperty("playDate", str(p, "playDate"));
                        rec.add("playedSeconds", p.get("playedSeconds"));
                        h.put(id, rec);
                    }
                }
            }
            q.ok(null, "同步成功");
        });
        r.on("/phone/video/getVideo.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (String id : q.param("courseIds", "").split(";")) {
                JsonObject v = find(id);
                if (v != null) {
                    rows.add(course(q, v));
                }
            }
            q.ok(rows);
        });

        // ---- course selection
        r.on("/phone/video/findAllMedium.json", q -> {
            List<JsonObject> grades = Data.list("course", "grades");
            for (JsonObject g : grades) {
                for (JsonElement e : g.getAsJsonArray("subjectList")) {
                    JsonObject sub = e.getAsJsonObject();
                    int n = 0;
                    for (JsonObject v : videos) {
                        if (str(v, "dicGrade").equals(str(g, "id")) && str(v, "dicSubject").equals(str(sub, "id"))) {
                            n++;
                        }
                    }
                    sub.addProperty("nums", n);
                    sub.addProperty("materialServerUrl", q.url("/data/course"));
                    sub.addProperty("relativePath", "img/c1.png");
                }
            }
            q.ok(grades);
        });
        r.on("/phone/video/orderField.json", q -> q.ok(Data.json("course", "order_fields")));
        r.on("/phone/video/fields.json", q -> q.ok(Data.json("course", "drop_tabs")));
        r.on("/phone/video/videoFilter.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : videos) {
                if (!str(v, "dicGrade").equals(q.param("dicGrade")) || !str(v, "dicSubject").equals(q.param("dicSubject"))) {
                    continue;
                }
                boolean keep = true;
                for (JsonElement t : Data.json("course", "drop_tabs").getAsJsonArray()) {
                    String key = str(t.getAsJsonObject(), "key");
                    if (q.has(key) && !q.param(key).equals(str(v, key))) {
                        keep = false;
                    }
                }
                if (keep) {
                    rows.add(course(q, v));
                }
            }
            String order = q.param("fieldOrder", "");
            if (order.contains("-")) {
                final String field = order.substring(0, order.lastIndexOf('-'));
                final boolean desc = order.endsWith("-1");
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int c = Integer.compare(num(a, field), num(b, field));
                        return desc ? -c : c;
                    }
                });
            }
            q.page(rows);
        });
    }

    // ---- helpers

    JsonObject find(String idOrName) {
        if (idOrName == null) {
            return null;
        }
        for (JsonObject v : videos) {
            String name = str(v, "courseOrginName");
            if (idOrName.equals(str(v, "courseId")) || idOrName.equals(name.substring(0, name.lastIndexOf('.')))) {
                return v;
            }
        }
        return null;
    }

    /** The course as list rows carry it: the seed fields plus image and play urls. */
    static JsonObject course(Req q, JsonObject v) {
        JsonObject c = v.deepCopy();
        c.remove("video");
        c.addProperty("serverUrl", q.url("/data/course"));
        c.addProperty("materialServerUrl", q.url("/data/course"));
        c.addProperty("playUrl", q.url(Data.path("course/" + str(v, "video"))));
        return c;
    }

    private JsonObject detail(Req q, JsonObject v, User u) {
        JsonObject d = course(q, v);
        int collectNum = 0;
        boolean mine = false;
        for (Map.Entry<String, List<String>> e : collects.entrySet()) {
            if (e.getValue().contains(str(v, "courseId"))) {
                collectNum++;
                mine |= u != null && e.getKey().equals(u.id());
            }
        }
        d.addProperty("collectNum", collectNum);
        d.addProperty("collectFlag", mine ? 1 : 0);
        d.addProperty("courseSize", Data.file("course/" + str(v, "video")).length());
        return d;
    }

    private List<JsonObject> related(Req q, String typePrefix, String except) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject v : videos) {
            if (str(v, "typeId").startsWith(typePrefix) && !str(v, "courseId").equals(except)) {
                rows.add(course(q, v));
            }
        }
        return rows;
    }

    private JsonObject comment(Req q, JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("serverUrl", q.url("/data/course"));
        o.addProperty("isPraise", false);
        return o;
    }

    private JsonObject findComment(String id) {
        synchronized (comments) {
            for (JsonObject c : comments) {
                if (str(c, "commentId").equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    private static boolean matches(JsonObject v, String word) {
        return word.isEmpty() || str(v, "courseTitle").contains(word) || str(v, "teacherName").contains(word)
                || str(v, "school").contains(word);
    }

    private synchronized List<String> collected(User u) {
        List<String> ids = collects.get(u.id());
        if (ids == null) {
            ids = new ArrayList<>();
            collects.put(u.id(), ids);
        }
        return ids;
    }

    private synchronized Map<String, JsonObject> records(User u) {
        LinkedHashMap<String, JsonObject> h = history.get(u.id());
        if (h == null) {
            h = new LinkedHashMap<>();
            history.put(u.id(), h);
        }
        return h;
    }

    /** Removes one id, or all when id is ""; false when the id is not there. */
    static boolean removeIds(List<String> ids, String id) {
        if (id.isEmpty()) {
            ids.clear();
            return true;
        }
        return ids.remove(id);
    }

    private static List<Map.Entry<String, JsonObject>> sorted(Map<String, JsonObject> h) {
        List<Map.Entry<String, JsonObject>> list = new ArrayList<>(h.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, JsonObject>>() {
            @Override
            public int compare(Map.Entry<String, JsonObject> a, Map.Entry<String, JsonObject> b) {
                return str(b.getValue(), "playDate").compareTo(str(a.getValue(), "playDate"));
            }
        });
        return list;
    }

    private static List<JsonObject> withImages(Req q, List<JsonObject> list) {
        for (JsonObject o : list) {
            o.addProperty("materialServerUrl", q.url("/data/course"));
        }
        return list;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
