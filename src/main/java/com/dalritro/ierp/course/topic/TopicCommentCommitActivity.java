/*
 * Lets the user rate and comment on one topic passed in the launching intent, then submits both on
 * a background thread. The click handler checks the input, shows a loading dialog and starts the
 * request. The worker thread posts a success or failure message to the handler on the main thread.
 * On success the handler finishes with result code 100; on failure it toasts the server message.
 * In both cases it dismisses the dialog.
 */
package com.dalritro.ierp.course.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.TopicApi;

/**
 * 课程－专题类－评论提交Activity
 *
 */
public class TopicCommentCommitActivity extends BaseChildActivity {
    /**
     * Topic being judged, read from the "data" extra; its id is both submitted and returned in the
     * result.
     */
    private TopicItem topicItem;
    private SimpleRatingBar ratingBar;
    private EditText commentEdit;
    private Button commitButton;

    /**
     * Message codes passed from the submit thread to the handler.
     */
    private final static int commitSuccessWhat = 1;
    private final static int commitFailWhat = 2;
    /**
     * Set when a submission starts and cleared by the handler once a reply arrives.
     */
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_judge);

        topicItem = (TopicItem) getIntent().getSerializableExtra("data");

        ratingBar = (SimpleRatingBar) findViewById(R.id.topic_judge_ratingbar);
        commentEdit = (EditText) findViewById(R.id.topic_judge_edit);
        commitButton = (Button) findViewById(R.id.topic_judge_commit);

        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();

        setTitleText("评价");

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitComment();
            }
        });

        // 延时弹出
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread about 300 ms after creation, after the edit field
                // has requested focus, so the keyboard opens on the comment box.
                InputMethodManager inputManager =
                        (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentEdit, 0);
            }
        }, 300);

        // Default rating; with the doubling in commitComment this submits a score of 10 unless the
        // user changes it.
        ratingBar.setRating(5.0f);
    }

    private void commitComment() {
        // The rating is doubled and truncated to an int, so 3.5 becomes 7 and 0.4 becomes 0, which
        // the next check rejects.
        final int score = (int) (ratingBar.getRating()*2);
        if(score == 0) {
            AppUtils.showShortToast("评分不能为0", this);
            return;
        }
        if(commentEdit.length() == 0) {
            AppUtils.showShortToast("评论内容不能为空", this);
            return;
        }

        loadingDialog = AppUtils.showLoadingDialog(this);
        new Thread() {
            @Override
            public void run() {
                BaseBean baseBean = new TopicApi()
                        .submitComment(topicItem.getId(), commentEdit.getText().toString(), score);
                // A null reply or any nonzero code counts as failure; the toast then shows the
                // server message, or an empty string when there was no reply.
                if (baseBean == null || baseBean.getCode() != 0) {
                    handler.obtainMessage(commitFailWhat, baseBean == null ? "" : baseBean.getMessage()).sendToTarget();
                }else
                    handler.obtainMessage(commitSuccessWhat).sendToTarget();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Hands the topic id back to the caller under result code 100 before closing.
                case commitSuccessWhat:
                    Intent intent = new Intent();
                    intent.putExtra("id", topicItem.getId());
                    setResult(100, intent);

                    finish();
                    break;
                case commitFailWhat:
                    AppUtils.showShortToast(msg.obj.toString(), TopicCommentCommitActivity.this);
                    break;
            }

            if(loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    };
}
