/*
 * Drives a category's sort screen against the stub server as a logged-in user. The screen is
 * opened with a two-entry sub-category list. The test waits for the series grid, changes the
 * menu's sort column and then its sub-category column, and checks the first row after each change.
 * It then opens the series screen from the intent that the row click started, checks the series
 * info and books, and clicks a book. Last, it hands the same series screen a new intent for
 * another series. Every wait goes through waitFor, which takes a label and a condition.
 */
package com.dalritro.ierp.read.nzks;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.read.nzks.NZKSBookshelfActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.nzks.BookCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.UserApi;

/** A category's series grid with its sort and sub-category menus, then a series with its books. */
@RunWith(AppTestRunner.class)
public class NZKSSortActvityTest {

    /**
     * Builds a fresh view for the first data row, the position just past the list's headers, and
     * reads its first title, so header rows never count as results.
     */
    private static String first(ListView grid) {
        View row = grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid);
        return ((TextView) row.findViewById(R.id.item_nzks_sort_title01)).getText().toString();
    }

    /**
     * Clicks the header of the given column, held in the menu's first child, then item-clicks the
     * given position of the ListView in the menu's second child; the casts fail if the menu is
     * laid out otherwise.
     */
    private static void choose(ViewGroup menu, int column, int item) {
        ((ViewGroup) menu.getChildAt(0)).getChildAt(column).performClick();
        ListView entries = (ListView) menu.getChildAt(1);
        entries.performItemClick(null, item, item);
    }

    @Test
    public void menusFilterTheSeriesAndASeriesListsItsBooks() throws Exception {
        server.StubServer.start();
        MyApplication.getInstance().setInitialized(true);
        AppPreferences.init(RuntimeEnvironment.getApplication());
        // Logs in and stores the returned user data in preferences before the screen starts.
        AppPreferences.getInstance().setUser(new UserApi().login("alice", "alice123").getData());
        ArrayList<BookCategory> subs = new ArrayList<>();
        for (String[] s : new String[][]{{"11", "成长"}, {"12", "科普"}}) {
            BookCategory c = new BookCategory();
            c.setCat("1");
            c.setSubcat(s[0]);
            c.setName(s[1]);
            subs.add(c);
        }
        // The sub-category list travels as a Serializable extra, next to the category, age and
        // title strings.
        Intent open = new Intent().putExtra("cat", "1").putExtra("age", "0").putExtra("title", "绘本故事").putExtra("sublist", subs);
        NZKSSortActvity sort = Robolectric.buildActivity(NZKSSortActvity.class, open).setup().get();
        ListView grid = sort.findViewById(R.id.nzks_sort_listview);
        ViewGroup menu = sort.findViewById(R.id.nzks_sort_menu);
        // Data rows exist once the adapter count is greater than headers and footers together.
        waitFor("series", () -> grid.getAdapter().getCount() > grid.getHeaderViewsCount() + grid.getFooterViewsCount());
        assertEquals("小熊成长记", first(grid));  // by name
        choose(menu, 0, 1);  // by update time
        waitFor("newest first", () -> grid.getAdapter().getCount() > grid.getHeaderViewsCount() + grid.getFooterViewsCount()
                && "星河绘本".equals(first(grid)));
        choose(menu, 1, 1);  // 成长
        waitFor("sub-category", () -> grid.getAdapter().getCount() > grid.getHeaderViewsCount() + grid.getFooterViewsCount()
                && "小熊成长记".equals(first(grid)));
        // With the sub-category applied, the row's second slot is hidden, so this row carries a
        // single series.
        View row = grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.item_nzks_sort_lay02).getVisibility());
        row.findViewById(R.id.item_nzks_sort_lay01).performClick();
        Intent seriesIntent = shadowOf(sort).getNextStartedActivity();
        assertEquals("1", seriesIntent.getStringExtra("seriesId"));

        ActivityController<NZKSSeriesActvity> seriesScreen = Robolectric.buildActivity(NZKSSeriesActvity.class, seriesIntent).setup();
        NZKSSeriesActvity series = seriesScreen.get();
        waitFor("info", () -> "小熊成长记".equals(((TextView) series.findViewById(R.id.nzks_series_title)).getText().toString()));
        assertEquals("册  数：2", ((TextView) series.findViewById(R.id.nzks_series_publish)).getText().toString());
        waitFor("books", () -> series.findViewById(R.id.nzks_series_book_listview) != null
                && ((GridView) series.findViewById(R.id.nzks_series_book_listview)).getAdapter().getCount() == 2);
        assertEquals("小熊在森林里长大的故事，一共两册。",
                ((TextView) series.findViewById(R.id.nzks_series_book_introduction)).getText().toString());
        GridView books = series.findViewById(R.id.nzks_series_book_listview);
        // Position 1 is the second book, and its id is what the book screen is asked to open.
        books.performItemClick(null, 1, 1);
        assertEquals("102", shadowOf(series).getNextStartedActivity().getStringExtra("book_id"));

        // opened again on another series, the screen shows that one, even when it has no books yet
        seriesScreen.newIntent(new Intent().putExtra("seriesId", "3"));
        // This time there is no null check, since the grid was already found on this screen
        // before.
        waitFor("other series", () -> "新编童谣".equals(((TextView) series.findViewById(R.id.nzks_series_title)).getText().toString())
                && ((GridView) series.findViewById(R.id.nzks_series_book_listview)).getAdapter().getCount() == 0);
    }
}
