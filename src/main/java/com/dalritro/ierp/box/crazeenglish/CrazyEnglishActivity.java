/*
 * Sets up a screen of three tabs kept in step with a ViewPager of three CrazyEnglishFragment
 * pages, where each page gets the category label of its tab. Picking a tab moves the pager, and
 * swiping the pager moves the tab highlight. A title-bar button opens
 * CrazyEnglishDownloadActivity.
 */
package com.dalritro.ierp.box.crazeenglish;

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
 * 疯狂英语列表
 */
public class CrazyEnglishActivity extends BaseChildActivity {

    public CrazyEnglishManager manager;

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        // Built anew on each onCreate and public, but nothing in this class reads it after
        // creation.
        manager = new CrazyEnglishManager();

        setTitleText("疯狂英语");

        tabLayout = (CommonTabLayout) findViewById(R.id.article_bar);
        viewPager = findViewById(R.id.article_viewpager);

        // Tab order must match the fragment order in FragmentPageAdapter, because both listeners
        // pass a position straight across (tab 0 is page 0, and so on).
        ArrayList<TabItem> tabEntities = new ArrayList<>();
        tabEntities.add(new TabEntity("小学", 0, 0));
        tabEntities.add(new TabEntity("初中", 0, 0));
        tabEntities.add(new TabEntity("高中", 0, 0));

        tabLayout.setTabData(tabEntities);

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

        // Starts on the first tab, which matches the pager's default item 0.
        tabLayout.setCurrentTab(0);

        // A limit of 3 with only three pages keeps every page attached, so switching tabs does not
        // rebuild a fragment's state.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight on the page the user swiped to.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // rightButton comes from BaseChildActivity.
        rightButton.setImageResource(R.drawable.icon_crazyenlish_download);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CrazyEnglishActivity.this, CrazyEnglishDownloadActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds all three fragments in the constructor, and getItem hands back those same instances
     * instead of creating new ones.
     */
    public class FragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public FragmentPageAdapter(FragmentManager fm) {
            super(fm);
            // Each fragment receives a "category" argument equal to its tab label, in the same
            // order as the tabs.
            CrazyEnglishFragment article = new CrazyEnglishFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category", "小学");
            article.setArguments(bundle);

            CrazyEnglishFragment car = new CrazyEnglishFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("category", "初中");
            car.setArguments(bundle2);

            CrazyEnglishFragment computer = new CrazyEnglishFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putString("category", "高中");
            computer.setArguments(bundle3);

            fragments.add(article);
            fragments.add(car);
            fragments.add(computer);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Valid positions are 0 to 2; any other value makes List.get throw
            // IndexOutOfBoundsException.
            return fragments.get(position);
        }
    }
}
