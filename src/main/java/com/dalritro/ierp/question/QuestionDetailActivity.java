/*
 * Shows one question passed in the launching Intent under "data" with its answers. The viewer can
 * play an answer's audio, praise it, record a view of it and collect the question, and the
 * question's author can accept one answer as best. onCreate fills the header from the passed
 * Question, then asks the server for a fresh copy; successful detail and answer-list responses
 * replace the shared question and answers fields and refresh AnswerAdapter, which reads answers,
 * playingPosition and currentUser on every bind. Queued requests report back to this activity's
 * listener keyed by request code, while the praise and view calls block on their own threads and
 * return results through messageHandler.
 */
package com.dalritro.ierp.question;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.question.Answer;
import com.dalritro.ierp.bean.question.AnswerListResponse;
import com.dalritro.ierp.bean.question.Question;
import com.dalritro.ierp.bean.question.QuestionImage;
import com.dalritro.ierp.bean.question.QuestionResponse;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.ConfirmDialog;

public class QuestionDetailActivity extends BaseChildActivity
    implements android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnPreparedListener, View.OnClickListener, OnResponseListener<String> {

    private static final String TAG = "QuestionDetailActivity";
    /**
     * Request codes the shared listener switches on in onSucceed: 1 is the question detail, 2 the
     * answer list and 3 adding a collection.
     */
    private final int detailRequestCode = 1;
    private final int answerListRequestCode = 2;
    private final int playRequestCode = 1;
    private final int praiseRequestCode = 2;
    private final int collectRequestCode = 3;
    /**
     * One queue carries every asynchronous request from this screen; onDestroy cancels everything
     * still in it and stops it.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue();
    private ApiClient serverUrlProvider = new ApiClient();
    private LinearLayout imageContainer;
    private MediaPlayer player;
    /**
     * Loading dialog, set only by acceptAnswer. Each onFinish dismisses it and sets it back to
     * null, so a second finish finds nothing to dismiss.
     */
    private Dialog progressDialog;
    /**
     * Starts as the Intent copy and is replaced by the server copy when the detail request
     * succeeds; ids for later requests and the collected flag are read from whichever copy is
     * current.
     */
    private Question question;
    private Context context;
    private TextView usernameView;
    private ImageView userPhotoView;
    private TextView knowledgeView;
    private TextView titleView2;
    private TextView contentView;
    private TextView timeView;
    private ListView listView;
    private ImageView collectionButton;
    private AnswerAdapter adapter;
    /**
     * Rows shown by AnswerAdapter. It may be null, in which case the adapter reports zero rows. A
     * successful detail or answer-list response replaces the whole list.
     */
    private List<Answer> answers;
    /**
     * Row index of the answer whose audio is being prepared or played, or -1 for none. getView
     * shows the playing label and animation only on this row.
     */
    private int playingPosition = -1;
    private UserBean currentUser;
    /**
     * Author of the question as passed in the Intent; getView compares it with the current user to
     * decide whether accept buttons appear.
     */
    private String questionUserId;
    private Gson gson;
    /**
     * Brings results from the worker threads in praiseAnswer back to the handler's thread: what 1
     * refreshes the list, and what 2 shows obj as a short toast.
     */
    private Handler messageHandler;

    public QuestionDetailActivity() {
        // The user is read once, when the activity is built; the token and user id used by the
        // requests below come from this copy.
        currentUser = AppPreferences.getInstance().getUser();
        // A Handler built without a Looper binds to the Looper of the thread running this
        // constructor, so messages are handled there and not on the sending thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msgx) {
                super.handleMessage(msgx);
                switch(msgx.what) {
                    case 1: 
                        // List refreshes are routed through this case so that worker threads never
                        // call the adapter themselves.
                        adapter.notifyDataSetChanged();
                    break;

                    case 2: 
                        AppUtils.showShortToast(msgx.obj.toString(), QuestionDetailActivity.this);
                    break;
                }
            }
        };
    }

    /**
     * Fills the header from the Intent copy at once, so the screen is not blank while the detail
     * request is in flight. The player and the answer button are set up next, before any response
     * can arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        // The caller must supply a Question under "data"; the next line already dereferences it.
        question = (Question)getIntent().getSerializableExtra("data");
        questionUserId = question.getUserId();
        usernameView = (TextView)findViewById(R.id.question_detail_username);
        userPhotoView = (ImageView)findViewById(R.id.question_detail_user_photo);
        knowledgeView = (TextView)findViewById(R.id.question_detail_knowledge);
        titleView2 = (TextView)findViewById(R.id.question_detail_title);
        contentView = (TextView)findViewById(R.id.question_detail_content);
        timeView = (TextView)findViewById(R.id.question_detail_time);
        imageContainer = (LinearLayout)findViewById(R.id.question_detail_image_lay);
        collectionButton = (ImageView)findViewById(R.id.question_detail_collection);
        usernameView.setText(question.getUserName());
        knowledgeView.setText(question.getHierarchyText());
        titleView2.setText(question.getTitle());
        contentView.setText(question.getContent());
        // Empty or null content removes the text view from the layout instead of leaving a blank
        // gap.
        if (TextUtils.isEmpty(question.getContent())) {
            contentView.setVisibility(View.GONE);
        }
        timeView.setText(question.getDisplayTime());
        // Image URLs here and below are the server prefix followed by the relative path;
        // String.valueOf turns a null prefix into the text "null" rather than throwing.
        AppUtils.displayImage(new StringBuilder(String.valueOf(question.getServerUrl())).append(question.getUserImgUrl()).toString(), userPhotoView, R.drawable.user_icon);
        knowledgeView.setText(question.getHierarchyText());
        setTitleText("问答详情");
        // Builds the full-size viewer's list: one absolute URL per question image, in the same
        // order as the thumbnails, so a thumbnail's index is also its position in this list.
        List imgs = question.getQuestionImgList();
        final ArrayList imgsList = new ArrayList();

        if (imgs != null) {
            QuestionImage im;
            for(Iterator iterator1 = imgs.iterator(); iterator1.hasNext(); imgsList.add((new StringBuilder(String.valueOf(im.getServerUrl()))).append(im.getImgUrl()).toString()))
                im = (QuestionImage)iterator1.next();
        }

        // Images fill the ImageView children of imageContainer in order, skipping other child
        // types, and i counts only ImageViews. Example: 2 images and 3 ImageViews load views 0 and
        // 1 with tags 0 and 1 and make the third INVISIBLE, so the row keeps its spacing.
        if(imgs != null && imgs.size() != 0) {
            int i = -1;
            for(int j = 0; j < imageContainer.getChildCount(); j++) {
                View childAt = imageContainer.getChildAt(j);
                if(childAt instanceof ImageView) {
                    childAt.setVisibility(View.VISIBLE);
                    i++;
                    if (imgs.size() > i) {
                        AppUtils.displayImage((new StringBuilder(String.valueOf(((QuestionImage)imgs.get(i)).getServerUrl()))).append(((QuestionImage)imgs.get(i)).getImgUrl()).toString(), (ImageView)childAt);
                        // The tag holds the image index, which the click handler parses back and
                        // passes as the viewer's start position.
                        childAt.setTag(Integer.valueOf(i));
                        childAt.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(QuestionDetailActivity.this, ImageScanActivity.class);
                                intent.putStringArrayListExtra("image", imgsList);
                                intent.putExtra("pos", Integer.parseInt(v.getTag().toString()));
                                QuestionDetailActivity.this.startActivity(intent);
                            }

                        });
                    }
                    else {
                        childAt.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } else {
            // With no images the whole container is GONE, so none of the thumbnail slots take up
            // space.
            imageContainer.setVisibility(View.GONE);
        }
        gson = app.getGson();
        context = this;
        listView = (ListView)findViewById(R.id.question_detail_listview);
        // The adapter is attached before any response arrives, so the teacher answers carried in
        // the Intent show at once until the detail response replaces them.
        adapter = new AnswerAdapter();
        listView.setAdapter(adapter);
        answers = question.getTeacherAnswer();
        adapter.notifyDataSetChanged();

        // A single player is reused for every answer: playAudio resets it before each new source,
        // the callbacks below track its state and onDestroy releases it.
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);

        // The collection button is set up only after this request succeeds, in
        // updateCollectionState. setupAnswerButton still sees the Intent copy of the question.
        loadQuestion();
        setupAnswerButton();
    }

    /**
     * An already collected question ("1") gets the selected icon and no click listener. Any other
     * value wires the button to this activity, so a tap calls collectQuestion. In both cases the
     * button then becomes visible.
     */
    private void updateCollectionState() {
        if ("1".equals(question.getIsHasCollect())) {
            collectionButton.setImageResource(R.drawable.icon_collection_sel);
        } else {
            collectionButton.setOnClickListener(this);
        }
        collectionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the collection button is registered with this activity as its click listener, so no
        // other view ids need handling here.
        if (v.getId() == R.id.question_detail_collection) {
            collectQuestion();
        }
    }

    private void setupAnswerButton() {
        rightTextButton.setText("回答");
        // The question's own author cannot answer it, so the right button is hidden for them.
        if (question.getUserId().equals(currentUser.getUserId())) {
            rightTextButton.setVisibility(View.GONE);
        } else {
            rightTextButton.setVisibility(View.VISIBLE);
        }
        // Users with a teacher record open the answer editor for a result with request code 1000.
        // Everyone else gets a web page for teacher registration, built with a token read fresh
        // from preferences.
        if (currentUser.getTeacher() != null) {
            rightTextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuestionDetailActivity.this, com.dalritro.ierp.question.QuestionAnswerEditActivity.class);
                    intent.putExtra("id", question.getId());
                    intent.putExtra("data", question);
                    startActivityForResult(intent, 1000);
                }

            });
        } else {
            rightTextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuestionDetailActivity.this, BaseChildWebActivity.class);
                    intent.putExtra("title", "");
                    String token = AppPreferences.getInstance().getUser().getToken();
                    intent.putExtra("url",
                            (new StringBuilder(String.valueOf(serverUrlProvider.getBaseUrl()))).append("/phone/answer/teacherRegister.view?token=").append(token).toString());
                    startActivity(intent);
                }

            });
        }
    }

    /**
     * Posts the question id with the token in the query string. The reply comes back to onSucceed
     * under collectRequestCode, which marks the icon as selected.
     */
    private void collectQuestion() {
        String token = currentUser.getToken();
        String url = (new StringBuilder(String.valueOf(serverUrlProvider.getBaseUrl()))).append("/phone/answer/insertCollection.save?token=").append(token).toString();
        Request request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("questionId", question.getId());
        requestQueue.add(collectRequestCode, request, this);
    }

    /**
     * Reloads only the answers, not the question. It runs after the answer editor reports success,
     * so a new answer appears without rebuilding the header.
     */
    private void loadAnswers() {
        String token = currentUser.getToken();
        String url = new StringBuilder().append(serverUrlProvider.getBaseUrl()).append("/phone/answer/findAnswerByQuestionId.json?token=").append(token).toString();
        Request request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("questionId", question.getId());
        requestQueue.add(answerListRequestCode, request, this);
    }

    /**
     * Fetches the question by id with a GET. The reply, under detailRequestCode, replaces both
     * question and answers.
     */
    private void loadQuestion() {
        String token = currentUser.getToken();
        String url = new StringBuilder().append(serverUrlProvider.getBaseUrl()).append("/phone/answer/findByIdForUser.json?token=").append(token).toString();
        Request request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request.add("id", question.getId());
        requestQueue.add(detailRequestCode, request, this);
    }

    @Override
    public void onStart(int what) {
    }

    /**
     * Each branch parses the body with gson and acts only when the reply's code is 0. Parse errors
     * are caught and printed, leaving the screen as it was. acceptAnswer uses its own listener, so
     * its replies never reach this switch.
     */
    @Override
    public void onSucceed(int what, Response<String> response) {
        String text = response.get();
        switch(what) {
        default:
        break;
        case detailRequestCode: 
        try{
            QuestionResponse questionResponse = gson.fromJson(text, QuestionResponse.class);
            if (questionResponse != null && questionResponse.getCode() == 0) {
                // Replacing the whole question lets updateCollectionState and later collect
                // requests read the server's flags rather than the Intent's.
                question = questionResponse.getData();
                answers = questionResponse.getData().getTeacherAnswer();
                adapter.notifyDataSetChanged();
                updateCollectionState();
            }
        } catch (Exception exp) {
            exp.printStackTrace(); }
        break;
        case answerListRequestCode: 
         try{
             AnswerListResponse ansResp = gson.fromJson(text, AnswerListResponse.class);
             if (ansResp != null && ansResp.getCode() == 0) {
                answers = ansResp.getData();
                adapter.notifyDataSetChanged();
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        }
        break;
        case collectRequestCode: 
            try {
                // An empty body parses to null; the resulting exception on the next line is caught
                // below, so nothing changes on screen.
                BaseBean baseObj = gson.fromJson(text, BaseBean.class);
                if (baseObj.getCode() == 0) {
                    collectionButton.setImageResource(R.drawable.icon_collection_sel);
                    AppUtils.showShortToast("收藏成功", this);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        break;
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        String errorMessage = response.get();
    }

    /**
     * Runs after every request queued with this listener, whether it succeeded or failed. It
     * dismisses a loading dialog if one is showing.
     */
    @Override
    public void onFinish(int what) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Playback ended. The player is stopped if it still reports playing, then reset to idle so the
     * next playAudio can set a new source, and the playing row is cleared so its animation stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "onCompletion");
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
                mp.stop();
            }
            mp.reset();
        }
        playingPosition = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the player, clears the playing row and shows the failure toast. Returning false means
     * MediaPlayer then also calls onCompletion, which repeats the reset and the refresh.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "onError");
        if (mp != null) {
            mp.reset();
        }
        playingPosition = -1;
        adapter.notifyDataSetChanged();
        AppUtils.showShortToast("播放失败", this);
        return false;
    }

    /**
     * Playback starts only here, once prepareAsync has finished, so playAudio never blocks the UI
     * thread while the source loads.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(TAG, "onPrepared");
        if (mp != null) {
            mp.start();
        }
    }

    /**
     * Tapping the row marked as playing while audio runs stops it and clears the mark. Tapping it
     * while it is still preparing starts preparation again. Tapping any other row resets the
     * player and prepares that row's URL. Example: row 2 playing, tap row 2 → stop,
     * playingPosition -1; then tap row 0 → reset, prepare, playingPosition 0.
     */
    private void playAudio(String url, int position) {
        try {
            if (playingPosition == position) {
                if (player.isPlaying()) {
                    player.pause();
                    player.stop();
                    playingPosition = -1;
                } else {
                    player.reset();
                    player.setDataSource(this, Uri.parse(url));
                    player.setLooping(false);
                    player.prepareAsync();
                    playingPosition = position;
                }
            } else {
                player.reset();
                player.setDataSource(this, Uri.parse(url));
                player.setLooping(false);
                player.prepareAsync();
                playingPosition = position;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception exp) {
            // If setDataSource throws, playingPosition keeps its previous value and the list is
            // not refreshed.
            exp.printStackTrace();
        }
    }

    /**
     * Asks for confirmation with the teacher's name in the message. Only the confirm action calls
     * acceptAnswer; cancelling does nothing.
     */
    private void confirmAccept(final Answer answer) {
        String text = new StringBuilder("确定采纳").append(answer.getTeacherName()).append("的回答为最佳答案？").toString();
        ConfirmDialog dialog = ConfirmDialog.createDialog(this, getString(R.string.warm_tip_text), text);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                acceptAnswer(answer);
            }

        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {

            @Override
            public void onCancel() {
            }

        });
        dialog.show();
    }

    /**
     * Shows the loading dialog and posts the answer id. The request uses its own listener with
     * code 0. On success the answer is marked accepted locally, without a reload. The refresh then
     * latches hasAcceptedAnswer, so every accept button hides and this row shows the accepted tag.
     */
    private void acceptAnswer(final Answer answer) {
        progressDialog = AppUtils.showLoadingDialog(this);
        String token = currentUser.getToken();
        String url = new StringBuilder()
        .append(serverUrlProvider.getBaseUrl()).append("/phone/answer/acceptedById.save?token=").append(token).toString();
        Request request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("id", answer.getId());
        requestQueue.add(0, request, new SimpleResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                String text = response.get();
                try {
                    BaseBean netBean = gson.fromJson(text, BaseBean.class);
                    if (netBean != null && netBean.getCode() == 0) {
                        answer.setIsAccepted(1);
                        adapter.notifyDataSetChanged();
                        messageHandler.obtainMessage(2, "采纳成功").sendToTarget();
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            public void onFinish(int what) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        });
    }

    /**
     * SyncRequestExecutor blocks the thread that calls it, so the praise GET runs on a new thread.
     * The count and the toast then go through messageHandler, because the adapter and toasts
     * belong to the UI thread.
     */
    private void praiseAnswer(final Answer answer) {
        new Thread() {
            @Override
            public void run() {
                String url = new StringBuilder(String.valueOf(serverUrlProvider.getBaseUrl())).append("/phone/answer/insertPraise.save?token=")
                        .append(currentUser.getToken()).toString();
                StringRequest req = new StringRequest(url, RequestMethod.GET);
                req.add("answerId", answer.getId());
                Response<String> response = SyncRequestExecutor.INSTANCE.execute(req);
                if (response.isSucceed()) {
                    String text = response.get();
                    BaseBean netBean = null;
                    try {
                        netBean = gson.fromJson(text, BaseBean.class);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    // On code 0 the shown count goes up by one locally, for example 4 → 5, without
                    // fetching the real total. Otherwise the server's message is shown, or the
                    // fixed failure text when there is none.
                    if (netBean != null && netBean.getCode() == 0) {
                        answer.setPraises(answer.getPraises() + 1);
                        messageHandler.obtainMessage(1).sendToTarget();
                        messageHandler.obtainMessage(2, "点赞成功").sendToTarget();
                    } else {
                        messageHandler.obtainMessage(2, netBean != null && netBean.getMessage() != null ? netBean.getMessage() : "点赞失败").sendToTarget();
                    } 
                } else {
                    messageHandler.obtainMessage(2, "点赞失败").sendToTarget();
                }
            }

        }.start();
    }

    /**
     * Reports to the server that the answer was opened; it is called when audio is played and when
     * an answer image is tapped. Nothing on screen changes, so the shown visit count stays as
     * loaded.
     */
    private void viewAnswer(final Answer answer) {
        new Thread() {
            @Override
            public void run() {
                String urlx = new StringBuilder(String.valueOf(serverUrlProvider.getBaseUrl())).append("/phone/answer/viewAnswer.save?token=")
                        .append(currentUser.getToken()).toString();
                StringRequest req = new StringRequest(urlx, RequestMethod.GET);
                req.add("answerId", answer.getId());
                Response<String> response = SyncRequestExecutor.INSTANCE.execute(req);
                if (response.isSucceed()) {
                    String text = response.get();
                    try {
                        BaseBean netBean = gson.fromJson(text, BaseBean.class);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                } 
            }

        }.start();
    }

    /**
     * Stops and releases the player and sets it to null, then cancels and stops the request queue
     * so no queued reply is handled for this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }

        requestQueue.cancelAll();
        requestQueue.stop();
    }

    /**
     * Only the answer editor's own request code 1000, answered with result code 1000, triggers an
     * answer reload; any other result leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1000 && requestCode == 1000) {
            loadAnswers();
        }
    }

    /**
     * Binds each element of answers to a row. Row state depends on playingPosition, on
     * hasAcceptedAnswer and on whether the current user asked the question.
     */
    class AnswerAdapter extends BaseAdapter {

        /**
         * Set only in notifyDataSetChanged and never set back to false, so it survives later
         * replacements of the answers list.
         */
        boolean hasAcceptedAnswer = false;

        private AnswerAdapter() {
        }

        @Override
        public int getCount() {
            return answers != null ? answers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup arg2) {
            View view;
            AnswerViewHolder holder;
            // Child views are found once per inflated row and kept in the holder tag. Recycled
            // rows keep the previous row's values, so every field below is set again on each bind.
            if (convertView == null) {
                holder = new AnswerViewHolder();
                view = getLayoutInflater().inflate(R.layout.list_item_question_detail_answer, null);
                holder.usernameView = (TextView)view.findViewById(R.id.item_question_detail_answer_username);
                holder.userPhotoView = (ImageView)view.findViewById(R.id.item_question_detail_answer_user_photo);
                holder.userDescView = (TextView)view.findViewById(R.id.item_question_detail_answer_user_des);
                holder.audioIconView = (ImageView)view.findViewById(R.id.item_question_detail_answer_audio_img);
                holder.audioButtonView = (TextView)view.findViewById(R.id.item_question_detail_answer_audio_button);
                holder.audioLayout = view.findViewById(R.id.item_question_detail_answer_audio_lay);
                holder.audioTimeView = (TextView)view.findViewById(R.id.item_question_detail_answer_audio_time);
                holder.audioDateView = (TextView)view.findViewById(R.id.item_question_detail_answer_audio_date);
                holder.answerImageContainer = (LinearLayout)view.findViewById(R.id.item_question_detail_image_lay);
                holder.praiseTimeView = (TextView)view.findViewById(R.id.item_question_detail_answer_praise_time);
                holder.readTimeView = (TextView)view.findViewById(R.id.item_question_detail_answer_read_time);
                holder.readLayout = view.findViewById(R.id.item_question_detail_answer_read_lay);
                holder.praiseLayout = view.findViewById(R.id.item_question_detail_answer_praise_lay);
                holder.acceptTagView = view.findViewById(R.id.item_question_detail_answer_accept_tag);
                holder.acceptButton = view.findViewById(R.id.item_question_detail_answer_accept_btn);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AnswerViewHolder)convertView.getTag();
            }
            final Answer answer = answers.get(pos);
            // Once an answer is accepted, only that row shows the accepted tag. Before that, only
            // the question's author sees accept buttons, and each button confirms accepting its
            // own row's answer.
            if (hasAcceptedAnswer) {
                holder.acceptButton.setVisibility(View.GONE);
                if (answer.getIsAccepted() == 1) {
                    holder.acceptTagView.setVisibility(View.VISIBLE);
                } else {
                    holder.acceptTagView.setVisibility(View.GONE);
                }
            } else {
                if (questionUserId.equals(currentUser.getUserId())) {
                    holder.acceptButton.setVisibility(View.VISIBLE);
                    holder.acceptButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmAccept(answer);
                        }

                    });
                } else {
                    holder.acceptButton.setVisibility(View.GONE);
                }
            }

            // isBuy drives the audio label: 0 is not purchased, 1 is tap to play and 2 is free
            // play.
            if (answer.getIsBuy() == 0) {
                holder.audioButtonView.setText("未购买");
            } else if (answer.getIsBuy() == 1) {
                holder.audioButtonView.setText("点击播放");
            } else {
                if (answer.getIsBuy() == 2) {
                    holder.audioButtonView.setText("免费播放");
                }
            }
            // The playing row overrides that label and runs the frame animation. The cast requires
            // the play-style drawable to be an AnimationDrawable.
            if (playingPosition == pos) {
                holder.audioButtonView.setText("播放中");
                holder.audioIconView.setImageResource(R.drawable.question_answer_voice_play_style);
                AnimationDrawable anim =  (AnimationDrawable)holder.audioIconView.getDrawable();
                anim.start();
            } else {
                holder.audioIconView.setImageResource(R.drawable.quesetion_voice3);
            }
            holder.usernameView.setText(answer.getTeacherName());
            holder.userDescView.setText(answer.getHonorFormate());
            holder.audioDateView.setText(answer.getDisplayTime());
            // Audio length is shown in seconds with an "s" suffix, for example 35 becomes "35s".
            holder.audioTimeView.setText((new StringBuilder(String.valueOf(answer.getAudioLength()))).append("s").toString());
            holder.readTimeView.setText((new StringBuilder()).append(answer.getVisitNum()).toString());
            holder.praiseTimeView.setText((new StringBuilder()).append(answer.getPraises()).toString());

            AppUtils.displayImage((new StringBuilder(String.valueOf(answer.getServerUrl()))).append(answer.getTeacherImgUrl()).toString(), holder.userPhotoView, R.drawable.user_icon);
            // The full audio URL is stored on the layout's tag and read back in the click handler.
            holder.audioLayout.setTag((new StringBuilder(String.valueOf(answer.getServerUrl()))).append(answer.getAudioUrl()).toString());
            holder.audioLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only bought (1) or free (2) answers play and record a view; any other value
                    // shows the purchase toast and plays nothing.
                    if (answer.getIsBuy() == 1 || answer.getIsBuy() == 2) {
                        String audioUrl = (String)v.getTag();
                        playAudio(audioUrl, pos);
                        viewAnswer(answer);
                    }
                    else {
                        AppUtils.showShortToast("购买", context);
                    }
                }
            });
            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    praiseAnswer(answer);
                }

            });
            // Answer images use the same slot scheme as the question header: the URL list feeds
            // the viewer, and the tags map each thumbnail to its index.
            List imgs = answer.getAnswerImgList();
            if (imgs != null && imgs.size() != 0) {
                holder.answerImageContainer.setVisibility(View.VISIBLE);
                final ArrayList imgsList = new ArrayList();

                QuestionImage im;
                for(Iterator iterator1 = imgs.iterator(); iterator1.hasNext(); imgsList.add((new StringBuilder(String.valueOf(im.getServerUrl()))).append(im.getImgUrl()).toString()))
                    im = (QuestionImage)iterator1.next();

                int index = -1;
                for(int i = 0; i < holder.answerImageContainer.getChildCount(); i++) {
                    View child = holder.answerImageContainer.getChildAt(i);
                    if (child instanceof ImageView) {
                        child.setVisibility(View.VISIBLE);
                        index++;
                        // Slots beyond the number of images become INVISIBLE. A recycled row with
                        // more images than this one therefore shows no leftover thumbnails.
                        if (imgs.size() > index) {
                            AppUtils.displayImage((new StringBuilder(String.valueOf(((QuestionImage)imgs.get(index)).getServerUrl()))).append(((QuestionImage)imgs.get(index)).getImgUrl()).toString(), (ImageView)child);
                            child.setTag(Integer.valueOf(index));
                            child.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    viewAnswer(answer);
                                    Intent intent = new Intent(QuestionDetailActivity.this, ImageScanActivity.class);
                                    intent.putStringArrayListExtra("image", imgsList);
                                    intent.putExtra("pos", Integer.parseInt(v.getTag().toString()));
                                    startActivity(intent);
                                }

                            });
                        }
                        else {
                            child.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                holder.answerImageContainer.setVisibility(View.GONE);
            }
            return view;
        }

        // Once any answer is accepted, the accept buttons stay hidden.
        @Override
        public void notifyDataSetChanged() {
            // The scan runs before the base refresh, so getView already sees the updated flag. A
            // null or empty list leaves the flag unchanged.
            if ( answers != null && answers.size() > 0) {
                for ( Answer ans : answers ) {
                    if (ans.getIsAccepted() == 1) {
                        hasAcceptedAnswer = true;
                        break;
                    }
                }
            }

            super.notifyDataSetChanged();
        }

    }

    /**
     * Holds the child views of one inflated answer row, found once and stored as that row's tag.
     */
    class AnswerViewHolder {
        ImageView userPhotoView;
        TextView usernameView;
        TextView userDescView;
        ImageView audioIconView;
        TextView audioButtonView;
        View audioLayout;
        TextView audioDateView;
        TextView audioTimeView;
        LinearLayout answerImageContainer;
        TextView praiseTimeView;
        TextView readTimeView;
        View readLayout;
        View praiseLayout;
        View acceptButton;
        View acceptTagView;

        private AnswerViewHolder() {
        }
    }

}
