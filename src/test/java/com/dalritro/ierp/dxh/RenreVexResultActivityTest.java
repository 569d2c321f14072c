/*
 * Opens the page of a typed guide number while guard mode is requested. The web view stays blank
 * until the guard-code dialog accepts the code, and then it loads the guide number's page.
 */
package com.dalritro.ierp.dxh;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalritro.ierp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A typed guide number's page; in guard mode only after the guard code. */
@RunWith(AppTestRunner.class)
public class RenreVexResultActivityTest {

    @Before
    public void setUp() {
        begin();
        // The guard code is set on the bean that login returned, which is the bean it handed to
        // setUser.
        login("alice", "alice123").setGuardCode("246810");
    }

    @Test
    public void inGuardModeTheGuideNumbersPageNeedsTheGuardCode() {
        // The extras give the guide number and turn on the guard request.
        RenreVexResultActivity result = Robolectric.buildActivity(RenreVexResultActivity.class, new Intent()
                .putExtra("RenreVexLib-KEY_DXH_INPUT_VALUE", "D1001")
                .putExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE", true)).setup().get();
        WebView web = (WebView) result.findViewById(R.id.child_webview);
        // Nothing but a blank page loads until the guard code is entered.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        setText(dialog, R.id.dialog_dxh_monitor_input_edit, "246810");
        click(dialog, R.id.dialog_dxh_monitor_input_btn);

        // The correct code loads the page at once, so no waiting is needed.
        assertEquals("https://www.portal.example/mobile/wechat/pages?dxh=D1001", shadowOf(web).getLastLoadedUrl());
    }
}
