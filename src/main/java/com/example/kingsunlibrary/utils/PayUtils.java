/*
 * Runs a course payment check against the server and turns the reply into callbacks on a
 * ShowMessage listener. Pay stores the course, user and device, then sends an encrypted timestamp
 * with a fresh key through PostRequestThread; mHandler receives the result. The listener sits in a
 * static field, so setShowMessage on any instance replaces it for every instance and for the
 * static goPay.
 */
package com.example.kingsunlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.example.kingsunlibrary.EnAndDescryption.CryptoHelper;
import com.example.kingsunlibrary.EnAndDescryption.DownloadKey;
import com.example.kingsunlibrary.LibMain.LibMainActivity;
import com.example.kingsunlibrary.application.Kingsun;
import com.example.kingsunlibrary.application.ResourceManager;
import com.example.kingsunlibrary.dao.Catalogue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {
	
	String mPrivateKeyString,mCourseID,mUserID,mDeviceID;
	Context mContext;
	static ShowMessage mShowMessage;
	public void setShowMessage(ShowMessage showMessage){
		mShowMessage = showMessage;
		
	}
	
	
	/**    
	 * 根据返回结果来显示对应界面
	 */
	Handler mHandler = new Handler(){
		
		// Codes -1 (server error or timeout) and 101 (no network) report failure; code 0 is
		// dispatched by the Function name PostRequestThread stores in the message data. For pay,
		// the Data string is parsed as a DownloadKey, decrypted with CryptoHelper's private key
		// and read as a Catalogue: non-VIP reports failure, VIP reports success, and a null
		// decryption reports nothing.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Gson gson;
			String strPrefix = msg.getData().getString("Function");
			
			
			switch (msg.what) {
			//请求失败
				case -1:
				case 101:
					if(mShowMessage!=null){
						mShowMessage.showFailMessage("showFailMessage");
					}
					break;
				case 0:
					//根据请求的功能名分别回调
					if(strPrefix.equals("pay")){
						if(mShowMessage!=null){
							gson = new GsonBuilder().setPrettyPrinting().create();
							DownloadKey mDownKey = gson.fromJson( msg.obj.toString() , new TypeToken<DownloadKey>(){}.getType());
							String desKey = new CryptoHelper().privateKey;
							JSONObject cataLogInfo = new CryptoHelper().decryptKey(mDownKey, desKey);
							if (cataLogInfo != null) {
								Catalogue mCatalogue = gson.fromJson(cataLogInfo.toString(), new TypeToken<Catalogue>(){}.getType());
								// The course id is taken from LibMainActivity's cache, not from
								// the decrypted data.
								mCatalogue.setCourseId(LibMainActivity.courseIdCache);
								if(!mCatalogue.IsVip){
									if(mShowMessage!=null){
										mShowMessage.showFailMessage("showFailMessage");
									}
									return;
								}
								mShowMessage.showSuccessMessage("showSuccessMessage");
							}
						}	
					}else if(strPrefix.equals("backPay")){
						if(mShowMessage!=null){
							mShowMessage.showBackGoPayMessage("showBackGoPayMessage");
						}
						
					}else if(strPrefix.equals("exchangePay")){
						if(mShowMessage!=null){
							mShowMessage.showExchangeSuccessMessage("exchangePay");
						}
					}
					break;
			default:
				break;
			}
			
		};
		
	};
	
	
	
	/**
	 * 删除资源文件夹
	 * @param context 上下文环境
	 */
	public static void deleteResource(Context context){
		ResourceManager.delete(ServerConfig.appDir, context);
	}
	
	
	
	//用保存的课程、用户和设备信息重新打开该课程
		private void changeCourse() {
			// Uses the fields Pay stores, so it can reopen the course only after Pay has run.
			Intent intent = new Intent(mContext,LibMainActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("CourseId", mCourseID);
			mBundle.putString("UserId", mUserID);
			mBundle.putString("DeviceCode", mDeviceID);
			intent.putExtras(mBundle);
			mContext.startActivity(intent);;
		};
		
		
		
		
		/**    
		 * 从支付界面跳转到购买界面，这时候需要结束该页面
		 */
		public static void goPay(){
			// Pops the top activity through Kingsun, then raises the back-to-pay callback on the
			// static listener.
			Kingsun.popActivity();
			mShowMessage.showBackGoPayMessage("showBackGoPayMessage");
		}
		
		
	/**
	 * 开始启动任务    
	 */
	public void Pay(Context context,String courseId,String userId,String deviceId){
		// The context must be an Activity, because it is cast for encrypt below.
		mContext = context;
		mCourseID = courseId;
		mUserID = userId;
		mDeviceID = deviceId;
		CryptoHelper mCryptoHelper = new CryptoHelper();
		
		String strKey = mCryptoHelper.generateKey();
		String strOrgData = "";
		Date mNow = new Date();
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The plain payload is only the current time in yyyy-MM-dd HH:mm:ss form.
		strOrgData += mDateFormat.format( mNow );
		strOrgData = mCryptoHelper.encrypt(strOrgData, userId, (Activity)context, courseId, deviceId);
		mPrivateKeyString = CryptoHelper.privateKey;
		 JSONObject data = null;
		 try {
	            data = new JSONObject();
	            data.put("Key", strKey);
	            data.put("Info", strOrgData);
	            // Posts Key and Info under function name pay with a progress dialog; the reply
	            // comes back to mHandler as code 0 with Function pay, or as -1 or 101.
	            new PostRequestThread(context, new ServerConfig().getPayVerifyUrl(), "pay", data, mHandler, true).start();
	     } catch (JSONException e) {
	            e.printStackTrace();
	     }
	}
}
