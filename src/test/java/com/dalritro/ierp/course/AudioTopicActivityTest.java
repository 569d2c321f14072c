package com.dalritro.ierp.course;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.course.audioTopic.AudioTopicActivity;
import com.dalritro.ierp.course.audioTopic.AudioTopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio mini-lessons: the list, hottest first, and a lesson's page with the user's token. */
@RunWith(RobolectricTestRunner.class)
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
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = shadowOf(audio).getNextStartedActivity();
        assertEquals(AudioTopicDetailActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("play.view?id=101&token=" + unnamed.AppPreferences.getInstance().getUser().getToken()));
    }
}
