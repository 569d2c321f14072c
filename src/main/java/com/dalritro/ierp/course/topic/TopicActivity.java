/*
 * Hosts the topic list screen by inflating a layout with one content container and placing a new
 * TopicFragment in it each time the activity is created.
 */
package com.dalritro.ierp.course.topic;

import android.os.Bundle;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseActivity;

/**
 * 课程－专题类－专题列表Activity
 *
 */
public class TopicActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);

        getSupportFragmentManager().beginTransaction().replace(R.id.content,new TopicFragment()).commit();
    }
}
