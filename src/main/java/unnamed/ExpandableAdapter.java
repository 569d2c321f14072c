/*
 * Feeds an ExpandableListView from a list of groups. Each group row is rebuilt with one radio
 * button per child type, and the rows under it are that group's current course list. The
 * checked-change listener gets buttons tagged "group,index", so it can tell which group and child
 * type was picked.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.VideoExpandable;

import java.util.List;

/**
 * 专题页分类列表：每组显示分类名和子分类选项（标签为"组,子分类"），组内为当前子分类的课程。
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<VideoExpandable> groups;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public ExpandableAdapter(LayoutInflater inflater, List<VideoExpandable> groups,
            CompoundButton.OnCheckedChangeListener checkedListener) {
        this.inflater = inflater;
        this.groups = groups;
        this.checkedListener = checkedListener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getData().size();
    }

    @Override
    public VideoExpandable getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public NetSpecialVideoCourseInfo getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list cannot match rows by id
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; reusing convertView would keep the radio buttons
        // added on an earlier call.
        View view = inflater.inflate(R.layout.special_expand_group, parent, false);
        VideoExpandable group = groups.get(groupPosition);
        ((TextView) view.findViewById(R.id.special_group_name)).setText(group.getTypeName());
        RadioGroup childGroup = (RadioGroup) view.findViewById(R.id.special_group_children);
        List<String> childTypes = group.getChildTypes();
        for (int i = 0; i < childTypes.size(); i++) {
            RadioButton button = (RadioButton) inflater.inflate(R.layout.special_expand_child_type, childGroup, false);
            // RadioGroup tracks its checked button by id, so each added button needs its own id;
            // generateViewId requires API level 17.
            button.setId(View.generateViewId());
            button.setText(childTypes.get(i));
            // For group 2 and child type 1 the tag is "2,1", the only link from a button back to
            // its group and child type.
            button.setTag(groupPosition + "," + i);
            // Adding the button to the group before setChecked lets RadioGroup record it as
            // checked and uncheck the others.
            childGroup.addView(button);
            // A getCurIndex outside the range of childTypes leaves every button unchecked.
            if (i == group.getCurIndex()) {
                button.setChecked(true);
            }
            // 在设置初始选中之后注册，只有用户切换子分类时才通知
            button.setOnCheckedChangeListener(checkedListener);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // Child rows hold only text, so recycled rows are reused and only their texts are reset.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.special_expand_child, parent, false);
        }
        NetSpecialVideoCourseInfo course = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.special_child_title)).setText(course.getCourseTitle());
        ((TextView) convertView.findViewById(R.id.special_child_teacher)).setText(course.getTeacherName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or ExpandableListView never calls the child click listener.
        return true;
    }
}
