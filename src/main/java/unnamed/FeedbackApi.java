/*
 * Builds the two feedback endpoints on the inherited base URL, sends each one as a GET through the
 * inherited requester, and parses the JSON reply with the inherited gson. Both public calls return
 * null when the requester returns null.
 */
package unnamed;

import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetFeedbackType;

public class FeedbackApi extends ApiClient {

    private String url_get_question_type_list() {
        return baseUrl + "/phone/system/user/feedbackQuestionType.json?";
    }

    public NetFeedbackType fetchFeedbackTypes() {
        NetFeedbackType entity = null;
        String url = url_get_question_type_list();
        String result = requester.get(url);
        if (result != null) {
            entity = gson.fromJson(result, NetFeedbackType.class);
        }
        return entity;
    }

    private String url_question_feedback_insert(int feedbackType, String description, String contactWay) {
        // The free-text description and contact are URL-encoded, while the int type needs no
        // encoding. The whole submission travels as query parameters on a GET.
        return baseUrl + "/phone/system/user/questionFeedbackInsert.save?feedbackType=" + feedbackType + "&description=" + AppUtils.urlEncode(description) + "&contactWay=" + AppUtils.urlEncode(contactWay);
    }

    public BaseBean submitFeedback(int feedback_type, String description, String contact) {
        BaseBean entity = null;
        String url = url_question_feedback_insert(feedback_type, description, contact);
        String result = requester.get(url);
        if (result != null) {
            entity = gson.fromJson(result, BaseBean.class);
        }
        return entity;
    }
}
