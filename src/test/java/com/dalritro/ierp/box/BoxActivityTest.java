/*
 * Exercises the box screens against the stub server: exam news with its banner and detail page,
 * article categories and search, paged Crazy English albums, and album audio. Audio is streamed,
 * downloaded, played in sequence at a set speed and deleted. Screens are chained by building each
 * started intent into a real activity. Asynchronous loads are awaited with waitFor, which runs the
 * main looper and rechecks a condition for up to 20 s. Before each test, the CacheDatabase and
 * AudioDownloadManager singletons are cleared by reflection so each test gets fresh ones.
 */
package com.dalritro.ierp.box;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.article.ArticleItem;
import com.dalritro.ierp.bean.box.EventItem;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudio;
import com.dalritro.ierp.box.article.ArticleActivity;
import com.dalritro.ierp.box.article.ArticleDetailActivity;
import com.dalritro.ierp.box.article.ArticleSearchActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishAudioActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishDownloadActivity;
import com.dalritro.ierp.box.event.EventsActivity;
import com.dalritro.ierp.read.ReadMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import unnamed.AppPreferences;
import unnamed.AudioDownloadManager;
import unnamed.CacheDatabase;
import unnamed.FileManager;
import unnamed.UserApi;

/** The box: exam news, articles and their search, Crazy English albums, audio streamed, downloaded, played and deleted. */
@RunWith(AppTestRunner.class)
public class BoxActivityTest {

