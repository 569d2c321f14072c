/*
 * Shows a search box above an ArticleListFragment and runs the entered keyword as a search on it.
 * onCreate adds the fragment without arguments, so it has no category and loads nothing until the
 * first search. onClick either finishes the screen or trims the text and passes it to the
 * fragment's search, which clears earlier results and restarts paging from offset 0.
 */
package com.dalritro.ierp.box.article;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dalritro.ierp.R;

/**
 * 功能：文章搜索
 */

public class ArticleSearchActivity extends FragmentActivity implements View.OnClickListener {

    private View backButton;
    private View searchButton;
    private EditText searchEdit;
    private ArticleListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if it is called
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_article_search);
        backButton = findViewById(R.id.article_search_back);
        searchButton = findViewById(R.id.article_search_btn);
        searchEdit = (EditText) findViewById(R.id.article_search_edit);
        listFragment = new ArticleListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.article_search_framelayout, listFragment).commit();
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.article_search_back:
                finish();
                break;
            case R.id.article_search_btn:
                String key = searchEdit.getText().toString().trim();
                // An empty string after trimming is still a non-null keyword, so it is sent to the
                // search query as it is.
                listFragment.search(key);
                break;
        }
    }
}
