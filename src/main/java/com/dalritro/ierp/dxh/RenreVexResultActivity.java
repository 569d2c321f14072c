/*
 * Opens the web page for a 导学号 passed in the intent. With the guard flag set, the screen first
 * shows a blank page and a password dialog. Confirming the password loads the real page and can
 * also switch off the monitor_open preference. Cancelling the dialog closes the screen.
 */
package com.dalritro.ierp.dxh;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalritro.ierp.frame.BaseChildWebActivity;

import unnamed.ApiClient;
import unnamed.PasswordDialog;

/**
 * 导学号查询结果：打开该导学号的图文页面。监护模式下先输入监护密码，勾选"退出监护模式"则同时关闭监护模式。
 */
public class RenreVexResultActivity extends BaseChildWebActivity {

    /**
     * Intent extra keys read in onCreate: the entered number and whether the guard password must
     * be asked for first.
     */
    public static final String KEY_DXH_INPUT_VALUE = "RenreVexLib-KEY_DXH_INPUT_VALUE";
    public static final String KEY_DXH_PASSWORD_TOGGLE = "RenreVexLib-KEY_DXH_PASSWORD_TOGGLE";

    /**
     * Real page address, kept so the password callback can load it after a guarded start.
     */
    private String pageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String dxh = getIntent().getStringExtra(KEY_DXH_INPUT_VALUE);
        boolean guarded = getIntent().getBooleanExtra(KEY_DXH_PASSWORD_TOGGLE, false);
        pageUrl = new ApiClient().getBaseUrl() + "/mobile/wechat/pages?dxh=" + dxh;
        // Guarded screens open on about:blank so nothing shows until the password is confirmed.
        // Both extras are put on the intent before super.onCreate runs.
        getIntent().putExtra(URL_KEY, guarded ? "about:blank" : pageUrl);
        getIntent().putExtra(TITLE_KEY, "导学号");
        super.onCreate(savedInstanceState);
        if (guarded) {
            // Asked only after super.onCreate, so the web view and window exist when the dialog is
            // shown.
            askGuardCode();
        }
    }

    private void askGuardCode() {
        PasswordDialog dialog = new PasswordDialog(this, true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
        dialog.setListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordConfirmed(String password, Dialog dialog, boolean isAutoExit) {
                dialog.dismiss();
                if (isAutoExit) {
                    PreferenceManager.getDefaultSharedPreferences(RenreVexResultActivity.this)
                            .edit().putBoolean("monitor_open", false).apply();
                }
                // The inherited url field is updated as well, so it no longer holds about:blank
                // once the real page is loaded.
                url = pageUrl;
                webView.loadUrl(pageUrl);
            }
        });
    }
}
