/*
 * Opens the special page's search results from the keyboard's search key.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dalritro.ierp.special.SpecialFragment;

/**
 * 专题页搜索框：键盘上的搜索键打开搜索结果界面。
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    private SpecialFragment fragment;

    public SearchEditorActionListener(SpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A soft keyboard passes a null event with the search action, while a hardware Enter sends
        // a key event, so both cases are checked.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            SpecialFragment.startSearchActivity(fragment);
            // Returning true consumes the action, so the keyboard's default handling does not run.
            return true;
        }
        return false;
    }
}
