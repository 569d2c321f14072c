/*
 * Hosts MeFragment as the whole screen, with the top bar hidden.
 */
package com.dalritro.ierp.me;

import android.os.Bundle;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildActivity;

/**
 * 个人中心
 */

public class MeActivity extends BaseChildActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        topBar.setVisibility(View.GONE);

        // After recreation the fragment manager restores MeFragment by itself, so it is added only
        // on a fresh start, which avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new MeFragment())
                    .commit();
        }
    }
}
