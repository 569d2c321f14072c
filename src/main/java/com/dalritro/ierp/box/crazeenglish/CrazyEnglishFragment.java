/*
 * Lists the albums of one category two to a row, fetching them page by page through
 * CrazyEnglishApi. loadAlbums fetches on a background thread and posts the result to PageHandler.
 * On the main thread, PageHandler either appends the page through appendPage or shows an error
 * toast. appendPage grows the adapter's flat album list, advances the page offset and enables
 * load-more while fewer albums are held than the server's total. Tapping a cover opens
 * CrazyEnglishAudioActivity with the album's id, a title and the album, and page start and end are
 * reported to StatService under the category name.
 */
package com.dalritro.ierp.box.crazeenglish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbum;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbumPage;
import com.dalritro.ierp.bean.crazyenglish.CrazyEnglishAlbumResponse;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import unnamed.AppUtils;
import unnamed.CrazyEnglishApi;

/**
 * 疯狂英语音频 - 专辑列表
 */
public class CrazyEnglishFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, IPowerListView.OnXListViewListener {

    public static final int MSG_LOAD_SUCCEEDED = 1;
    public static final int MSG_LOAD_FAILED = 2;

    /**
     * Rows requested per call; also the step by which page advances.
     */
    private final int PAGE_SIZE = 10;

    private IPowerListView listView;

    private AlbumAdapter albumAdapter;
    private CrazyEnglishApi albumRepository;
    private Activity hostActivity;

    private String category;
    private String tag;
    /**
     * Sent to the API as the page argument; it starts at 0 and grows by PAGE_SIZE after each page
     * that leaves albums outstanding, e.g. 0, 10, 20.
     */
    private int page;
    private PageHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned off here, while onResume and onPause report page start and end themselves.
        statEnabled = false;
        hostActivity = getActivity();

