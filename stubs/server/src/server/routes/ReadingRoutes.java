// Backend stand-in (stubs/server): the reading tab's endpoints. The book store (POST, one form
// field "params" holding JSON with "business"), the book page's nezha records and comments and the
// reading banner (the article row is BoxRoutes' article list). Seed data and book files: data/reading/.
package server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Data;
import server.Req;
import server.Router;
import server.Routes;
import server.User;

public class ReadingRoutes implements Routes {
    private static final String STORE = "/store/index.php/neumedias/getNeumediasInfo/format/json/";
    private static final String[] URL_KEYS = {"image", "file_sd", "file_tr", "file_url_sd", "cover", "logo", "serverUrl"};

    private final List<JsonObject> goods = Data.list("reading", "goods");
    private final List<JsonObject> series = Data.list("reading", "series");
    private final List<JsonObject> comments = Data.list("reading", "comments");
    private final Map<String, JsonObject> nezha = new HashMap<>();

    @Override
    public void register(Router r) {
        r.prefix(STORE, this::store);
        r.on("/phone/activity/nezha/insertOrUpdate.save", q -> {
            JsonObject o = nezha(q.param("nezhaId", ""));
            o.addProperty("title", q.param("title"));
            o.addProperty("content", q.param("content"));
            o.addProperty("imgUrls", q.param("imgUrls"));
            q.ok(null);
        });
        r.on("/phone/activity/nezha/download.save", q -> {
            JsonObject o = nezha(q.param("nezhaId", ""));
            o.addProperty("downloads", o.get("downloads").getAsInt() + 1);
            q.ok(null);
        });
        r.on("/phone/activity/nezhaComment/findPageByNezhaId.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            synchronized (comments) {
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (comments.get(i).get("nezhaId").getAsString().equals(q.param("nezhaId"))) {
                        rows.add(withUrls(q, comments.get(i)));
                    }
                }
            }
            q.page(rows);
        });
        r.on("/phone/activity/nezhaComment/insert.save", q -> {
            User u = q.requireUser();
            if (!q.has("nezhaId") || !q.has("comment")) {
                q.fail(1, "评论内容不能为空");
                return;
            }
            JsonObject c = new JsonObject();
            c.addProperty("nezhaId", q.param("nezhaId"));
            c.addProperty("userName", u.str("nickname") != null ? u.str("nickname") : u.str("phoneNumber"));
            c.addProperty("displayTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
            c.addProperty("comment", q.param("comment"));
            c.addProperty("serverUrl", "/data/reading");
            c.addProperty("imgUrl", "covers/cover.png");
            synchronized (comments) {
                comments.add(c);
            }
            q.ok(null, "评论成功");
        });
        r.on("/phone/banner/activeImg.json", q -> {
            q.requireUser();
            q.page(urls(q, Data.list("reading", "ads")));
        });
    }

    private synchronized JsonObject nezha(String id) {
        JsonObject o = nezha.get(id);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("downloads", 0);
            nezha.put(id, o);
        }
        return o;
    }

    private void store(Req q) {
        JsonObject p;
        try {
            p = JsonParser.parseString(q.param("params", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            q.json(status(-2, "参数错误"));
            return;
        }
        String business = str(p, "business");
        if (!"wlnzks".equals(str(p, "source")) || business == null) {
            q.json(status(-2, "参数错误"));
            return;
        }
        int limit = num(p, "limit", Integer.MAX_VALUE);
        int offset = num(p, "offset", 0);
        JsonObject out = status(0, null);
        switch (business) {
            case "getRecommendations": {
                List<JsonObject> recs = Data.list("reading", "recommendations");
                String one = str(p, "recommendation");
                if (one != null) {
                    JsonObject rec = null;
                    for (JsonObject o : recs) {
                        if (one.equals(o.get("id").getAsString())) {
                            rec = o;
                        }
                    }
                    List<JsonObject> page = rec == null ? new ArrayList<JsonObject>() : slice(goodsOf(q, rec), offset, limit);
                    if (page.isEmpty()) {
                        q.json(status(-1, "没有更多数据"));
                        return;
                    }
                    rec.add("goods", array(page));
                    out.add("recommendation", rec);
                } else {
                    JsonArray all = new JsonArray();
                    for (JsonObject rec : recs) {
                        rec.add("goods", array(slice(goodsOf(q, rec), 0, limit)));
                        all.add(rec);
                    }
                    out.add("recommendations", all);
                }
                break;
            }
            case "booksCategory": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject s : series) {
                    if (match(s, "cat", str(p, "cat")) && match(s, "subcat", str(p, "subcat")) && match(s, "age", str(p, "age"))) {
                        found.add(withUrls(q, s));
                    }
                }
                found.sort("1".equals(str(p, "sort"))
                        ? Comparator.comparing((JsonObject o) -> o.get("updated").getAsString()).reversed()
                        : Comparator.comparing((JsonObject o) -> o.get("series_name").getAsString()));
                List<JsonObject> page = slice(found, offset, limit);
                if (page.isEmpty()) {
                    q.json(status(-1, "没有更多数据"));
                    return;
                }
                out.add("books", array(page));
                break;
            }
            case "childCategory": {
                JsonArray list = new JsonArray();
                for (JsonObject c : Data.list("reading", "categories")) {
                    list.add(withUrls(q, c));
                }
                out.add("list", list);
                break;
            }
            case "childrenBook":
            case "getVipBooks": {
                String id = str(p, "childrenBook".equals(business) ? "goods" : "goods_id");
                JsonObject g = good(id);
                if (g == null) {
                    q.json(status(-1, "书籍不存在"));
                    return;
                }
                JsonObject b = withUrls(q, g);
                if ("getVipBooks".equals(business)) {
                    // the member copy: its flag is left out, so the page keeps the one it has
                    b.remove("is_vip_goods");
                } else {
                    b.remove("file_url_sd");
                }
                JsonArray one = new JsonArray();
                one.add(b);
                out.add("book", one);
                break;
            }
            case "childrenGoods": {
                List<JsonObject> found = new ArrayList<>();
                String content = str(p, "content");
                String seriesId = str(p, "series");
                for (JsonObject g : goods) {
                    boolean hit = seriesId != null ? seriesId.equals(str(g, "series_id"))
                            : content != null && str(g, "name").contains(content);
                    if (hit) {
                        found.add(item(q, g));
                    }
                }
                List<JsonObject> page = slice(found, offset, limit);
                if (page.isEmpty() && seriesId == null) {  // a search past its end; a series may be empty
                    q.json(status(-1, "没有找到相关书籍"));
                    return;
                }
                out.add("goods", array(page));
                break;
            }
            case "getSeriesById": {
                JsonObject s = null;
                for (JsonObject o : series) {
                    if (o.get("series_id").getAsString().equals(str(p, "series"))) {
                        s = o;
                    }
                }
                if (s == null) {
                    q.json(status(-1, "系列不存在"));
                    return;
                }
                int sum = 0;
                for (JsonObject g : goods) {
                    if (s.get("series_id").getAsString().equals(str(g, "series_id"))) {
                        sum++;
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("name", s.get("series_name").getAsString());
                info.addProperty("logoURL", q.baseUrl() + s.get("cover").getAsString());
                info.addProperty("publisherName", s.get("publisherName").getAsString());
                info.addProperty("sum", String.valueOf(sum));
                info.addProperty("agesText", s.get("agesText").getAsString());
                info.addProperty("description", s.get("description").getAsString());
                JsonArray one = new JsonArray();
                one.add(info);
                out.add("series", one);
                break;
            }
            default:
                q.json(status(-2, "未知业务"));
                return;
        }
        q.json(out);
    }

    private JsonObject good(String id) {
        for (JsonObject g : goods) {
            if (g.get("id").getAsString().equals(id)) {
                return g;
            }
        }
        return null;
    }

    private List<JsonObject> goodsOf(Req q, JsonObject rec) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : rec.getAsJsonArray("goods")) {
            JsonObject g = good(id.getAsString());
            if (g != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.get("id").getAsString());
                o.addProperty("name", g.get("name").getAsString());
                o.addProperty("image", q.baseUrl() + g.get("image").getAsString());
                o.addProperty("series_name", g.get("series_name").getAsString());
                out.add(o);
            }
        }
        return out;
    }

    /** A book as the search and series lists give it. */
    private static JsonObject item(Req q, JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.get("id").getAsString());
        o.addProperty("name", g.get("name").getAsString());
        o.addProperty("image_url", q.baseUrl() + g.get("image").getAsString());
        o.addProperty("is_vip_goods", g.get("is_vip_goods").getAsString());
        return o;
    }

    /** A copy whose server paths are full URLs of the host that was called. */
    private static JsonObject withUrls(Req q, JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : URL_KEYS) {
            JsonElement v = c.get(k);
            if (v != null && v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
                c.addProperty(k, q.baseUrl() + v.getAsString());
            }
        }
        if (c.has("gallery")) {
            for (JsonElement g : c.getAsJsonArray("gallery")) {
                JsonObject go = g.getAsJsonObject();
                go.addProperty("original_url", q.baseUrl() + go.get("original_url").getAsString());
            }
        }
        return c;
    }

    private static List<JsonObject> urls(Req q, List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(withUrls(q, o));
        }
        return out;
    }

    private static boolean match(JsonObject o, String key, String want) {
        return want == null || want.isEmpty() || "0".equals(want) || want.equals(str(o, key));
    }

    private static List<JsonObject> slice(List<JsonObject> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = (int) Math.min((long) from + Math.max(limit, 0), all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static JsonObject status(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", code);
        if (error != null) {
            o.addProperty("error", error);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (RuntimeException e) {
            return def;
        }
    }
}
