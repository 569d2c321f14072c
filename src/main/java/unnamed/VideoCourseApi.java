/*
 * Wraps the video-course endpoints: grade data, order fields, drop-down tab fields and filtered
 * video searches. URLs are built from the inherited baseUrl. fetchGradeData fetches and decodes
 * with the inherited requester and gson, while the other fetch methods pass their URL to a
 * CourseFilterParser, which returns null on any failure. Filtered searches come in two forms: a
 * fixed parameter list in buildVideoFilterUrl, and a NameValuePair list joined by
 * appendQueryParams.
 */
package unnamed;

import com.dalritro.ierp.bean.NetCourseDropTab;
import com.dalritro.ierp.bean.NetCourseOrderField;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.bean.courseselect.NetGradeData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoCourseApi extends ApiClient {
	/**
	 * Initialized after the ApiClient constructor has run, so it receives the requester the
	 * superclass holds at that point.
	 */
	private CourseFilterParser filterParser = new CourseFilterParser(requester);

	private String getMediumUrl() {
		StringBuilder requestBuilder = new StringBuilder(baseUrl);

		requestBuilder.append("/phone/video/findAllMedium.json?");
		return requestBuilder.toString();
	}

	private String getFieldsUrl() {
		StringBuilder requestBuilder = new StringBuilder(baseUrl);
		requestBuilder.append("/phone/video/fields.json");
		return requestBuilder.toString();
	}

	/**
	 * Returns null when the requester yields no body. A malformed body makes gson throw here,
	 * whereas the parser-based methods below catch errors and return null.
	 */
	public NetGradeData fetchGradeData() throws ApiException {
		String url = getMediumUrl();
		String json = requester.get(url);

		if (json != null) {
			return gson.fromJson(json, NetGradeData.class);
		}

		return null;
	}

	public String getOrderFieldUrl() {
		StringBuilder url = new StringBuilder(baseUrl);
		url.append("/phone/video/orderField.json");
		return url.toString();
	}

	/**
	 * firmCharge is sent as inCharged and isTopical as topical, and a null argument appears as the
	 * text "null". Example: grade "1", subject "2", start 0 and length 10 with the rest empty give
	 * ...videoFilter.json?dicGrade=1&dicSubject=2&dicTerm=&inCharged=&topical=&fieldOrder=&rmbPrice=&start=0&length=10.
	 */
	public String buildVideoFilterUrl(String dicGrade, String dicSubject,
			String dicTerm, String firmCharge, String isTopical,
			String fieldOrder, String rmbPrice, int start, int length) {
		StringBuilder filterUrl = new StringBuilder(baseUrl);
		filterUrl.append("/phone/video/videoFilter.json?");
		filterUrl.append("dicGrade=" + dicGrade);
		filterUrl.append("&dicSubject=" + dicSubject);
		filterUrl.append("&dicTerm=" + dicTerm);
		filterUrl.append("&inCharged=" + firmCharge);
		filterUrl.append("&topical=" + isTopical);
		filterUrl.append("&fieldOrder=" + fieldOrder);
		filterUrl.append("&rmbPrice=" + rmbPrice);
		filterUrl.append("&" + "start=" + start);
		filterUrl.append("&" + "length=" + length);
		return filterUrl.toString();
	}

	public String buildFilterUrl(List<NameValuePair> params) {
		return appendQueryParams(baseUrl + "/phone/video/videoFilter.json?", params);
	}
	
	public NetCourseOrderField fetchOrderField() {
		String url = getOrderFieldUrl();
		return filterParser.parseOrderField(url);
	}

	public NetVideoSearch fetchVideoSearch(String dicGrade, String dicSubject,
			String dicTerm, String firmCharge, String isTopical,
			String fieldOrder, String rmbPrice, int start, int length) {
		String url = buildVideoFilterUrl(dicGrade, dicSubject, dicTerm,
				firmCharge, isTopical, fieldOrder, rmbPrice, start, length);
		return filterParser.parseVideoSearch(url);
	}

	public NetVideoSearch searchVideos(String dicGrade, String dicSubject,
			String fieldOrder, int start, int length, List<NameValuePair> params) {
		// The five pairs are added to the caller's list itself, so the list grows by five entries
		// on every call. Any pairs already in it come first in the query.
		params.add(new BasicNameValuePair("dicGrade", dicGrade));
		params.add(new BasicNameValuePair("dicSubject", dicSubject));
		params.add(new BasicNameValuePair("fieldOrder", fieldOrder));
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("length", String.valueOf(length)));

		String url = buildFilterUrl(params);
		return filterParser.parseVideoSearch(url);
	}

	public NetCourseDropTab fetchDropTab() {
		String url = getFieldsUrl();
		return filterParser.parseDropTab(url);
	}

	/**
	 * Every pair is appended as "&name=value", and replaceFirst then drops the first "&". For
	 * example, "...videoFilter.json?" with [a=1, b=2] becomes "...videoFilter.json?a=1&b=2". With
	 * an empty list the URL comes back unchanged as long as it contains no "&".
	 */
	public static String appendQueryParams(String url, List<NameValuePair> params) {
		StringBuffer sb = new StringBuffer(url);
		for (NameValuePair nvp : params) {
			String key = nvp.getName();
			String value = nvp.getValue();

			sb.append("&").append(key).append("=").append(value);
		}

		return sb.toString().replaceFirst("&", "");
	}
}
