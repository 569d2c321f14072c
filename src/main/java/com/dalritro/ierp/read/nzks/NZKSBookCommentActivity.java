/*
 * Shows the comments for one book, whose id comes from the launching intent, in a paged list, and
 * lets the user post a new comment. onCreate wires the views and starts the first page load.
 * loadComments and submitComment queue GET requests on one NoHttp queue, tagged REQUEST_LOAD or
 * REQUEST_COMMIT, and onSucceed and onFailed switch on that tag. Loaded rows build up in comments,
 * which CommentAdapter renders, while offset holds where the next page starts. A successful post
 * empties the list, resets offset to zero and loads again from the first page.
 */
package com.dalritro.ierp.read.nzks;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.nzks.BookComment;
import com.dalritro.ierp.bean.nzks.ResponseBookComment;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.joooonho.SelectableRoundedImageView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.ApiClient;
import unnamed.AppUtils;

public class NZKSBookCommentActivity extends BaseChildActivity implements IPowerListView.OnXListViewListener, OnResponseListener<String> {

    public final static String TAG = NZKSBookCommentActivity.class.getSimpleName();

    /**
     * Intent extra key for the book id, which both requests send as nezhaId.
     */
    public final static String EXTRA_ID = "ID";

    /**
     * Request tags passed to requestQueue.add; they come back as the what argument, so the
     * callbacks can tell a page load from a post.
     */
    private final static int REQUEST_LOAD = 1;
    private final static int REQUEST_COMMIT = 2;

    private UserBean user;

    private String bookId;
    private View commitButton;
    private IPowerListView listView;
    private EditText inputEdit;
    private CommentAdapter adapter;
    /**
     * Rows shown by CommentAdapter; grows by one page per successful load and is emptied only
     * after a successful post.
     */
    private List<BookComment> comments;

    /**
     * Start index of the next page, advanced by pageSize only while the server reports more rows
     * than are held. With a total of 25, offset becomes 10 after the first page and 20 after the
     * second; the third page brings the count to 25 and offset stays 20.
     */
    private int offset = 0;
    private int pageSize = 10;

    /**
     * Set while a post is in flight; dismissLoading closes it and sets it back to null.
     */
    private Dialog loadingDialog;

