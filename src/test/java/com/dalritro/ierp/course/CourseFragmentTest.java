/*
 * Starts the main activity without signing in, switches to the course tab and checks that its
 * lists fill from the stub server: three category entries and three grid rows. The grid adapter
 * puts two videos in each row, so five videos need three rows, with the right half of the last row
 * hidden. Clicking that row's left image must start the player with the fifth video's parameter.
 */
package com.dalritro.ierp.course;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.R;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.HorizontalListView;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Tab 课程: categories and recommended videos from the server, two per row. */
@RunWith(AppTestRunner.class)
public class CourseFragmentTest {

    @Before
    public void setUp() {
        begin();
    }

    @Test
    public void showsCategoriesAndEveryRecommendedVideoAndOpensOne() throws Exception {
        IERPActivity main = start(IERPActivity.class, new Intent());
        ((CommonTabLayout) main.findViewById(R.id.ierp_home_botton_lay)).getChildAt(1).performClick();
        waitFor("course tab shown", () -> main.currentFragment.getView() != null);
        View root = main.currentFragment.getView();
        final ListView list = (ListView) root.findViewById(R.id.main_gridview);
        final HorizontalListView classes = (HorizontalListView) root.findViewById(R.id.main_class_bar_horview);
        // Both counts sit in one check, so neither list is read before both are filled, whichever
        // reply arrives first.
        waitFor("course tab", () -> rows(list).getCount() == 3 && classes.getAdapter().getCount() == 3);

        // five videos: the last row holds the fifth one alone
        ListAdapter videos = rows(list);
        // Index 2 is the third row: five videos at two per row give 3 rows, and the last row holds
        // only video five.
        View last = videos.getView(2, null, list);
        assertEquals(View.INVISIBLE, last.findViewById(R.id.right_video_img).getVisibility());
        last.findViewById(R.id.left_video_img).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v5", play.getStringExtra("videoParam"));
    }
}
