/*
 * Checks the reader engine's activation with a remote service. The setters chain the optional
 * mobile, user and goods IDs, and getVolidateInfo sends a POST from a new background thread. The
 * response's statuscode is stored through Utils.setEpubActivate and copied, with any error text,
 * into an Activation. That Activation is handed to the callback on the main thread.
 */
package com.neusoft.neuchild.epubreader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.neusoft.neuchild.epubreader.data.Activation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKVolidate {

	private Context mContext;
	private String source;
	private String mobile;
	private int userId;
	private int goodsId;
	String name;
	public static final int EPUB_ACTIVATESTATE_OK = 0;
	public static final int ERR_CONNECTION = -999;
	public static final int EPUB_ACTIVATESTATE_ERR = -998;

	private static final String mUrl = "https://www.bookstore.example/store/media/getMediaInfo/format/json";
	public SDKVolidate(Context context,String source) {
		this.mContext = context;
		this.source = source;
	}

	public SDKVolidate mobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

	public SDKVolidate userId(int userId) {
		this.userId = userId;
		return this;
	}

	public SDKVolidate goodsId(int goodsId) {
		this.goodsId = goodsId;
		return this;
	}

	public interface Callback{
		void onResponse(Activation activation);
	}

	/**
	 * Returns at once; the callback runs later on the main thread.
	 */
	public void getVolidateInfo(final Callback callback) {
         new Thread(new Runnable() {			
			@Override
			public void run() {
				internalGetVolidateInfo(callback);				
			}
		}).start();
	}

	private void internalGetVolidateInfo(final Callback callback) {
		final Activation activation = new Activation();
		try {
			URL url = new URL(mUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);

			// Optional fields are sent only when set: mobile if non-empty, and user and goods IDs
			// only if positive, so their default 0 is never sent.
			Map<String, String> params = new HashMap<String, String>();
			params.put("source", source);
			params.put("business", "engineCheck");
			params.put("bundleId", Utils.getAppPackage(mContext));
			params.put("platform", "android");
			if (!TextUtils.isEmpty(mobile)) {
				params.put("mobile", mobile);
			}
			if (userId > 0) {
				params.put("user_id", "" + userId);
			}
			if (goodsId > 0) {
				params.put("goods_id", "" + goodsId);
			}
			JSONObject jsonObject = new JSONObject(params);

			DataOutputStream writer = new DataOutputStream(
					urlConnection.getOutputStream());
			// The body is a single form-style field, params=<JSON>, written as UTF-8 bytes.
			String content = "params="
					+ jsonObject.toString();
			writer.write(content.getBytes("utf-8"));
			writer.close();
			// Any other status code leaves the Activation as newly constructed.
			if (urlConnection.getResponseCode() == 200) {
				InputStream is = urlConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr);
				StringBuilder builder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				isr.close();
				is.close();
				JSONObject result = new JSONObject(builder.toString());
				activation.setStatuscode(result.getInt("statuscode"));
				// 0 means activated; any other code is saved as the activation state, and the
				// server's error text is kept.
				if (activation.getStatuscode() == EPUB_ACTIVATESTATE_OK) {
					Utils.setEpubActivate(mContext, 0);
				} else {
					Utils.setEpubActivate(mContext,
							activation.getStatuscode());
					activation.setError(result.getString("error"));
				}
			}
		} catch (Exception ex) {
			// on failure the callback still receives the activation below
			return;
		} finally {
			// finally runs even after the return in the catch, so a non-null callback is always
			// called, on the main looper.
			if (callback != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(activation);
					}
				});
			}
		}
	}
}
