/*
 * Fetches course-filter data (grades, order fields, video search results and drop-down tabs) from
 * a given URL and decodes it into the matching bean. Every method follows the same path:
 * transport.get, then fromJson on a fresh Gson instance.
 */
package unnamed;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.NetCourseDropTab;
import com.dalritro.ierp.bean.NetCourseGrade;
import com.dalritro.ierp.bean.NetCourseOrderField;
import com.dalritro.ierp.bean.NetVideoSearch;

public class CourseFilterParser extends BaseJsonParser {

	public CourseFilterParser(HttpHelper requester) {
		super(requester);
	}

	/**
	 * Any failure, whether from the request or from malformed JSON, is caught here, printed with
	 * printStackTrace and reported as a null result instead of an exception. The other three
	 * methods handle failure the same way, so a null return never says which step failed.
	 */
	public NetCourseGrade parseCourseGrade(String url) throws ApiException {
		NetCourseGrade netGrade;
		try {
			String json = transport.get(url);
			netGrade = new Gson().fromJson(json, NetCourseGrade.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return netGrade;
	}

	public NetCourseOrderField parseOrderField(String url) {
		NetCourseOrderField orderField;
		try {
			String json = transport.get(url);
			orderField = new Gson().fromJson(json, NetCourseOrderField.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return orderField;
	}

	public NetVideoSearch parseVideoSearch(String url) {
		NetVideoSearch netVideo;
		try {
			String json = transport.get(url);
			netVideo = new Gson().fromJson(json, NetVideoSearch.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return netVideo;
	}

	public NetCourseDropTab parseDropTab(String url) {
		NetCourseDropTab dropTab;
		try {
			String json = transport.get(url);
			dropTab = new Gson().fromJson(json, NetCourseDropTab.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return dropTab;
	}

}
