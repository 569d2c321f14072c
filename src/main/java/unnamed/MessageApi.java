/*
 * Fetches the unread message count and a page of system messages. Each call is a GET through the
 * inherited requester, with the URL built by buildUrlWithToken. The JSON reply is parsed with the
 * inherited gson.
 */
package unnamed;

import com.dalritro.ierp.bean.message.NetMessageCount;
import com.dalritro.ierp.bean.message.NetMessageSystemData;

/**
 * 消息中心：未读消息数与系统消息分页。
 */
public class MessageApi extends ApiClient {

    public NetMessageCount getMessageCount() {
        NetMessageCount entity = null;
        // A null reply leaves the entity null, so callers must check for null.
        String result = requester.get(buildUrlWithToken("/phone/message/count.json"));
        if (result != null) {
            entity = gson.fromJson(result, NetMessageCount.class);
        }
        return entity;
    }

    public NetMessageSystemData getSystemMessages(int start, int length) {
        NetMessageSystemData entity = null;
        // start and length go into the query string unchanged, for example start=20&length=10.
        String result = requester.get(buildUrlWithToken("/phone/message/systemList.json?start=" + start + "&length=" + length));
        if (result != null) {
            entity = gson.fromJson(result, NetMessageSystemData.class);
        }
        return entity;
    }
}
