/*
 * Each method sends a GET through the inherited transport to the URL it is given and parses the
 * JSON body into one response bean with a fresh Gson. All seven methods catch and print any
 * exception from the request or the parse, so callers get null on failure rather than an
 * ApiException. CourseVideoApi builds the URLs and calls these methods.
 */
package unnamed;

import com.google.gson.Gson;
import com.dalritro.ierp.bean.NetReplyUp;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoComments;
import com.dalritro.ierp.bean.NetVideoCommentsSubmit;
import com.dalritro.ierp.bean.NetVideoDetail;
import com.dalritro.ierp.bean.NetVideoSearch;
import com.dalritro.ierp.bean.NetVideoUp;

public class VideoApi extends BaseJsonParser{

	public VideoApi(HttpHelper httpHelper) {
		super(httpHelper);
	}

	public NetVideoDetail fetchVideoDetail(String url) throws ApiException {
		
		NetVideoDetail video = null;
		
		try {
			String json = transport.get(url);
			// Gson returns null for a null body, so an empty reply also yields null.
			video = new Gson().fromJson(json, NetVideoDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return video;
	}

	public NetVideoSearch fetchVideoSearch(String url) throws ApiException {

		NetVideoSearch videoSearch = null;
		
		try {
			String json = transport.get(url);
			videoSearch = new Gson().fromJson(json, NetVideoSearch.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoSearch;
	}

	public NetVideoComments fetchVideoComments(String url) throws ApiException {
		
		NetVideoComments videoComments = null;
		
		try {
			String json = transport.get(url);
			videoComments = new Gson().fromJson(json, NetVideoComments.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoComments;
	}
	
	public NetVideoCommentsSubmit submitComments(String url) throws ApiException {
		
		NetVideoCommentsSubmit videoCommentsSubmit = null;
		
		try {
			// Comment submission is also a GET; the comment travels in the query string that the
			// caller built.
			String json = transport.get(url);
			videoCommentsSubmit = new Gson().fromJson(json, NetVideoCommentsSubmit.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoCommentsSubmit;
	}
	
	public NetVideoUp fetchVideoUp(String url) throws ApiException {
		
		NetVideoUp videoUp = null;
		
		try {
			String json = transport.get(url);
			videoUp = new Gson().fromJson(json, NetVideoUp.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return videoUp;
	}
	
	public NetSimpleObject fetchSimpleResult(String url) throws ApiException {
		
		NetSimpleObject simpleObject = null;
		
		try {
			String json = transport.get(url);
			simpleObject = new Gson().fromJson(json, NetSimpleObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return simpleObject;
	}
	
	public NetReplyUp updateCommentPraise(String url) throws ApiException{
		
		NetReplyUp netReplyUp = null;
		
		try {
			// Like the other calls, a praise update is sent as a GET to the URL it is given.
			String json = transport.get(url);
			netReplyUp = new Gson().fromJson(json, NetReplyUp.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netReplyUp;
	}
}
