// Backend stand-in (stubs/server): the licence servers. Both always refuse.
package server.routes;

import com.google.gson.JsonObject;

import server.Router;
import server.Routes;

public class LicenceRoutes implements Routes {

    @Override
    public void register(Router r) {
        // course activation (kingsunlibrary ServerConfig, PostRequestThread reads Success/Data/ErrorMsg)
        r.prefix("sdk.example", "/CourseActivateAPI/", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("Success", false);
            o.addProperty("Data", "");
            o.addProperty("ErrorMsg", "课程未激活");
            q.json(o);
        });

        // EPUB engine check (SDKVolidate reads statuscode, 0 = activated, and error)
        r.on("www.bookstore.example", "/store/media/getMediaInfo/format/json", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("statuscode", 1);
            o.addProperty("error", "引擎未授权");
            q.json(o);
        });
    }
}
