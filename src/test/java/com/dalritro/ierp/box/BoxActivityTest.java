package com.dalritro.ierp.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.box.article.ArticleActivity;
import com.dalritro.ierp.box.article.ArticleDetailActivity;
import com.dalritro.ierp.box.article.ArticleSearchActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishAudioActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishDownloadActivity;
import com.dalritro.ierp.box.event.EventsActivity;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import unnamed.AppPreferences;
import unnamed.FileManager;
import unnamed.UserApi;

/** The box: exam news, articles and their search, Crazy English audio streamed, downloaded, played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class BoxActivityTest {

    interface Check {
        boolean ok() throws Exception;
    }

    @Test
    public void newsArticlesAndCrazyEnglishAudio() throws Exception {
        server.StubServer.start();
        server.StubServer.reset();
        MyApplication.getInstance().setInitialized(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreferences.getInstance().setUser(new UserApi().login("alice", "alice123").getData());
        BoxActivity box = Robolectric.buildActivity(BoxActivity.class).setup().get();

        // exam news: one tab per tag, banner header + the tag's items, a row opens its page
        box.findViewById(R.id.box_events).performClick();
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        ViewPager eventPager = events.findViewById(R.id.events_viewpager);
        waitFor("tags", () -> eventPager.getAdapter() != null && eventPager.getAdapter().getCount() == 2);
        ListView news = pageList(eventPager, 0);
        waitFor("news", () -> news.getAdapter().getCount() == 3);
        shadowOf(news).performItemClick(1);
        Intent page = shadowOf(events).getNextStartedActivity();
        assertTrue(page.getStringExtra("WEB").endsWith("/examnews/examNewsDetail.view?id=1"));
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, page).setup().get();
        assertEquals("中考时事", ((TextView) detail.findViewById(R.id.base_topbar_title)).getText().toString());

        // articles by category, and the search behind the right button
        box.findViewById(R.id.box_article).performClick();
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        ListView primary = pageList((ViewPager) articles.findViewById(R.id.article_viewpager), 0);
        waitFor("articles", () -> primary.getAdapter().getCount() == 2);
        articles.rightButton.performClick();
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class,
                shadowOf(articles).getNextStartedActivity()).setup().get();
        ((TextView) search.findViewById(R.id.article_search_edit)).setText("背影");
        search.findViewById(R.id.article_search_btn).performClick();
        ListView found = search.findViewById(R.id.article_listview);
        waitFor("search", () -> found.getAdapter().getCount() == 1);

        // Crazy English: albums of the first stage, an album's audios stream and download
        CrazyEnglishActivity albums = Robolectric.buildActivity(CrazyEnglishActivity.class).setup().get();
        ListView albumList = pageList((ViewPager) albums.findViewById(R.id.article_viewpager), 0);
        waitFor("albums", () -> albumList.getAdapter().getCount() == 1);
        albumList.getAdapter().getView(0, null, albumList).findViewById(R.id.album_item_lay01).performClick();
        CrazyEnglishAudioActivity audio = Robolectric.buildActivity(CrazyEnglishAudioActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        ListView audios = audio.findViewById(R.id.crazy_english_audio_listview);
        waitFor("audios", () -> audios.getAdapter().getCount() == 2);
        CrazyEnglishAudio first = (CrazyEnglishAudio) audios.getAdapter().getItem(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio, Uri.parse(first.getServerUrl() + first.getDownloadUrl())),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        shadowOf(audios).performItemClick(0);
        idle();
        assertTrue(((MediaPlayer) field(audio, "mediaPlayer")).isPlaying());
        audios.getAdapter().getView(0, null, audios).findViewById(R.id.audio_item_downlaod).performClick();
        File file = new File(new FileManager().getCrazyEnglishPath() + first.getFilename());
        waitFor("download", () -> unnamed.AudioDownloadManager.getInstance().getDownloadedAudioMap().containsKey("101"));
        assertEquals(first.getSize(), file.length());

        // downloaded audios: the play button plays the local file, a long press selects it for deletion
        albums.rightButton.performClick();
        CrazyEnglishDownloadActivity mine = Robolectric.buildActivity(CrazyEnglishDownloadActivity.class,
                shadowOf(albums).getNextStartedActivity()).setup().get();
        ListView local = mine.findViewById(R.id.crazy_english_audio_listview);
        assertEquals(1, local.getAdapter().getCount());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        mine.findViewById(R.id.crazy_english_audio_bottom_btn).performClick();
        idle();
        assertTrue(((MediaPlayer) field(mine, "mediaPlayer")).isPlaying());
        local.getOnItemLongClickListener().onItemLongClick(local, null, 0, 0);
        ((View) field(mine, "rightButton")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        assertEquals(0, local.getAdapter().getCount());
        waitFor("file deleted", () -> !file.exists());
        assertFalse(unnamed.AudioDownloadManager.getInstance().getDownloadedAudioMap().containsKey("101"));
    }

    private static ListView pageList(ViewPager pager, int page) throws Exception {
        waitFor("pages", () -> pager.getAdapter() != null
                && ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView() != null);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.article_listview);
    }

    private static Object field(Activity a, String name) throws Exception {
        for (Class<?> c = a.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(a);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (check.ok()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
