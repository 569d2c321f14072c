/*
 * Shows a video's details in a list header and pages its comments beneath it, letting the user
 * post, praise and delete comments. Each network call runs on its own background thread and
 * reports back by posting a message to CommentHandler, which applies the result on the main thread
 * through the fragment's methods. Page loads share pageOffset, fetching and fetchGeneration:
 * fetchComments claims the single load slot, and the handler frees it and advances the offset only
 * for results of the current generation. onActivityCreated must run before loadForVideo is called,
 * since it builds the adapter, service and handler. showVideoDetail fills the header and reveals
 * the list.
 */
package com.dalritro.ierp.course.player;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.NetReplyUp;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetVideoComments;
import com.dalritro.ierp.bean.NetVideoCommentsSubmit;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.VideoComments;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.course.directorysearch.VideoClassSearchActivity;
import com.dalritro.ierp.widget.IPowerListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CourseVideoApi;
import unnamed.ConfirmDialog;
import unnamed.CommentDialog;
import unnamed.ReplyMenuDialog;
import unnamed.VideoCommentAdapter;

/**
 * Takes clicks on header and reply views, row taps, pull-to-load, row menu choices and the
 * adapter's like and reply buttons, and sends them into the same network helpers.
 */
public class VideoPlayerCommentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        IPowerListView.OnXListViewListener, ReplyMenuDialog.ReplyMenuListener, VideoCommentAdapter.CommentActionListener {
    private TextView titleView;
    private TextView schoolView;
    private TextView teacherView;
    private TextView playCountView;
    private TextView collectCountView;
    private TextView praiseCountView;
    private TextView typeView;
    private TextView descView;
    private TextView replyTextView;

    /**
     * Offset of the next page to request; loadForVideo resets it to zero, and it moves on by 10
     * only when a page of the current generation arrives.
     */
    private int pageOffset;
    /**
     * Bumped by each loadForVideo; fetch threads carry the value they started with, so the handler
     * can drop results that belong to an earlier video.
     */
    private int fetchGeneration;
    /**
     * True while a page request of the current generation is outstanding; fetchComments returns
     * early while it is set.
     */
    private boolean fetching;
    private EditText replyInput;

    private CommentDialog commentDialog;
    private Handler handler;

    private String typeId;

    private VideoCommentAdapter commentAdapter;
    /**
     * Set from a loaded page's end flag; when true, updateLoadingState turns pull-to-load off.
     */
    boolean noMoreData;
    private RelativeLayout replyLayout;
    private Button replyButton;
    /**
     * The host activity, if it implements the interface; it is told to hide its own controls while
     * the reply box is open and to show them again afterwards.
     */
    private ReplyVisibilityListener replyListener;
    private FinalBitmap imageLoader;
    private ImageView userIconView;
    /**
     * Message codes sent from the worker threads to CommentHandler; page results also carry the
     * fetch generation in arg1 and an end flag in arg2.
     */
    private static final int MSG_COMMENTS_LOADED = 0;
    private static final int MSG_LOAD_FAILED = 1;
    private static final int MSG_REPLY_SUCCESS = 2;
    private static final int MSG_REPLY_FAILED = 3;
    private static final int MSG_DELETE_SUCCESS = 4;
    private static final int MSG_DELETE_FAILED = 5;
    /**
     * Non-null while a comment submission is in progress; sendReply refuses a second submission
     * until the handler cancels and clears it.
     */
    private Dialog progressDialog;

    private static final int MSG_PRAISE_SUCCESS = 6;
    private static final int MSG_PRAISE_FAILED = 7;
    private String videoId;
    private CourseVideoApi commentService;

    interface ReplyVisibilityListener {
        void setReplyVisible(boolean visible);
    }


    /**
     * Rows per page; the handler's step of 10 and the end test in fetchComments both assume this
     * same value.
     */
    private final int pageSize = 10;
    private IPowerListView listView = null;

    private List<VideoComments> comments;
    /**
     * Login state last seen by this fragment; onResume compares it with the current state to load
     * the avatar after a login.
     */
    private Boolean loggedIn = false;

