/*
 * Posts a JSON body to one URL on a background thread and reports the outcome to a Handler as a
 * Message. The constructor may show a blocking progress dialog, so it belongs on the UI thread;
 * start() then performs the request. Each reply line is read as JSON with Success, Data and
 * ErrorMsg: code 0 carries Data and the Function name, -1 an error text, and 101 means no network.
 */
package com.example.kingsunlibrary.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.kingsunlibrary.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Post方式请求Json数据的线程
 */
public class PostRequestThread extends Thread {
	
	private JSONObject requestData;
	private Handler handler;
	private URL url;
	private ProgressDialog progressDialog;
	private String function;
	private Context context;
	/**
	 * @param urlString 服务器地址
	 * @param data 要发送的数据
	 * @param handler 接口调用事件处理程序（服务器返回值的解析模块）
	 * @param showProgress 是否显示等待进度框
	 */
	public PostRequestThread(Context context,String urlString,String function, JSONObject data,Handler handler, boolean showProgress) {
		super();
		try {
			this.context=context;
			this.url = new URL(urlString);
			this.function = function;
			this.requestData = data;
			this.handler = handler;
			if(showProgress){
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("");
				progressDialog.show();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void run() {
		super.run();
		Looper.prepare();
		Message msg = new Message();
		HttpURLConnection conn = null;
		try {
			// Without network no request is made; code 101 with the network-unavailable text is
			// sent instead.
			if(AppUtils.isNetworkConnected(context)){
				String token = AppUtils.getPreference(context, "userid");
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", "application/json");
				// Gives up after 5 s connecting or 6 s waiting for data; such failures land in the
				// catch block.
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(6 * 1000);
				JSONObject data = new JSONObject();
				if (token != null)
					data.put("", token);
				else
					data.put("", "");
				data.put("Function", this.function);
				data.put("data", requestData.toString());
				Log.e("HttpPostThread"+function, data.toString());
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				// The body sent is requestData alone, as its JSON text.
				out.writeBytes(requestData.toString());
				conn.getOutputStream().close();

				String result = new String();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String lines;
				while ((lines = reader.readLine()) != null) {
					JSONObject json_ret = new JSONObject(lines);
					// Success true gives what 0, obj the Data string and the Function name in the
					// bundle for the handler to dispatch on; otherwise what -1 with ErrorMsg and
					// no bundle.
					if (json_ret.getBoolean("Success")) {
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("Function", this.function);
						msg.setData(bundle);
						msg.obj = json_ret.getString("Data");
					} else {
						msg.what = -1;
						msg.obj = json_ret.getString("ErrorMsg");
					}
					// The progress dialog closes only if the handler accepted the message.
					if(handler.sendMessage(msg)){
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
				}
				conn.getInputStream().close();
			}else{
				msg.what = 101;
				msg.obj = context.getResources().getString(R.string.str_network_inavailable);
				if(handler.sendMessage(msg)){
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
			}
			
		} catch (Exception e) {
			// Only exceptions whose text contains Timeout or Connect send a -1 message with the
			// generic network text; any other failure, such as unparsable JSON, sends nothing and
			// only closes the dialog.
			if(e.toString().contains("Timeout") || e.toString().contains("Connect")){
				msg.what = -1;
				msg.obj = context.getResources().getString(R.string.str_network);
				handler.sendMessage(msg);
			}
			e.printStackTrace();
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (conn != null) {
					if (conn.getOutputStream() != null)
						conn.getOutputStream().close();
					if (conn.getInputStream() != null)
						conn.getInputStream().close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} 
	}
}
