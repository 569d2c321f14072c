/*
 * Shows the user's past search keywords from the local cache database, newest first, and starts
 * searches from the text box or from a tapped keyword. onResume and onNewIntent reload the list
 * through refreshHistory, which reads the database and hides the list when it is empty. A search
 * opens the result screen with the keyword under the key extra and records it on a background
 * thread. It either updates the row that has the same key or inserts a new one. The footer's clear
 * button asks for confirmation and then deletes every stored keyword.
 */
package com.dalritro.ierp.read.nzks;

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

public class NZKSSearchHistoryActivty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    private EditText searchEdit;
    private View backButton;
    private View searchButton;
    private View clearButton;
    private ListView historyList;
    /**
     * Null until the first refresh, and also when there is no database; the adapter treats null as
     * an empty list.
     */
    private List<SearchHistoryItem> histories;
    private LayoutInflater inflater;
    private HistoryAdapter adapter;
    private FinalDb db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nzks_search_history);

        searchEdit = (EditText) this.findViewById(R.id.nzks_search_history_edit);
        backButton = this.findViewById(R.id.nzks_search_history_back_btn);
        searchButton = this.findViewById(R.id.nzks_search_history_btn);
        historyList = (ListView) this.findViewById(R.id.nzks_search_history_listview);

        app = (MyApplication)getApplication();
        inflater = getLayoutInflater();
        db = CacheDatabase.getInstance(this).getDb();
        adapter = new HistoryAdapter();

        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        View footer = inflater.inflate(R.layout.list_item_search_history_clearbtn, null);
        clearButton = footer.findViewById(R.id.search_history_clear_btn);
        historyList.addFooterView(footer);
        historyList.setAdapter(adapter);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        historyList.setOnItemClickListener(this);
        clearButton.setBackgroundResource(R.drawable.common_button_bg_style_yellow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nzks_search_history_btn:
                // The text is trimmed first, so input made only of spaces is rejected by search.
                search(searchEdit.getText().toString().trim());
                break;
            case R.id.nzks_search_history_back_btn:
                finish();
                break;
            case R.id.search_history_clear_btn:
                // Deletion runs only after the user confirms in the dialog.
                ConfirmDialog dialog = ConfirmDialog.createDialog(this, this.getText(R.string.warm_tip_text).toString(), "确认删除搜索历史记录?");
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
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        return false;
    }

    @Override
    public void onResume() {
        // Reloading here shows keywords that the background save wrote while another screen was in
        // front.
        super.onResume();
        refreshHistory();
    }

    class HistoryViewHolder {
        TextView keyText;
    }

    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return histories == null ? 0 : histories.size();
        }

        @Override
        public Object getItem(int position) {
            // onItemClick reaches this through getItemAtPosition for history rows.
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            if (convertView == null) {
                holder = new HistoryViewHolder();
                convertView = inflater.inflate(R.layout.list_item_search_history, null);
                holder.keyText = (TextView) convertView.findViewById(R.id.search_history_key);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            holder.keyText.setText(histories.get(position).getKey());

            return convertView;
        }
    }

    /**
     * Deletes every stored keyword on the calling thread and then reloads the now empty list.
     */
    private void clearHistory() {
        if (db != null) {
            db.deleteAll(SearchHistoryItem.class);
            refreshHistory();
        }
    }

    private void search(String key) {
        if (key != null && key.length() > 0) {
            saveHistory(key);
            Intent intent = new Intent(this, NZKSSearchResultActvity.class);
            intent.putExtra("key", key);
            startActivity(intent);
        } else
            AppUtils.showShortToast("请正确输入关键词", this);
    }

    /**
     * The database work runs on a new thread, so the list does not show the keyword until the next
     * refresh.
     */
    private void saveHistory(final String key) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.setKey(key);
                    // Millisecond timestamps of equal length sort the same as text and as numbers,
                    // which the newest-first query relies on.
                    item.setDate(String.valueOf(System.currentTimeMillis()));
                    // Quotes in the key are doubled so it stays a single SQL string literal.
                    String escapedKey = key == null ? null : key.replace("'", "''");
                    String where = "key='" + escapedKey + "'";
                    List<SearchHistoryItem> temp = db.findAllByWhere(SearchHistoryItem.class, where);
                    // An existing row with the same key gets the new date, so a repeated keyword
                    // moves to the top instead of appearing twice.
                    if (temp != null && temp.size() > 0) {
                        db.update(item, where);
                    } else {
                        db.save(item);
                    }
                } catch (Exception ex) {
                }
            }
        };
        t.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer holds no data, so tapping it returns null here and the click is ignored.
        SearchHistoryItem item = (SearchHistoryItem) parent.getItemAtPosition(position);
        if (item != null) {
            AppUtils.hideKeyboard(this);
            Intent intent = new Intent(this, NZKSSearchResultActvity.class);
            intent.putExtra("key", item.getKey());
            startActivity(intent);

            // Saving again refreshes the keyword's date, so it moves to the top of the list.
            saveHistory(item.getKey());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshHistory();
    }

    private void refreshHistory() {
        histories = queryHistory();
        adapter.notifyDataSetChanged();
        // Hiding the list also hides its footer, so the clear button shows only when there is
        // history.
        if (histories == null || histories.size() == 0)
            historyList.setVisibility(View.INVISIBLE);
        else
            historyList.setVisibility(View.VISIBLE);
    }

    private List<SearchHistoryItem> queryHistory() {
        List<SearchHistoryItem> items = null;
        if (db != null) {
            // Passed to findAll as the sort order, putting the newest keywords first.
            String where = "date desc";
            items = db.findAll(SearchHistoryItem.class, where);
        }
        return items;
    }
}
