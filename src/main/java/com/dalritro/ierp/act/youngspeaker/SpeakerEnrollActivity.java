/*
 * Collects a student's enrollment details and one recorded video, then sends both to the server in
 * a single multipart POST. onCreate needs a stored user and otherwise opens login and finishes; a
 * stored phone number fills the phone field and locks it. Grade and class come from fixed lists,
 * and the picked position plus one is kept in the view's tag and later sent as the id. The video
 * path comes back from SpeakerViedeActivity and shows as a thumbnail. submitEnroll checks the
 * required fields and the file, and a success reply opens a dialog that finishes the activity.
 */
package com.dalritro.ierp.act.youngspeaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.me.LoginActivity;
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
import unnamed.AppPreferences;
import unnamed.AppUtils;

/**
 * The response and upload interfaces share onStart and onFinish, so those callbacks also fire for
 * upload events with what 1.
 */
public class SpeakerEnrollActivity extends BaseChildActivity implements View.OnClickListener, OnUploadListener, OnResponseListener<String> {
    public static final String LOG_TAG = SpeakerEnrollActivity.class.getSimpleName();

    /**
     * what code of the enroll request; callbacks compare against it to ignore the upload
     * listener's what of 1.
     */
    private static final int ENROLL_CODE = 101;

    ApiClient serverConfig = new ApiClient();
    private RequestQueue requestQueue;
    private Gson gson = new Gson();
    /**
     * Set only by an OK result from the recorder screen; submitEnroll refuses to send while it is
     * null or the file is gone.
     */
    private String videoPath;

    private TextView nameLabel;
    private TextView vcodeLabel;
    private TextView phoneLabel;
    private TextView schoolLabel;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText schoolEdit;

    private TextView gradeView;
    private TextView classView;

    private EditText teacherEdit;
    private EditText groupEdit;
    private EditText addressEdit;

    private Button commitButton;
    private View gradeButton;
    private View classButton;
    private View recordVideoButton;
    private ImageView thumbnailView;
    private Dialog loadingDialog;

    /**
     * Twelve grades; a pick at index i stores tag i + 1, so grade ids run from 1 to 12.
     */
    private String[] gradeNames = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三"};

