// Backend stand-in (stubs/server): the start endpoints (splash, version check, push registration id).
package server.routes;

import com.google.gson.JsonObject;

import server.Data;
import server.Router;
import server.Routes;

public class StartRoutes implements Routes {

    @Override
    public void register(Router r) {
        // http://www.app-server.example/phone/banner/splash.json; the image is serverUrl + "/" + imgUrl
        r.on("/phone/banner/splash.json", q -> q.ok(Data.json("start", "splash")));

        r.on("/phone/app/updatePhoneApp.json", q -> {
            JsonObject latest = Data.json("start", "version").getAsJsonObject();
            if (q.intParam("versionCode", Integer.MAX_VALUE) >= latest.get("versionCode").getAsInt()) {
                q.ok(null, "已是最新版本");
                return;
            }
            String file = latest.remove("file").getAsString();
            latest.addProperty("downloadUrl", q.url(Data.path(file)));
            q.ok(latest);
        });

        r.on("/phone/answer/jpullRegistrationId.save", q -> {
            q.requireUser().set("registrationId", q.param("registrationId"));
            q.ok(null);
        });
    }
}
