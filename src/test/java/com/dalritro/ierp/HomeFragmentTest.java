/*
 * Tests the home tab of IERPActivity as a logged-out user against the server started in setUp. It
 * checks that the category bar, recommendation list and banner fill in, that thumbnails load, and
 * that the category bar, banner and header buttons start the right screens. Asynchronous loads are
 * awaited by polling with real sleeps between looper idles. Clicks are checked through the intents
 * the shadow activity recorded.
 */
package com.dalritro.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalritro.ierp.course.audioTopic.AudioTopicActivity;
import com.dalritro.ierp.course.courseselect.CourseSelectActivity;
import com.dalritro.ierp.course.directorysearch.VideoClassSearchActivity;
import com.dalritro.ierp.course.topic.TopicActivity;
import com.dalritro.ierp.frame.BaseChildWebActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferences;

@RunWith(AppTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        // Each test starts from an initialized application and no saved user, so the logged-out
        // home screen is shown.
        server.StubServer.start();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setInitialized(true);
        AppPreferences.init(app);
        AppPreferences.getInstance().setUser(null);
    }

    @Test
    public void theHomeTabShowsCategoriesRecommendationsAndABannerAndOpensACategory() throws Exception {
        IERPActivity main = Robolectric.buildActivity(IERPActivity.class).setup().get();
        View home = main.currentFragment.getView();
        AdapterView<?> classBar = (AdapterView<?>) home.findViewById(R.id.home_class_bar);
        ListView list = (ListView) home.findViewById(R.id.home_list);
        // Waits up to 150 rounds of 100 ms real sleep plus 100 ms of looper time, about fifteen
        // seconds in all. It stops once the bar has items, the list has more than one row and the
        // banner is visible.
        for (int i = 0; i < 150 && (classBar.getAdapter().getCount() == 0 || list.getAdapter().getCount() <= 1
                || home.findViewById(R.id.home_banner).getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(classBar.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getCount() > 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_banner).getVisibility());

        // the recommended videos' thumbnails are downloaded (Apache HttpClient) and shown
        list.setSelection(list.getHeaderViewsCount());
        // Idling after selecting the first row past the headers lays that row out, so its
        // thumbnail view exists.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView thumb = (ImageView) list.findViewById(R.id.widget_imagev);
        // The test takes the FIT_XY scale type as the sign that a downloaded image was set,
        // polling for up to about ten seconds.
        for (int i = 0; i < 100 && thumb.getScaleType() != ImageView.ScaleType.FIT_XY; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(ImageView.ScaleType.FIT_XY, thumb.getScaleType());

        // A click on position 0 with no view is enough for the bar's item listener, which must
        // pass the category as typeId.
        classBar.performItemClick(null, 0, 0);
        Intent intent = nextStarted(main);
        assertEquals(VideoClassSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("typeId"));

        // a tapped ad opens its link
        ViewPager pages = (ViewPager) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        // The banner's first child is its ViewPager, and the pager's first child is the first ad
        // page.
        pages.getChildAt(0).performClick();
        intent = nextStarted(main);
        assertEquals(BaseChildWebActivity.class.getName(), intent.getComponent().getClassName());
        // Only the path ending is checked, so the server host and port may vary.
        assertTrue(intent.getStringExtra("url").endsWith("/examnews/examNewsDetail.view?id=1"));
    }

    @Test
    public void theHomeHeaderOpensTopicsCourseSelectionAndAudioLessons() {
        // Header clicks start activities synchronously, so no looper idling is needed before
        // reading the intents.
        IERPActivity main = Robolectric.buildActivity(IERPActivity.class).setup().get();
        View home = main.currentFragment.getView();
        home.findViewById(R.id.home_topic).performClick();
        assertEquals(TopicActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        home.findViewById(R.id.home_course_select).performClick();
        assertEquals(CourseSelectActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        home.findViewById(R.id.home_audio_topic).performClick();
        assertEquals(AudioTopicActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Skips queued intents without a component, such as permission requests. It expects a
     * component intent to be queued, since an empty queue yields null.
     */
    private static Intent nextStarted(IERPActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        return intent;
    }
}
