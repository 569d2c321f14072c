/*
 * Opens the guide web view activity with a title, a home address carrying a token and an optional
 * ISBN. A known ISBN makes the screen look the book up and load the book's guide page. An unknown
 * one leaves the home page and shows a toast. An empty one starts the QR scanner, whose decoded
 * barcode is looked up the same way. The last test calls the page's JavaScript bridge directly and
 * expects the book list screen.
 */
package com.dalritro.ierp.dxh;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.fzenglish.BooksActivity;
import com.dalritro.ierp.zxing.activity.QRCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The guide page of a book found by its ISBN (typed, or scanned when none is given). */
@RunWith(AppTestRunner.class)
public class DXHWebViewActivityTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    /**
     * setup runs the activity through its start-up calls, so an ISBN lookup or the scanner starts
     * at once.
     */
    private static DXHWebViewActivity open(String isbn) {
        Intent intent = new Intent().putExtra("title", "知行导学")
                .putExtra("url", "https://www.portal.example/mobile?&token=seed-token-alice").putExtra("ISBN", isbn);
        return Robolectric.buildActivity(DXHWebViewActivity.class, intent).setup().get();
    }

    private static String shown(DXHWebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.child_webview)).getLastLoadedUrl();
    }

    @Test
    public void anIsbnSearchOpensTheBooksGuidePage() throws Exception {
        DXHWebViewActivity page = open("9787107312342");

        // The wait matches on the address's end. The assertion then checks the whole address.
        waitFor("the book's page", () -> shown(page).endsWith("/mobile/wechat/pages?dxh=D1001"));
        assertEquals("https://www.portal.example/mobile/wechat/pages?dxh=D1001", shown(page));
    }

    @Test
    public void anUnknownIsbnSaysSoAndStaysOnTheHomePage() throws Exception {
        DXHWebViewActivity page = open("9780000000000");

        waitFor("the lookup's message", () -> "未找到该书的导学内容".equals(ShadowToast.getTextOfLatestToast()));
        // When the lookup fails, the web view keeps the home address it was opened with.
        assertEquals("https://www.portal.example/mobile?&token=seed-token-alice", shown(page));
    }

    @Test
    public void withoutAnIsbnTheScannedBarcodeFindsTheBook() throws Exception {
        DXHWebViewActivity page = open("");
        // With an empty ISBN the screen starts the scanner for a result, and permission requests
        // are skipped.
        ShadowActivity.IntentForResult started = nextForResult(page);
        assertEquals(QRCaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        // An EAN-13 matrix of 400 by 160 is drawn into a picture file and fed through the
        // scanner's pick-from-gallery path.
        scan(page, started, picture(new EAN13Writer().encode("9787530367896", BarcodeFormat.EAN_13, 400, 160), "isbn.png"));

        waitFor("the book's page", () -> shown(page).endsWith("/mobile/wechat/pages?dxh=D2002"));
    }

    @Test
    public void thePagesOpenFZEnglishBridgeOpensTheBookList() throws Exception {
        DXHWebViewActivity page = open("9787107312342");
        // The bridge is the object registered under the JavaScript name dxh.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.child_webview)).getJavascriptInterface("dxh");
        java.lang.reflect.Method open = bridge.getClass().getMethod("openFZEnglish");
        // getMethod finds only public methods. setAccessible still lets the call through when the
        // bridge's class itself is not public.
        open.setAccessible(true);
        open.invoke(bridge);

        waitFor("the book list", () -> {
            // Peeking leaves the intent queued, so a poll that runs too early does not consume it.
            Intent next = shadowOf(page).peekNextStartedActivity();
            return next != null && BooksActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
