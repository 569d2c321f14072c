// Backend stand-in (stubs/server): the Me tab's endpoints that the account routes leave out (the
// message centre of unnamed.MessageApi) and the course video files served at a download's pace.
package server.routes;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.Data;
import server.Router;
import server.Routes;
import server.User;

public class MeRoutes implements Routes {
    /** Bytes per second of /me/video/: slow enough that a download shows progress and can be paused. */
    private static final int VIDEO_RATE = 16 * 1024;

    /** Users who have opened their system messages since the server (re)started. */
    private final Set<String> readers = new HashSet<>();

    @Override
    public void register(Router r) {
        r.on("/phone/message/count.json", q -> {
            User u = q.requireUser();
            int unread;
            synchronized (readers) {
                unread = readers.contains(u.id()) ? 0 : Data.list("me", "messages").size();
            }
            JsonObject count = new JsonObject();
            count.addProperty("total", unread);
            q.ok(count);
        });

        r.on("/phone/message/systemList.json", q -> {
            User u = q.requireUser();
            List<JsonObject> all = Data.list("me", "messages");
            synchronized (readers) {
                readers.add(u.id());
            }
            q.page(all);
        });

        // course video files (data/me/video/*), e.g. a VideoDetailBean.playUrl the cache downloads
        r.prefix("/me/video/", q -> {
            if (q.rest().contains("..")) {
                q.text(404, "no such file");
                return;
            }
            q.file(Data.file("me/video/" + q.rest()), VIDEO_RATE);
        });
    }
}
