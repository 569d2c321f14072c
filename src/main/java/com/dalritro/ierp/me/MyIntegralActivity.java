/*
 * Loads the user's points records on a worker thread and shows them in a list, with a loading
 * dialog and a retry panel. loadIntegrals calls UserApi.fetchIntegral off the main thread and
 * posts the outcome to IntegralHandler. The handler dismisses the dialog and then either installs
 * a new IntegralAdapter or shows a toast and the retry layout. loadingDialog also serves as the
 * in-flight flag: while it is non-null, further loads are dropped until the handler clears it.
 */
package com.dalritro.ierp.me;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.Integral;
import com.dalritro.ierp.bean.NetIntegral;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppUtils;
import unnamed.UserApi;

public class MyIntegralActivity extends BaseChildActivity implements View.OnClickListener{

    private ListView listView = null;
    private UserApi integralService = null;
    private Handler handler = null;
    private View emptyView3 = null;
    private View retryLayout = null;
    /**
     * On success msg.obj carries the List of Integral; on failure it carries the server message or
     * null.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    private Dialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_integral);
        setTitleRes(R.string.my_integral_text);

        listView = (ListView)findViewById(R.id.main_listview);
        emptyView3 = findViewById(R.id.no_result_toast);
        retryLayout = findViewById(R.id.common_retry_layout);
        retryLayout.setOnClickListener(this);
        integralService = new UserApi();
        // Created in onCreate on the main thread, so the no-argument Handler posts to the main
        // looper, and handleMessage may touch views.
        handler = new IntegralHandler(this);

        loadIntegrals();
    }

    /**
     * A pending request leaves loadingDialog set, so a second tap on retry starts no second
     * thread.
     */
    private void loadIntegrals() {
        if (loadingDialog != null) {
            return;
        }

        loadingDialog = AppUtils.showLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetIntegral result = integralService.fetchIntegral();

                    // Code 0 means success and forwards getData(); a non-zero code forwards the
                    // server's message.
                    if (result != null && result.getCode() == 0) {
                        handler.obtainMessage(MSG_SUCCESS, result.getData()).sendToTarget();
                        return;
                    }

                    if (result != null) {
                        handler.obtainMessage(MSG_FAILURE, result.getMessage()).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the result was null or the call threw; the empty message has a
                // null obj, so the handler shows its generic failure toast.
                handler.sendEmptyMessage(MSG_FAILURE);
            }
        }).start();
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        // Restoring the list before a retry means a failed retry switches straight back to the
        // error layout.
        emptyView3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_retry_layout) {
            showList();
            loadIntegrals();
        }
    }

    public void showIntegrals(List<Integral> integrals) {
        // Each successful load installs a fresh adapter rather than updating the old one.
        listView.setAdapter(new IntegralAdapter(MyIntegralActivity.this, integrals));
    }

    static class IntegralHandler extends Handler{
        private WeakReference<MyIntegralActivity> activityRef = null;
        IntegralHandler(MyIntegralActivity mActivity){
            activityRef = new WeakReference<MyIntegralActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg){
            // The weak reference returns null once the activity has been collected, and the late
            // reply is then dropped.
            MyIntegralActivity activity = activityRef.get();
            if (activity == null)
                return;

            // Clearing loadingDialog here, before the switch, is what lets loadIntegrals run again
            // after either outcome.
            if (activity.loadingDialog != null) {
                activity.loadingDialog.cancel();
                activity.loadingDialog = null;
            }
            switch (msg.what) {
                case MSG_SUCCESS:
                    // Unchecked cast; it relies on the worker thread posting getData(), and a null
                    // list yields zero rows.
                    activity.showIntegrals((List<Integral>) msg.obj);
                    break;
                case MSG_FAILURE:
                    String error = (String)msg.obj;
                    if (error != null) {
                        AppUtils.showShortToast(error, activity);
                    } else {
                        AppUtils.showShortToast("操作失败!", activity);
                    }
                    activity.showError();
                    break;
                default:
                    break;
            }
        }
    }

    class IntegralAdapter extends BaseAdapter {

        private List<Integral> integrals = null;
        private LayoutInflater inflater = null;

        public IntegralAdapter(Context context, List<Integral> integralList){
            super();
            this.integrals = integralList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so getView and getItem are never called on it.
            return integrals == null ? 0 : integrals.size();
        }

        @Override
        public Object getItem(int position) {
            return integrals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup){
            IntegralViewHolder holder = null;
            // A recycled row already carries its holder in its tag, which skips inflation and the
            // findViewById lookups.
            if(convertView==null){
                holder = new IntegralViewHolder();
                // Inflating with a null parent means the layout params of the row's root are
                // ignored.
                convertView = inflater.inflate(R.layout.list_item_my_integral, null);
                holder.nameView = (TextView)convertView.findViewById(R.id.integral_type);
                holder.valueView = (TextView)convertView.findViewById(R.id.integral_value);
                holder.ruleView = (TextView)convertView.findViewById(R.id.integral_regula);
                convertView.setTag(holder);
            }else{
                holder = (IntegralViewHolder)convertView.getTag();
            }

            Integral item = integrals.get(position);
            holder.nameView.setText(item.getPointName());
            holder.valueView.setText(String.valueOf(item.getPoint()));
            holder.ruleView.setText(item.getClearRecycleText());

            return convertView;
        }
    }

    /**
     * Caches a row's three text views between getView calls; it is created once per inflated row.
     */
    class IntegralViewHolder{
        TextView nameView;
        TextView valueView;
        TextView ruleView;
    }
}
