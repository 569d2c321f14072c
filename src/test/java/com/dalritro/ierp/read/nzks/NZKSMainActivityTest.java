/*
 * Opens the store home against server.StubServer, with a logged-in user and one ad saved in
 * AdCache the way the home tab saves it. It checks the two recommendation rows below the list
 * header, and that the first row's more button opens the full list titled after the row. It also
 * checks that the second row hides its unused cells, that the banner is built from the cached ad,
 * and that the categories survive an age tab change and open the sort screen with the chosen age.
 * Last come the bookshelf and search buttons. Rows and cells are built through adapter calls and
 * checked without being laid out.
 */
package com.dalritro.ierp.read.nzks;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.read.nzks.NZKSBookshelfActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.MainPageAd;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import unnamed.AdCache;
import unnamed.AppPreferences;
import unnamed.UserApi;

/** The store home: recommendation rows, categories with age tabs, the banner the home tab cached, and its buttons. */
@RunWith(AppTestRunner.class)
public class NZKSMainActivityTest {

    @Test
    public void storeHomeShowsRowsCategoriesAndBanner() throws Exception {
        server.StubServer.start();
        MyApplication.getInstance().setInitialized(true);
        AppPreferences.init(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().setUser(new UserApi().login("alice", "alice123").getData());
        // The banner reads its ads from AdCache, so one ad with a server URL and a relative image
        // path is saved before the store is built.
        MainPageAd ad = new MainPageAd();
        ad.setServerUrl("https://www.portal.example/data/reading");
        ad.setImgUrl("covers/cover.png");
        AdCache.getInstance().saveCachedAds(Collections.singletonList(ad));  // as the home tab does

        NZKSMainActivity store = Robolectric.buildActivity(NZKSMainActivity.class).setup().get();
        ListView rows = store.findViewById(R.id.nzks_main_listview);
        // Two data rows follow the header views once the recommendations have loaded.
        waitFor("rows", () -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2);
        // Position 0 is the head view, which holds the banner, the categories and the age tabs
        // used below.
        View head = rows.getAdapter().getView(0, null, rows);
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("新书上架", ((TextView) row.findViewById(R.id.item_nzks_main_title)).getText().toString());
        assertEquals("月亮船", ((TextView) ((android.view.ViewGroup) row.findViewById(R.id.item_nzks_main_lay04)).getChildAt(1)).getText().toString());
        row.findViewById(R.id.item_nzks_main_more).performClick();
        Intent more = shadowOf(store).getNextStartedActivity();
        assertEquals(NZKSRecommendationActvity.class.getName(), more.getComponent().getClassName());
        assertEquals("新书上架", more.getStringExtra("title"));
        NZKSRecommendationActvity all = Robolectric.buildActivity(NZKSRecommendationActvity.class, more).setup().get();
        ListView grid = all.findViewById(R.id.nzks_recommendation_listview);
        // The full list puts two goods in each row, so four goods make two rows between the
        // headers and footers.
        waitFor("all four", () -> grid.getAdapter().getCount() == grid.getHeaderViewsCount() + grid.getFooterViewsCount() + 2);
        View last = grid.getAdapter().getView(grid.getHeaderViewsCount() + 1, null, grid);
        assertEquals("星河绘本", ((TextView) last.findViewById(R.id.item_nzks_sort_title01)).getText().toString());  // the series name
        View second = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.item_nzks_main_lay02).getVisibility());  // one good only
        // The banner's first child is its ViewPager. The pager has an adapter only after the
        // images are set, and one cached ad gives one page.
        ViewPager pages = (ViewPager) ((Banner) head.findViewById(R.id.nzks_main_head_banner)).getChildAt(0);
        waitFor("banner", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);

        // a category opens the sort screen with its sub-categories and the chosen age
        RecyclerView sorts = head.findViewById(R.id.nzks_main_head_sort_listview);
        waitFor("categories", () -> sorts.getAdapter().getItemCount() == 1);
        // Choosing the second age tab reloads the categories, so the count is awaited again before
        // a cell is bound.
        head.findViewById(R.id.nzks_main_head_age2).performClick();
        waitFor("categories again", () -> sorts.getAdapter().getItemCount() == 1);
        // Creating and binding the holder by hand gives a clickable cell for position 0, without a
        // layout pass.
        RecyclerView.ViewHolder cell = sorts.getAdapter().createViewHolder(sorts, 0);
        sorts.getAdapter().bindViewHolder(cell, 0);
        cell.itemView.findViewById(R.id.item_nzks_main_sort_image).performClick();
        Intent sort = shadowOf(store).getNextStartedActivity();
        assertEquals(NZKSSortActvity.class.getName(), sort.getComponent().getClassName());
        assertEquals("绘本故事", sort.getStringExtra("title"));
        // The age extra is the tab's tag as a string, so changing the tag changes the age sent to
        // the sort screen.
        assertEquals(String.valueOf(head.findViewById(R.id.nzks_main_head_age2).getTag()), sort.getStringExtra("age"));

        // Both header buttons only start their screens; each intent is taken off the record before
        // the next click.
        store.findViewById(R.id.nzks_main_bookshelf_btn).performClick();
        assertEquals(NZKSBookshelfActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        store.findViewById(R.id.nzks_main_search_btn).performClick();
        assertEquals(NZKSSearchHistoryActivty.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }
}
