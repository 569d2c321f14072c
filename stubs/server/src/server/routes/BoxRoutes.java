// Backend stand-in (stubs/server): the box endpoints. Exam news (tags, pages, banners, detail page),
// articles by category or keyword with their detail page, and the Crazy English albums and audios
// (streamed and downloaded). Seed data and audio files: data/box/ (make-audio.py writes the WAVs).
package server.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.Data;
import server.Req;
import server.Router;
import server.Routes;

public class BoxRoutes implements Routes {
    private final List<JsonObject> tags = Data.list("box", "tags");
    private final List<JsonObject> events = Data.list("box", "events");
    private final List<JsonObject> banners = Data.list("box", "event-banners");
    private final List<JsonObject> articles = Data.list("box", "articles");
    private final List<JsonObject> albums = Data.list("box", "albums");
    private final List<JsonObject> audios = Data.list("box", "audios");

    @Override
    public void register(Router r) {
        r.on("/examnews/tag.json", q -> q.ok(tags));

        r.on("/phone/examnews/listPage.json", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : events) {
                if (!q.has("category") || q.param("category").equals(str(e, "tag"))) {
                    JsonObject v = e.deepCopy();
                    v.addProperty("viewUrl", q.baseUrl());
                    out.add(v);
                }
            }
            q.page(out);
        });

        r.on("/phone/banner/examnews.json", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : banners) {
                if (!q.has("tag") || q.param("tag").equals(str(b, "tag"))) {
                    JsonObject v = new JsonObject();
                    v.addProperty("serverUrl", q.url(Data.path("box")));
                    v.addProperty("imgUrl", str(b, "imgUrl"));
                    v.addProperty("linkUrl", q.url(str(b, "linkUrl")));
                    out.add(v);
                }
            }
            q.ok(out);
        });

        r.on("/examnews/examNewsDetail.view", q -> page(q, events, q.param("id")));

        // The articles of the box (by category, or by keyword in title and intro); with neither, all.
        // A host route, so it answers the reading tab's article row on the app's host too.
        r.on("www.portal.example", "/phone/enjoyreading/listPage.json", q -> {
            String category = q.param("category");
            String keyword = q.param("keyword");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : articles) {
                boolean ok = category != null ? category.equals(str(a, "category"))
                        : keyword == null || str(a, "title").contains(keyword) || str(a, "intro").contains(keyword);
                if (ok) {
                    JsonObject v = a.deepCopy();
                    v.addProperty("serverUrl", q.url(Data.path("box")));
                    v.addProperty("viewUrl", q.url("/phone"));
                    out.add(v);
                }
            }
            pageOrAll(q, out);
        });

        r.on("/phone/enjoyreading/appEnjoyReadingDetail.view", q -> page(q, articles, q.param("id")));

        // Albums of one stage.
        r.on("/phone/ce/page.json", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : albums) {
                if (!q.has("stage") || q.param("stage").equals(str(a, "stage"))) {
                    JsonObject v = a.deepCopy();
                    v.addProperty("serverUrl", q.url(Data.path("box")) + "/");
                    out.add(v);
                }
            }
            pageOrAll(q, out);
        });

        r.on("/phone/ce/listAudio.json", q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : audios) {
                if (str(a, "crazyEnglishId").equals(q.param("crazyEnglishId"))) {
                    JsonObject v = a.deepCopy();
                    v.remove("file");
                    v.addProperty("serverUrl", q.baseUrl());
                    v.addProperty("downloadUrl", Data.path("box/" + str(a, "file")));
                    v.addProperty("size", (int) Data.file("box/" + str(a, "file")).length());
                    out.add(v);
                }
            }
            q.page(out);
        });

        r.on("/ce/downloadAudio.json", q -> {
            for (JsonObject a : audios) {
                if (str(a, "id").equals(q.param("id"))) {
                    q.file(Data.file("box/" + str(a, "file")));
                    return;
                }
            }
            q.text(404, "no such audio");
        });
    }

    /** A page honouring start/length; length 0 (the reading tab's rows ask so) means all. */
    private static void pageOrAll(Req q, List<JsonObject> out) {
        if (q.intParam("length", -1) == 0) {
            JsonObject page = new JsonObject();
            page.add("rows", Data.GSON.toJsonTree(out));
            page.addProperty("total", out.size());
            q.ok(page);
        } else {
            q.page(out);
        }
    }

    /** A small HTML page for a news item or an article. */
    private static void page(Req q, List<JsonObject> items, String id) {
        for (JsonObject o : items) {
            if (str(o, "id").equals(id)) {
                String html = "<html><body><h3>" + str(o, "title") + "</h3><p>" + str(o, "intro") + "</p></body></html>";
                q.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        q.text(404, "no such page");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
