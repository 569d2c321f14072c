/*
 * Handles a tap on a course row of the grouped course list by opening the video player, passing
 * the course's file name with its extension removed as the extra.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.special.SpecialFragment;

/**
 * 专题页课程点击：打开该课程的播放界面。
 */
public class ChildClickListener implements ExpandableListView.OnChildClickListener {
    private SpecialFragment fragment;

    public ChildClickListener(SpecialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The cast relies on the adapter returning NetSpecialVideoCourseInfo children, as
        // ExpandableAdapter does; any other type throws here.
        NetSpecialVideoCourseInfo course = (NetSpecialVideoCourseInfo) parent.getExpandableListAdapter()
                .getChild(groupPosition, childPosition);
        AppUtils.startActivityWithExtra(fragment.getActivity(), PlayerVideoActivity.class,
                PlayerVideoActivity.VIDEO_PARAM_KEY, AppUtils.stripExtension(course.getCourseOrginName()));
        // true marks the click as consumed, so the list does not handle it any further.
        return true;
    }
}
