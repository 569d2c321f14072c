/*
 * Hosts AudioTopicBuyFragment, the list of bought topics, in the content container of the shared
 * content_layout.
 */
package com.dalritro.ierp.course.audioTopic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseActivity;

/**
 *@desc 我已购买的专题界面
 */
public class AudioTopicBuyActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_layout);
        // The fragment is added only when there is no saved state. On recreation the fragment
        // manager brings back the existing instance instead.
        if (savedInstanceState == null) {
            AudioTopicBuyFragment fragment = new AudioTopicBuyFragment();
            FragmentManager fm =  this.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
    }
}