    private Gson gson;
    private RequestQueue requestQueue;
    private ApiClient serverConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nzks_book_comment);
        bookId = getIntent().getStringExtra(EXTRA_ID);

        gson = MyApplication.getInstance().getGson();
        user = AppPreferences.getInstance().getUser();
        comments = new ArrayList<>();
        serverConfig = new ApiClient();
        requestQueue = NoHttp.newRequestQueue();

        listView = (IPowerListView) findViewById(R.id.nzks_book_comment_listview);
        commitButton = findViewById(R.id.nzks_book_comment_commit);
        inputEdit = (EditText) findViewById(R.id.nzks_book_comment_input);

        setTitleText("评论");

        // 事件处理
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        // Both pull gestures start off; onSucceed turns load-more on only when more pages remain,
        // and onLoadMore is the only way further pages are fetched.
        listView.setPullLoadEnable(false);  //关闭上滑刷新
        listView.setPullRefreshEnable(false);   //关闭下拉刷新
        listView.setXListViewListener(this);    //设置滑动监听

        // First page, with offset still 0.
        loadComments();        // 加载评论
    }

    private void loadComments() {
        // Shows the footer's loading state; each REQUEST_LOAD outcome, success or failure, ends it
        // with stopLoadMore.
        listView.startLoadMore(); //显示上拉加载View

        String url = serverConfig.getBaseUrl() + "/phone/activity/nezhaComment/findPageByNezhaId.json?";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request.add("nezhaId", bookId);
        request.add("token", user.getToken());
        // start is the zero-based row offset and length the page size, so the first call asks for
        // rows 0 to 9.
        request.add("start", offset);
        request.add("length", pageSize);
        // Runs asynchronously; the result arrives in onSucceed or onFailed with what set to
        // REQUEST_LOAD.
        requestQueue.add(REQUEST_LOAD, request, this);
    }

    // 提交评论
    private void submitComment() {
        // Trimmed, so input made only of spaces counts as empty and shows the toast instead of
        // sending a request.
        String comment = inputEdit.getText().toString().trim();

        if (comment.length() > 0) {
            // 显示对话框
            loadingDialog = AppUtils.showLoadingDialog(this);

            String url = serverConfig.getBaseUrl() + "/phone/activity/nezhaComment/insert.save?";
            Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
            request.add("nezhaId", bookId);
            request.add("token", user.getToken());
            // The text travels as a query parameter because the request is a GET.
            request.add("comment", comment);
            requestQueue.add(REQUEST_COMMIT, request, this);
        } else {
            AppUtils.showShortToast("请输入评论内容", this);
        }
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Log.i(TAG, "onSucceed = " + response.get());

        ResponseBookComment responseComments;
        BaseBean base;
        List<BookComment> tmpComments;

        switch (what) {
            case REQUEST_LOAD:
                try {
                    // If parsing fails or a field is missing, control jumps to the catch below,
                    // which does nothing, and then reaches stopLoadMore.
                    responseComments = gson.fromJson(response.get(), ResponseBookComment.class);
                    // A non-zero code leaves the list and offset unchanged.
                    if (responseComments.getCode() == 0) {
                        tmpComments = responseComments.getData().getRows();

                        if (tmpComments != null && tmpComments.size() > 0) {
                            comments.addAll(tmpComments);   // 添加数据到评论列表
                            // Compares the accumulated count with the server total; once they are
                            // equal, load-more is switched off.
                            if (comments.size() == responseComments.getData().getTotal()) {
                                listView.setPullLoadEnable(false);  // 取消上滑动加载更多
                            } else {
                                listView.setPullLoadEnable(true);
                                // 修改偏移量
                                offset += pageSize;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page ends paging, however many rows are already shown.
                            AppUtils.showShortToast("暂无评论", this);

                            listView.setPullLoadEnable(false);  // 取消上滑动加载更多
                        }
                    }
                } catch (Exception e) {

                }
                listView.stopLoadMore();   // 停止加载更多
                break;
            case REQUEST_COMMIT:
                try {
                    // 取消显示对话框
                    dismissLoading();

                    base = gson.fromJson(response.get(), BaseBean.class);

                    if (base.getCode() == 0) {
                        // The list is rebuilt from the first page with the server's data instead
                        // of adding the new row locally, so offset must go back to 0 before
                        // loadComments runs.
                        comments.clear();
                        adapter.notifyDataSetChanged();

                        offset = 0;
                        loadComments();

                        AppUtils.showShortToast("评论成功", this);
                        // The input is cleared only on success; after a failure the text stays for
                        // another try.
                        inputEdit.setText("");
                    } else {
                        AppUtils.showShortToast("评论失败", this);
                    }
                } catch (Exception e) {

                }
                break;
        }

    }

    @Override
    public void onFailed(int what, Response<String> response) {
        switch (what) {
            case REQUEST_LOAD:
                // Re-enables load-more so the user can retry; offset is unchanged after a failure,
                // so the same page is requested again.
                listView.setPullLoadEnable(true);  // 开启上滑动加载更多
                listView.stopLoadMore();   // 停止加载更多
                break;
            case REQUEST_COMMIT:
                dismissLoading();
                AppUtils.showShortToast("评论失败", this);
                break;
        }
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Fetches the page at the current offset.
        loadComments();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled and the queue stopped before the activity is torn down.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Renders comments using a view holder; getCount reports 0 while the list is null.
     */
    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder = null;
            // A row view is inflated once and its child views cached in a CommentViewHolder stored
            // as the tag; recycled views reuse that tag.
            if (convertView == null) {
                convertView = View.inflate(NZKSBookCommentActivity.this, R.layout.list_item_topic_player_comments, null);
                holder = new CommentViewHolder();
                holder.photo = (SelectableRoundedImageView) convertView.findViewById(R.id.topic_player_comment_photo);
                holder.name = (TextView) convertView.findViewById(R.id.topic_player_comment_name);
                holder.time = (TextView) convertView.findViewById(R.id.topic_player_comment_time);
                holder.content = (TextView) convertView.findViewById(R.id.topic_player_comment_content);

                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            // 获取当前评论
            BookComment comment = comments.get(position);
            holder.name.setText(comment.getUserName());
            holder.time.setText(comment.getDisplayTime());
            holder.content.setText(comment.getComment());

            // 显示图像
            AppUtils.displayImage(comment.getServerUrl() + File.separator + comment.getImgUrl(), holder.photo);

            return convertView;
        }
    }

    class CommentViewHolder {
        SelectableRoundedImageView photo;
        TextView name;
        TextView time;
        TextView content;
        View footer;
        View divider;
    }

    /**
     * 取消显示对话框
     */
    private void dismissLoading() {
        // Does nothing when no dialog is open, and nulling the field makes a repeated call a
        // no-op.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
