/*
 * Handles a tap in Test5 by posting a MSG_ADD_FRAGMENT message to the hosting activity's handler,
 * with a new Test2 as its payload.
 */
package unnamed;

import android.view.View;

import com.dalritro.ierp.MainActivity;
import com.dalritro.ierp.special.Test2;
import com.dalritro.ierp.special.Test5;

/**
 * Test5的按钮：在当前内容之上添加Test2（进入返回栈）。
 */
public class Test5ClickListener implements View.OnClickListener {
    private Test5 fragment;

    public Test5ClickListener(Test5 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The hosting activity must be MainActivity, or the cast throws.
        MainActivity activity = (MainActivity) fragment.getActivity();
        // The fragment change is left to the activity's handler, so it runs later on that
        // handler's thread.
        activity.getHandler().obtainMessage(MainActivity.MSG_ADD_FRAGMENT, new Test2()).sendToTarget();
    }
}