    /**
     * Twenty classes; a pick at index i stores tag i + 1, so class ids run from 1 to 20.
     */
    private String[] className = {"一班", "二班", "三班", "四班", "五班", "六班", "七班", "八班", "九班", "十班", "十一班", "十二班", "十三班", "十四班", "十五班", "十六班", "十七班", "十八班", "十九班", "二十班"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences appPreferences = AppPreferences.getInstance();
        UserBean userBean = appPreferences.getUser();
        // Without a stored user the activity redirects to login and returns before setContentView,
        // so no view or queue is set up.
        if (userBean == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            AppUtils.showShortToast("请先登录", this);
            return;
        }
        setContentView(R.layout.activity_yongspeaker_enroll);
        setTitleText("少年演说家第三季报名");
        nameLabel = (TextView) findViewById(R.id.yongspeaker_title_name);
        vcodeLabel = (TextView) findViewById(R.id.yongspeaker_title_vcode);
        phoneLabel = (TextView) findViewById(R.id.yongspeaker_title_phone);
        schoolLabel = (TextView) findViewById(R.id.yongspeaker_title_school);

        nameEdit = (EditText) findViewById(R.id.yongspeaker_edit_name);
        phoneEdit = (EditText) findViewById(R.id.yongspeaker_edit_phone);
        schoolEdit = (EditText) findViewById(R.id.yongspeaker_edit_school);

        gradeView = (TextView) findViewById(R.id.yongspeaker_edit_grade);
        classView = (TextView) findViewById(R.id.yongspeaker_edit_class);
        teacherEdit = (EditText) findViewById(R.id.yongspeaker_edit_teacher);
        groupEdit = (EditText) findViewById(R.id.yongspeaker_edit_group);
        addressEdit = (EditText) findViewById(R.id.yongspeaker_edit_address);
        thumbnailView = (ImageView) findViewById(R.id.yongspeaker_record_image);

        gradeButton = findViewById(R.id.yongspeaker_grade_btn);
        classButton = findViewById(R.id.yongspeaker_class_btn);
        recordVideoButton = findViewById(R.id.yongspeaker_record_video);
        commitButton = (Button) findViewById(R.id.yongspeaker_commit);

        String phoneNumber = userBean.getPhoneNumber();
        // An empty stored phone leaves the field editable; otherwise the stored number is shown
        // and editing is disabled.
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setEnabled(true);
        } else {
            phoneEdit.setEnabled(false);
            phoneEdit.setText(phoneNumber);
        }
        nameEdit.setText(userBean.getRealname());
        gradeButton.setOnClickListener(this);
        classButton.setOnClickListener(this);
        recordVideoButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        requestQueue = NoHttp.newRequestQueue();
        // Only these four labels get the red marker, and only if their layout text begins with
        // "*".
        markRequiredField(nameLabel);
        markRequiredField(phoneLabel);
        markRequiredField(vcodeLabel);
        markRequiredField(schoolLabel);
    }

    @Override
    public void onDestroy() {
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yongspeaker_grade_btn:
                // Hides the soft keyboard before the picker opens so it does not cover the list.
                AppUtils.hideKeyboard(this, gradeView);
                showGradeDialog();
                break;
            case R.id.yongspeaker_class_btn:
                AppUtils.hideKeyboard(this, classView);
                showClassDialog();
                break;
            case R.id.yongspeaker_record_video:
                Intent intent = new Intent(this, SpeakerViedeActivity.class);
                // onActivityResult does not check this request code; any OK result is read as a
                // recorded video.
                startActivityForResult(intent, 100);
                break;
            case R.id.yongspeaker_commit:
                submitEnroll();
                break;
        }
    }

    private void showGradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请选择年级");
        builder.setItems(gradeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gradeView.setText(gradeNames[which]);
                // Example: picking the third item (which 2) stores tag 3, which submitEnroll sends
                // as gradeId 3.
                gradeView.setTag(which + 1);
            }
        });
        builder.show();
    }

    private void showClassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请选择班级")
                .setItems(className, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        classView.setText(className[which]);
                        // The tag holds a one-based class id; the text is only for display.
                        classView.setTag(which + 1);
                    }
                });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keeps the returned path for submitEnroll and previews its first frame in thumbnailView.
        if (resultCode == RESULT_OK) {
            videoPath = data.getStringExtra("path");
            // createVideoThumbnail returns null when it cannot read the file, and setImageBitmap
            // then clears the image.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            thumbnailView.setImageBitmap(bitmap);
            thumbnailView.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitEnroll() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String school = schoolEdit.getText().toString().trim();

        // Checks name, phone and school in that order and stops at the first empty one, after
        // trimming spaces.
        if (TextUtils.isEmpty(name)) {
            AppUtils.showShortToast("姓名不能为空", this);
            return;
        } else if (TextUtils.isEmpty(phone)) {
            AppUtils.showShortToast("手机不能为空", this);
            return;
        } else if (TextUtils.isEmpty(school)) {
            AppUtils.showShortToast("学校不能为空", this);
            return;
        }
        // Requires that a video was chosen and that the file still exists on disk when the user
        // submits.
        if (videoPath == null || !(new File(videoPath).exists())) {
            AppUtils.showShortToast("请选择视频", this);
            return;
        }
        // The token is appended to the URL by hand because the other fields and the file travel in
        // the multipart body.
        String url = serverConfig.getBaseUrl() + "/phone/ys/user/register.save?token=" + serverConfig.getToken2();
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        // Free-text fields pass through AppUtils.urlEncode before being added, but the phone
        // number is sent as typed.
        request.add("realname", AppUtils.urlEncode(name));
        request.add("phoneNumber", phone);
        request.add("school", AppUtils.urlEncode(school));
        // Grade and class are optional; a null tag means no pick was made, and the parameter is
        // then left out.
        if (gradeView.getTag() != null) {
            request.add("gradeId", (Integer) gradeView.getTag());
        }
        if (classView.getTag() != null) {
            request.add("classId", (Integer) classView.getTag());
        }

        request.add("adviserName", AppUtils.urlEncode(teacherEdit.getText().toString()));
        request.add("trainingInstitution", AppUtils.urlEncode(groupEdit.getText().toString()));
        request.add("addresses", AppUtils.urlEncode(addressEdit.getText().toString()));
        // A fixed type value is sent with every enrollment.
        request.add("typeId", "3");

        FileBinary binary = new FileBinary(new File(videoPath));
        // Upload progress for the file arrives with what 1 and is only logged in onProgress.
        binary.setUploadListener(1, this);
        request.add("file", binary);
        requestQueue.add(ENROLL_CODE, request, this);

    }

    @Override
    public void onStart(int what) {
        // The what check keeps the upload listener's onStart(1) from opening a second dialog.
        if (what == ENROLL_CODE) {
            loadingDialog = AppUtils.showLoadingDialog(this, "正在提交报名信息");
        }
    }

    @Override
    public void onCancel(int what) {

    }

    @Override
    public void onProgress(int what, int progress) {
        Log.i(LOG_TAG, "onProgress = " + progress);
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Log.i(LOG_TAG, "response = " + response.get());
        // A reply that is not valid JSON throws from fromJson, and the catch turns it into the
        // same failure toast used for network errors.
        try {
            String text = response.get();
            BaseBean baseBean = gson.fromJson(text, BaseBean.class);
            if (what == ENROLL_CODE) {
                if (baseBean.getCode() == 0) {
                    showSuccessDialog();
                } else {
                    // A non-zero code shows the server's own message rather than fixed text.
                    AppUtils.showLongToast(baseBean.getMessage(), this);
                }
            }
        } catch (Exception e) {
            AppUtils.showLongToast("提交报名信息失败", this);
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // Handles transport failures; server-level rejections arrive in onSucceed with a non-zero
        // code.
        if (what == ENROLL_CODE) {
            AppUtils.showLongToast("提交报名信息失败", this);
        }
    }

    @Override
    public void onFinish(int what) {
        // Runs for both the response and the upload finish, so the loading dialog may close when
        // the file body finishes sending.
        dismissLoading();
    }

    @Override
    public void onError(int what, Exception e) {
        // Called only by the upload listener; it logs the cause and closes the dialog without a
        // toast.
        Log.i(LOG_TAG, "onError = " + e.getMessage());
        dismissLoading();
    }

    /**
     * Safe to call more than once: after the first call loadingDialog is null and nothing more
     * happens.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            // Also clears the static AppUtils.loadingTextView, but only when a dialog was open.
            AppUtils.loadingTextView = null;
        }
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("请到APP个人中心《少年演说家》管理视频。").setTitle("报名成功");
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Not cancelable, so the back key cannot close it and only the button, which finishes the
        // activity, leaves this screen.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void markRequiredField(TextView textView) {
        // Colors just the first character (span 0 to 1) red; labels without a leading "*" keep
        // their plain text.
        if (textView.getText().toString().startsWith("*")) {
            SpannableStringBuilder nameSpannableStringBuilder = new SpannableStringBuilder(textView.getText().toString());
            nameSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(nameSpannableStringBuilder);
        }
    }
}
