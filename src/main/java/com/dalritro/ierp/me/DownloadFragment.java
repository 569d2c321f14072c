/*
 * Shows the download menu with two entries. One opens the topic cache screen; the other opens the
 * course cache screen.
 */
package com.dalritro.ierp.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.me.cache.CourseCacheActivity;
import com.dalritro.ierp.me.cache.topic.TopicCacheActivity;

public class DownloadFragment extends BaseContentFragment {

    private View downloadTopic;
    private View downloadCourse;

    private View contentView;
    private View extraView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here but attached later by addContentView in onActivityCreated;
        // the view returned comes from the base class.
        contentView = inflater.inflate(R.layout.fragment_download, null);
        downloadCourse = contentView.findViewById(R.id.download_course);
        downloadTopic = contentView.findViewById(R.id.download_topic);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addContentView(contentView);

        // Listeners are set after the content is attached. Clicks reach onClick below, which first
        // passes the view to the base class.
        downloadTopic.setOnClickListener(this);
        downloadCourse.setOnClickListener(this);

        setTitle("下载");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.download_topic:
                startActivity(new Intent(getActivity(), TopicCacheActivity.class));
                break;
            case R.id.download_course:
                Intent intent = new Intent(getActivity(), CourseCacheActivity.class);
                // This entry always opens the course cache with topicId 0.
                intent.putExtra("topicId", 0);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
