/*
 * Fetches JSON from baseUrl plus the given path and parses it into a BaseBean.
 */
package unnamed;

import com.dalritro.ierp.bean.BaseBean;

public class CommonApi extends ApiClient {

    public BaseBean fetchBase(String path) {

        String url = baseUrl + path;

        String json = requester.get(url);

        // 反序列化
        return gson.fromJson(json, BaseBean.class);
    }

}
