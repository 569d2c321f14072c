/*
 * Adapts a list of related courses to a list view. Each row shows the course title, the teacher
 * name and the play count.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;

import java.util.List;

/**
 * 相关课程列表：标题、教师和播放次数。
 */
public class RelateAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Must not be null, because getCount calls size on it directly.
     */
    private List<NetSpecialVideoCourseInfo> courses;

    public RelateAdapter(Context context, List<NetSpecialVideoCourseInfo> courses) {
        this.inflater = LayoutInflater.from(context);
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public NetSpecialVideoCourseInfo getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their inflated layout, and all three texts are rewritten on each
        // call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_relate_course, parent, false);
        }
        NetSpecialVideoCourseInfo course = getItem(position);
        ((TextView) convertView.findViewById(R.id.relate_course_title)).setText(course.getCourseTitle());
        ((TextView) convertView.findViewById(R.id.relate_course_teacher)).setText(course.getTeacherName());
        ((TextView) convertView.findViewById(R.id.relate_course_play_times)).setText(course.getPlayTimes());
        return convertView;
    }
}
