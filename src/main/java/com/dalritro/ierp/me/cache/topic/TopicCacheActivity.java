/*
 * Hosts TopicCacheFragment in R.id.content with the inherited top bar hidden, adding it only when
 * savedInstanceState is null, so a recreated activity keeps the restored fragment instead of
 * stacking a second one.
 */
package com.dalritro.ierp.me.cache.topic;

import android.os.Bundle;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildActivity;

public class TopicCacheActivity extends BaseChildActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        topBar.setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new TopicCacheFragment()).commit();
        }
    }
}
