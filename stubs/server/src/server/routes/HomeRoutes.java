// Backend stand-in (stubs/server): the home tab's banner list.
package server.routes;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.Data;
import server.Router;
import server.Routes;

public class HomeRoutes implements Routes {

    @Override
    public void register(Router r) {
        // each banner's image is serverUrl + "/" + imgUrl; a tap opens linkUrl
        r.on("/phone/banner/list.json", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : Data.list("home", "banners")) {
                o.addProperty("serverUrl", q.url("/data/home"));
                o.addProperty("linkUrl", q.url(o.get("linkUrl").getAsString()));
                rows.add(o);
            }
            q.page(rows);
        });
    }
}
