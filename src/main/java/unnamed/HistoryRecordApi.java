/*
 * Wraps the server's play-history endpoints. Each public method builds its path with
 * buildUrlWithToken and passes the URL to a HistoryParser, which is built from the inherited
 * requester and parses the reply into the matching bean.
 */
package unnamed;

import android.util.Log;

import com.dalritro.ierp.bean.NetHistory;
import com.dalritro.ierp.bean.NetHistoryVideoDetailByLocal;
import com.dalritro.ierp.bean.NetSimpleObject;

public class HistoryRecordApi extends ApiClient{

	private HistoryParser requester2 = new HistoryParser(requester);
	
	private String buildPlayedRecordsUrl(int start,int length){
		// start and length go into the query unchanged.
		return buildUrlWithToken("/phone/video/playedRecordList.json?start="+start+"&length="+length);
	}
	
	private String buildDeleteRecordsUrl(String courseIds){
		return buildUrlWithToken("/phone/video/deleteRecords.json?courseId="+courseIds);
	}
	
	private String buildSynchroRecordsUrl(){
		return buildUrlWithToken("/phone/video/synchroRecords.json");
	}
	
	private String buildVideoUrl(String courseIds){
		return buildUrlWithToken("/phone/video/getVideo.json?courseIds="+courseIds);
	}
	
	/**
	 * Retrieve played records
	 * @throws ApiException
	 */
	public NetHistory getPlayedRecords(int start,int length)throws ApiException{
		
		String url = buildPlayedRecordsUrl(start, length);
		Log.i("url", "======"+url);
		return requester2.parseHistory(url);
	}
	
	/**
	 * Delete records
	 * @throws ApiException 
	 */
	public NetSimpleObject deleteRecords(String courseIds) throws ApiException{
		
		String url = buildDeleteRecordsUrl(courseIds);
		return requester2.parseSimpleObject(url);
	}
	
	/**
	 * Delete all records
	 * @throws ApiException 
	 */
	public NetSimpleObject deleteAllRecords() throws ApiException{
		
		// Reuses the delete endpoint with nothing after courseId= instead of calling a separate
		// delete-all path.
		String url = buildDeleteRecordsUrl("");
		return requester2.parseSimpleObject(url);
	}
	
	/**
	 * Synchronization records
	 * @throws ApiException 
	 */
	public NetSimpleObject synchroRecords(String playRecords) throws ApiException{
		String url = buildSynchroRecordsUrl();
		// The record JSON is sent twice: appended to the URL and also passed to the parser as the
		// named parameter playRecords. Callers pass it already encoded, as
		// PlayHistoryManager.syncRecords does.
		return requester2.parseSimpleObjectWithArrays(url+"&playRecords="+playRecords,
				new String[]{"playRecords"},new String[]{playRecords});
	}
	
	/**
	 * Get single course information
	 * @throws ApiException 
	 */
	public NetHistoryVideoDetailByLocal getVideo(String courseIds) throws ApiException{
		
		String url = buildVideoUrl(courseIds);
		return requester2.parseHistoryVideoDetail(url);
	}
}
