/*
 * Fetches the course types on the running thread and posts them to the fragment's handler as a
 * MSG_TYPES message. A null result sends no message, so nothing changes on the main thread.
 */
package unnamed;

import com.dalritro.ierp.bean.NetSpecialVideoTypeBean;
import com.dalritro.ierp.special.SpecialFragment;

import java.util.List;

/**
 * 后台加载课程分类及其课程。
 */
public class TypesLoadTask implements Runnable {
    private SpecialFragment fragment;

    public TypesLoadTask(SpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<NetSpecialVideoTypeBean> types = SpecialFragment.getHelper(fragment).getTypes();
        if (types != null) {
            SpecialFragment.getHandler(fragment).obtainMessage(SpecialHandler.MSG_TYPES, types).sendToTarget();
        }
    }
}
