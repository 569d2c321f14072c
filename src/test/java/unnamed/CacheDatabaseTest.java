/*
 * Saves three courses, one topic and one book through CacheDatabase's FinalDb handle, then checks
 * the helper's lookup, listing and delete methods against those rows. Each assertion depends on
 * rows saved earlier in the same test.
 */
package unnamed;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.db.TBLBook;
import com.dalritro.ierp.bean.db.TBLTopic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The course/topic/book cache as the download screens keep it, through FinalDb on SQLite. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CacheDatabaseTest {

    /**
     * Every course gets download status 6; topic 5 gets times "1" and "2", and the listing check
     * expects the "2" row first.
     */
    private static CourseCache course(String courseId, int topicId, String time) {
        CourseCache c = new CourseCache();
        c.setCourseId(courseId);
        c.setTopicId(topicId);
        c.setDowloadTime(time);
        c.setDownStatus(6);
        return c;
    }

    @Test
    public void storesFindsUpdatesAndDeletesCachedCourses() {
        CacheDatabase cache = CacheDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(cache.getDb());

        cache.getDb().save(course("c1", 5, "1"));
        // An id containing an apostrophe checks that findCourse still finds a row when the key has
        // a quote character.
        cache.getDb().save(course("O'Neil", 5, "2"));
        cache.getDb().save(course("c3", 0, "3"));
        TBLTopic topic = new TBLTopic();
        topic.setTopicId(5);
        topic.setDownloadTime("9");
        cache.getDb().save(topic);
        TBLBook book = new TBLBook();
        book.setBookId("b1");
        book.setFilePath("/nowhere/b1.ygb");
        cache.getDb().save(book);

        // A quote in the id still finds the row; the update with a where clause is stored.
        CourseCache quoted = cache.findCourse("O'Neil");
        assertNotNull(quoted);
        quoted.setDownStatus(2);
        // The where text goes into the SQL as it stands, so the apostrophe is doubled here; the
        // update writes the bean's non-null fields other than the id into the row it picks.
        cache.getDb().update(quoted, "courseId='O''Neil'");
        assertEquals(2, cache.findCourse("O'Neil").getDownStatus());

        // Newest first, the topic's courses only.
        List<CourseCache> all = cache.listCourseCaches(5);
        assertEquals(2, all.size());
        assertEquals("O'Neil", all.get(0).getCourseId());

        // Only one topic row was saved.
        assertEquals(1, cache.listTopics().size());

        // Deleting topic 5 takes its topic row and its two courses; topic 0's course stays.
        cache.deleteTopic(5);
        assertEquals(0, cache.listTopics().size());
        assertNull(cache.findCourse("c1"));
        assertNotNull(cache.findCourse("c3"));

        TBLBook found = cache.findBook("b1");
        assertEquals("/nowhere/b1.ygb", found.getFilePath());
        cache.deleteBook(found);
        assertNull(cache.findBook("b1"));
    }
}
