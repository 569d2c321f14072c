/*
 * Receives data that the special page's load tasks fetched in the background. On the main looper,
 * it passes the data to the fragment's display methods according to the message code.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalritro.ierp.special.SpecialFragment;

import java.util.List;

/**
 * 专题页主线程消息：加载任务取到的数据在此交给fragment显示。
 */
public class SpecialHandler extends Handler {
    public static final int MSG_HOT_COURSES = 1;
    public static final int MSG_TYPES = 2;

    private SpecialFragment fragment;

    public SpecialHandler(SpecialFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null view means the fragment's view is gone, so the message is dropped.
        if (fragment.getView() == null) {
            return;
        }
        switch (msg.what) {
            case MSG_HOT_COURSES:
                // The list may be null when loading failed; the display method receives it as it
                // is.
                SpecialFragment.showHotCourses(fragment, (List) msg.obj);
                break;
            case MSG_TYPES:
                SpecialFragment.showTypes(fragment, (List) msg.obj);
                break;
        }
    }
}
