/*
 * Lists the comments of the topic shown by the host TopicPlayerVideoActivity, five per page.
 * loadComments captures the offset and fetches a page on a worker thread. The result goes to
 * CommentHandler on the main thread tagged with a request id, and stale replies are ignored.
 * Successful pages are appended to CommentAdapter and advance the offset; a failure re-enables
 * load-more for another try. An empty result shows the empty view, whose click reloads.
 */
package com.dalritro.ierp.course.topic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicComment;
import com.dalritro.ierp.bean.topic.TopicCommentData;
import com.dalritro.ierp.bean.topic.TopicCommentDataPage;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.joooonho.SelectableRoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncImageLoader;
import unnamed.TopicApi;

/**
 * 课程－专题类－专题Fragment 的一个评论Tab
 *
 */
public class TopicPlayerCommentFragment extends BaseFragment implements IPowerListView.OnXListViewListener {
    /**
     * Cast from getActivity in onCreate, so any other host makes the cast throw; it also supplies
     * the topic item and the context for inflating rows.
     */
    private TopicPlayerVideoActivity playerActivity;
    private IPowerListView listView;
    private TopicApi topicApi;

    private TopicItem topicItem;
    private CommentHandler handler;
    private CommentAdapter adapter;
    private MyApplication app;

    public static final int commentsLoadedWhat = 1;
    public static final int commentsFailedWhat = 2;

    // 分页，当前加载评论的偏移量,初次时0
    private int offset;
    // Id of the latest comments request; responses carrying another id are dropped.
    private int commentsRequestId = 0;
    /**
     * Sent with each request and added to offset after each page that leaves comments still to
     * load.
     */
    private int pageSize = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playerActivity = (TopicPlayerVideoActivity) getActivity();
        topicApi = new TopicApi();
        topicItem = playerActivity.getTopicItem();
        handler = new CommentHandler(this);
        adapter = new CommentAdapter();
        app = (MyApplication) playerActivity.getApplication();
        offset = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_player_comment, null);
        listView = (IPowerListView) view.findViewById(R.id.topic_player_comment_listview);
        // contentLayout is not declared in this class and is pointed at this view's frame layout.
        contentLayout = (FrameLayout) view.findViewById(R.id.topic_player_comment_framelayout);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        // The first page is requested once the list has its adapter and listener.
        loadComments();
    }

    /**
     * Empties the adapter and returns to offset 0 without starting a request, so a later
     * loadComments call fetches the first page.
     */
    public void resetComments() {
        offset = 0;
        adapter.clearComments();
        adapter.notifyDataSetChanged();
    }

    public void loadComments() {
        listView.stopRefresh();
        // Both success and failure replies carry this id, so a stale failure cannot re-enable
        // load-more for a newer request.
        final int requestId = ++commentsRequestId;
        final int requestOffset = offset;

        // offset is captured on the UI thread when the request is made.
        new Thread() {
            @Override
            public void run() {
                TopicCommentData topicCommentData =
                        topicApi.getTopicComments(topicItem.getId(), requestOffset, pageSize);
                if (topicCommentData == null || topicCommentData.getCode() != 0) {
                    // 加载失败
                    handler.obtainMessage(commentsFailedWhat, requestId, 0).sendToTarget();
                } else {
                    // 加载评论成功，通知ui handler显示评论列表
                    handler.obtainMessage(commentsLoadedWhat, requestId, 0, topicCommentData.getData()).sendToTarget();
                }
            }
        }.start();
    }

    // 追加显示数据，如果是加载更多则追加在原有列表
    private void appendComments(TopicCommentDataPage dataPage) {

        List<TopicComment> comments = dataPage.getRows();
        if (comments != null) {
            adapter.addComments(comments);
            adapter.notifyDataSetChanged();

            // With pageSize 5 and a total of 12, counts of 5 and 10 move the offset to 5 and 10;
            // the third page brings the count to 12, which reaches the total, so load-more is
            // disabled.
            if (adapter.getCount() >= dataPage.getTotal()) {
                listView.setPullLoadEnable(false);
            } else {
                offset += pageSize;
                listView.setPullLoadEnable(true);
            }

        }
        // Checked even when rows is null, so a first page without rows also shows the empty view.
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    private void showLoadError() {
        // Load-more is left enabled so the user can pull again at the same offset, which did not
        // advance.
        listView.setPullLoadEnable(true);
        listView.stopLoadMore();
    }

    @Override
    public void onEmptyClick() {
        // Clears the empty view and requests again at the current offset.
        removeStatusView();
        loadComments();
    }

    /**
     * Static and weakly bound to the fragment so queued replies do not keep it reachable; it runs
     * on the main thread, where onCreate creates it.
     */
    static class CommentHandler extends Handler {
        WeakReference<TopicPlayerCommentFragment> fragmentRef;

        CommentHandler(TopicPlayerCommentFragment tpcFragment) {
            fragmentRef = new WeakReference<TopicPlayerCommentFragment>(tpcFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicPlayerCommentFragment tfpcFragment = fragmentRef.get();
            switch (msg.what) {
                case commentsLoadedWhat:
                    if (msg.arg1 == tfpcFragment.commentsRequestId)
                        tfpcFragment.appendComments((TopicCommentDataPage) msg.obj);
                    break;
                case commentsFailedWhat:
                    if (msg.arg1 == tfpcFragment.commentsRequestId)
                        tfpcFragment.showLoadError();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Holds the comments gathered across pages; only getCount and getView use them, since getItem
     * returns null and getItemId 0.
     */
    class CommentAdapter extends BaseAdapter {
        private List<TopicComment> comments = new ArrayList<>();
        AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();

        private CommentAdapter() {}

        public void addComments(List<TopicComment> comments) {
            this.comments.addAll(comments);
        }

        public void clearComments() {
            this.comments.clear();
        }

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            CommentViewHolder commentViewHolder;
            View view;
            // Row views are inflated once and then reused; the holder kept in the tag saves
            // repeated findViewById lookups.
            if (convertView == null) {
                view = View.inflate(playerActivity,
                        R.layout.list_item_topic_player_comments, null);
                commentViewHolder = new CommentViewHolder();
                commentViewHolder.photoView = (SelectableRoundedImageView) view.findViewById(R.id.topic_player_comment_photo);
                commentViewHolder.timeView = (TextView) view.findViewById(R.id.topic_player_comment_time);
                commentViewHolder.contentView = (TextView) view.findViewById(R.id.topic_player_comment_content);
                commentViewHolder.nameView = (TextView) view.findViewById(R.id.topic_player_comment_name);
                view.setTag(commentViewHolder);
            } else {
                view = convertView;
                commentViewHolder = (CommentViewHolder) view.getTag();
            }
            TopicComment commentItem = comments.get(i);
            commentViewHolder.nameView.setText(commentItem.getUserName());
            commentViewHolder.timeView.setText(commentItem.getDisplayTime());
            commentViewHolder.contentView.setText(commentItem.getCommentContent());

            // The avatar URL is the comment's material server URL followed directly by its image
            // path, with no separator added.
            imageLoader.displayImage(commentItem.getMaterialServerUrl()
                    + commentItem.getImageUrl(), commentViewHolder.photoView);
            return view;
        }
    }

    /**
     * Caches the four child views of one comment row.
     */
    class CommentViewHolder {
        private SelectableRoundedImageView photoView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;

        private CommentViewHolder() {}
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Fetches the page at the offset that appendComments last advanced to.
        loadComments();
    }
}
