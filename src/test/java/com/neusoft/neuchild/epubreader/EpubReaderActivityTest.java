/*
 * Drives EpubReaderActivity under Robolectric on an EPUB that makeEpub builds at run time, then
 * moves the reader through its menu, chapters, bookmarks and exit using tapMiddle, button clicks,
 * catalogue results and back keys. The first test calls server.StubServer.start() and resets the
 * epub_state flag to 0. At the end it polls until the flag reads 1, then checks the saved position
 * and the stored page rows through BookDataControl and DbUtils. The second test leaves out the
 * source extra and expects the reader to finish without unpacking the book. Both tests write the
 * same b1.epub.
 */
package com.neusoft.neuchild.epubreader;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.neusoft.neuchild.epubreader.data.EpubPageInfo;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;
import com.neusoft.neuchild.epubreader.util.BookDataControl;
import com.neusoft.neuchild.epubreader.util.TakeBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reader behind its engine check, on a two-chapter EPUB this test makes (no folder entries):
 * the check's earlier pass is a preference the test sets; the server still refuses afterwards.
 */
@RunWith(AppTestRunner.class)
public class EpubReaderActivityTest {

    /**
     * Writes the book to files/b1.epub, replacing any earlier copy; the assertions expect it
     * unpacked into a folder named b1 beside it, so the file name matters.
     */
    private static File makeEpub() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b1.epub");
        // The package document's spine lists c0 and then c1, which is why the assertions treat
        // chapter index 0 as c0.html and index 1 as c1.html.
        String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>小熊过河</dc:title><dc:creator>童书作者</dc:creator></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c0\" href=\"c0.html\" media-type=\"application/xhtml+xml\"/><item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c0\"/><itemref idref=\"c1\"/></spine></package>";
        // The navigation map has one navPoint per chapter, with play orders 1 and 2, to match the
        // two catalogue rows the test expects.
        String ncx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                + "<docTitle><text>小熊过河</text></docTitle><navMap>"
                + "<navPoint id=\"n0\" playOrder=\"1\"><navLabel><text>第一章 出门</text></navLabel><content src=\"c0.html\"/></navPoint>"
                + "<navPoint id=\"n1\" playOrder=\"2\"><navLabel><text>第二章 过河</text></navLabel><content src=\"c1.html\"/></navPoint></navMap></ncx>";
        // The mimetype entry comes first and container.xml points at OEBPS/content.opf; only file
        // entries are written, so the reader's unpacking has to create the OEBPS folder itself for
        // the c1.html check to pass.
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", opf}, {"OEBPS/toc.ncx", ncx},
                {"OEBPS/c0.html", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>第一章</title></head><body><p>小熊出门了。</p></body></html>"},
                {"OEBPS/c1.html", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>第二章</title></head><body><p>小熊过了河。</p></body></html>"}};
        // try-with-resources closes the zip stream, which writes the archive's central directory;
        // returning f before that would leave an archive that cannot be read.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String[] e : entries) {
                z.putNextEntry(new ZipEntry(e[0]));
                // Bytes are written as UTF-8, the encoding the XML declarations name, so the
                // non-ASCII titles and chapter text read back unchanged.
                z.write(e[1].getBytes("UTF-8"));
                z.closeEntry();
            }
        }
        return f;
    }

    /**
     * Sends a DOWN and an UP 50 ms apart at the view's centre, taken from its laid-out size (a
     * 480x800 view gives 240,400), then idles the main looper so work posted by the touch handling
     * runs before the caller asserts.
     */
    private static void tapMiddle(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One long scenario whose steps depend on each other: the bookmark made on chapter 0 is what
     * the catalogue later counts and what the bookmark tab returns to.
     */
    @Test
    public void opensTheBookWithMenuCatalogueAndBookmarks() throws Exception {
        server.StubServer.start();
        File epub = makeEpub();
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the 0 is stored before the activity is created; the poll
        // at the end waits for this same key to change.
        app.getSharedPreferences("epub_state", Context.MODE_PRIVATE).edit().putInt("is_epub_activate", 0).commit();
        // The bookinfo extra is built by TakeBook.takeBook from id 1, the title and the epub path;
        // the second extra is the source that the other test leaves out.
        Intent open = new Intent(app, EpubReaderActivity.class)
                .putExtra("bookinfo", TakeBook.takeBook(1, "小熊过河", epub.getPath()))
                .putExtra("epub_reader_source", "wlnzks");
        // setup() takes the activity through create, start, resume and visible; idling the looper
        // afterwards runs whatever those steps posted, including the unpacking and parsing checked
        // below.
        EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // unzipped beside the file and parsed
        assertTrue(new File(epub.getParent(), "b1/OEBPS/c1.html").exists());
        // Both values are read through EpubKernel.getInstance(), so they describe the book this
        // reader has just opened: two spine items give two chapters.
        assertEquals(2, EpubKernel.getInstance().getChapterList().size());
        assertEquals("小熊过河", EpubKernel.getInstance().getBookName());

        // a tap in the middle opens the menu; the bookmark button adds a bookmark for this page
        tapMiddle(reader.findViewById(R.id.pageview));
        View mark = reader.findViewById(R.id.reading__reading_menu_view__bookmark);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reading__reading_menu_bottom_view__navigation).getVisibility());
        // Clicked while the menu is open; the book id read next is the key for both this bookmark
        // lookup and the later getBookmarks checks.
        mark.performClick();
        String bookId = reader.getBook().getId();
        assertEquals("小熊过河", new BookDataControl(app).getEpubBookMarks(bookId).get(0).getBookName());
        assertTrue(reader.isBookMarkWithCurPage());

        // it closes and opens again
        tapMiddle(reader.findViewById(R.id.pageview));
        // Two taps, the first hiding the menu and the second showing it again, so the visibility
        // check passes only if taps toggle the menu.
        tapMiddle(reader.findViewById(R.id.pageview));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reading__reading_menu_bottom_view__navigation).getVisibility());

        // the menu's chapter buttons
        reader.findViewById(R.id.epub_submenu_seek_page_next_chapter).performClick();
        // Next chapter goes from 0 to 1 and previous goes back to 0; the book has exactly two
        // chapters, so both moves stay in range.
        assertEquals(1, reader.getCurrentChapter());
        reader.findViewById(R.id.epub_submenu_seek_page_prev_chapter).performClick();
        assertEquals(0, reader.getCurrentChapter());

        // the catalogue lists both chapters and the bookmark; choosing chapter 2 opens it
        reader.findViewById(R.id.reading__reading_menu_bottom_view__navigation).performClick();
        // The navigation button starts the catalogue for a result, and Robolectric does not launch
        // it; the recorded intent is taken from the shadow and the catalogue is built from it by
        // hand.
        Intent catalogIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        EpubCatalogActivity catalog = Robolectric.buildActivity(EpubCatalogActivity.class, catalogIntent).setup().get();
        ListView chapters = catalog.findViewById(R.id.novel_catalog_listview);
        assertEquals(2, chapters.getAdapter().getCount());
        // The count text reads 1 and the bookmark list has one row: the bookmark added on chapter
        // 0.
        assertEquals("1", ((TextView) catalog.findViewById(R.id.novel_content_catalog_bookmark_count_text)).getText().toString());
        assertEquals(1, ((ListView) catalog.findViewById(R.id.novel_bookmark_listview)).getAdapter().getCount());
        // Position 1 is the second chapter; choosing it finishes the catalogue with a result,
        // which receiveResult then hands to the reader, as a return from the catalogue would.
        chapters.performItemClick(null, 1, 1);
        assertTrue(catalog.isFinishing());
        shadowOf(reader).receiveResult(catalogIntent, Activity.RESULT_OK, shadowOf(catalog).getResultIntent());
        assertEquals(1, reader.getCurrentChapter());
        // Chapter 1 has no bookmark, so the current page is no longer marked.
        assertTrue(!reader.isBookMarkWithCurPage());

        // the bookmark tab leads back to the marked page
        EpubCatalogActivity again = Robolectric.buildActivity(EpubCatalogActivity.class, catalogIntent).setup().get();
        // A second catalogue is built from the same intent; clicking the bookmark tab has to make
        // the bookmark list visible.
        again.findViewById(R.id.novel_content_catalog_bookmark_layout).performClick();
        ListView marks = again.findViewById(R.id.novel_bookmark_listview);
        assertEquals(View.VISIBLE, marks.getVisibility());
        // Row 0 is the only bookmark, the one on chapter 0; its result brings the reader back
        // there, where the page shows as marked again.
        marks.performItemClick(null, 0, 0);
        shadowOf(reader).receiveResult(catalogIntent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertEquals(0, reader.getCurrentChapter());
        assertTrue(reader.isBookMarkWithCurPage());
        // Replays the first catalogue's result, so the reader is on chapter 1 when it exits; the
        // saved position checked at the end depends on this.
        shadowOf(reader).receiveResult(catalogIntent, Activity.RESULT_OK, shadowOf(catalog).getResultIntent());  // chapter 2 again

        // back twice saves the reading position and closes (the server's refusal has closed it meanwhile too)
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // After the first back press no reading position is stored yet, as the empty list shows;
        // only the second press finishes the reader.
        reader.dispatchKeyEvent(back);
        assertTrue(new BookDataControl(app).getBookmarks(bookId).isEmpty());
        reader.dispatchKeyEvent(back);
        assertTrue(reader.isFinishing());
        // Polls up to 300 times, 30 ms apart (about 9 s in all), idling the main looper each round
        // so that work posted from another thread gets delivered; the loop stops as soon as the
        // flag is no longer 0.
        for (int i = 0; i < 300 && app.getSharedPreferences("epub_state", Context.MODE_PRIVATE).getInt("is_epub_activate", 0) == 0; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The flag ends at 1 even though the test set it to 0 before opening.
        assertEquals(1, app.getSharedPreferences("epub_state", Context.MODE_PRIVATE).getInt("is_epub_activate", 0));
        // The stored position points at chapter 1, the chapter the replayed result selected just
        // before exit.
        assertEquals(1, new BookDataControl(app).getBookmarks(bookId).get(0).chapterIndex);
        // a page count row per chapter was stored
        assertEquals(2, DbUtils.create(app).findAll(Selector.from(EpubPageInfo.class)).size());
    }

    /**
     * Same book and the same flag reset, but the intent carries only bookinfo and no source extra.
     */
    @Test
    public void withoutItsSourceTheReaderClosesUnopened() throws Exception {
        File epub = makeEpub();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("epub_state", Context.MODE_PRIVATE).edit().putInt("is_epub_activate", 0).commit();
        Intent open = new Intent(app, EpubReaderActivity.class).putExtra("bookinfo", TakeBook.takeBook(1, "小熊过河", epub.getPath()));
        EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, open).setup().get();
        // The reader finishes during setup, and no b1 folder exists beside the file, so the book
        // was never unpacked.
        assertTrue(reader.isFinishing());
        assertTrue(!new File(epub.getParent(), "b1").exists());
    }
}
