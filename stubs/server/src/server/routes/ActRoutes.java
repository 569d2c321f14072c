// Backend stand-in (stubs/server): the activity list with its detail and sign-up pages, and the
// young-speaker contest: enrolment with a video (multipart), then the enrolled user's videos
// (list, upload, edit, delete). Code 2900 means the user has not enrolled.
package server.routes;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Data;
import server.Req;
import server.Router;
import server.Routes;
import server.User;

public class ActRoutes implements Routes {

    private static final int NOT_ENROLLED = 2900;

    private final List<JsonObject> activities = Data.list("dxh", "activities");
    /** user id -> enrolment form */
    private final Map<String, JsonObject> enrolments = new HashMap<>();
    /** user id -> that user's videos */
    private final Map<String, List<JsonObject>> videos = new HashMap<>();
    private int nextVideo = 1;

    @Override
    public void register(Router r) {
        r.on("/phone/activity/list.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : activities) {
                JsonObject o = new JsonObject();
                String id = a.get("id").getAsString();
                o.addProperty("title", a.get("title").getAsString());
                o.addProperty("content", a.get("content").getAsString());
                o.addProperty("startTime", a.get("startTime").getAsString());
                o.addProperty("endTime", a.get("endTime").getAsString());
                o.addProperty("imgUrl", q.url(Data.path("dxh/" + a.get("img").getAsString())));
                o.addProperty("detail", q.url("/phone/activity/detail.view?id=" + id));
                // the app appends the token to this address
                o.addProperty("register", q.url("/phone/activity/register.view?id=" + id + "&token="));
                rows.add(o);
            }
            q.ok(rows);
        });
        r.on("/phone/activity/detail.view", q -> {
            JsonObject a = activity(q.param("id"));
            html(q, a == null ? "<p>活动不存在</p>"
                    : "<h3>" + a.get("title").getAsString() + "</h3><p>" + a.get("content").getAsString() + "</p><p>"
                    + a.get("startTime").getAsString() + " - " + a.get("endTime").getAsString() + "</p>");
        });
        r.on("/phone/activity/register.view", q -> {
            JsonObject a = activity(q.param("id"));
            User u = q.user();
            html(q, a == null ? "<p>活动不存在</p>" : u == null ? "<p>请先登录</p>"
                    : "<h3>" + a.get("title").getAsString() + "</h3><p>" + u.str("nickname") + "，报名请填写下表</p>");
        });

        // text fields come url-encoded inside the multipart form
        r.on("/phone/ys/user/register.save", q -> {
            User u = q.requireUser();
            Req.Upload file = q.file("file");
            String name = decoded(q, "realname");
            String phone = q.param("phoneNumber", "");
            String school = decoded(q, "school");
            synchronized (this) {
                if (enrolments.containsKey(u.id())) {
                    q.fail(1, "您已报名，请到个人中心管理视频");
                } else if (name.isEmpty() || phone.isEmpty() || school.isEmpty()) {
                    q.fail(1, "请填写姓名、手机和学校");
                } else if (file == null) {
                    q.fail(1, "请上传参赛视频");
                } else {
                    JsonObject e = new JsonObject();
                    e.addProperty("realname", name);
                    e.addProperty("phoneNumber", phone);
                    e.addProperty("school", school);
                    e.addProperty("gradeId", q.param("gradeId", ""));
                    e.addProperty("classId", q.param("classId", ""));
                    e.addProperty("adviserName", decoded(q, "adviserName"));
                    e.addProperty("trainingInstitution", decoded(q, "trainingInstitution"));
                    e.addProperty("addresses", decoded(q, "addresses"));
                    e.addProperty("typeId", q.param("typeId", ""));
                    enrolments.put(u.id(), e);
                    videos.put(u.id(), new ArrayList<JsonObject>());
                    videos.get(u.id()).add(video(q, e, file));
                    q.ok(null, "报名成功");
                }
            }
        });

        r.on("/phone/ys/video/page.json", q -> {
            List<JsonObject> mine = mine(q);
            if (mine != null) {
                synchronized (this) {
                    q.page(new ArrayList<>(mine));
                }
            }
        });
        r.on("/phone/ys/video/insert.save", q -> {
            List<JsonObject> mine = mine(q);
            if (mine == null) {
                return;
            }
            Req.Upload file = q.file("file");
            if (file == null) {
                q.fail(1, "请上传视频");
                return;
            }
            synchronized (this) {
                mine.add(video(q, enrolments.get(q.user().id()), file));
            }
            q.ok(null, "上传成功");
        });
        r.on("/phone/ys/video/infoUpdate.save", q -> {
            List<JsonObject> mine = mine(q);
            if (mine == null) {
                return;
            }
            synchronized (this) {
                JsonObject v = find(mine, q.param("courseId"));
                if (v == null) {
                    q.fail(1, "视频不存在");
                    return;
                }
                for (String k : new String[] {"courseTitle", "courseDescr", "teacherName", "school"}) {
                    if (q.param(k) != null) {
                        v.addProperty(k, q.param(k));
                    }
                }
                q.ok(v, "保存成功");
            }
        });
        r.on("/phone/ys/video/delete.save", q -> {
            List<JsonObject> mine = mine(q);
            if (mine == null) {
                return;
            }
            synchronized (this) {
                JsonObject v = find(mine, q.param("courseId"));
                if (v == null) {
                    q.fail(1, "视频不存在");
                } else {
                    mine.remove(v);
                    q.ok(null, "删除成功");
                }
            }
        });
    }

    /** The caller's videos, or null after answering 3109 (bad token) or 2900 (not enrolled). */
    private synchronized List<JsonObject> mine(Req q) {
        User u = q.requireUser();
        List<JsonObject> list = videos.get(u.id());
        if (list == null) {
            q.fail(NOT_ENROLLED, "当前用户还未报名");
        }
        return list;
    }

    private JsonObject video(Req q, JsonObject enrolment, Req.Upload file) {
        JsonObject v = new JsonObject();
        v.addProperty("courseId", "ys-" + nextVideo++);
        v.addProperty("courseTitle", "");
        v.addProperty("courseDescr", "");
        v.addProperty("teacherName", enrolment.get("realname").getAsString());
        v.addProperty("school", enrolment.get("school").getAsString());
        v.addProperty("courseOrginName", file.fileName);
        v.addProperty("playUrl", q.url(file.path));
        return v;
    }

    private static JsonObject find(List<JsonObject> list, String courseId) {
        for (JsonObject v : list) {
            if (v.get("courseId").getAsString().equals(courseId)) {
                return v;
            }
        }
        return null;
    }

    private JsonObject activity(String id) {
        for (JsonObject a : activities) {
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static String decoded(Req q, String name) {
        try {
            return URLDecoder.decode(q.param(name, ""), "UTF-8").trim();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return q.param(name, "").trim();
        }
    }

    private static void html(Req q, String body) {
        String page = "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        q.send(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
