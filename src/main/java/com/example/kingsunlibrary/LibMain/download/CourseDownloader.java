/*
 * Downloads a catalogue's zip through a single shared instance whose xUtils HttpUtils runs one
 * request at a time. download names the target file after the source MD5 in the temp directory,
 * records that path on the catalogue, and starts a resumable transfer. The transfer's callbacks
 * report progress, completion and failure to the Handler given by setHandler, which must be set
 * before download is called. The start and cancel callbacks also keep download timing in
 * preferences: a first-ever start time, the start of the current run, and an accumulated total in
 * CountMills.
 */
package com.example.kingsunlibrary.LibMain.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.kingsunlibrary.dao.Catalogue;
import com.example.kingsunlibrary.dao.CourseInforProcess;
import com.example.kingsunlibrary.utils.AppUtils;
import com.example.kingsunlibrary.utils.FileUtils;
import com.example.kingsunlibrary.utils.ServerConfig;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseDownloader {
	private static CourseDownloader instance;
	private Handler handler;
	private Context context;
	private HttpUtils httpUtils;
	private CourseInforProcess courseProcess;
	private List<Object> pendingItems = new ArrayList<Object>();
	private boolean downloading = false;
	private Catalogue currentCatalogue;
	private CourseDownloader(Context context) {
		super();
		this.context = context;
		httpUtils = new HttpUtils();
		
		// One request thread means a second download waits behind the first.
		httpUtils.configRequestThreadPoolSize(1);
		courseProcess = new CourseInforProcess(context);
	}
	
	/**
	 * Only the first call's context is kept; later calls get the same instance whatever context
	 * they pass.
	 */
	public static synchronized CourseDownloader getInstance(Context context){
		if(null == instance){
			instance = new CourseDownloader(context);
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public synchronized void download(final  Catalogue catalogue){
		currentCatalogue = catalogue;
		FileUtils.createDirectory(ServerConfig.tempDir);
		// E.g. a source MD5 of abc gives tempDir + "abc.zip", so catalogues sharing an MD5 share
		// one file.
		final String targetName = ServerConfig.tempDir + catalogue.getSourceMD5() + ".zip";
		catalogue.setZipPath(targetName);
		Log.d("download", "targetName: " + targetName);
		Log.d("download", "URL: " + catalogue.getSourceURL());
		// The third argument enables resuming into an existing partial file, and the fourth turns
		// off renaming from the server's file name.
		httpUtils.download(catalogue.getSourceURL(), 
				targetName, 
				true, 
				false, 
				new RequestCallBack<File>(200){
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// E.g. 512 of 2048 bytes gives 0.25, which toProgress converts before it
						// is stored as currSize and the catalogue is handed to the handler.
						double progress = (double)current / total;
						Log.d("download","????????"+AppUtils.toProgress(progress) );
						catalogue.setCurrSize(AppUtils.toProgress(progress));
						
						Message msg = new Message();
						// download progress
						msg.what = 1048644;
						msg.obj = catalogue;
						handler.sendMessage(msg);
					} 
					
					@Override
					public void onStart(){
						Log.d("download","???????...");
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						sdf.format(new Date());
						// StartDowntime is written only when absent, so it keeps the first start
						// ever; StartDowntimeTwo is overwritten on every start.
						if(AppUtils.getPreference(context, "StartDowntime") == null){
							AppUtils.putPreference(context, "StartDowntime", sdf.format(new Date()));
						}
						AppUtils.putPreference(context, "StartDowntimeTwo", sdf.format(new Date()));
					}
					
					@Override
					public void onCancelled(){
						// add the time of this run to the stored download time
						long timeDiff;
						// Adds this run's time since StartDowntimeTwo to any stored total; e.g. a
						// stored 3000 plus a run of 2000 gives 5000.
						if(AppUtils.getPreference(context, "CountMills") != null){
							long time = Long.parseLong(AppUtils.getPreference(context, "CountMills"));
							timeDiff = AppUtils.getTimeDiff( AppUtils.getPreference(context, "StartDowntimeTwo"), new Date()) + time;
							AppUtils.putPreference(context, "CountMills", "" + timeDiff);
						}else{
							timeDiff = AppUtils.getTimeDiff( AppUtils.getPreference(context, "StartDowntimeTwo"), new Date());
							AppUtils.putPreference(context, "CountMills", "" + timeDiff);
						}
						// download cancelled
						handler.sendEmptyMessage(1048645);
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Log.d("download", "????????????");
						Message msg = new Message();
						// download finished
						msg.what = 1048630;
						msg.obj = catalogue;
						handler.sendMessage(msg);
						
					}
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						Message m = new Message();
						// 416: the file is already complete
						if (416 == exception.getExceptionCode()) {
							// With resuming on, a request past the end of a complete file gets
							// 416, so it is reported exactly like success.
							m.what = 1048630;
							m.obj = catalogue;
						} else {
							// Any other failure sends -1 with a message string as the object
							// instead of the catalogue.
							m.what = -1;
							m.obj = "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
						}
						handler.sendMessage(m);
					}
		});
	}
	
}
