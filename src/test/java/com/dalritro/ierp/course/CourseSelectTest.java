/*
 * Walks grade and subject selection into the filtered course list, against the stub server. The
 * subject grid must show two subjects, and clicking position 1 queues the filter activity with
 * that subject's id, which the test then starts itself. The filter screen first lists courses by
 * play count, highest first. Clicking the sort bar's first entry again reverses the order to
 * ascending, so the other course moves to the top.
 */
package com.dalritro.ierp.course;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.course.courseselect.CourseSelectActivity;
import com.dalritro.ierp.course.courseselect.CourseSelectFilterActivity;
import com.dalritro.ierp.widget.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Grade and subject selection, then the filtered, sorted course list. */
@RunWith(AppTestRunner.class)
public class CourseSelectTest {

    @Before
    public void setUp() {
        begin();
    }

    @Test
    public void picksASubjectAndSortsItsCourses() throws Exception {
        CourseSelectActivity select = start(CourseSelectActivity.class, new Intent());
        final GridView subjects = (GridView) select.findViewById(R.id.main_right_gridv);
        waitFor("subjects", () -> subjects.getAdapter().getCount() == 2);
        // The grid has no header rows, so position 1 is the second subject, whose id the filter
        // Intent must carry.
        subjects.performItemClick(null, 1, 0);
        Intent filter = shadowOf(select).getNextStartedActivity();
        assertEquals(CourseSelectFilterActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("s2", filter.getStringExtra("subjectId"));

        CourseSelectFilterActivity courses = start(CourseSelectFilterActivity.class, filter);
        final ListView list = (ListView) courses.findViewById(R.id.course_filter_video_listview);
        waitFor("courses", () -> rows(list).getCount() == 2);
        assertEquals("加法入门", ((NetSpecialVideoCourseInfo) rows(list).getItem(0)).getCourseTitle()); // most played first

        HorizontalListView order = (HorizontalListView) courses.findViewById(R.id.course_select_hor_listview);
        order.performItemClick(null, 0, 0); // same field again: ascending
        // The count guards getItem(0) while the list reloads; if the list is briefly empty, the
        // RuntimeException thrown meanwhile is treated by waitFor as "not yet".
        waitFor("ascending", () -> rows(list).getCount() == 2
                && "认识数字".equals(((NetSpecialVideoCourseInfo) rows(list).getItem(0)).getCourseTitle()));
    }
}
