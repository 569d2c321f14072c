/*
 * Requests event tags, paged event lists, and banners as JSON through the inherited requester and
 * parses them with gson. Each method returns null when the request gives null.
 */
package unnamed;

import com.dalritro.ierp.bean.box.EventADData;
import com.dalritro.ierp.bean.box.EventData;
import com.dalritro.ierp.bean.box.EventsTagData;

public class EventApi extends ApiClient {

    public EventsTagData getEventTags() {
        EventsTagData data = null;

        // The URL ends in "?" but carries no parameters.
        String url = baseUrl + "/examnews/tag.json?";

        String result = requester.get(url);
        if (result != null) {
            data = gson.fromJson(result, EventsTagData.class);
        }
        return data;
    }

    public EventData getEventPage(String category, int page, int length) {
        EventData data = null;

        // The page argument is sent as the start parameter, and category is inserted without
        // encoding.
        String url = baseUrl + "/phone/examnews/listPage.json?category=" + category + "&start=" + page + "&length=" + length;

        String result = requester.get(url);
        if (result != null) {
            data = gson.fromJson(result, EventData.class);
        }
        return data;
    }

    public EventADData getEventBanner(String category) {
        EventADData data = null;

        // The category argument is sent as the tag parameter.
        String url = baseUrl + "/phone/banner/examnews.json?tag=" + category;

        String result = requester.get(url);
        if (result != null) {
            data = gson.fromJson(result, EventADData.class);
        }
        return data;
    }
}
