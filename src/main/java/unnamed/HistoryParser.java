/*
 * Fetches history-related JSON from a given URL through the inherited transport and decodes it
 * with a new Gson instance. The target beans are watch history, a simple result object, main-page
 * ad data and locally stored video detail. Every method catches any exception from either step,
 * prints the stack trace and returns null, so a null result covers network failure and bad JSON
 * alike.
 */
package unnamed;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.NetHistory;
import com.dalritro.ierp.bean.NetHistoryVideoDetailByLocal;
import com.dalritro.ierp.bean.NetMainPageAdBean;
import com.dalritro.ierp.bean.NetSimpleObject;

public class HistoryParser extends BaseJsonParser {

	public HistoryParser(HttpHelper requester) {
		super(requester);
	}
	
	/**
	 * Gson's fromJson also returns null for a null or empty body, so null here can mean the server
	 * sent nothing as well as an error.
	 */
	public NetHistory parseHistory(String url) throws ApiException  {
		try {
			String json = transport.get(url);
			return new Gson().fromJson(json,
					NetHistory.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public NetSimpleObject parseSimpleObject(String url) throws ApiException  {
		try {
			String json = transport.get(url);
			return new Gson().fromJson(json,
					NetSimpleObject.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public NetMainPageAdBean parseMainPageAd(String url) throws ApiException  {
		try {
			String json = transport.get(url);
			return new Gson().fromJson(json,
					NetMainPageAdBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public NetSimpleObject parseSimpleObjectWithArrays(String url,String[] directoryIds, 
			String[] videoCourseIds) throws ApiException  {
		try {
			String json = transport.get(url);
			return new Gson().fromJson(json,
					NetSimpleObject.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	public NetHistoryVideoDetailByLocal parseHistoryVideoDetail(String url) throws ApiException  {
		try {
			String json = transport.get(url);
			return new Gson().fromJson(json,
					NetHistoryVideoDetailByLocal.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	
	
}
