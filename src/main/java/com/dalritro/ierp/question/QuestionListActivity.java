/*
 * Shows a paged, pull-to-refresh list of questions filtered by the category chosen on a
 * KnowledgeClassifyBar, and opens a question's detail screen on tap. Categories are fetched once
 * and kept in the static classTypes; once they are ready the bar receives them and the menu button
 * appears. Choosing a category stores typeId and triggers a refresh, which resets pageStart and
 * calls loadQuestions; load-more calls it with the current pageStart. One listener handles both
 * requests: onSucceed replaces or appends rows and advances the offset, onFailed ends the
 * spinners, and onFinish closes the category loading dialog. The static needsRefresh lets the
 * question editor force a reload when this screen resumes.
 */
package com.dalritro.ierp.question;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.ClassTypeBean;
import com.dalritro.ierp.bean.NetClassType;
import com.dalritro.ierp.bean.question.Question;
import com.dalritro.ierp.bean.question.QuestionImage;
import com.dalritro.ierp.bean.question.QuestionListPage;
import com.dalritro.ierp.bean.question.QuestionListResponse;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.KnowledgeClassifyBar;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppUtils;
import unnamed.LoadMoreListener;

/**
 * 问答列表界面
 */
public class QuestionListActivity extends BaseChildActivity implements View.OnClickListener, AdapterView.OnItemClickListener, KnowledgeClassifyBar.OnClassifyListener, OnResponseListener<String> {

    private final static String TAG = QuestionListActivity.class.getSimpleName();
    private KnowledgeClassifyBar classBar;
    private Dialog progressDialog;
    private ListView listView;
    /**
     * Rows the adapter shows; a refresh empties it when its response arrives, and each page is
     * appended.
     */
    private List<Question> questions;
    private QuestionListAdapter adapter;
    /**
     * Offset sent as "start"; it resets to 0 on refresh and grows by pageSize after each page that
     * leaves rows still on the server.
     */
    private int pageStart = 0;

    private PtrClassicFrameLayout ptrLayout;
    private String typeId;
    private Gson gson;
    private ApiClient serverConfig;
    private RequestQueue requestQueue;
    /**
     * "what" tags that route responses in onSucceed and onFailed.
     */
    private final int categoryRequestId = 1, listRequestId = 2;
    /**
     * Set by QuestionEditActivity after a successful post; cleared in onCreate and in onResume.
     */
    public static boolean needsRefresh;//返回或者重启之后是否刷新问题列表
    /**
     * Static, so it outlives this activity; once it is filled, loadCategories reuses it without
     * fetching, and the ask option passes it to the editor.
     */
    public static List<ClassTypeBean> classTypes;//分类数据

