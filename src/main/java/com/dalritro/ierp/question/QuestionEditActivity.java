/*
 * Lets the user write a question with a category, title, text and up to three photos, and posts it
 * as a multipart form once a confirmation dialog is accepted. The category tree arrives as the
 * "data" extra and fills the KnowledgeClassifyBar. The bar's selection callback stores typeId,
 * which submitQuestion requires. Photos come back from ImageGridActivity into selectedImages, are
 * compressed on a background thread, and are attached as imgUrl1 to imgUrl3 before the request is
 * queued. The response comes back through onSucceed or onFailed, and onFinish closes the loading
 * dialog; on success the list screen's needsRefresh flag is set so that screen reloads when shown
 * again.
 */
package com.dalritro.ierp.question;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.ClassTypeBean;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.KnowledgeClassifyBar;
import com.dalritro.ierp.widget.QuestionImageAdd;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.DisclaimerLauncher;
import unnamed.ImageLoaderImpl;
import unnamed.ImageCompressor;
import unnamed.ImageSelector;

/**
 * 提问界面
 */
public class QuestionEditActivity extends BaseChildActivity implements View.OnClickListener, KnowledgeClassifyBar.OnClassifyListener, OnResponseListener<String> {

    /**
     * Opened when the user confirms submission; onFinish dismisses it and sets it back to null.
     */
    private Dialog progressDialog;
    private EditText titleEdit,contentEdit;
    private QuestionImageAdd imageAddView;
    private View declareView,commitButton;
    private KnowledgeClassifyBar knowledgeBar;

    /**
     * Category id from onClassSelected; while it is empty nothing can be submitted, and the value
     * "0" also sends the bar's selected grade.
     */
    private String typeId;


    /**
     * Photos picked so far, null until the first picker result; onAddClick keeps the total at
     * three or fewer, and onImageClick removes entries.
     */
    private List<ImageItem> selectedImages;
    /**
     * Picker instance from ImageSelector.getInstance(); onCreate configures it, and onAddClick
     * changes the select limit again before each launch.
     */
    private ImageSelector imagePicker;
    /**
     * The "what" tag given to the queue, so onSucceed and onFailed can recognise the submit
     * response.
     */
    private final int submitRequestId = 2;
    private RequestQueue requestQueue;
    private ApiClient serverConfig;
    private Gson gson;

