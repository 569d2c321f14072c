/*
 * Loads the user's uploaded video record, shows its first row in an edit form, and lets the user
 * save edited fields, delete the video, play it, or upload a new one picked in
 * SpeakerViedeActivity. Every server call goes through one NoHttp queue with this activity as
 * listener, and the what code passed to the queue decides how each callback reacts. courseInfo
 * holds the record now on screen, and delete, save and play all read it. Uploads and deletes end
 * by reloading the list. The reload refreshes the form and shows or hides the upload button.
 */
package com.dalritro.ierp.act.youngspeaker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.bean.youngspeaker.SYVideoDetailResponse;
import com.dalritro.ierp.bean.youngspeaker.SYVideoEditResponse;
import com.dalritro.ierp.bean.youngspeaker.VideoDetailBeanPage;
import com.dalritro.ierp.course.player.PlayerVideoActivity;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;

/**
 * Serves as both response listener and upload listener; the two NoHttp interfaces share onStart
 * and onFinish, so those methods also run for the file upload's own events, which carry what 1.
 */
public class SpeakerEditActivity extends BaseChildActivity implements View.OnClickListener, OnUploadListener, OnResponseListener<String> {

    public static final String LOG_TAG = SpeakerEditActivity.class.getSimpleName();

    /**
     * Request codes given to requestQueue.add and passed back as what to every response callback
     * to tell the four requests apart; none of them equals the upload listener's what of 1.
     */
    private static final int LOAD_CODE = 100;
    private static final int UPLOAD_CODE = 110;
    private static final int SAVE_CODE = 120;
    private static final int DELETE_CODE = 130;

    private EditText teacherNameEdit;
    private EditText courseTitleEdit;
    private EditText courseDescEdit;
    private EditText schoolEdit;
    private Button deleteButton;
    private Button saveButton;

    private Button playButton;
    private RequestQueue requestQueue;
    private ApiClient serverConfig;
    /**
     * Set in onStart for upload, save and delete and cleared in onFinish; loads use the base class
     * loading view instead.
     */
    private Dialog loadingDialog;

