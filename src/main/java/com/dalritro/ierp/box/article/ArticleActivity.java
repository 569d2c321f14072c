/*
 * Shows the article reading screen as three tabs over a ViewPager, one list page per school level,
 * plus a search button in the title bar. onCreate builds the tab labels, keeps the tab bar and the
 * pager in step in both directions, and installs ArticlePagerAdapter. The adapter creates one
 * ArticleListFragment per tab, with a category argument of 1, 2 or 3. Tab order and fragment order
 * must match, because both sides are driven only by position index; each fragment loads its own
 * list.
 */
package com.dalritro.ierp.box.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.TabEntity;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CrazyEnglishManager;
import unnamed.OnTabSelectListener;
import unnamed.TabItem;

/**
 * 功能：美文欣赏
 */

public class ArticleActivity extends BaseChildActivity {

    public CrazyEnglishManager dataService;
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        dataService = new CrazyEnglishManager();
        setTitleText("美文欣赏");
        tabLayout = (CommonTabLayout) findViewById(R.id.article_bar);
        viewPager = (ViewPager) findViewById(R.id.article_viewpager);
        // Labels are added in the same order as the fragments in ArticlePagerAdapter, so position
        // 0 shows category 1, position 1 category 2 and position 2 category 3.
        ArrayList<TabItem> tabItems = new ArrayList<>();

        tabItems.add(new TabEntity("小学", 0, 0));
        tabItems.add(new TabEntity("初中", 0, 0));
        tabItems.add(new TabEntity("高中", 0, 0));
        tabLayout.setTabData(tabItems);
        // Selecting a tab moves the pager to the same index, and the page listener below handles
        // the reverse, so taps and swipes stay in sync.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
                tabLayout.setCurrentTab(position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        tabLayout.setCurrentTab(0);
        // With three pages, a limit of 3 keeps every page alive, so each list fragment is created
        // and loads its data once and keeps its state when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new ArticlePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 右侧按钮打开文章搜索
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.icon_search);
        // Opens the search screen, which hosts its own list fragment with no category, so searches
        // leave these tabs' lists untouched.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleActivity.this, ArticleSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /** 文章列表FragmentAdapter */
    public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Built once in the constructor and returned by index from getItem, so the pager gets
         * these same three instances rather than new ones.
         */
        private List<Fragment> fragments;

        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            ArticleListFragment primaryFragment = new ArticleListFragment();
            Bundle bundle = new Bundle();
            // The category string is the fragment's only argument; ArticleListFragment reads it in
            // onCreate and uses it for the category query.
            bundle.putString("category", "1");
            primaryFragment.setArguments(bundle);
            ArticleListFragment middleFragment = new ArticleListFragment();
            Bundle middleBundle = new Bundle();
            middleBundle.putString("category", "2");
            middleFragment.setArguments(middleBundle);
            ArticleListFragment highFragment = new ArticleListFragment();
            Bundle highBundle = new Bundle();
            highBundle.putString("category", "3");
            highFragment.setArguments(highBundle);
            fragments.add(primaryFragment);
            fragments.add(middleFragment);
            fragments.add(highFragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }
}