    /**
     * The queue and API client exist from construction, before onCreate; onDestroy cancels and
     * stops the queue.
     */
    public QuestionEditActivity() {
        this.requestQueue = NoHttp.newRequestQueue();
        this.serverConfig = new ApiClient();
        this.imagePicker = ImageSelector.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_edit);
        this.gson = app.getGson();
        this.knowledgeBar = (KnowledgeClassifyBar)findViewById(R.id.question_knowledge_bar);
        this.contentEdit = (EditText)findViewById(R.id.question_edit_content);
        this.titleEdit = (EditText)findViewById(R.id.question_edit_title);
        this.commitButton = findViewById(R.id.question_commit);
        this.imageAddView = (QuestionImageAdd)findViewById(R.id.question_edit_image_add);
        this.knowledgeBar.extraView.setVisibility(View.GONE);
        this.knowledgeBar.secondExtraView.setVisibility(View.GONE);
        this.declareView = findViewById(R.id.question_edit_declare);
        this.commitButton.setOnClickListener(this);
        this.declareView.setOnClickListener(this);
        imagePicker.setImageLoader(new ImageLoaderImpl());
        // The picker is set to one photo per launch with a rectangular crop, an 800 by 800 crop
        // frame and a 1000 by 1000 output.
        imagePicker.setCrop(true);
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);
        imagePicker.setSelectLimit(3);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);

        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);

        imagePicker.setOutputWidth(1000);
        imagePicker.setOutputHeight(1000);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The strip height is a third of the screen width less 20 dp; for example, 1080 px wide at
        // density 3 gives (1080 - 60) / 3 = 340 px.
        int w = (int)(displayMetrics.widthPixels - displayMetrics.density * 20) / 3;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w);
        this.imageAddView.setLayoutParams(lp);

        this.imageAddView.setListener(new QuestionImageAdd.ImageActionListener() {
            @Override
            public void onImageClick(ImageItem imageItem) {
                selectedImages.remove(imageItem);
                imageAddView.setImage(selectedImages);
            }

            @Override
            public void onAddClick() {
                // The next pick is limited to the free slots: with one photo chosen the picker
                // allows 2, and with three it shows a toast and does not open.
                if(selectedImages == null){
                    imagePicker.setSelectLimit(3);
                }
                else {
                    if(selectedImages.size() == 3){
                        AppUtils.showShortToast("最多选择三张图片",QuestionEditActivity.this);
                        return;
                    }
                    else {
                        imagePicker.setSelectLimit(3 - selectedImages.size());
                    }
                }
                Intent intent = new Intent(QuestionEditActivity.this, ImageGridActivity.class);
                // Request code 100 is the one onActivityResult checks before it reads the picked
                // items.
                startActivityForResult(intent, 100);
            }
        });
        // The strip starts out with no images.
        imageAddView.setImage(null);
        // The title-bar button submits the same way as the layout's commit button.
        this.rightTextButton.setText("提交");
        this.rightTextButton.setVisibility(View.VISIBLE);
        this.rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitQuestion();
            }
        });
        this.setTitleText("提问");
        // Category tree passed under "data" by the list screen's menu.
        List<ClassTypeBean> data = (List<ClassTypeBean>)getIntent().getSerializableExtra("data");
        knowledgeBar.setDataSource(data, null);
    }

    private void submitQuestion() {
        // Without a category nothing is sent, and a toast asks the user to pick one.
        if(TextUtils.isEmpty(typeId)){
            Toast.makeText(this,"请选择一个分类",Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing is sent until the user accepts this dialog; its message comes from the
        // integral_reduce_question_toast string.
        final ConfirmDialog confirmDialog = ConfirmDialog.createDialog(this,getString(R.string.warm_tip_text),getString(R.string.integral_reduce_question_toast));
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                progressDialog = AppUtils.showLoadingDialog(QuestionEditActivity.this,null,false);
                // The user's token goes in the query string, and multipart mode lets File values
                // be added as form parts.
                final Request request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/answer/insert.save?token=" + AppPreferences.getInstance().getUser().getToken(), RequestMethod.POST);
                request.add("typeId", typeId);
                request.add("isCharged", "0");
                request.add("title",titleEdit.getText().toString());
                request.add("content", contentEdit.getText().toString());
                request.setMultipartFormEnable(true);
                // When typeId is "0", the grade chosen on the bar is also sent, but only if one is
                // selected.
                if("0".equals(typeId)){
                    ClassTypeBean gradeClass = knowledgeBar.getSelGradeData();
                    if(gradeClass != null){
                        request.add("gradeTypeId", gradeClass.getTypeId());
                    }
                }
                // Compressing large photos takes a while, so it runs off the main thread.
                AppUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if(selectedImages != null && selectedImages.size() > 0) {
                            List<String> imagePaths = new ArrayList<String>();
                            for (ImageItem imageItem : selectedImages) {
                                imagePaths.add(imageItem.path);
                            }
                            //压缩图片，减小体积
                            try {
                                // Files are named in list order, so three photos become imgUrl1,
                                // imgUrl2 and imgUrl3.
                                List<File> result = ImageCompressor.with(QuestionEditActivity.this).load(imagePaths).get();
                                int index = 1;
                                for (File file : result) {
                                    request.add("imgUrl" + (index++), file);
                                }
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        // The request is queued here, after any images are attached, so the form
                        // is complete when it is sent.
                        requestQueue.add(submitRequestId, request, QuestionEditActivity.this);
                    }
                });
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.question_commit:
                submitQuestion();
                break;
            case R.id.question_edit_declare:
                DisclaimerLauncher.openDisclaimer(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 is handled; any other result code leaves the selection unchanged.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                // The first result becomes the list and later results are appended, so picking 1
                // photo and then 2 gives 3.
                if(selectedImages == null){
                    selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                }
                else {
                    selectedImages.addAll((ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items"));
                }
                imageAddView.setImage(selectedImages);
            } else {
                // A 1004 result with no data, or one for another request code, only shows a toast.
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled and the queue stopped before the activity is torn down.
        this.requestQueue.cancelAll();
        this.requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        String json = response.get();
        switch (what){
            case submitRequestId:{
                try {
                    // The body is parsed as BaseBean. Code 0 means success; any other code shows
                    // the server's message and keeps the screen open so the user can retry.
                    BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                    if (baseBean.getCode() == 0) {
                        AppUtils.showShortToast("提问成功", this);
                        // Tells QuestionListActivity to reload its list in onResume.
                        QuestionListActivity.needsRefresh = true;
                        this.finish();
                    }
                    else {
                        AppUtils.showShortToast(baseBean.getMessage(), this);
                    }
                }
                catch(Exception ex){
                    AppUtils.showShortToast("获取数据失败",this);
                }
                break;
            }
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        Log.i("","onFailed");
        switch (what){
            case submitRequestId:
                AppUtils.showShortToast("提交失败",this);
                break;
        }
    }

    @Override
    public void onFinish(int what) {
        // Runs after both success and failure, closing the dialog opened on confirm.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClassSelected(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public void onClassBarCleared() {

    }

    @Override
    public void onClassBarReset() {

    }
}
