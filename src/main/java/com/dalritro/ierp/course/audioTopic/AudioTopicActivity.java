/*
 * Hosts AudioTopicFragment, the topic list screen, in the content container of the shared
 * content_layout.
 */
package com.dalritro.ierp.course.audioTopic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseActivity;

public class AudioTopicActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_layout);
        // Only a fresh start adds the fragment. After recreation the fragment manager restores the
        // one it already had, so a second copy is not created.
        if (savedInstanceState == null) {
            AudioTopicFragment fragment = new AudioTopicFragment();
            FragmentManager fm =  this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
    }
}