    public QuestionListActivity() {
        this.requestQueue = NoHttp.newRequestQueue();
        this.serverConfig = new ApiClient();
        questions = new ArrayList<Question>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);
        this.gson = app.getGson();
        // Clears any flag left over from an earlier visit.
        this.needsRefresh = false;
        this.classBar = (KnowledgeClassifyBar) this.findViewById(R.id.question_list_bar);
        this.listView = (ListView) this.findViewById(R.id.question_listview);
        this.ptrLayout = (PtrClassicFrameLayout)this.findViewById(R.id.question_listview_lay);
        adapter = new QuestionListAdapter();
        this.listView.setAdapter(adapter);
        this.classBar.extraView.setVisibility(View.GONE);
        this.classBar.secondExtraView.setVisibility(View.GONE);
        this.listView.setOnItemClickListener(this);
        // Load-more turns pull-to-refresh off while the next page loads, then requests from the
        // current pageStart.
        this.ptrLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.i(TAG,"loadMore");
                ptrLayout.setPullToRefresh(false);
                loadQuestions();
            }
        });
        // A pull resets the offset and turns load-more off, so only the refresh request runs;
        // onSucceed turns load-more back on if rows remain.
        this.ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                resetPaging();
                ptrLayout.setLoadMoreEnable(false);
                loadQuestions();
            }
        });
        this.setTitleText("问答");

        // 8 dp in pixels, for example 24 px at density 3.
        int padding = (int)(getResources().getDisplayMetrics().density * 8);
        this.rightButton.setImageResource(R.drawable.icon_more_option);
        this.rightButton.setPadding(padding, padding, padding, padding);
        // Hidden until categories are available, because the menu's ask option passes classTypes
        // to the editor.
        this.rightButton.setVisibility(View.GONE);
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu();
            }
        });
        // Uses the cached categories or fetches them.
        loadCategories();
    }

    /**
     * Opens a full-screen popup below the top bar and dims the window until it closes. It offers
     * asking a question or opening MyQuestionListActivity with type 1 or 2. Tapping the popup's
     * root view also closes it.
     */
    private void showMoreMenu() {
        View inflate = this.getLayoutInflater().inflate(R.layout.popupwindow_question_more, null);
        View option01 = inflate.findViewById(R.id.popupwindow_question_more01);
        View option02 = inflate.findViewById(R.id.popupwindow_question_more02);
        View option03 = inflate.findViewById(R.id.popupwindow_question_more03);
        inflate.findViewById(R.id.popupwindow_question_more04);
        final PopupWindow popupWindow = new PopupWindow(this);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        option01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(QuestionListActivity.this,QuestionEditActivity.class);
                // The cached categories go along so the editor can fill its own bar.
                intent.putExtra("data",(Serializable)classTypes);
                startActivity(intent);
            }
        });
        option02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(QuestionListActivity.this, MyQuestionListActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
        option03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(QuestionListActivity.this, MyQuestionListActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });

        // Window alpha drops to 0.4 while the popup is open; onDismiss sets it back to 1.
        final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.4f;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(lp);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable lets touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = QuestionListActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                QuestionListActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                QuestionListActivity.this.getWindow().setAttributes(lp);
            }
        });
        // 设置好参数之后再show
        popupWindow.setContentView(inflate);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(topBar, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the editor has posted a question, autoRefresh runs the pull handler, which reloads
        // from the first page.
        if(this.needsRefresh){
            this.needsRefresh = false;
            this.ptrLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending requests along with the screen.
        this.requestQueue.cancelAll();
        this.requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    private void loadCategories() {
        // Cached categories from an earlier visit are used at once; otherwise a loading dialog is
        // shown and the tree is fetched.
        if(classTypes != null && classTypes.size() > 0){
            this.classBar.setDataSource(classTypes, null);
            this.rightButton.setVisibility(View.VISIBLE);
        }
        else{
            this.progressDialog = AppUtils.showLoadingDialog(this,"",false);
            Log.i(TAG,"start="+System.currentTimeMillis());
            Request request = NoHttp.createStringRequest(this.serverConfig.getBaseUrl() + "/phone/category/allTree.json?", RequestMethod.POST);
            // Always goes to the network and skips the cache.
            request.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
            this.requestQueue.add(categoryRequestId, request, this);
        }
    }

    @Override
    public void onStart(int what) {
    }

    /**
     * Rows requested per page, and the amount pageStart advances after each page.
     */
    private int pageSize = 20;

    /**
     * Posts for one page with start = pageStart, length = pageSize and the current typeId, then
     * queues it under listRequestId. Unlike loadCategories, it opens no loading dialog, because
     * the pull or load-more spinner shows progress.
     */
    private void loadQuestions() {
        Request request = NoHttp.createStringRequest(this.serverConfig.getBaseUrl() + "/phone/answer/findPageWithCondition.json?", RequestMethod.POST);
        request.add("start", this.pageStart);
        request.add("length", pageSize);
        request.add("typeId", this.typeId);
        // For category "0" the grade selected on the bar is added, if there is one.
        if ("0".equals(this.typeId)) {
            ClassTypeBean gradeClass = this.classBar.getSelGradeData();
            if (gradeClass != null) {
                request.add("gradeTypeId", gradeClass.getTypeId());
            }
        }
        this.requestQueue.add(listRequestId, request, this);
    }

    private void resetPaging(){
        // Only the offset is reset; the old rows stay until the refresh response arrives.
        this.pageStart = 0;
    }


    @Override
    public void onSucceed(int what, Response<String> response) {
        String json = response.get();
        switch (what){
            case categoryRequestId:
                try {
                    // A code of 0 fills the static cache, feeds the bar and shows the menu button;
                    // a non-zero code changes nothing.
                    NetClassType netClassType = this.gson.fromJson(json, NetClassType.class);
                    if (netClassType.getCode() == 0) {
                        this.classTypes = netClassType.getData().getRows();
                        this.classBar.setDataSource(this.classTypes, null);
                        this.rightButton.setVisibility(View.VISIBLE);
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    AppUtils.showShortToast("解析异常", this);
                }
                break;
            case listRequestId:
                try {
                    // When ptrLayout.isRefreshing() is true, the old rows are cleared before the new page is
                    // added. Otherwise the page is appended.
                    if (this.ptrLayout.isRefreshing()) {
                        // The spinner is stopped and the rows are cleared before the body is
                        // parsed, so a refresh whose body fails to parse leaves the list empty.
                        this.ptrLayout.refreshComplete();
                        this.questions.clear();
                        this.adapter.notifyDataSetChanged();
                    }
                    else {
                        this.ptrLayout.loadMoreComplete(true);
                    }
                    QuestionListResponse cr = this.gson.fromJson(json, QuestionListResponse.class);
                    // A non-zero code adds no rows and leaves pageStart and the load-more state as
                    // they were.
                    if (cr.getCode() == 0) {
                        QuestionListPage data = cr.getData();
                        this.questions.addAll(cr.getData().getRows());
                        this.adapter.notifyDataSetChanged();
                        // Example with total 45 and pageSize 20. Page one gives 20 rows, and 20 <
                        // 45, so pageStart becomes 20. Page two gives 40 and pageStart becomes 40.
                        // Page three adds 5, making 45 ≥ 45, so load-more turns off and pageStart
                        // stays at 40.
                        if (this.questions.size() >= data.getTotal()) {
                            this.ptrLayout.setLoadMoreEnable(false);
                        } else {
                            this.ptrLayout.setLoadMoreEnable(true);
                            this.pageStart += this.pageSize;
                        }
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                    AppUtils.showShortToast("解析异常", this);
                }
                break;
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {

        String json = response.get();
        // Only list failures need handling here; a failed category request just has its dialog
        // closed in onFinish.
        switch (what){
            case listRequestId:
                // A failed refresh stops its spinner and turns pull back on. A failed load-more
                // turns load-more back on, and because pageStart was not advanced, a retry asks
                // for the same page.
                if (this.ptrLayout.isRefreshing()) {
                    this.ptrLayout.refreshComplete();
                    this.ptrLayout.setPullToRefresh(true);
                }else{
                    this.ptrLayout.loadMoreComplete(true);
                    this.ptrLayout.setLoadMoreEnable(true);
                }
                break;
        }
    }

    @Override
    public void onFinish(int what) {
        // Only loadCategories opens this dialog, so for list requests it is already null.
        if(this.progressDialog != null){
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes questions directly, and the whole Question goes to the detail
        // screen as the "data" extra.
        Question question = this.questions.get(position);
        Intent intent = new Intent(QuestionListActivity.this,QuestionDetailActivity.class);
        intent.putExtra("data",question);
        startActivity(intent);

    }

    @Override
    public void onClassBarCleared() {

    }

    @Override
    public void onClassSelected(String typeId) {
        // Stores the category, then after 100 ms calls autoRefresh, which runs onRefreshBegin and
        // loads the first page for this category.
        this.typeId = typeId;
        this.ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh();
            }
        },100);
    }

    @Override
    public void onClassBarReset() {

    }

    /**
     * Binds each Question to a row showing photo, name, category path, content, answer count, date
     * and up to three image thumbnails.
     */
    class QuestionListAdapter extends BaseAdapter {

        private int itemImageSize;

        public QuestionListAdapter() {
            // The thumbnail strip is a third of the screen width less 78 dp; for example, 1080 px
            // at density 3 gives (1080 - 234) / 3 = 282 px.
            itemImageSize = (int)(getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().density * 78) / 3;
        }

        @Override
        public int getCount() {
            return questions == null ? 0 : questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A newly inflated row keeps its views in a ViewHolder tag, so reused rows skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = QuestionListActivity.this.getLayoutInflater().inflate(R.layout.list_item_question, null);
                viewHolder.userNameText = (TextView) convertView.findViewById(R.id.item_question_username);
                viewHolder.userPhotoView = (ImageView) convertView.findViewById(R.id.item_question_user_photo);
                viewHolder.knowledgeText = (TextView) convertView.findViewById(R.id.item_question_konwledge);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.item_question_content);
                viewHolder.imageLayout = (LinearLayout)convertView.findViewById(R.id.item_question_image_lay);
                viewHolder.answerCountText = (TextView) convertView.findViewById(R.id.item_question_answer_count);
                viewHolder.image1View = (ImageView) convertView.findViewById(R.id.item_question_image01);
                viewHolder.image2View = (ImageView) convertView.findViewById(R.id.item_question_image02);
                viewHolder.image3View = (ImageView) convertView.findViewById(R.id.item_question_image03);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.item_question_date);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemImageSize);
                viewHolder.imageLayout.setLayoutParams(lp);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Question question = questions.get(position);

            viewHolder.dateText.setText(question.getDisplayTime());
            viewHolder.userNameText.setText(question.getUserName());
            // Clears the photo left on a reused row before the new one loads; user_icon is the
            // fallback image.
            viewHolder.userPhotoView.setImageBitmap(null);
            AppUtils.displayImage(question.getServerUrl() + question.getUserImgUrl(), viewHolder.userPhotoView, R.drawable.user_icon);
            viewHolder.contentText.setText(question.getContent());
            // Visibility is set in both branches because reused rows may carry the other state.
            if(TextUtils.isEmpty(question.getContent())){
                viewHolder.contentText.setVisibility(View.GONE);
            }
            else {
                viewHolder.contentText.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(question.getHierarchyText())) {
                viewHolder.knowledgeText.setText("其他");
            }
            else {
                viewHolder.knowledgeText.setText(question.getHierarchyText());
            }
            // Only teacher answers are counted; a null or empty list shows 0.
            if(question.getTeacherAnswer() == null || question.getTeacherAnswer().size() == 0){
                viewHolder.answerCountText.setText("回答0");
            }
            else {
                viewHolder.answerCountText.setText("回答" + question.getTeacherAnswer().size());
            }
            List<QuestionImage> images = question.getQuestionImgList();
            // The first slot is filled whenever there is at least one image. Slots two and three
            // become INVISIBLE, not GONE, so the shown thumbnails keep their places; with two
            // images, slot three is blank. Images past the third are not shown.
            if(images != null && images.size() != 0){
                viewHolder.imageLayout.setVisibility(View.VISIBLE);
                String image1ServerUrl = this.getImageUrl(images, 0);
                AppUtils.displayImageWithSize(image1ServerUrl, viewHolder.image1View,200,200,0,0);
                String image2ServerUrl = this.getImageUrl(images, 1);
                if(TextUtils.isEmpty(image2ServerUrl)){
                    viewHolder.image2View.setVisibility(View.INVISIBLE);
                }
                else {
                    viewHolder.image2View.setVisibility(View.VISIBLE);
                    AppUtils.displayImageWithSize(image2ServerUrl, viewHolder.image2View,200,200,0,0);
                }
                String image3ServerUrl = this.getImageUrl(images, 2);
                if(TextUtils.isEmpty(image3ServerUrl)){
                    viewHolder.image3View.setVisibility(View.INVISIBLE);
                }
                else {
                    viewHolder.image3View.setVisibility(View.VISIBLE);
                    AppUtils.displayImageWithSize(image3ServerUrl, viewHolder.image3View,200,200,0,0);
                }
            }
            else {
                viewHolder.imageLayout.setVisibility(View.GONE);
            }
            return convertView;
        }
        /**
         * Returns the server prefix joined to the relative path, or null when index is past the
         * end because the exception is caught; for example, index 2 on a two-image list gives
         * null.
         */
        private String getImageUrl(List<QuestionImage> images,int index){
            try {
                QuestionImage image = images.get(index);
                return image.getServerUrl() + image.getImgUrl();
            }
            catch(Exception ex){
                return null;
            }
        }
    }
    /**
     * Views of one row, stored on the row view's tag by getView.
     */
    class ViewHolder{
        TextView userNameText;
        ImageView userPhotoView;
        TextView knowledgeText;
        TextView contentText;
        LinearLayout imageLayout;
        ImageView image1View;
        ImageView image2View;
        ImageView image3View;
        TextView answerCountText;
        TextView dateText;
    }

}