    /**
     * A poll condition for waitFor; it may throw, so a check can read views or singletons without
     * catching exceptions itself.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /** A new process for each test: the download singletons must not keep the last test's database. */
    @Before
    public void begin() throws Exception {
        // Sets the static instance field of both singletons to null through reflection, so no
        // instance built in an earlier test is reused.
        for (Class<?> c : new Class<?>[]{CacheDatabase.class, AudioDownloadManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server.StubServer.start();
        server.StubServer.reset();
        MyApplication.getInstance().setInitialized(true);
        // Write-storage permission lets downloads reach external storage without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void examNewsListsEachTagAndOpensItsPage() throws Exception {
        BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();
        box.findViewById(R.id.box_events).performClick();
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        ViewPager pager = events.findViewById(R.id.events_viewpager);
        // The stub serves two tags, so the pager has two pages.
        waitFor("tags", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        ListView news = pageList(pager, 0);
        // items() leaves out header and footer rows, so 2 means two news entries.
        waitFor("news of the first tag", () -> items(news) == 2);
        assertEquals("全国两会召开", ((EventItem) news.getItemAtPosition(news.getHeaderViewsCount())).getTitle());

        // the tag's banner above the list opens its page
        ViewPager banner = (ViewPager) ((ViewGroup) news.findViewById(R.id.banner)).getChildAt(0);
        // The banner's own pager is the first child of the banner view; the wait lasts until it
        // has an adapter and at least one page.
        waitFor("banner", () -> banner.getAdapter() != null && banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        Intent bannerPage = shadowOf(events).getNextStartedActivity();
        // The banner opens the same detail page as the first news item, under the tag's title.
        assertTrue(bannerPage.getStringExtra("WEB").endsWith("/examnews/examNewsDetail.view?id=1"));
        assertEquals("中考时事", bannerPage.getStringExtra("title"));

        // the banner's header row itself is no item
        shadowOf(news).performItemClick(0);
        // Position 0 is the banner header, so clicking it starts nothing.
        assertNull(shadowOf(events).getNextStartedActivity());

        // The first real item sits right after the headers.
        shadowOf(news).performItemClick(news.getHeaderViewsCount());
        Intent page = shadowOf(events).getNextStartedActivity();
        assertTrue(page.getStringExtra("WEB").endsWith("/examnews/examNewsDetail.view?id=1"));
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, page).setup().get();
        assertEquals("中考时事", ((TextView) detail.findViewById(R.id.base_topbar_title)).getText().toString());
        // The detail screen loads exactly the address passed in the WEB extra.
        assertEquals(page.getStringExtra("WEB"),
                shadowOf((WebView) detail.findViewById(R.id.article_detail_webview)).getLastLoadedUrl());

        // the share button offers the page's title and address
        detail.rightButton.performClick();
        // The share goes out as a chooser; the wrapped intent under EXTRA_INTENT holds the text,
        // which is the title, a newline, then the address.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("全国两会召开\n" + page.getStringExtra("WEB"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void articlesListByCategoryAndBySearch() throws Exception {
        BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();
        box.findViewById(R.id.box_article).performClick();
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        // Page 0 of the article pager holds category 1.
        ListView primary = pageList((ViewPager) articles.findViewById(R.id.article_viewpager), 0);
        waitFor("articles of category 1", () -> items(primary) == 2);

        // The top-bar right button opens the search screen.
        articles.rightButton.performClick();
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class,
                shadowOf(articles).getNextStartedActivity()).setup().get();
        ((TextView) search.findViewById(R.id.article_search_edit)).setText("背影");
        search.findViewById(R.id.article_search_btn).performClick();
        ListView found = search.findViewById(R.id.article_listview);
        waitFor("search result", () -> items(found) == 1);
        shadowOf(found).performItemClick(found.getHeaderViewsCount());
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals("背影", page.getStringExtra("share_title"));
        assertTrue(page.getStringExtra("WEB").endsWith("/enjoyreading/appEnjoyReadingDetail.view?id=21"));
        // The item's id matches the id at the end of the detail address.
        assertEquals("21", ((ArticleItem) found.getItemAtPosition(found.getHeaderViewsCount())).getId());
    }

    @Test
    public void crazyEnglishAlbumsLoadTheNextPage() throws Exception {
        CrazyEnglishActivity albums = Robolectric.buildActivity(CrazyEnglishActivity.class).setup().get();
        ListView list = pageList((ViewPager) albums.findViewById(R.id.article_viewpager), 0);
        // 12 albums of the first stage, 10 a page, two a row
        waitFor("first page", () -> items(list) == 5);
        // The footer is the adapter's last view. Clicking it loads the second page, whose two
        // remaining albums fill one more row, so the count goes from 5 to 6.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        waitFor("second page", () -> items(list) == 6);
    }

    @Test
    public void albumAudioStreamsAndDownloads() throws Exception {
        CrazyEnglishAudioActivity audio = openFirstAlbum();
        ListView audios = audio.findViewById(R.id.crazy_english_audio_listview);
        CrazyEnglishAudio first = (CrazyEnglishAudio) audios.getAdapter().getItem(0);
        // The stream address is the server URL joined to the download path. Registering 1500 ms
        // for it lets the player prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio, Uri.parse(first.getServerUrl() + first.getDownloadUrl())),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        shadowOf(audios).performItemClick(0);
        idle();
        // The activity's private mediaPlayer is read through field(), since nothing public exposes
        // it.
        assertTrue(((MediaPlayer) field(audio, "mediaPlayer")).isPlaying());

        File file = download(audios, 0);
        // The saved file's length equals the size the server reported for the audio.
        assertEquals(first.getSize(), file.length());
    }

    /** The host's MediaPlayer has no playback parameters (native); this keeps the speed the app sets. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts with default parameters, so reading them before any speed is set still works.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            // Keeps whatever the app sets, so a later read returns the same speed.
            params = p;
        }
    }

    @Test
    @Config(shadows = ShadowSpeedMediaPlayer.class)
    public void downloadedAudioPlaysAndDeletes() throws Exception {
        CrazyEnglishAudioActivity audio = openFirstAlbum();
        ListView audios = audio.findViewById(R.id.crazy_english_audio_listview);
        File file = download(audios, 0);
        // Two downloads give the local list two rows and give the player a next file to move to.
        File second = download(audios, 1);

        CrazyEnglishActivity albums = Robolectric.buildActivity(CrazyEnglishActivity.class).setup().get();
        albums.rightButton.performClick();
        CrazyEnglishDownloadActivity mine = Robolectric.buildActivity(CrazyEnglishDownloadActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        ListView local = mine.findViewById(R.id.crazy_english_audio_listview);
        // The download screen lists both saved files.
        assertEquals(2, local.getAdapter().getCount());

        // with nothing loaded, the play button plays the first downloaded file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        // With nothing loaded, the play button plays the first downloaded file; both files are
        // registered at 1500 ms so either can prepare.
        mine.findViewById(R.id.crazy_english_audio_bottom_btn).performClick();
        idle();
        MediaPlayer player = (MediaPlayer) field(mine, "mediaPlayer");
        assertTrue(player.isPlaying());

        // speed 1.5
        mine.findViewById(R.id.crazy_english_audio_bottom_speed).performClick();
        // Item 10 of the speed list sets 1.5.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
        assertEquals(1.5f, player.getPlaybackParams().getSpeed(), 0.001f);

        // at its end the next one plays, at the same speed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // 1600 ms is past the 1500 ms duration, so the first file has completed and a new player
        // now sits in the field.
        MediaPlayer next = (MediaPlayer) field(mine, "mediaPlayer");
        assertTrue(next != player && next.isPlaying());
        // The new player is on the second file and keeps the 1.5 speed.
        assertEquals(DataSource.toDataSource(second.getPath()), shadowOf(next).getDataSource());
        assertEquals(1.5f, next.getPlaybackParams().getSpeed(), 0.001f);

        // a long press selects the first, the delete button removes row, record and file
        local.getOnItemLongClickListener().onItemLongClick(local, null, 0, 0);
        // After the long press, the top-bar right button shows as the delete button.
        assertEquals(View.VISIBLE, mine.rightButton.getVisibility());
        mine.rightButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        // The row goes at once; the file and its download record are removed later, hence the
        // waits.
        assertEquals(1, local.getAdapter().getCount());
        waitFor("file deleted", () -> !file.exists());
        waitFor("record deleted", () -> AudioDownloadManager.getInstance().getDownloadedAudios().size() == 1);
        // The second file survives and keeps playing.
        assertTrue(second.exists() && next.isPlaying());
        // the playing row, now the first, stays highlighted
        TextView title = local.getAdapter().getView(0, null, local).findViewById(R.id.local_audio_item_title);
        // Highlighting follows the playing audio to its new position 0.
        assertEquals(mine.getResources().getColor(R.color.common_text_color_blue), title.getCurrentTextColor());
    }

    @Test
    public void theReadingTabOpensTheBoxScreensAndAnAlbumThatDownloads() throws Exception {
        // A real login through UserApi stores a user before the main screen is built.
        AppPreferences.getInstance().setUser(new UserApi().login("alice", "alice123").getData());
        IERPActivity main = Robolectric.buildActivity(IERPActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.ierp_home_botton_lay)).getChildAt(3).performClick();
        // Child 3 of the bottom bar is the fourth tab; the wait lasts until its fragment is the
        // reading fragment.
        waitFor("reading tab", () -> main.currentFragment instanceof ReadMainFragment);
        View reading = main.currentFragment.getView();
        // The album cell's second child shows the title once the reading tab has loaded its
        // albums.
        waitFor("albums", () -> "疯狂英语小学版 2024-1".equals(
                ((TextView) ((ViewGroup) reading.findViewById(R.id.read_main_layout_cz01)).getChildAt(1)).getText().toString()));

        reading.findViewById(R.id.read_main_cz_btn).performClick();
        assertEquals(CrazyEnglishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        reading.findViewById(R.id.read_main_article_btn).performClick();
        assertEquals(ArticleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The album cell starts the audio list, which is built and downloaded from like the box
        // screens.
        reading.findViewById(R.id.read_main_layout_cz01).performClick();
        CrazyEnglishAudioActivity audio = Robolectric.buildActivity(CrazyEnglishAudioActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView audios = audio.findViewById(R.id.crazy_english_audio_listview);
        waitFor("audios", () -> audios.getAdapter().getCount() == 2);
        download(audios, 0);
    }

    /** Crazy English, first stage, first album's cell: its audio list. */
    private static CrazyEnglishAudioActivity openFirstAlbum() throws Exception {
        CrazyEnglishActivity albums = Robolectric.buildActivity(CrazyEnglishActivity.class).setup().get();
        ListView albumList = pageList((ViewPager) albums.findViewById(R.id.article_viewpager), 0);
        // Waits for at least one album row, then clicks the first cell of the first row.
        waitFor("albums", () -> items(albumList) > 0);
        albumList.getAdapter().getView(albumList.getHeaderViewsCount(), null, albumList)
                .findViewById(R.id.album_item_lay01).performClick();
        CrazyEnglishAudioActivity audio = Robolectric.buildActivity(CrazyEnglishAudioActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        ListView audios = audio.findViewById(R.id.crazy_english_audio_listview);
        // The stub album holds two audios, so the list is ready when both are shown.
        waitFor("audios", () -> audios.getAdapter().getCount() == 2);
        return audio;
    }

    /** Taps a row's download icon and waits for the file and its record. */
    private static File download(ListView audios, int row) throws Exception {
        CrazyEnglishAudio audio = (CrazyEnglishAudio) audios.getAdapter().getItem(row);
        // The row view is built afresh from the adapter and its download icon clicked.
        audios.getAdapter().getView(row, null, audios).findViewById(R.id.audio_item_downlaod).performClick();
        String id = String.valueOf(audio.getId());
        // Download records are keyed by the audio id as a string; the wait lasts until that key
        // appears.
        waitFor("download", () -> AudioDownloadManager.getInstance().getDownloadedAudioMap().containsKey(id));
        // The file path is the Crazy English directory joined directly to the file name.
        File file = new File(new FileManager().getCrazyEnglishPath() + audio.getFilename());
        assertTrue(file.exists());
        return file;
    }

    private static int items(ListView list) {
        // Example: 7 adapter entries with 1 header and 1 footer give 5 items.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView pageList(ViewPager pager, int page) throws Exception {
        // Waits until the pager has an adapter and the page's fragment has a view, then returns
        // that view's article list.
        waitFor("pages", () -> pager.getAdapter() != null
                && ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView() != null);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.article_listview);
    }

    private static Object field(Activity a, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in a base activity are found too.
        for (Class<?> c = a.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(a);
            } catch (NoSuchFieldException e) {
                // Only when the top of the hierarchy is reached is the NoSuchFieldException passed
                // on.
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Check check) throws Exception {
        // The 20 s deadline is wall-clock time, because the awaited work runs on other threads.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The looper runs before each check, so results those threads post back to the main
            // thread are applied.
            idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(30);
        }
        // The message names what was awaited, which shows which step stalled.
        throw new AssertionError("timed out waiting for " + what);
    }
}
