/*
 * Shows a list of activities fetched from the server, each row with an image, title, description,
 * date range and two buttons that open web pages. The fragment creates its own request queue in
 * onCreate and tears it down in onDestroy. After the view exists, onActivityCreated configures the
 * list and queues one GET. The OnResponseListener callbacks then parse the JSON into enrollList
 * and refresh ActAdapter, or show a load failure. Enrolling requires a stored user; otherwise the
 * user is sent to LoginActivity.
 */
package com.dalritro.ierp.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.enroll.Enroll;
import com.dalritro.ierp.bean.enroll.ResponseEnroll;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppPreferences;
import unnamed.AppUtils;

/**
 * 活动
 */

public class ActFragment extends BaseFragment implements IPowerListView.OnXListViewListener, OnResponseListener<String> {

    private ApiClient serverConfig;
    /**
     * Created in onCreate and both cancelled and stopped in onDestroy, so no response callback
     * reaches the fragment after it is destroyed.
     */
    private RequestQueue requestQueue;
    private int screenWidth;
    private IPowerListView listView;
    /**
     * Shared by onSucceed, which appends to it, and the adapter, which reads it; each successful
     * response is appended, not swapped in.
     */
    private List<Enroll> enrollList;
    private ActAdapter adapter;

    private Gson gson2 = new Gson();;
    private int pageSize = 10;
    private int pageIndex = 0 ;

    /**
     * Reports page start and end to the statistics service when the fragment is shown or hidden,
     * using the class simple name as the page name.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            StatService.onPageEnd(getActivity(), getClass().getSimpleName());
        } else {
            StatService.onPageStart(getActivity(), getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before ActAdapter is constructed, because its constructor sizes the row
        // images from screenWidth.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        requestQueue = NoHttp.newRequestQueue();
        adapter = new ActAdapter();
        serverConfig = new ApiClient();
        enrollList = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enroll, null);
        listView = (IPowerListView)view.findViewById(R.id.enroll_listview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both pull gestures are disabled, so the list is filled by the single load started here.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(adapter);
        loadActivities();
    }

    private void loadActivities() {
        listView.startLoading();
        // Request id 0 is passed to the queue and comes back as the what argument; this fragment
        // receives the callbacks.
        Request<String> request = NoHttp.createStringRequest(serverConfig.getBaseUrl() + "/phone/activity/list.json?", RequestMethod.GET);
        requestQueue.add(0, request, this);
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        String resultString = response.get();
        Log.i("resultString ＝ " , resultString);
        try {
            // Loading stops before parsing; a parse exception shows the failure state, while a
            // nonzero code or null data leaves the list unchanged without an error.
            listView.stopLoading();
            ResponseEnroll responseEnroll = gson2.fromJson(resultString,ResponseEnroll.class);
            if (responseEnroll.getCode() == 0 && responseEnroll.getData() != null) {
                List<Enroll> list = responseEnroll.getData();
                enrollList.addAll(list);
                adapter.notifyDataSetChanged();
                listView.setPullLoadEnable(false);
            }
        } catch (Exception e) {
            listView.showLoadFailed();
        }

    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onFailed(int what, Response<String> response) {
            listView.showLoadFailed();
    }

    @Override
    public void onRefresh() {
        // Repeats the same request, and its results are appended to enrollList.
        loadActivities();
    }
    @Override
    public void onLoadMore() {

    }
    @Override
    public void onFinish(int what) {

    }

    /**
     * Cached in each row's tag so subviews are looked up only once per inflated row.
     */
    class ViewHolder{
        TextView  desc, title, date;
        ImageView image;
        View detailButton;
        View enrollButton;
    }

    class ActAdapter extends BaseAdapter{

        private int itemWidth;
        private int itemHeight;

        public ActAdapter() {
            computeItemSize();
        }

        @Override
        public int getCount() {
            return enrollList == null ? 0 :enrollList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; the image size is set
            // once per row because every row uses the same size.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(),R.layout.list_item_act,null);
                viewHolder.image = (ImageView)convertView.findViewById(R.id.item_act_image);
                viewHolder.title = (TextView)convertView.findViewById(R.id.item_act_title);
                viewHolder.desc = (TextView)convertView.findViewById(R.id.item_act_desc);
                viewHolder.detailButton = convertView.findViewById(R.id.item_act_detail_btn);
                viewHolder.enrollButton = convertView.findViewById(R.id.item_act_enroll_btn);
                viewHolder.date = (TextView)convertView.findViewById(R.id.item_act_date);

                //设置宽度
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,itemHeight);
                viewHolder.image.setLayoutParams(layoutParams);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Listeners are re-bound on every call so that a recycled row acts on its current
            // item, not the one it first showed.
            final Enroll item = enrollList.get(position);
            // 加载图片
            AppUtils.displayImage(item.getImgUrl(), viewHolder.image);

            viewHolder.title.setText(item.getTitle());
            viewHolder.desc.setText(item.getContent());
            viewHolder.date.setText(item.getStartTime() + "－" + item.getEndTime());
            viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BaseChildWebActivity.class);
                    intent.putExtra("url", item.getDetail());
                    intent.putExtra("title", "活动详情");
                    startActivity(intent);
                }
            });
            viewHolder.enrollButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserBean userBean = AppPreferences.getInstance().getUser();
                    if (userBean != null) {
                        Intent intent = new Intent(getActivity(), BaseChildWebActivity.class);
                        // The register URL is followed directly by the user's token, with no
                        // separator added.
                        intent.putExtra("url", item.getRegister() + userBean.getToken());
                        intent.putExtra("title", "活动报名");
                        startActivity(intent);
                    } else {
                        // Without a stored user, the login screen opens and a toast explains why.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        AppUtils.showShortToast("请先登录", getActivity());
                    }
                }
            });
            return convertView;
        }

        /**
         * The list's padding of 5dp on each side is subtracted from the width only. For example, a
         * 1080px screen at density 3 has 30px of padding, giving a width of 1050 and a height of
         * 1080 / 2.8 = 385.7, truncated to 385.
         */
        private void computeItemSize(){
            float scale = getResources().getDisplayMetrics().density;
            float padding = scale * 5.0F * 2.0F;//ListView 本身的padding
            itemWidth = (int)(screenWidth - padding);
            itemHeight = (int)(screenWidth / 2.8);
        }
    }
}
