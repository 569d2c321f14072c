/*
 * Runs off the main thread. It takes the fragment's next page number, loads that page of courses
 * for the fragment's keyword, and posts the list, which may be null, to the fragment's handler as
 * MSG_LOADED.
 */
package unnamed;

import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.player.VideoPlayerRelateFragment;

import java.util.List;

/**
 * 后台加载下一页相关课程，结果交给fragment的handler。
 */
public class RelateLoadTask implements Runnable {
    private VideoPlayerRelateFragment fragment;

    public RelateLoadTask(VideoPlayerRelateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The page number is advanced before loading, so a failed load still uses up that page.
        int page = VideoPlayerRelateFragment.getAndIncrementPage(fragment);
        List<NetSpecialVideoCourseInfo> courses = VideoPlayerRelateFragment.getDataHelper(fragment)
                .loadCourses(VideoPlayerRelateFragment.getKeyword(fragment), page);
        // Results are posted through the handler because views may only be touched on the main
        // thread.
        VideoPlayerRelateFragment.getHandler(fragment).obtainMessage(RelateHandler.MSG_LOADED, courses).sendToTarget();
    }
}
