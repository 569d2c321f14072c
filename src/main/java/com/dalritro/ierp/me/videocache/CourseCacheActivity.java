/*
 * Hosts CourseCacheFragment full-screen. It sets a plain content layout and hides the inherited
 * header view.
 */
package com.dalritro.ierp.me.videocache;

import android.os.Bundle;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildActivity;

public class CourseCacheActivity extends BaseChildActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_layout);

        headerView.setVisibility(View.GONE);

        // The fragment goes into R.id.content, which content_layout must provide; each onCreate
        // replaces it with a new instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new CourseCacheFragment()).commit();
    }
}
