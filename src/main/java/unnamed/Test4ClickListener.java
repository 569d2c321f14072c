/*
 * Handles a tap in Test4 by posting a MSG_REPLACE_FRAGMENT message to the hosting activity's
 * handler, with a new Test1 as its payload.
 */
package unnamed;

import android.view.View;

import com.dalritro.ierp.MainActivity;
import com.dalritro.ierp.special.Test1;
import com.dalritro.ierp.special.Test4;

/**
 * Test4的按钮：以Test1替换当前内容（进入返回栈）。
 */
public class Test4ClickListener implements View.OnClickListener {
    private Test4 fragment;

    public Test4ClickListener(Test4 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The hosting activity must be MainActivity, or the cast throws.
        MainActivity activity = (MainActivity) fragment.getActivity();
        // The fragment change is left to the activity's handler, so it runs later on that
        // handler's thread.
        activity.getHandler().obtainMessage(MainActivity.MSG_REPLACE_FRAGMENT, new Test1()).sendToTarget();
    }
}
