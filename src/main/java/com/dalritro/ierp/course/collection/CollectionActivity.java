/*
 * Hosts the two collection lists, videos and topics, under a segmented tab bar, and swaps one of
 * them at a time into collection_content. currentFragment records which one is shown. It decides
 * both which fragment a tab tap brings in and which delete action the right button starts. The
 * right button is public so the video fragment can show or hide it to match whether it has any
 * items. Both fragments are created once in onCreate and reused on every switch.
 */
package com.dalritro.ierp.course.collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.flyco.tablayout.SegmentTabLayout;
import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseActivity;

import unnamed.OnTabSelectListener;

/**
 * Activity Collection
 *
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener {

    private SegmentTabLayout tabLayout;
    private View leftButton;
    /**
     * Public so CollectionFragment can show or hide it as its clear-all button.
     */
    public View rightButton;

    private CollectionFragment collectionFragment;      // 课程收藏
    private TopicCollectionFragment topicCollectionFragment;    // 专题收藏
    /**
     * Set only by switchFragment. The tab listener and onClick read it to route tab switches and
     * the right button's action.
     */
    private Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection_layout);
        leftButton = findViewById(R.id.collection_left_btn);
        rightButton = findViewById(R.id.collection_right_btn);
        tabLayout = (SegmentTabLayout) findViewById(R.id.collection_tab);

        collectionFragment = new CollectionFragment();
        topicCollectionFragment = new TopicCollectionFragment();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        tabLayout.setTabData(new String[]{"视频", "专题"});
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The tapped position is ignored: each selection swaps in whichever fragment is
                // not current, so with two tabs every tap toggles between them.
                if (!(currentFragment instanceof CollectionFragment)) {
                    switchFragment(collectionFragment);
                } else if (!(currentFragment instanceof TopicCollectionFragment)) {
                    switchFragment(topicCollectionFragment);
                }
            }
            @Override
            public void onTabReselect(int position) {
            }
        });

        // The screen opens on the video list.
        switchFragment(collectionFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_left_btn:
                this.finish();
                break;
            case R.id.collection_right_btn:
                // The video list asks for confirmation before clearing everything, while the topic
                // list shows its own warning.
                if (currentFragment instanceof CollectionFragment) {
                    collectionFragment.showDeleteDialog();
                } else if (currentFragment instanceof TopicCollectionFragment) {
                    topicCollectionFragment.showDeleteWarning();
                }
                break;
            case R.id.collection_tab_left:
                if (!(currentFragment instanceof CollectionFragment)) {
                    // Switching is skipped when this fragment is already shown, which avoids
                    // replacing it with itself.
                    switchFragment(collectionFragment);
                }
                break;
            case R.id.collection_tab_right:
                if (!(currentFragment instanceof TopicCollectionFragment)) {
                    switchFragment(topicCollectionFragment);
                }
                break;
        }
    }

    private void switchFragment(Fragment fragment) {
        // currentFragment is updated before the transaction is committed, so checks made while the
        // commit is still pending already see the new fragment.
        currentFragment = fragment;

        FragmentManager fm =  getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace takes the old fragment out of the container, but the field still holds it, so
        // switching back reuses the same instance.
        transaction.replace(R.id.collection_content, fragment);
        transaction.commit();
    }
}
