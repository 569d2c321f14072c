/*
 * Requests update data for a version code with a GET to a path appended to the inherited baseUrl.
 * The JSON reply is parsed with the inherited gson into NetNewVerInfo, the type AppUpdater expects
 * with MSG_VERSION_FOUND. A null response or any exception gives null.
 */
package unnamed;

import com.dalritro.ierp.bean.version.NetNewVerInfo;

public class VersionApi extends ApiClient {

    public NetNewVerInfo getNewVersionInfo(int versionCode) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("/phone/app/updatePhoneApp.json?versionCode=" + versionCode);
        NetNewVerInfo info = null;
        try {
            String jsonStr = requester.get(sb.toString());
            if (jsonStr != null) {
                info = gson.fromJson(jsonStr, NetNewVerInfo.class);
            }
        } catch (Exception e) {
        }
        return info;
    }

}
