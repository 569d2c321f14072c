/*
 * Shows the toolbox screen and routes taps on its buttons to other screens. onCreate binds three
 * buttons to this activity as their click listener. onClick switches on the tapped view's id to
 * start either the events screen or the article screen.
 */
package com.dalritro.ierp.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.box.article.ArticleActivity;
import com.dalritro.ierp.box.event.EventsActivity;
import com.dalritro.ierp.frame.BaseChildActivity;

/**
 * 功能：百宝箱
 */

public class BoxActivity extends BaseChildActivity implements View.OnClickListener {

    private View eventsButton;
    private View examButton;
    private View articleButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box);
        eventsButton = findViewById(R.id.box_events);
        examButton = findViewById(R.id.box_exam);
        articleButton = findViewById(R.id.box_article);
        // All three buttons share this activity as listener, so onClick must tell them apart by
        // view id; any button that needs to act needs its own case there.
        eventsButton.setOnClickListener(this);
        examButton.setOnClickListener(this);
        articleButton.setOnClickListener(this);
        setTitleText("百宝箱");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.box_events://活动
                startActivity(new Intent(this, EventsActivity.class));
                break;
            case R.id.box_article://美文欣赏
                startActivity(new Intent(this, ArticleActivity.class));
                break;
        }
    }
}
