/*
 * Callbacks that report the results of opening, exchanging and going to pay back to the host
 * screen.
 */
package com.example.kingsunlibrary.utils;

/**
 * 开通、兑换、去购买的结果回调，由宿主页面实现
 */
public interface ShowMessage {

    void showSuccessMessage(String message);

    void showFailMessage(String message);

    void showExchangeSuccessMessage(String message);

    void showBackGoPayMessage(String message);
}
