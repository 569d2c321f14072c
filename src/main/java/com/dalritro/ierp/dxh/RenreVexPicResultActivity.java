/*
 * Lets the user photograph a question, uploads the photo to a remote service, and shows the
 * returned question image, hint, answer and reasoning. onCreate binds the views, opens the camera
 * at once and sends a token request alongside it. The camera result comes back in
 * onActivityResult, which passes an existing image file to uploadQuestion. Both requests share one
 * NoHttp queue with this activity as listener, and onSucceed tells them apart by their what code.
 * The token is kept in a static field that the upload sends as a header, while progress, content
 * and empty views are toggled to show the loading, result or no-result state.
 */
package com.dalritro.ierp.dxh;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrevex.camarelibs.LftCamareActivity;
import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.dxh.DXHQuestResponse;
import com.dalritro.ierp.bean.dxh.Quest;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.File;

import org.json.JSONObject;

import unnamed.FileManager;
import unnamed.ImageLoader;

public class RenreVexPicResultActivity extends BaseChildActivity implements OnResponseListener<String>{

    /**
     * These what codes are passed to requestQueue.add and matched in onSucceed, so they must stay
     * distinct.
     */
    public static final  int TOKEN_REQUEST_CODE = 100;
    public static final  int QUEST_REQUEST_CODE = 101;

    /**
     * Being static, a token fetched by one instance is kept for later instances in the same
     * process; uploadQuestion sends whatever value it holds at send time.
     */
    public static String token ="YOUR_DEFAULT_TOKEN";
    private static final String TAG = "RenreVexPicResultActivity";
    private String imagePath;
    private ImageView questionImage;
    private TextView hintView;
    private TextView answerView;
    private TextView thinkView;
    private View emptyView;
    private View progressView;
    /**
     * Each activity instance gets its own queue, which onDestroy cancels and stops.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue();
    private View contentLayout;
    private ImageLoader imageLoader= ImageLoader.getInstance();
    private ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxh_pic_search_result);
        imagePath = getIntent().getStringExtra("path");
        questionImage = findViewById(R.id.dxh_pic_search_result_question);
        hintView = findViewById(R.id.dxh_pic_search_result_hint);
        answerView = findViewById(R.id.dxh_pic_search_result_answer);
        thinkView = findViewById(R.id.dxh_pic_search_result_think);
        progressView = findViewById(R.id.dxh_pic_search_result_progress);
        emptyView = findViewById(R.id.dxh_pic_search_result_empty);
        contentLayout = findViewById(R.id.dxh_pic_search_result_layout);
        scrollView = findViewById(R.id.dxh_pic_search_result_scrollview);

        // rightButton comes from the superclass; tapping it reopens the camera, and each new
        // upload replaces the shown result.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.icon_dxh_camera);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });
        // The camera opens before the token request is queued, so both are in progress together
        // and the token may still hold its earlier value when a photo comes back.
        launchCamera();
        // All three state views stay hidden until an upload starts.
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        setTitleText("拍照搜题");
        requestToken();
    }

    private void launchCamera() {
        // If building the cache path throws, picPath stays empty and the camera is still launched
        // with it.
        String picPath = "";
        try{
            FileManager imagePathHelper = new FileManager();
            String tempPathDir = imagePathHelper.getImgCachePath();
            // No separator is added, so a directory "cache/" and a time of 12345 give
            // "cache/12345.jpg"; the directory string must end with a separator.
            picPath =  tempPathDir+ System.currentTimeMillis()+".jpg";
        }catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LftCamareActivity.class);
        intent.putExtra("daoxuehaolib_pic_path", picPath);
        // The request code 0x1234 must match the check in onActivityResult.
        startActivityForResult(intent,0x1234);
    }

    private void requestToken() {
        String url ="https://ressaas.renrevex.com/dxh-wholeBookService/wl/token?";
        StringRequest stringRequest =  new StringRequest(url, RequestMethod.GET);
        stringRequest.add("appKey","YOUR_APP_KEY");
        requestQueue.add(TOKEN_REQUEST_CODE, stringRequest, this);
    }

    private void uploadQuestion(String imagePath){
        String url ="https://ressaas.renrevex.com/dxh-wholeBookService/wl/quest?";
        StringRequest stringRequest =  new StringRequest(url, RequestMethod.POST);
        stringRequest.addHeader("token",token);
        stringRequest.add("image",new File(imagePath));
        requestQueue.add(QUEST_REQUEST_CODE, stringRequest, this);
        progressView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        try {
            String result = response.get();
            Gson gson = new Gson();
            switch (what) {
                case TOKEN_REQUEST_CODE: {
                    // The token reply is read with JSONObject; only code 200 replaces the stored
                    // token, and any other code keeps the old one.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        token =  jsonObject.getJSONObject("data").getString("token");
                    }
                    break;
                }
                case QUEST_REQUEST_CODE: {
                    // The upload reply is mapped by Gson onto DXHQuestResponse.
                    DXHQuestResponse renreVexHttpResponse = gson.fromJson(result, DXHQuestResponse.class);
                    if (renreVexHttpResponse.getCode() == 200) {
                        // The view scrolls back to the top so a new result is shown from its
                        // start.
                        scrollView.scrollTo(0,0);
                        Quest quest = renreVexHttpResponse.getData();
                        // The old picture is cleared first, so the previous question's image does
                        // not stay in place while the new one loads.
                        questionImage.setImageDrawable(null);
                        imageLoader.loadImage(quest.getQuestImg(), questionImage);
                        // Html.fromHtml turns the HTML fields into styled text.
                        hintView.setText(Html.fromHtml(quest.getHintHtml()));
                        answerView.setText(Html.fromHtml(quest.getAnswer()));
                        thinkView.setText(Html.fromHtml(quest.getThink()));
                        progressView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // The content view was already hidden by uploadQuestion, so only the empty
                        // view shows here.
                        emptyView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
            // The token response carries the access token, so it is not logged
            if (what != TOKEN_REQUEST_CODE) {
                // The log tag is an empty string.
                Log.i("", result);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
    }

    @Override
    public void onFinish(int what) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the camera returns nothing, and in that case no upload happens.
        if(requestCode == 0x1234 && data != null ) {
            // The reply uses the key "imagePath", which differs from the key sent to the camera.
            String imagePath = data.getStringExtra("imagePath");
            // Only a file that exists on disk is uploaded.
            if(new File(imagePath).exists()){
                uploadQuestion(imagePath);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled and the queue is stopped before the superclass teardown
        // runs.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }
}
