/*
 * Fetches hot courses on a background thread and posts them to the fragment's handler as
 * MSG_HOT_COURSES.
 */
package unnamed;

import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.special.SpecialFragment;

import java.util.List;

/**
 * 后台加载热门与推荐课程（前三门分别显示为热门、左推荐、右推荐）。
 */
public class HotCoursesLoadTask implements Runnable {
    private SpecialFragment fragment;

    public HotCoursesLoadTask(SpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<NetSpecialVideoCourseInfo> courses = SpecialFragment.getHelper(fragment).getHotCourses();
        // A null list, or one with fewer than three courses, sends no message, so the receiver can
        // always read indexes 0 to 2.
        if (courses != null && courses.size() >= 3) {
            SpecialFragment.getHandler(fragment).obtainMessage(SpecialHandler.MSG_HOT_COURSES, courses).sendToTarget();
        }
    }
}
