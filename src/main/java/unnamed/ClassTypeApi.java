/*
 * Builds request URLs for the category tree and for condition-based video search, then fetches
 * them through the inherited requester. fetchClassType decodes the response itself with the shared
 * gson and returns null when no body comes back. fetchConditionVideos instead hands its URL to a
 * ClassTypeParser, which performs the GET and the parsing.
 */
package unnamed;

import com.dalritro.ierp.bean.NetClassType;
import com.dalritro.ierp.bean.NetVideoSearch;

public class ClassTypeApi extends ApiClient {

	/**
	 * Created during field initialization, which runs after the ApiClient constructor, so it is
	 * handed the requester the superclass holds at that point.
	 */
	private ClassTypeParser parser = new ClassTypeParser(requester);

	private String buildClassTreeUrl(String typeId) {
		StringBuilder url = new StringBuilder(baseUrl);
		url.append("/phone/category/allTree.json?");
		return url.toString();
	}
	
	/**
	 * Example: typeId "3", start 0, end 20 and word "math" give baseUrl +
	 * "/phone/video/condition.json?typeId=3&start=0&length=20&condition=math". Only the condition
	 * text is passed through AppUtils.urlEncode.
	 */
	public String buildConditionUrl(String typeId, String word, Integer start,Integer end) {
		StringBuilder url = new StringBuilder(baseUrl);
		url.append("/phone/video/condition.json?");
		url.append("typeId="+typeId+"&start="+start+"&length="+end );
		url.append("&condition="+AppUtils.urlEncode(word));
		
		return url.toString();
	}
	
	
	
	public String buildUrl(String typeId) {
		StringBuilder url = new StringBuilder(baseUrl);
		url.append(typeId);
		return url.toString();
	}

	/**
	 * Returns null only when requester.get yields no body; a body that is not valid JSON for
	 * NetClassType makes gson throw here rather than returning null.
	 */
	public NetClassType fetchClassType(String typeId) throws ApiException {
		String url = buildClassTreeUrl(typeId);
		String json = requester.get(url);
		if (json != null) {
			return gson.fromJson(json, NetClassType.class);
		}

		return null;
	}

	public NetVideoSearch fetchConditionVideos(String typeId,String condition, Integer start,
			Integer end) throws ApiException {
		String url = buildConditionUrl(typeId,condition, start, end);
		return parser.parseVideoSearch(url);
	}
	
}
