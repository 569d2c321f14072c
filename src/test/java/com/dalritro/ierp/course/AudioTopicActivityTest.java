/*
 * Robolectric tests of the audio lesson list, run against the stub server. Each test starts the
 * list activity, waits until its adapter holds two lessons, clicks the first one and inspects the
 * Intent the activity queued. The first test checks that the detail URL carries lesson 101 and the
 * signed-in user's token. The second also visits the buy screen, then loads the detail page and
 * calls its JavaScript bridge directly, to show that an unpaid order leaves the WebView where it
 * was. begin() must run before login(), because begin() initialises the preferences and clears the
 * stored user.
 */
package com.dalritro.ierp.course;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.course.audioTopic.AudioTopicActivity;
import com.dalritro.ierp.course.audioTopic.AudioTopicBuyActivity;
import com.dalritro.ierp.course.audioTopic.AudioTopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** Audio mini-lessons: the list, hottest first, and a lesson's page with the user's token. */
@RunWith(AppTestRunner.class)
public class AudioTopicActivityTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    @Test
    public void listsLessonsAndOpensOnesPage() throws Exception {
        AudioTopicActivity audio = start(AudioTopicActivity.class, new Intent());
        final ListView list = (ListView) audio.findViewById(R.id.topic_listview);
        waitFor("lessons", () -> rows(list).getCount() == 2);
        // The position is offset by getHeaderViewsCount() because the pull list places header rows
        // before the adapter's items, so this is the first lesson.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = shadowOf(audio).getNextStartedActivity();
        assertEquals(AudioTopicDetailActivity.class.getName(), page.getComponent().getClassName());
        // The token is read back from the preferences that login() filled, so the URL must carry
        // the same user the test signed in as.
        assertTrue(page.getStringExtra("url").endsWith("play.view?id=101&token=" + unnamed.AppPreferences.getInstance().getUser().getToken()));
    }

    @Test
    public void nothingIsBoughtAndAPagePaymentStaysUnpaid() throws Exception {
        AudioTopicActivity audio = start(AudioTopicActivity.class, new Intent());
        final ListView list = (ListView) audio.findViewById(R.id.topic_listview);
        waitFor("lessons", () -> rows(list).getCount() == 2);
        // Robolectric only records the activity this button starts, so the test starts the buy
        // screen from that Intent itself.
        click(audio.getWindow().getDecorView(), R.id.base_topbar_right_btn_2);
        Intent bought = shadowOf(audio).getNextStartedActivity();
        assertEquals(AudioTopicBuyActivity.class.getName(), bought.getComponent().getClassName());
        start(AudioTopicBuyActivity.class, bought);
        // The signed-in user has bought nothing on the stub server, so the buy screen answers with
        // a toast instead of rows.
        waitFor("nothing bought", () -> "无数据".equals(ShadowToast.getTextOfLatestToast()));

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The detail activity is built from the Intent the list queued, so it receives the same
        // "url" extra that is compared below.
        AudioTopicDetailActivity page = start(AudioTopicDetailActivity.class, shadowOf(audio).getNextStartedActivity());
        WebView web = findWebView(page.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(web);
        String url = page.getIntent().getStringExtra("url");
        assertEquals(url, shadow.getLastLoadedUrl());
        // The shadow only records URLs passed to loadUrl, so the client's page-start callback is
        // invoked by hand to run its handling.
        shadow.getWebViewClient().onPageStarted(web, url, null);
        web.loadUrl("about:blank"); // a marker: a paid order would load the page again
        // the page's Alipay order through the "ierp" bridge: the pay stand-in answers unpaid
        Object bridge = shadow.getJavascriptInterface("ierp");
        // The method is looked up on the bridge object's runtime class, and setAccessible lets
        // invoke succeed even when that class is not public.
        Method order = bridge.getClass().getMethod("zfbOrder", String.class, String.class);
        order.setAccessible(true);
        order.invoke(bridge, "order-info", "T1");
        waitFor("unpaid", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The marker still being the last URL shows that the failed payment did not reload the
        // lesson page.
        assertEquals("about:blank", shadow.getLastLoadedUrl());
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree has none; a null result would then fail in shadowOf.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