        if (getArguments() != null) {
            // Category comes from the fragment arguments; with no category and tag still null,
            // loadAlbums returns without fetching.
            category = getArguments().getString("category", null);
        }
        albumAdapter = new AlbumAdapter();
        handler = new PageHandler(this);
        albumRepository = new CrazyEnglishApi();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, null);
        listView = (IPowerListView) rootView.findViewById(R.id.article_listview);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.article_framelayout);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Load-more stays off until appendPage finds more albums to fetch, and pull-to-refresh is
        // never turned on here.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(albumAdapter);
        listView.setXListViewListener(this);
        loadAlbums();
    }

    private void loadAlbums() {
        if (category == null && tag == null) {
            return;
        }
        listView.startLoading();
        // The network call runs off the main thread; every outcome, including an exception, is
        // sent to handler so views are touched only in handleMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CrazyEnglishAlbumResponse response =
                            albumRepository.getAlbumPage(category, page, PAGE_SIZE);
                    // Only a non-null response with code 0 counts as success; its data is the page
                    // object that appendPage receives.
                    if (response != null && response.getCode() == 0) {
                        handler.obtainMessage(MSG_LOAD_SUCCEEDED, response.getData()).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                    }
                } catch (Exception ex) {
                    handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrazyEnglishAlbum album = (CrazyEnglishAlbum) parent.getItemAtPosition(position);
        Intent detailIntent = new Intent(hostActivity, CrazyEnglishAudioActivity.class);
        detailIntent.putExtra("id", String.valueOf(album.getId()));
        detailIntent.putExtra("title", album.getTitle());
        detailIntent.putExtra("data", album);
        startActivity(detailIntent);
    }

    @Override
    public void onRefresh() {
        loadAlbums();
    }

    /**
     * With a total of 25: the first page brings 10, so page becomes 10 and load-more is on; after
     * the third page the list holds 25 and load-more is turned off. If rows is null, nothing is
     * added and the paging state is kept.
     */
    private void appendPage(CrazyEnglishAlbumPage page) {
        List<CrazyEnglishAlbum> albums = page.getRows();
        if (albums != null) {
            albumAdapter.addAlbums(albums);
            albumAdapter.notifyDataSetChanged();

            if (albumAdapter.albums.size() < page.getTotal()) {
                this.page += PAGE_SIZE;
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        }
        // The empty view appears whenever nothing has loaded yet, including when rows was null.
        if (albumAdapter.albums.size() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onEmptyClick() {
        super.onEmptyClick();
        // Clearing the status view and reloading lets the user retry from the empty state.
        removeStatusView();
        loadAlbums();
    }

    private void showLoadError() {
        // After a failure, load-more is turned back on so the user can retry with the same page
        // offset.
        listView.setPullLoadEnable(true);
        AppUtils.showShortToast("获取数据失败", getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面统计
        StatService.onPageStart(hostActivity, category);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 页面统计
        StatService.onPageEnd(hostActivity, category);
    }

    @Override
    public void onLoadMore() {
        loadAlbums();
    }

    class ViewHolder {
        private View coverLayout1;
        private View coverLayout2;
        private TextView titleLeft;
        private TextView titleRight;
        private ImageView coverLeft;
        private ImageView coverRight;

        private ViewHolder() {}
    }

    class AlbumAdapter extends BaseAdapter {

        /**
         * Flat list of every loaded album; each list row shows two of them.
         */
        public List<CrazyEnglishAlbum> albums = new ArrayList<>();

        private FinalBitmap bitmapLoader;

        public AlbumAdapter() {
            // Needs the fragment already attached, since getActivity supplies the application
            // context; the adapter is built in onCreate.
            MyApplication application = (MyApplication) getActivity().getApplicationContext();
            bitmapLoader = application.getBitmapCache();
        }

        public void addAlbums(List<CrazyEnglishAlbum> albumList) {
            albums.addAll(albumList);
        }

        @Override
        public int getCount() {
            if (albums == null || albums.size() == 0) {
                return 0;
            }

            // The row count rounds up: 5 albums give (5+1)/2 = 3 rows, and the last row has one
            // cover.
            return (albums.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(hostActivity, R.layout.list_item_album_item, null);
                holder.coverLayout1 = convertView.findViewById(R.id.album_item_lay01);
                holder.coverLayout2 = convertView.findViewById(R.id.album_item_lay02);
                holder.titleLeft = (TextView) convertView.findViewById(R.id.album_item_title01);
                holder.titleRight = (TextView) convertView.findViewById(R.id.album_item_title02);
                holder.coverLeft = (ImageView) convertView.findViewById(R.id.album_item_img01);
                holder.coverRight = (ImageView) convertView.findViewById(R.id.album_item_img02);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row n shows album 2n on the left and 2n+1 on the right, so row 2 shows indices 4 and
            // 5.
            int itemPosition = position * 2;
            CrazyEnglishAlbum album = albums.get(itemPosition);
            // The cover URL is the album's server address followed by its image path.
            bitmapLoader.display(holder.coverLeft, album.getServerUrl() + album.getImageUrl());
            holder.titleLeft.setText(album.getTitle());
            // The album is stored in the view's tag, so the listener opens whatever album the
            // recycled view currently shows.
            holder.coverLayout1.setTag(album);
            holder.coverLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrazyEnglishAlbum album = (CrazyEnglishAlbum) view.getTag();
                    openAlbum(album);
                }
            });
            itemPosition++;
            if (albums.size() > itemPosition) {
                album = albums.get(itemPosition);
                bitmapLoader.display(holder.coverRight, album.getServerUrl() + album.getImageUrl());
                holder.titleRight.setText(album.getTitle());
                holder.coverLayout2.setVisibility(View.VISIBLE);
                holder.coverLayout2.setTag(album);
                holder.coverLayout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CrazyEnglishAlbum album = (CrazyEnglishAlbum) view.getTag();
                        openAlbum(album);
                    }
                });
            } else {
                // For an odd last album, the right slot keeps its space but is hidden and loses
                // its listener, so a recycled view can't open an album it no longer shows.
                holder.coverLayout2.setVisibility(View.INVISIBLE);
                holder.coverLayout2.setOnClickListener(null);
            }
            return convertView;
        }

        /**
         * Unlike onItemClick, this passes the album's issue as the title extra.
         */
        private void openAlbum(CrazyEnglishAlbum album) {
            Intent detailIntent = new Intent(hostActivity, CrazyEnglishAudioActivity.class);
            detailIntent.putExtra("id", String.valueOf(album.getId()));
            detailIntent.putExtra("title", album.getIssue());
            detailIntent.putExtra("data", album);
            startActivity(detailIntent);
        }
    }

    // 消息处理器，继承Handler类
    static class PageHandler extends Handler {

        /**
         * The weak reference lets the fragment be collected while a fetch is still running.
         */
        private WeakReference<CrazyEnglishFragment> fragmentRef = null;

        public PageHandler(CrazyEnglishFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CrazyEnglishFragment fragment = fragmentRef.get();
            // Messages that arrive after the fragment is collected or detached are dropped, since
            // appendPage and showLoadError touch views and context.
            if (fragment == null || !fragment.isAdded()) return;

            switch (msg.what) {
                case MSG_LOAD_SUCCEEDED:
                    fragment.appendPage((CrazyEnglishAlbumPage) msg.obj);
                    break;
                case MSG_LOAD_FAILED:
                    fragment.showLoadError();
                    break;
                default:
                    break;
            }
        }
    }
}
