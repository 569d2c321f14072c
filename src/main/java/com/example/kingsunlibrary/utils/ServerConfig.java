/*
 * Holds the server base addresses, the request URLs built from them, and the external storage
 * folders the library writes to. The static URL fields are concatenated once when the class loads,
 * so a later change to serverUrl does not reach them. getUseVerifyUrl and getPayVerifyUrl rebuild
 * their URL on every call and follow useJxsdkServer at that moment.
 */
package com.example.kingsunlibrary.utils;

import android.os.Environment;

import java.io.File;

/**
 * Simple configuration class
 */
public class ServerConfig {
    /**
     * 服务器域名
     */
    public static String serverUrl ="http://203.0.113.10:8074/CourseActivateAPI/";
    public static String jxsdkServerUrl ="http://sdk.example/CourseActivateAPI/";
    /**
     * Chooses jxsdkServerUrl over serverUrl in the two getters below; the static URL fields ignore
     * it.
     */
    public static boolean useJxsdkServer = true;
    /**
     * 服务器页面地址
     */
    public static String accountPage = "Account.ashx";
    public static String queryPage = "Query.ashx";
    public static String payPage = "Pay.ashx";

    public static String userStatePage = "UserState.ashx?unum=";
    public static String queryAlternatePage = "Query.ashx";

    /**
     * 服务器请求地址
     */
    public static String accountUrl = serverUrl + accountPage;
    public static String queryUrl = serverUrl + queryPage;
    public static String payUrl = serverUrl + payPage;

    public static String userStateUrl = serverUrl + userStatePage;
    public static String queryAlternateUrl = serverUrl + queryAlternatePage;

    public static String useVerifyUrl = serverUrl + "Api/CourseActivate/UseVerifyCourseActivateKey";
    public static String payVerifyUrl = serverUrl + "Api/CourseActivate/PayVerifyCourseActivateKey";
    public static String backToBuyUrl = serverUrl + "Api/CourseActivate/CourseBackToBuy";

    //兑换地址
    public static String exchangeUrl = serverUrl + "api/CourseActivate/CourseExchange";

    public String getUseVerifyUrl(){
        if(useJxsdkServer){
            return jxsdkServerUrl + "Api/CourseActivate/UseVerifyCourseActivateKey";
        }else {
            return serverUrl + "Api/CourseActivate/UseVerifyCourseActivateKey";
        }
    }


    /**
     * PayUtils.Pay posts its payment check to the URL this returns.
     */
    public String getPayVerifyUrl(){
        if(useJxsdkServer){
            return jxsdkServerUrl + "Api/CourseActivate/PayVerifyCourseActivateKey";
        }else {
            return serverUrl + "Api/CourseActivate/PayVerifyCourseActivateKey";
        }
    }



    /**
     * 外置存储设备根目录
     */
    public final static String storageRoot = Environment.getExternalStorageDirectory() + File.separator;

    /**
     * APP外置存储目录
     */
    public final static String appDir = storageRoot + "SHReading" + File.separator;
    /**
     * 课程资源解压目录
     */
    public final static String resDir = appDir + "Res" + File.separator;
    /**
     * 临时目录
     */
    public final static String tempDir = appDir + "Temp" + File.separator;

    public final static int[] supportedTypes = new int[]{2, 3, 4};

    public static boolean enabled = true;

}
