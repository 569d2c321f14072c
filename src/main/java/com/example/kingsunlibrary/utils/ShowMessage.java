package com.example.kingsunlibrary.utils;

/**
 * 开通、兑换、去购买的结果回调，由宿主页面实现
 */
public interface ShowMessage {

    void showSuccessMessage(String paramString);

    void showFailMessage(String paramString);

    void showExchangeSuccessMessage(String paramString);

    void showBackGoPayMessage(String paramString);
}
