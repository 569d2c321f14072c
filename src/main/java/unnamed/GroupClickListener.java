/*
 * Consumes every tap on a group header of the course list.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.dalritro.ierp.special.SpecialFragment;

/**
 * 专题页分组标题点击：各组始终展开，点击不收起。
 */
public class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    private SpecialFragment fragment;

    public GroupClickListener(SpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true tells ExpandableListView the click was handled, so it skips its default
        // expand or collapse.
        return true;
    }
}