    private Gson gson = new Gson();
    private View editLayout;
    /**
     * Filled by a successful load or save; deleteVideo, saveVideoInfo and the play button read its
     * courseId or origin name.
     */
    private NetSpecialVideoCourseInfo courseInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yongspeaker_manager);
        setTitleText("视频管理 ");

        teacherNameEdit = (EditText) findViewById(R.id.yongspeaker_manager_edit_speaker);
        courseTitleEdit = (EditText) findViewById(R.id.yongspeaker_manager_edit_title);
        courseDescEdit = (EditText) findViewById(R.id.yongspeaker_manager_edit_des);
        schoolEdit = (EditText) findViewById(R.id.yongspeaker_manager_edit_school);
        deleteButton = (Button) findViewById(R.id.yongspeaker_manager_delete_btn);
        playButton = (Button) findViewById(R.id.yongspeaker_manager_play_btn);
        saveButton = (Button) findViewById(R.id.yongspeaker_manager_edit_btn);
        editLayout = findViewById(R.id.yongspeaker_edit_lay);
        requestQueue = NoHttp.newRequestQueue();
        serverConfig = new ApiClient();
        deleteButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The first load decides whether the form or the empty state shows and whether the upload
        // button stays visible.
        loadVideoList();
        rightTextButton.setText("上传");
        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpeakerEditActivity.this, SpeakerViedeActivity.class);
                // The result comes back through onActivityResult, which turns a returned path into
                // an upload.
                startActivityForResult(intent, 100);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result is treated as a picked video and its
        // "path" extra is uploaded right away.
        if (resultCode == RESULT_OK) {
            String videoPath = data.getStringExtra("path");
            uploadVideo(videoPath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadVideoList() {
        showLoadingView();
        Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/ys/video/page.json?", RequestMethod.GET);
        request.add("token", serverConfig.getToken2());
        requestQueue.add(LOAD_CODE, request, this);
    }

    private void uploadVideo(String videoPath) {
        // The token is put in the URL by hand, while "len" and the file go into the POST body of
        // this multipart request.
        Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/ys/video/insert.save?token=" + serverConfig.getToken2(), RequestMethod.POST);
        request.add("len", "");
        FileBinary binary = new FileBinary(new File(videoPath));
        // Registers this activity for the file's upload events under what 1, so onProgress logs
        // the percentage while the body is sent.
        binary.setUploadListener(1, this);
        request.add("file", binary);
        requestQueue.add(UPLOAD_CODE, request, this);

    }

    private void deleteVideo() {
        Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/ys/video/delete.save?", RequestMethod.GET);
        request.add("token", serverConfig.getToken2());
        // Deletes the record currently shown; the success handler reloads, so the form follows the
        // server's new state.
        request.add("courseId", courseInfo.getCourseId());
        requestQueue.add(DELETE_CODE, request, this);
    }

    private void saveVideoInfo() {
        // Sends the current text of all four fields as GET query parameters together with the
        // shown record's courseId.
        Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/ys/video/infoUpdate.save?", RequestMethod.GET);
        request.add("token", serverConfig.getToken2());
        request.add("courseTitle", courseTitleEdit.getText().toString());
        request.add("courseId", courseInfo.getCourseId());
        request.add("courseDescr", courseDescEdit.getText().toString());
        request.add("teacherName", teacherNameEdit.getText().toString());
        request.add("school", schoolEdit.getText().toString());
        requestQueue.add(SAVE_CODE, request, this);
    }

    @Override
    public void onStart(int what) {
        switch (what) {
            case LOAD_CODE:

                break;
            case UPLOAD_CODE:
                loadingDialog = AppUtils.showLoadingDialog(this, "正在上传视频...", false);
                break;
            case SAVE_CODE:
                loadingDialog = AppUtils.showLoadingDialog(this, false);
                break;
            case DELETE_CODE:
                loadingDialog = AppUtils.showLoadingDialog(this, false);
                break;
        }
    }

    @Override
    public void onCancel(int what) {

    }

    @Override
    public void onProgress(int what, int progress) {
        // Progress only reaches the log; the upload dialog shows fixed text.
        Log.i(LOG_TAG, "progerss = " + progress);
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        String result = response.get();
        Log.i(LOG_TAG, "onSucceed = " + result);
        switch (what) {
            case LOAD_CODE:
                showVideoDetail(result);
                break;
            case UPLOAD_CODE:
                // A code of 0 means the upload was accepted; reloading then fills the form with
                // the new video and hides the upload button.
                BaseBean baseBean = gson.fromJson(result, BaseBean.class);
                if (baseBean.getCode() == 0) {
                    loadVideoList();
                } else {
                    AppUtils.showLongToast("上传失败", this);
                }
                break;
            case SAVE_CODE:
                // Any non-zero code keeps the old courseInfo and form text and only shows the
                // failure toast.
                SYVideoEditResponse editResponse = gson.fromJson(result, SYVideoEditResponse.class);
                if (editResponse.getCode() != 0) {
                    AppUtils.showLongToast("保存失败", this);
                    break;
                }
                // The server's reply replaces the local record, so the form shows what was stored
                // rather than what was typed.
                courseInfo = editResponse.getData();
                courseTitleEdit.setText(courseInfo.getCourseTitle());
                courseDescEdit.setText(courseInfo.getCourseDescr());
                teacherNameEdit.setText(courseInfo.getTeacherName());
                schoolEdit.setText(courseInfo.getSchool());
                AppUtils.showLongToast("保存成功，数据将稍后更新!", this);
                break;
            case DELETE_CODE:
                // Reloads whatever the server returns, with no check of the delete reply.
                loadVideoList();
                break;
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        switch (what) {
            case LOAD_CODE:
                // A failed load shows the retry view, whose click runs onRetryClick and loads
                // again.
                showRetryView();
                break;
            case UPLOAD_CODE:
                AppUtils.showLongToast("上传失败", this);
                break;
            case SAVE_CODE:
                AppUtils.showLongToast("保存失败", this);
                break;
            case DELETE_CODE:
                AppUtils.showLongToast("删除失败", this);
                break;

        }
    }

    @Override
    public void onFinish(int what) {
        // Runs after every request and again when an upload body finishes, so the null check makes
        // repeated calls harmless.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onError(int what, Exception e) {
        // Only the upload listener calls onError, so this handles errors while the file body is
        // being sent.
        AppUtils.showShortToast("上传失败", this);
    }

    private void showVideoDetail(String responseText) {
        SYVideoDetailResponse detailResponse = gson.fromJson(responseText, SYVideoDetailResponse.class);
        // Example: code 0 with rows [A, B] shows A and hides upload; code 0 with null or empty
        // rows shows the empty view and the upload button; code 2900 hides the form; any other
        // code shows retry.
        if (detailResponse.getCode() == 0) {
            VideoDetailBeanPage pageBean = detailResponse.getData();
            if (pageBean.getRows() != null && pageBean.getRows().size() > 0) {
                // Only the first row is used, even if the page holds more than one.
                courseInfo = pageBean.getRows().get(0);
                courseTitleEdit.setText(courseInfo.getCourseTitle());
                courseDescEdit.setText(courseInfo.getCourseDescr());
                teacherNameEdit.setText(courseInfo.getTeacherName());
                schoolEdit.setText(courseInfo.getSchool());
                removeStateView();
                rightTextButton.setVisibility(View.GONE);
            } else {
                showEmptyView();
                rightTextButton.setVisibility(View.VISIBLE);
                AppUtils.showShortToast("您当前未上传视频", this);
            }
        } else if (detailResponse.getCode() == 2900) {
            AppUtils.showShortToast("当前用户还未报名,请到首页报名", this);
            // Hiding editLayout removes the form so only the empty view remains for this code.
            editLayout.setVisibility(View.GONE);
            showEmptyView();
        } else {
            showRetryView();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests before stopping the queue, so no callback touches views after
        // the activity is gone.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onRetryClick() {
        super.onRetryClick();
        // Clears the retry view before loadVideoList shows its loading view.
        removeStateView();
        loadVideoList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yongspeaker_manager_delete_btn:
                // Deletion runs only after the user confirms in the dialog.
                ConfirmDialog dialog = ConfirmDialog.createDialog(this, getText(R.string.warm_tip_text).toString(), "确定要删除当前视频");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteVideo();
                    }
                });
                dialog.show();
                break;
            case R.id.yongspeaker_manager_play_btn:
                Intent intent = new Intent(this, PlayerVideoActivity.class);
                // The player receives the course's origin name with its extension stripped, under
                // the "videoParam" key.
                intent.putExtra("videoParam", AppUtils.stripExtension(courseInfo.getCourseOrginName()));
                startActivity(intent);
                break;
            case R.id.yongspeaker_manager_edit_btn:
                saveVideoInfo();
                break;
        }
    }
}
