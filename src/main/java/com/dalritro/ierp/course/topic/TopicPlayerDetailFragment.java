/*
 * Shows the intended audience and description of the topic held by the host
 * TopicPlayerVideoActivity. The host is captured in onCreate and the two text views are found in
 * onCreateView. They are filled in onActivityCreated, once both exist.
 */
package com.dalritro.ierp.course.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseFragment;

/**
 * 课程－专题类－专题Fragment 的一个基本介绍Tab
 *
 */
public class TopicPlayerDetailFragment extends BaseFragment {
    private TopicPlayerVideoActivity activity;
    private TextView suitText;
    private TextView describeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast ties this fragment to TopicPlayerVideoActivity; any other host makes it throw.
        activity = (TopicPlayerVideoActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_player_detail,null);

        suitText = (TextView) view.findViewById(R.id.topic_player_detail_suit);
        describeText = (TextView) view.findViewById(R.id.topic_player_detail_describe);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read from the host each time the view is set up, so a recreated view shows the host's
        // current topic.
        TopicItem item = activity.getTopicItem();
        suitText.setText(item.getSuitObject());
        describeText.setText(item.getTopicalDescr());
    }
}
