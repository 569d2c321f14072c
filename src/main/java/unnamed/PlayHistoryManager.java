/*
 * Keeps a local play history as a JSON list of VideoPlayProgress records in app preferences under
 * one key, and uploads it to the server. savePlayRecord and removeRecord each load the whole list
 * through loadPlayProgress, change it in memory and write the whole list back. syncRecords reads
 * the raw JSON, sends it through HistoryRecordApi and clears the key only after the server answers
 * with code 0. describeDate labels date strings against reference dates that initDates caches.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.VideoPlayProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlayHistoryManager {

	/** 最多能保存的历史记录数 */
	private static final int MAX_HISTORY = 30;
	
	private static PlayHistoryManager instance;
	
	private static final String HISTORY_KEY = "history_";

	/** 日期描述所用数据 */
	private String todayDate = null, weekAgoDate = null;
	
	public static PlayHistoryManager getInstance(){
		if(instance==null)
			instance = new PlayHistoryManager();
		return instance;
	}
	
	/**
	 * 计算开始时间
	 */
	public void initDates() {
		// Both reference dates use the fixed-width yyyy-MM-dd form so describeDate can compare
		// them as plain strings.
		todayDate = AppUtils.formatNow("yyyy-MM-dd");
		Calendar ca = Calendar.getInstance();
		ca.add(Calendar.DAY_OF_YEAR, -7);
		weekAgoDate =  AppUtils.formatDate("yyyy-MM-dd", ca.getTime());
	}
	
	/**
	 * 给日期字符串戴帽子，“今天”“7日以内”之类。
	 */
	public String describeDate(String date) {
		// The reference dates are computed once. After that they stay fixed until initDates is
		// called again.
		if ( todayDate==null ) 
			initDates();
		
		// String comparison orders fixed-width yyyy-MM-dd values like dates. A stored timestamp
		// with a time suffix on today's date compares greater than the bare day string, so it
		// still counts as today.
		if ( date.compareTo(todayDate) >= 0 )
			return "今天";
		else if ( date.compareTo(weekAgoDate) >= 0 )
			return "七天以内";
		else
			return "七天以后";
	}

	
	/**
	 * 保存播放记录。
	 * @param courseId				课程id
	 * @param progressSeconds	收到的播放位置
	 */
	public void savePlayRecord(String courseId, Date lastPlayDate, int progressSeconds) {
		
		// 读取旧的播放历史记录。
		List<VideoPlayProgress> result = loadPlayProgress();
		
		if( result == null )	// 没有旧数据，新建。
			result = new ArrayList<VideoPlayProgress>();
		// 查找重复的记录信息。
		VideoPlayProgress replace = null;
		for( VideoPlayProgress item : result ) {
			if ( item.getCourseId().equals(courseId)) {
				replace = item;
				break;
			}
		}
		
		// An existing record is updated in place and keeps its position in the list; it is not
		// moved to the front.
		if( replace != null ) {	// 找到重复的，替换掉。
			replace.setPlayedSeconds(progressSeconds);
			replace.setPlayDate(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
		}
		else {	// 没有找到重复的，新插入到第一个位置。
			result.remove(replace);
			replace = new VideoPlayProgress();
			replace.setCourseId(courseId);
			replace.setPlayDate(AppUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
			replace.setPlayedSeconds(progressSeconds);
			// Only newly added records go to index 0, so the front of the list holds the most
			// recently added course.
			result.add(0, replace);
		}
		
		// 不能太多，删除超出最大记录数的记录。
		while( MAX_HISTORY < result.size() ) {
			// Trims from the tail: with 31 entries, index 30 is removed, which leaves the 30
			// allowed by MAX_HISTORY.
			result.remove(MAX_HISTORY);
			Log.i("History", "It's too large.");
		}
		
		// 保存下来吧。
		Gson gson = new Gson(); 
		String saveJson = null;
		try {
			saveJson = gson.toJson(result);
			// The whole list is rewritten under HISTORY_KEY each time. A serialization or storage
			// exception is printed and not rethrown.
			AppPreferences.putPref(AppPreferences.getInstance().getContext(), HISTORY_KEY, saveJson);
			Log.i("saveJson", "saveJson = " + saveJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void savePlayRecordAsync(final String courseId,final Date lastPlayDate, final int progressSeconds){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {

				savePlayRecord(courseId, lastPlayDate, progressSeconds);
			}
		};
		
		AppUtils.runInBackground(runnable);
	}
	
	/**
	 * 删除记录信息。
	 */
	public boolean removeRecord(String courseId) {
		// 读取旧的播放历史记录。
		List<VideoPlayProgress> result = loadPlayProgress();
		
		// Returns false for a missing or empty history without writing anything.
		if( result == null || result.size() == 0 ) {	// 没有旧数据
			Log.w("历史", "没有需要清理的播放记录.");
			return false;
		}

		// 查找重复的记录信息。
		VideoPlayProgress replace = null;
		for( VideoPlayProgress item : result ) {
			if ( item.getCourseId().equals(courseId)) {
				replace = item;
				break;
			}
		}
		
		if( replace == null ) {	// 没有找到相匹配的。
			Log.w("历史", "没有找到需要清理的播放记录.");
			return false;
		}
		
		result.remove(replace);
		
		// 保存下来吧。
		Gson gson = new Gson(); 
		String saveJson = null;
		try {
			saveJson = gson.toJson(result);
			AppPreferences.putPref(AppPreferences.getInstance().getContext(), HISTORY_KEY, saveJson);
			Log.i("saveJson", "saveJson = " + saveJson);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 删除记录信息，在后台运行。
	 */
	public void removeRecordAsync(final String courseId) {
		AppUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				removeRecord(courseId);
			}
		});
	}
	
	/**
	 * 读取存储的历史记录的json串。
	 */
	public String loadHistoryJson(){
		String saveJson = AppPreferences.getPrefString(AppPreferences.getInstance().getContext(), HISTORY_KEY);
		
		// 如果没有数据，则返回[] 来避免gson出错
		if(TextUtils.isEmpty(saveJson))
			return "[]";
		else
			return saveJson;
	}
	
	/**
	 * 清理存储的历史记录的json串。
	 */
	public void clearHistory(){
		// Uses a synchronous commit, so a loadPlayProgress call that follows sees no history.
		AppPreferences.getPrefsEditor(AppPreferences.getInstance().getContext()).remove(HISTORY_KEY).commit();
	}

	/**
	 * 读取存储的播放历史记录信息。
	 */
	public List<VideoPlayProgress> loadPlayProgress(){
		
		// 上次保存的信息
		List<VideoPlayProgress> result = null;
		
		String saveJson = AppPreferences.getPrefString(AppPreferences.getInstance().getContext(), HISTORY_KEY);
		// Returns null both when nothing is stored and when parsing fails, and callers treat null
		// as having no history.
		if (saveJson != null ) {
			// 解码过去吧。
			Gson gson = new Gson();
			try {
				result = gson.fromJson(saveJson, new TypeToken<List<VideoPlayProgress>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 *  把播放记录中的课程id，通过分号来连起来，返回给上级接口调用。
	 * @return null 如果没有播放记录。
	 */
	public String joinCourseIds(List<VideoPlayProgress> result) {
		String courseIds = null;

		if ( result == null  || result.size() == 0)
			return courseIds;
		
		// Records with ids 12, 15 and 20 give "12;15;20"; a single record gives just its id, with
		// no separator.
		for( VideoPlayProgress item : result ) {
			if ( courseIds == null )
				courseIds = item.getCourseId();
			else 
				courseIds += ";"+item.getCourseId();
		}
		
		return courseIds;
	}
	
	/**
	 * 在后台把本地播放记录同步到服务器，成功后清空本地记录。
	 */
	public void syncRecords() {
		
		// Created on the calling thread at the first sync and reused by later syncs.
		if (videoApi == null)
			videoApi = new HistoryRecordApi();
		AppUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				
				String saveJson = PlayHistoryManager.getInstance().loadHistoryJson();
				Log.i("同步", "开始同步。。");
				
				// The "[]" from loadHistoryJson has length 2, so an empty list stops here; any
				// list holding a record is longer.
				if( TextUtils.isEmpty(saveJson) || saveJson.length() < 3 ){	// 至少是 [{}]
					Log.i("同步", "没有数据需要同步，结束.");
					return;
				}
				
				try {
					// JSON 编码后放进 URL。
					saveJson = AppUtils.urlEncode(saveJson);
					NetSimpleObject ret = videoApi.synchroRecords(saveJson);
					// Only code 0 counts as success. A null reply, any other code or an exception
					// falls through to the failure log, and the local history is kept.
					if (ret != null && ret.getCode() == 0) {
						Log.i("同步", "同步成功");
						clearHistory();	// 同步后，清空历史信息。
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Log.w("同步", "同步失败！");
				
			}
		});
		
	}

	private HistoryRecordApi videoApi;
}
