/*
 * Lets the user type a video search keyword or pick one from stored past keywords. History lives
 * in the SearchHistoryItem table of the FinalDb from CacheDatabase. It is reloaded in onResume and
 * onNewIntent, newest first, and a footer button clears it after confirmation. A search, typed or
 * tapped, saves the keyword on a background thread and opens VideoClassSearchActivity with the key
 * extra. HistoryAdapter reads the historyItems field, which refreshHistory replaces wholesale
 * before notifying it.
 */
package com.dalritro.ierp.course.directorysearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.db.SearchHistoryItem;
import com.dalritro.ierp.frame.BaseActivity;

import java.util.List;

import net.tsz.afinal.FinalDb;

import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.ConfirmDialog;

public class VideoSearchHistoryActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    private View backButton;
    private View searchButton;
    private EditText searchEdit;

    private View clearButton;

    private ListView historyList;

    private List<SearchHistoryItem> historyItems;
    private HistoryAdapter historyAdapter;

    private FinalDb db;

    private LayoutInflater inflater3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_history);

        searchEdit = (EditText) findViewById(R.id.search_history_search_edit);
        backButton = findViewById(R.id.search_history_back_btn);
        searchButton = findViewById(R.id.search_history_search_btn);
        historyList = (ListView) findViewById(R.id.search_history_listview);

        app = (MyApplication) getApplication();
        inflater3 = getLayoutInflater();
        db = CacheDatabase.getInstance(this).getDb();

        historyAdapter = new HistoryAdapter();
        // 给搜索历史列表添加清空按钮
        View clearBtnView = inflater3.inflate(R.layout.list_item_search_history_clearbtn, null);
        clearButton = clearBtnView.findViewById(R.id.search_history_clear_btn);
        // The footer is added before setAdapter, as ListView requires on older platform versions.
        // It holds the clear button and hides along with the list.
        historyList.addFooterView(clearBtnView);
        historyList.setAdapter(historyAdapter);

        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        historyList.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.search_history_back_btn:
            finish();
            break;
        case R.id.search_history_search_btn:
            // 进行视频搜索
            performSearch();
            break;
        case R.id.search_history_clear_btn:
            ConfirmDialog dialog = ConfirmDialog.createDialog(this, getText(R.string.warm_tip_text).toString(), "确认删除搜索历史记录?");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    clearHistory();
                }
            });
            dialog.show();
            break;
        default:
            break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHistory();
    }

    /**
     * Deletes every history row on the calling thread, then reloads; without a database it does
     * nothing.
     */
    private void clearHistory() {
        if (db != null) {
            db.deleteAll(SearchHistoryItem.class);
            refreshHistory();
        }
    }

    /**
     * The trimmed text must be non-empty. This activity is not finished, so returning from the
     * results screen resumes it and onResume refreshes the list.
     */
    private void performSearch() {
        String key = searchEdit.getText().toString().trim();
        if (key == null || key.length() <= 0) {
            AppUtils.showShortToast("请正确输入关键词", this);
        } else {

            saveKeyword(key);
            // 进入到搜索结果界面
            Intent intent = new Intent(this, VideoClassSearchActivity.class);
            intent.putExtra(VideoClassSearchActivity.KEY_EXTRA, key);

            startActivity(intent);
        }
    }

    /**
     * Stores the current time in milliseconds as a string. An existing row with the same key is
     * updated instead of duplicated, which moves it to the top. Example: the key it's becomes the
     * condition key='it''s'. Any exception is swallowed, so a failed save is silent.
     */
    private void saveKeyword(final String key) {
        // 查询或保存搜索关键词
        new Thread() {
            public void run() {
                try {
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.setKey(key);
                    item.setDate(String.valueOf(System.currentTimeMillis()));
                    // 转义单引号，避免拼接出错误的SQL条件
                    String where = "key='" + key.replace("'", "''") + "'";
                    List<SearchHistoryItem> items = db.findAllByWhere(SearchHistoryItem.class, where); 
                    if (items != null && items.size() > 0) {
                        db.update(item, where);
                    } else {
                        db.save(item);
                    }
                } catch (Exception e) {
                }
            };
        }.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A footer added with addFooterView(View) carries null data, so a tap on the footer row
        // returns null here and is ignored.
        SearchHistoryItem item = (SearchHistoryItem) parent.getItemAtPosition(position);
        if (item != null) {

            AppUtils.hideKeyboard(this);

            Intent intent = new Intent(this, VideoClassSearchActivity.class);
            intent.putExtra(VideoClassSearchActivity.KEY_EXTRA, item.getKey());
            startActivity(intent);
            // Saved after the search starts, which refreshes the tapped keyword's date.
            saveKeyword(item.getKey());
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshHistory();
    }

    private void refreshHistory() {
        // 加载搜索历史
        historyItems = queryHistory();
        historyAdapter.notifyDataSetChanged();
        // An empty or null history hides the list, including the clear-button footer.
        if (historyItems == null || historyItems.size() == 0) {
            historyList.setVisibility(View.INVISIBLE);
        } else {
            historyList.setVisibility(View.VISIBLE);
        }
    }

    private List<SearchHistoryItem> queryHistory() {

        if (db == null) {
            return null;
        } else {
           // Sorts on the stored date strings; these follow numeric order as long as the
           // millisecond values have the same number of digits.
           return db.findAll(SearchHistoryItem.class, "date desc");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Returning false leaves the editor action unconsumed, so the default keyboard handling
        // still applies.
        return false;
    }

    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows until the first refreshHistory has run or when no database is
            // available.
            return historyItems == null ? 0 : historyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return historyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HistoryViewHolder viewHolder;
            // Standard holder pattern: recycled rows reuse the TextView stored in the tag instead
            // of looking it up again.
            if (convertView == null) {
                viewHolder = new HistoryViewHolder();
                convertView = inflater3.inflate(R.layout.list_item_search_history, null);
                viewHolder.keyText = (TextView) convertView.findViewById(R.id.search_history_key);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HistoryViewHolder) convertView.getTag();
            }

            SearchHistoryItem item = historyItems.get(position);
            viewHolder.keyText.setText(item.getKey());

            return convertView;
        }

    }

    class HistoryViewHolder {

        TextView keyText;
    }
}
