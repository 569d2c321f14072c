/*
 * Hosts CourseCacheFragment with the base top bar hidden. It keeps the topicId extra (0 when
 * absent) in a public field, which the fragment reads from its host in onCreate.
 */
package com.dalritro.ierp.me.cache;

import android.os.Bundle;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildActivity;

public class CourseCacheActivity extends BaseChildActivity {

    public int topicId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);

        topicId = getIntent().getIntExtra("topicId", 0);

        topBar.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new CourseCacheFragment())
                .commit();
    }
}