    /**
     * Creates the empty list that the adapter will share, so later clear, add and remove calls on
     * it show up once notifyDataSetChanged runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageOffset = 0;
        comments = new ArrayList<VideoComments>();
        imageLoader = ((MyApplication) getActivity().getApplication()).getBitmapCache();
        loggedIn = AppPreferences.getInstance().isLoggedIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View context = inflater.inflate(R.layout.fragment_video_player_comments, null);
        listView = (IPowerListView) context.findViewById(R.id.main_listview);
        replyLayout = (RelativeLayout) context.findViewById(R.id.reply_layout);
        replyButton = (Button) context.findViewById(R.id.replay_btn);
        replyButton.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        replyInput = (EditText) context.findViewById(R.id.reply_input_edit);

        View header = inflater.inflate(R.layout.fragment_video_player_comments_listview_header, null);
        titleView = (TextView) header.findViewById(R.id.video_title);
        schoolView = (TextView) header.findViewById(R.id.video_school);
        teacherView = (TextView) header.findViewById(R.id.video_teacher);
        playCountView = (TextView) header.findViewById(R.id.video_player_count);
        userIconView = (ImageView) header.findViewById(R.id.user_icon_img);
        collectCountView = (TextView) header.findViewById(R.id.video_collection_count);
        praiseCountView = (TextView) header.findViewById(R.id.video_praise_count);
        typeView = (TextView) header.findViewById(R.id.video_type);
        descView = (TextView) header.findViewById(R.id.video_des);
        replyTextView = (TextView) header.findViewById(R.id.reply_textv);
        replyTextView.setOnClickListener(this);
        // The video details live in a list header, so they scroll together with the comments.
        listView.addHeaderView(header);
        // Kept hidden until showVideoDetail has data to put in the header.
        listView.setVisibility(View.GONE);

        loggedIn = AppPreferences.getInstance().isLoggedIn();

        listView.setOnItemClickListener(this);

        return context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the avatar only on a change from logged out to logged in, such as coming back from
        // a login screen; the flag is refreshed either way.
        if (!loggedIn) {
            if (AppPreferences.getInstance().isLoggedIn()) {
                UserBean user = AppPreferences.getInstance().getUser();
                imageLoader.display(userIconView, user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl());
            }
        }

        loggedIn = AppPreferences.getInstance().isLoggedIn();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        teacherView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        // The adapter, service and handler are created here, so loadForVideo and any click that
        // starts a network call need this method to have run first.
        commentAdapter = new VideoCommentAdapter(getActivity(), comments, this);
        listView.setAdapter(commentAdapter);
        listView.init();
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Only pull-to-load is used; refresh stays off, which is why onRefresh is empty.
        listView.setPullRefreshEnable(false);

        commentService = new CourseVideoApi();
        handler = new CommentHandler(this);

        if (loggedIn) {
            UserBean user = AppPreferences.getInstance().getUser();
            AppUtils.displayImage(user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl(), userIconView, R.drawable.user_icon);
        } else {
            userIconView.setImageResource(R.drawable.user_icon);
        }

        if (getActivity() instanceof ReplyVisibilityListener) {
            replyListener = (ReplyVisibilityListener) getActivity();
        }
    }

    /**
     * Fills the header from the video detail and shows the list; the typeId stored here is what
     * the type link later passes to the search screen.
     */
    public void showVideoDetail(VideoDetailBean data) {
        listView.setVisibility(View.VISIBLE);
        videoDetail = data;
        titleView.setText(data.getCourseTitle());
        schoolView.setText(data.getSchool());
        teacherView.setText(data.getTeacherName());
        playCountView.setText(data.getPlayTimes() + "次");
        collectCountView.setText(data.getCollectNum() + "次");
        praiseCountView.setText(data.getPraiseTimes() + "次");
        typeView.setText(data.getHierarchyRelationText());
        if (data.getCourseDescr() != null) {
            // The description is HTML and is rendered as styled text; a null description leaves
            // the previous text in place.
            descView.setText(Html.fromHtml(data.getCourseDescr()));
        }
        typeId = data.getTypeId();
    }


    private VideoDetailBean videoDetail;

    public void hideKeyboard() {
        if (replyInput != null) {
            AppUtils.hideKeyboard(replyInput);
        }
    }

    /**
     * Closes the keyboard and any comment dialog that is showing, for callers outside the
     * fragment.
     */
    public void dismissPanels() {
        hideKeyboard();
        if (commentDialog != null && commentDialog.isShowing()) {
            commentDialog.dismiss();
        }
    }

