/*
 * Posts click statistics as one form field and parses the reply into a BaseBean; a missing reply,
 * or one Gson cannot parse, gives null.
 */
package unnamed;

import com.dalritro.ierp.bean.BaseBean;

/**
 * 上传功能点击统计（按日期和类型计数的JSON列表），登录时带token。
 */
public class ClickDataUploader extends ApiClient {

    public BaseBean upload(String clickData) {
        String url = buildUrlWithToken("/phone/statistics/clickCount.save");
        String response = requester.postForm(url, new String[] { "clickData" }, new Object[] { clickData });
        BaseBean returnValue = null;
        if (response != null) {
            try {
                returnValue = gson.fromJson(response, BaseBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }
}
