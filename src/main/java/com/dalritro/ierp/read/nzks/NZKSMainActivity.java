/*
 * Screen that shows NZKSMainFragment inside the shared content layout; all visible behaviour comes
 * from that fragment.
 */
package com.dalritro.ierp.read.nzks;

import android.os.Bundle;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseActivity;

public class NZKSMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new NZKSMainFragment())
                .commit();
    }
}
