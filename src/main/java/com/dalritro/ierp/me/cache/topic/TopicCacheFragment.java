/*
 * Shows the cached topics from CacheDatabase as a list of slidable rows and reloads them each time
 * the fragment resumes. Each row shows the topic image, title and course count; sliding reveals a
 * delete area that removes that topic, and tapping a row opens CourseCacheActivity for its
 * topicId. The right button asks for confirmation, then posts a delete-all DownCommond to the
 * download service and deletes every listed topic.
 */
package com.dalritro.ierp.me.cache.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.coursecache.DownCommond;
import com.dalritro.ierp.bean.db.TBLTopic;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.me.cache.CourseCacheActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;
import com.dalritro.ierp.widget.SlideView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.ConfirmDialog;
import unnamed.EventBusHelper;
import unnamed.SlideViewHolder;

public class TopicCacheFragment extends BaseContentFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "TopicCacheFragment";

    private Activity activity;
    private LayoutInflater layoutInflater;

    private CacheDatabase cacheManager;

    private FinalBitmap imageLoader;

    private View rootView;
    private View emptyView;
    private LeftDropListView listView;
    private TopicCacheAdapter adapter;

    /**
     * Reloaded by refreshList and read directly by the adapter; it may be null before the first
     * refresh.
     */
    private List<TBLTopic> topics;

    /**
     * Decoded once and used as both the loading and the error image for every row.
     */
    private Bitmap placeholderBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        layoutInflater = activity.getLayoutInflater();
        // 获取缓存管理对象
        cacheManager = CacheDatabase.getInstance(activity);
        imageLoader = (((MyApplication) activity.getApplication()).getBitmapCache());
        AppUtils.checkStoragePermission(activity);
        placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_video_no_video);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView and attached in onActivityCreated through addContentView; the view
        // returned below comes from the base fragment.
        rootView = inflater.inflate(R.layout.activity_course_cache, null);
        listView = (LeftDropListView) rootView.findViewById(R.id.course_cache_listview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        adapter = new TopicCacheAdapter();
        listView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_view);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addContentView(rootView);
        setTitle("离线专题");
        setRightIcon(R.drawable.btn_delete_collection_select);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made while away, for example in
        // CourseCacheActivity, show up on return.
        refreshList();
    }

    /**
     * 更新列表
     */
    private void refreshList() {
        topics = cacheManager.listTopics();
        adapter.notifyDataSetChanged();
        // A null or empty list hides the delete button and shows the empty view.
        if (topics == null || topics.size() == 0) {
            rightButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRightButtonClick() {
        confirmDeleteAll();
    }

    /**
     * 确认全删
     */
    private void confirmDeleteAll() {
        ConfirmDialog dialog = ConfirmDialog.createDialog(TopicCacheFragment.this.activity,
                getString(R.string.warm_tip_text),
                getString(R.string.course_cache_delete_toast));
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                DownCommond commond = new DownCommond();
                // Code 4 makes the download service stop any running request and delete all course
                // records.
                commond.setCommondStatus(4);
                EventBusHelper.getInstance().post(commond);
                // The right button is only visible when topics is non-empty, so this loop runs
                // over the list of the last refresh.
                for (TBLTopic topic : topics) {
                    cacheManager.deleteTopic(topic.getTopicId());
                }
                refreshList();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the parent rather than indexing topics directly.
        TBLTopic topic = (TBLTopic) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), CourseCacheActivity.class);
        intent.putExtra("topicId", topic.getTopicId());
        startActivity(intent);
    }

    /**
     * Position comes from the delete area's tag; only the topic is deleted here and no command is
     * posted to the service.
     */
    private void deleteItem(int position) {
        cacheManager.deleteTopic(topics.get(position).getTopicId());
        refreshList();
    }

    /**
     * Caches one row's views; holder is the area revealed by sliding that deletes the row.
     */
    class ViewHolder {
        private ImageView image;
        private TextView title;
        public ViewGroup holder;
        private TextView countText;

        public ViewHolder(SlideView slideView) {
            image = (ImageView) slideView.findViewById(R.id.topic_cache_img);
            title = (TextView) slideView.findViewById(R.id.topic_cache_title);
            holder = (ViewGroup) slideView.findViewById(R.id.holder);
            countText = (TextView)slideView.findViewById(R.id.topic_cache_count);
        }
    }

    class TopicCacheAdapter extends BaseAdapter implements SlideView.OnSlideListener {

        private TopicCacheAdapter() {
        }

        @Override
        public int getCount() {
            // Null-safe because topics may be null before the first refresh.
            return topics == null ? 0 : topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return topics.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            SlideView slideView = (SlideView) convertView;
            // A new row wraps the inflated item in a SlideView and gets one click listener, which
            // reads the position from the tag set on each bind, so reused rows need no new
            // listener.
            if (slideView == null) {
                View itemView = layoutInflater.inflate(R.layout.list_item_topic_cache, null);
                slideView = new SlideView(layoutInflater.getContext());
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(this);
                slideView.setTag(holder);
                holder.holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteItem((Integer) v.getTag());
                    }
                });
            } else {
                holder = (ViewHolder) slideView.getTag();
                // During a measure pass of an IPowerListView a reused row is returned without
                // rebinding.
                if (parent instanceof IPowerListView) {
                    IPowerListView powerListView = (IPowerListView) parent;
                    if (powerListView.getIsOnMeasure()) {
                        return slideView;
                    }
                }
            }

            // Every TBLTopic must be a SlideViewHolder or this cast throws. shrink() closes a row
            // left slid open before it is reused.
            SlideViewHolder slideViewHolder = (SlideViewHolder) topics.get(position);
            slideViewHolder.slideView = slideView;
            slideViewHolder.slideView.shrink();

            // Updated on every bind so the shared listener deletes the row's current topic.
            holder.holder.setTag(position);

            bindViewHolder(holder, topics.get(position));

            return slideView;
        }

        private void bindViewHolder(ViewHolder holder, TBLTopic topic) {
            imageLoader.display(holder.image, topic.getImageUrl(), placeholderBitmap, placeholderBitmap);
            holder.title.setText(topic.getTitle());
            // The count is the size of the course cache list for this topic id, queried again on
            // every bind.
            holder.countText.setText("已下载课程 " + cacheManager.listCourseCaches(topic.getTopicId()).size());
        }

        @Override
        public void onSlideChanged(View view, int status) {

        }
    }

}
