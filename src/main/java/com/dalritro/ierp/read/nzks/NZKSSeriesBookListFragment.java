/*
 * Shows the books of a series in a grid, each cell with a cover, a title and a VIP or free tag,
 * and opens a book when its cell is tapped. The book list is taken from the hosting series
 * activity's seriesBooks when the fragment is created. The first adapter shows at most one cell,
 * so that its cover can be measured after layout. measureCover then derives the cover height and
 * installs a new adapter that lays out every cell with that height.
 */
package com.dalritro.ierp.read.nzks;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.nzks.BookSeriesItem;
import com.dalritro.ierp.frame.BaseFragment;

import java.util.List;

import unnamed.AppUtils;

/**
 * @ClassName NZKSSeriesBookListFragment
 */
public class NZKSSeriesBookListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private NZKSSeriesActvity activity;
    private GridView gridView;
    private BookListAdapter adapter;

    /**
     * 封面高度
     */
    private int coverHeight = 0;

    /**
     * Set in onCreate to the host's list itself, so the host must already hold the books when this
     * fragment is created.
     */
    private List<BookSeriesItem> books;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (NZKSSeriesActvity) getActivity();
        books = activity.seriesBooks;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nzks_series_book_list, null);
        gridView = (GridView) view.findViewById(R.id.nzks_series_book_listview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has created gridView before this runs, so the adapter and click listener
        // can be attached here.
        gridView.setAdapter(adapter = new BookListAdapter());
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItemAtPosition goes through the adapter's getItem, which returns the book at that
        // index.
        BookSeriesItem item = (BookSeriesItem) adapterView.getItemAtPosition(position);
        openBook(item);
    }

    private void openBook(BookSeriesItem item) {
        Intent intent = new Intent(activity, NZKSBookActivity.class);
        // The book id is passed under "book_id", the same key the search screen uses.
        intent.putExtra("book_id", item.getId());
        startActivity(intent);
    }

    /**
     * 书籍列表项视图控件容器
     */
    class BookItemViewHolder {
        ImageView cover;
        TextView title;
        ImageView tagImage;

        private BookItemViewHolder() {
        }
    }

    /**
     * 书籍列表适配器
     */
    class BookListAdapter extends BaseAdapter {

        private BookListAdapter() {
        }

        @Override
        public int getCount() {
            // Before a cover height is known, only one cell is shown, just enough to measure its
            // width (none for an empty series). After measuring, the whole list is shown.
            return coverHeight == 0 ? Math.min(1, books.size()) : books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int id) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookItemViewHolder viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new BookItemViewHolder();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.list_item_nzks_series, null);

                viewHolder.cover = (ImageView) view.findViewById(R.id.item_nzks_series_image);
                viewHolder.title = (TextView) view.findViewById(R.id.item_nzks_series_title);
                viewHolder.tagImage = (ImageView) view.findViewById(R.id.item_nzks_series_tag_image);

                // 测量封面图片高度/宽度
                if (position == 0 && coverHeight == 0) {
                    // The first cell's cover keeps its layout height so its width can be measured;
                    // every other cell gets the measured height.
                    measureCover(viewHolder.cover);
                } else {
                    RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, coverHeight);
                    viewHolder.cover.setLayoutParams(coverLayoutParams);
                }

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (BookItemViewHolder) view.getTag();
            }

            BookSeriesItem item = books.get(position);

            AppUtils.displayImage(item.getImage_url(), viewHolder.cover, R.drawable.nzks_cover_default);
            viewHolder.title.setText(item.getName());

            // Goods whose is_vip_goods is "1" get the VIP tag; any other value, null included,
            // gets the free tag.
            if ("1".equals(item.getIs_vip_goods())) {
                viewHolder.tagImage.setImageResource(R.drawable.icon_nzks_book_vip);
            } else {
                viewHolder.tagImage.setImageResource(R.drawable.icon_nzks_book_free);
            }

            return view;
        }


    }

    private void measureCover(final ImageView cover) {
        cover.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is 1.33 times the width, e.g. a 240 px wide cover gives 319 px. This
                // coverHeight belongs to the fragment, so each new fragment measures again.
                coverHeight = (int) ((double) cover.getWidth() * 1.33);
                // The listener is removed after its first call, so measuring and replacing the
                // adapter happen once.
                cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The new adapter makes getCount return the whole list, and the grid builds its
                // cells again, now with the measured cover height.
                gridView.setAdapter(adapter = new BookListAdapter());
            }
        });
    }
}
