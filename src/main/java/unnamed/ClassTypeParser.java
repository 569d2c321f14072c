/*
 * Turns a URL into a parsed bean by fetching it with the inherited transport and decoding the JSON
 * with a new Gson on each call. Each method catches any exception from either the fetch or the
 * decode, prints its stack trace and returns null, so callers must treat null as failure.
 */
package unnamed;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.NetClassType;
import com.dalritro.ierp.bean.NetVideoSearch;

public class ClassTypeParser extends BaseJsonParser {

	public ClassTypeParser(HttpHelper requester) {
		super(requester);
	}
	
	public NetClassType parseClassType(String url) throws ApiException {
		try {
			String json = transport.get(url);
			return new Gson().fromJson(json,
					NetClassType.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public NetVideoSearch parseVideoSearch(String url) throws ApiException {
		
		NetVideoSearch classVideos;
		try {
			String json = transport.get(url);
			classVideos = new Gson().fromJson(json, NetVideoSearch.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return classVideos;
	}
}