    /**
     * Starts a fresh list for a video: it resets paging, clears the rows and bumps the generation,
     * so a page still in flight for the previous video is ignored when it lands. Example: a load
     * for video A runs with generation 1; loadForVideo(B) makes it 2 and clears fetching, B's load
     * starts at once, and the handler drops A's reply because its arg1 is 1.
     */
    public void loadForVideo(String videoId) {
        this.videoId = videoId;
        pageOffset = 0;
        noMoreData = false;
        fetchGeneration++;
        fetching = false;
        comments.clear();
        commentAdapter.notifyDataSetChanged();
        fetchComments();
    }

    private void showReplyBox(VideoComments data) {
        if (AppPreferences.getInstance().isLoggedIn()) {
            replyLayout.setVisibility(View.VISIBLE);
            replyInput.requestFocus();
            if (data != null) {
                String text = "//@" + data.getUserName() + ": " + data.getComment();
                replyInput.setText(text);
                replyInput.setSelection(0);
                replyButton.setText(R.string.reply_string_other);
            } else {
                replyInput.setText("");
                replyButton.setText(R.string.reply_string);
            }
            AppUtils.showKeyboard(replyInput);
            replyListener.setReplyVisible(false);
        } else {
            ConfirmDialog.showLoginDialog(getActivity());
        }
    }

    private void praiseComment(VideoComments comment) {
        sendPraise(comment);
    }

    @Override
    public void onClick(View v) {
        // The teacher link searches by the teacher's name as shown. The type link searches by the
        // typeId from showVideoDetail, which is still null before that has run.
        if (v.getId() == teacherView.getId()) {
            AppUtils.startActivityWithExtra(getActivity(), VideoClassSearchActivity.class, "key", teacherView.getText().toString());
        } else if (v.getId() == typeView.getId()) {
            AppUtils.startActivityWithExtra(getActivity(), VideoClassSearchActivity.class, "typeId", typeId);
        } else if (v.getId() == R.id.reply_textv) {
            showReplyBox(null);
        } else if (v.getId() == R.id.reply_layout) {
            //隐藏回复布局
            replyLayout.setVisibility(View.GONE);
            hideKeyboard();
            replyListener.setReplyVisible(true);
        } else if (v.getId() == replyButton.getId()) {
            // Input made only of whitespace counts as empty and is rejected with a toast before
            // any request is made.
            if (replyInput.getText().toString().trim().length() == 0) {
                AppUtils.showShortToast("请填写评论内容.", getActivity());
                return;
            }
            hideKeyboard();
            sendReply();
        }
    }

    /**
     * Reads videoId and pageOffset into locals before the thread starts, so the request uses the
     * values current when it was queued, even if loadForVideo changes them. On success or failure,
     * a message carries the captured generation back to the handler.
     */
    private void fetchComments() {
        if (fetching) {
            return;
        }
        fetching = true;
        final int generation = fetchGeneration;
        final String requestVideoId = videoId;
        final int requestOffset = pageOffset;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetVideoComments rdata = commentService.getComments(requestVideoId, requestOffset, pageSize);
                    // Only a non-null response with code 0 counts as success; a null response,
                    // another code or an exception all lead to MSG_LOAD_FAILED.
                    if (rdata != null && rdata.getCode() == 0) {
                        // The offset steps by 10, the same as pageSize. Example: with total 25,
                        // pages load at offsets 0, 10 and 20; after the third, the offset is 30,
                        // which is at least 25, so no more pages are offered.
                        // A null row list is also treated as the end of the data.
                        //到底了
                        boolean end = rdata.getData().getRows() == null || rdata.getData().getTotal().intValue() <= requestOffset + 10;
                        handler.obtainMessage(MSG_COMMENTS_LOADED, generation, end ? 1 : 0, rdata.getData().getRows()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_LOAD_FAILED, generation, 0).sendToTarget();
            }
        }).start();

    }

    /**
     * Posts the current input text as a new comment; the progress dialog doubles as the in-flight
     * marker.
     */
    private void sendReply() {
        if (progressDialog != null) {
            AppUtils.showShortToast("正在发表评论，请稍后再试!", getActivity());
            return;
        }

        progressDialog = AppUtils.showLoadingDialog(getActivity());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetVideoCommentsSubmit submit = commentService.submitComment(videoId, replyInput.getText().toString());

                    if (submit != null && submit.getCode() == 0) {
                        // The comment returned by the server is the one inserted at the top of the
                        // list.
                        handler.obtainMessage(MSG_REPLY_SUCCESS, submit.getData()).sendToTarget();
                        return;
                    } else if (submit != null) {
                        handler.obtainMessage(MSG_REPLY_FAILED, submit.getMessage()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a null response or an exception; with no text attached, the handler
                // shows its default failure toast.
                handler.obtainMessage(MSG_REPLY_FAILED).sendToTarget();
            }
        }).start();

    }

    /**
     * Deletes on the server and, on success, hands the same comment object back so the handler
     * removes it from the list.
     */
    private void sendDelete(final VideoComments comment) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetSimpleObject del = commentService.deleteComment(comment.getCommentId());
                    if (del != null && del.getCode() == 0) {
                        handler.obtainMessage(MSG_DELETE_SUCCESS, comment).sendToTarget();
                        return;
                    } else if (del != null) {
                        handler.obtainMessage(MSG_DELETE_FAILED, del.getMessage()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_DELETE_FAILED).sendToTarget();
            }
        }).start();
    }

    /**
     * Sends one praise for the comment; the local count changes only once the server answers with
     * code 0.
     */
    private void sendPraise(final VideoComments comment) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetReplyUp up = commentService.updateCommentPraise(comment.getCommentId());
                    if (up != null && up.getCode() == 0) {
                        handler.obtainMessage(MSG_PRAISE_SUCCESS, comment).sendToTarget();
                        return;
                    } else if (up != null) {
                        handler.obtainMessage(MSG_PRAISE_FAILED, up.getMessage()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(MSG_PRAISE_FAILED).sendToTarget();
            }
        }).start();

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        fetchComments();
    }

    /**
     * When more pages remain, only pull-to-load is switched on; refresh is left as it was.
     */
    private void updateLoadingState() {
        // stop offering more pages once the last one has arrived
        if (noMoreData) {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * Leaves the offset and rows untouched, so the next pull-to-load asks for the same page again.
     */
    private void onLoadFailed() {
        AppUtils.showShortToast("评论数据请求失败!", getActivity());
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * A null page adds nothing, although the handler has already moved pageOffset on by then.
     */
    private void appendComments(List<VideoComments> data) {
        if (data != null) {
            comments.addAll(data);
            commentAdapter.notifyDataSetChanged();
        }
        comments.size();
    }

    /**
     * Inserts the new comment at index 0 of the shared list so it shows first, then closes the
     * reply box and gives the host its controls back.
     */
    private void onReplySuccess(VideoComments comments) {
        replyInput.setText("");
        replyLayout.setVisibility(View.GONE);
        replyListener.setReplyVisible(true);
        this.comments.add(0, comments);
        listView.smoothScrollToPosition(2);
        commentAdapter.notifyDataSetChanged();
        AppUtils.showShortToast("回复成功", getActivity());
    }


    @Override
    public void onLike(int position) {
        System.out.println("position:up" + position);
        praiseComment(comments.get(position));
    }

    /**
     * Updates the row locally after a successful praise: one more praise, marked as praised, and
     * highlighted through the adapter.
     */
    public void applyPraise(VideoComments comment) {
        comment.setPraise(comment.getPraise()+1);
        comment.setIsPraise(true);
        commentAdapter.setHighlightCommentId(comment.getCommentId());
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * List.remove uses equals, so this removes the first row equal to the comment object that the
     * delete thread was given.
     */
    public void removeComment(VideoComments comment) {
        comments.remove(comment);
        commentAdapter.notifyDataSetChanged();
    }


    @Override
    public void onReply(int position) {
        showReplyBox(comments.get(position));
    }

    /**
     * The position here is resolved through the list view, where the header occupies the first
     * position. That is unlike onLike and onReply, which index the comments list
     * directly.
     */
    @Override
    public void onMenuSelected(int position, String type) {
        VideoComments comment = (VideoComments) listView.getItemAtPosition(position);
        // Menu types other than these three are ignored.
        if (type.equals("up")) {
            praiseComment(comment);
        } else if (type.equals("reply")) {
            showReplyBox(comment);
        } else if (type.equals("delete")) {
            deleteComment(comment);
        }
    }

    public void deleteComment(final VideoComments comment) {
        sendDelete(comment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the header gives null here, because the header was added without data, so no
        // menu opens.
        VideoComments data = (VideoComments) parent.getItemAtPosition(position);
        if (data != null) {
            boolean isMine = false;
            if (AppPreferences.getInstance().isLoggedIn()) {
                // Ownership is decided by comparing the row's user id with the logged-in user's; a
                // logged-out user is never treated as the author.
                isMine = data.getUserId().equals(AppPreferences.getInstance().getUser().getUserId());
            }
            // The position is passed as text and comes back to onMenuSelected.
            ReplyMenuDialog.showMenu(getActivity(), position + "", data.isPraise(), isMine, VideoPlayerCommentFragment.this);
        }
    }

    public boolean isReplyVisible() {
        return replyLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides only the layout; unlike a click on reply_layout, it leaves the keyboard and the host's
     * controls as they are.
     */
    public void hideReplyLayout() {
        replyLayout.setVisibility(View.GONE);
    }

    /**
     * Holds the fragment weakly so a pending message does not keep a finished fragment alive, and
     * drops messages once the fragment is gone or detached.
     */
    static class CommentHandler extends Handler {
        WeakReference<VideoPlayerCommentFragment> fragmentRef;

        CommentHandler(VideoPlayerCommentFragment fragment) {
            this.fragmentRef = new WeakReference<VideoPlayerCommentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerCommentFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            // Any message that arrives closes an open progress dialog and frees sendReply for the
            // next submission.
            if (fragment.progressDialog != null) {
                fragment.progressDialog.cancel();
                fragment.progressDialog = null;
            }

            // Runs for every message type, so the pull-to-load state follows noMoreData as last
            // set by a loaded page.
            fragment.updateLoadingState();

            switch (msg.what) {
                case MSG_COMMENTS_LOADED:
                    // Results from an older generation are dropped without touching fetching,
                    // which loadForVideo already cleared for the new load.
                    if (msg.arg1 == fragment.fetchGeneration) {
                        fragment.fetching = false;
                        fragment.pageOffset += 10;//下一页
                        fragment.noMoreData = msg.arg2 == 1;
                        // Called again now that noMoreData reflects this page's end flag.
                        fragment.updateLoadingState();
                        fragment.appendComments((List<VideoComments>) msg.obj);
                    }
                    break;
                case MSG_REPLY_SUCCESS:
                    fragment.onReplySuccess((VideoComments) msg.obj);
                    break;
                case MSG_REPLY_FAILED:
                    // The server's failure text, if it sent one, is shown as is; otherwise a fixed
                    // text is shown.
                    String data = (String) msg.obj;
                    if (data != null) {
                        AppUtils.showShortToast(data, fragment.getActivity());
                    } else {
                        AppUtils.showShortToast("发表失败!", fragment.getActivity());
                    }
                    break;
                case MSG_DELETE_FAILED:
                    data = (String) msg.obj;
                    if (data != null) {
                        AppUtils.showShortToast(data, fragment.getActivity());
                    } else {
                        AppUtils.showShortToast("删除失败!", fragment.getActivity());
                    }
                    break;
                case MSG_DELETE_SUCCESS:
                    fragment.removeComment((VideoComments) msg.obj);
                    break;
                case MSG_PRAISE_SUCCESS:
                    fragment.applyPraise((VideoComments) msg.obj);
                    break;
                case MSG_PRAISE_FAILED:
                    data = (String) msg.obj;
                    if (data != null) {
                        AppUtils.showShortToast(data, fragment.getActivity());
                    } else {
                        AppUtils.showShortToast("点赞失败了,不要灰心,再来一次!", fragment.getActivity());
                    }
                    break;
                case MSG_LOAD_FAILED:
                    // As with loaded pages, a failure from an older generation is ignored, so it
                    // cannot free the slot of the current load or show a toast for it.
                    if (msg.arg1 == fragment.fetchGeneration) {
                        fragment.fetching = false;
                        fragment.onLoadFailed();
                    }
                    break;
            }
        }
    }


}
