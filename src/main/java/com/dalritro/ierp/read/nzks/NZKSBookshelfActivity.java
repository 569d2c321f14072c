/*
 * Lists the books stored in the local database as a grid bookshelf, opens a finished book in one
 * of two readers, and controls the download of the rest. Downloads do not run here: the screen
 * starts NZKSDownloadService, posts NZKSDownCommond events for start, stop and remove on the event
 * bus, and receives NZKSDownloadInfo events on the main thread to update the matching TBLBook
 * rows. The subscription lasts only from onStart to onStop. A long press toggles an edit mode in
 * which taps flip entries in selectedFlags, a list that matches books by index, and the delete
 * button removes the flagged books after confirmation. canClick blocks further taps after a
 * download command until the next progress event arrives.
 */
package com.dalritro.ierp.read.nzks;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.UserMember;
import com.dalritro.ierp.bean.db.TBLBook;
import com.dalritro.ierp.bean.nzks.NZKSDownCommond;
import com.dalritro.ierp.bean.nzks.NZKSDownloadInfo;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.neuchild.epubreader.EpubReaderActivity;
import com.neusoft.neuchild.epubreader.util.TakeBook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.CacheDatabase;
import unnamed.ConfirmDialog;
import unnamed.EventBusHelper;
import unnamed.FileManager;

// 我的书库
public class NZKSBookshelfActivity extends BaseChildActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = "NZKSBookshelfActivity";

    private UserBean user;

    // 我的书籍列表
    private List<TBLBook> books = new ArrayList<>();
    /**
     * Matches books by index: entry i says whether book i is selected in edit mode. It is rebuilt
     * with one false per book each time edit mode is entered.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();

    private CacheDatabase cacheDatabase;
    private FileManager downloadHelper;
    private FinalDb db;

    // 封面高度
    private int coverHeight;
    private GridView gridView;
    private BookAdapter bookAdapter;

    /**
     * Toggled by a long press; decides what a tap does and whether the selection background shows.
     */
    private boolean editMode;
    /**
     * Set to false after a start or stop command is sent, or after a tap on status 100; set back
     * to true by any progress event. While false, taps outside edit mode are ignored.
     */
    private boolean canClick;

    @Override
    public void onStart() {
        super.onStart();
        // Progress events posted while the activity is stopped are not received here, and books is
        // read from the database only in onCreate.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nzks_bookshelf);

        user = AppPreferences.getInstance().getUser();

        canClick = true;
        editMode = false;   // 当前不是编辑模式

        // If this setup throws, db stays null and the shelf stays empty, because books keeps its
        // initial empty list.
        try {
            // 下载助手
            downloadHelper = new FileManager();
            // 获取数据库
            cacheDatabase = CacheDatabase.getInstance(this);
            db = cacheDatabase.getDb();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 标题栏处理
        setTitleText("书架");

        gridView = (GridView) findViewById(R.id.nzks_bookshelf_listview);

        // 加载书籍
        if (db != null) {
            // The adapter reads the books field on every call, so this must be set before the grid
            // asks for items, and later removals must go through this same list.
            books = db.findAll(TBLBook.class);
        }
        // 设置适配器
        bookAdapter = new BookAdapter();
        gridView.setAdapter(bookAdapter);

        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);  // 长按列表时开启编辑状态

        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.common_color_yellow));
        // rightButton serves as the delete button and is shown only in edit mode.
        rightButton.setImageResource(R.drawable.icon_del);
        rightButton.setOnClickListener(this);

        // 启动下载服务
        Intent startIntent = new Intent(this, NZKSDownloadService.class);
        // Starts NZKSDownloadService; download commands are sent as bus events, not through this
        // intent.
        startService(startIntent);
    }

    // 订阅相应的方法来处理事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NZKSDownloadInfo response) {
        // 根据下载的ID进行更新UI
        String id = response.getId();

        for (TBLBook book : books) {
            if (book.getBookId().equals(id)) {
                book.setStatus(response.getStatus());
                book.setProgress(response.getProgress());
                book.setSpeed(response.getSpeed());
                book.setDownloadSize(response.getDownloadSize());
                book.setFilePath(response.getFilePath());
            }
        }

        // 通知UI已经更改
        bookAdapter.notifyDataSetChanged();

        canClick = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 编辑模式下
        if(editMode){
            // In edit mode a tap only flips this book's flag; no download or reading action runs.
            boolean flag = !selectedFlags.get(position);
            selectedFlags.set(position, flag);

            bookAdapter.notifyDataSetChanged();
        } else {
            if (!canClick) {
                return;
            }

            // Checked before any action, so opening a book that is already downloaded also needs a
            // network.
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showShortToast("网络不可用", this);
                return;
            }

            final TBLBook book = (TBLBook) parent.getItemAtPosition(position);
            //得到点击的图书对应的下载状态
            int selectedBookStatus = book.getStatus();
            // Codes handled here: 2 finished, 3 failed, 4 paused, 5 waiting, 6 downloading; 100
            // only blocks further taps, and any other value does nothing.
            switch (selectedBookStatus) {
                case 100:
                    canClick = false;
                    break;
                case 2:   // 下载完成
                    if (book.getStatus() == 2) {
                        //判断用户是否有这本图书的权限,判断该图书是否过期
                        int downloadType = book.getDownloadType();
                        UserMember member = AppPreferences.getInstance().getMemberByType(1);
                        // Reads as (member present and not timed out) or type not 3, so type 3
                        // books need a valid type 1 membership and every other type opens without
                        // one. A type 2 book with no member opens; a type 3 book with an expired
                        // member shows the toast.
                        if (member != null && member.isTimeOut() == false || downloadType != 3) {
                            // The reader is picked by file suffix: ".ygb" on the url, or "ygb" on
                            // the trial url, goes to BookEngine with a directory path; anything
                            // else goes to the EPUB reader with the file path.
                            if (book.getUrl().endsWith(".ygb") || book.getUrlTry().endsWith("ygb")) {
                                //该本为ygb版式图书的阅读
                                String bookPath = book.getFilePath();
                                Intent intent = new Intent(this, BookEngine.class);
                                // The book's directory is passed with a trailing separator.
                                intent.putExtra("bookRootPath", bookPath + File.separator);   // 图书完整的目录
                                intent.putExtra("orientation", "horizontal"); // 横屏显示
                                intent.putExtra("m_is_change_copyright_page", false);
                                intent.putExtra("isDownloadSee", false);
                                intent.putExtra("catId", -1);
                                intent.putExtra("seriesId", 0);
                                intent.putExtra("shopId", 0);
                                intent.putExtra("userId", 0);
                                intent.putExtra("chapterIndex", 0);
                                intent.putExtra("pageIndex", 1);
                                intent.putExtra("bookId", 1);
                                intent.putExtra("is_automatic_page", 1);
                                intent.putExtra("is_record", 1);
                                startActivityForResult(intent, 0);
                            } else {
                                //该本为普通式图书的阅读
                                Intent intent = new Intent(this, EpubReaderActivity.class);

                                String bookPath = book.getFilePath();
                                intent.putExtra("filePath", bookPath);
                                //添加图书信息对象
                                intent.putExtra("bookinfo", TakeBook.takeBook(Integer.parseInt(book.getBookId()), book.getTitle(), bookPath));
                                // 指定调用方
                                intent.putExtra("epub_reader_source", "wlnzks");
                                //传递手机号码
                                intent.putExtra("epub_reader_mobile", AppPreferences.getInstance().getUser().getPhoneNumber());
                                // 调用第三方阅读
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            AppUtils.showShortToast("您没有开通会员,无法阅读", NZKSBookshelfActivity.this);
                        }
                    } else {
                        AppUtils.showShortToast("下载中", this);
                    }

                    break;
                case 3:   // 下载失败
                    // Failed, paused and waiting books all go through startDownload, which asks
                    // for confirmation first when Wi-Fi is off.
                    startDownload(book);
                    break;
                case 4:   // 暂停状态
                    startDownload(book);
                    break;
                case 5:   // 等待中
                    startDownload(book);
                    break;
                case 6:    // 正在下载
                    // Tapping a book that is downloading sends a stop command, and taps stay
                    // blocked until the next progress event.
                    sendDownloadCommand(book, NZKSDownCommond.COMMOND_STOP);
                    canClick = false;
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 开始编辑模式
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Entering edit mode gives every book a false flag, then selects the pressed item; a
        // second long press leaves edit mode and keeps the old flags until the next entry.
        if (!editMode) {
            editMode = true;
            selectedFlags.clear();
            for (TBLBook tableBook : books) {
                selectedFlags.add(false);
            }
            selectedFlags.set(position, true);

            bookAdapter.notifyDataSetChanged();

            rightButton.setVisibility(View.VISIBLE);    // 显示删除按钮

            setTitleText("选择删除");
        } else {
            editMode = false;

            rightButton.setVisibility(View.INVISIBLE);

            bookAdapter.notifyDataSetChanged();

            setTitleText("书架");
        }

        return true;
    }

    private void startDownload(final TBLBook selectedObjectTable) {
        // On Wi-Fi the start command is sent at once; otherwise a confirm dialog asks first, and
        // dismissing it sends nothing and leaves canClick as it was.
        if (AppUtils.isWifiAvailable(this)) {
            sendDownloadCommand(selectedObjectTable, NZKSDownCommond.COMMOND_START);
            canClick = false;
        } else {
            // 显示提示框
            ConfirmDialog dialog = ConfirmDialog.createDialog(this, getString(R.string.warm_tip_text), getString(R.string.wifi_unavailable_toast_text));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    sendDownloadCommand(selectedObjectTable, NZKSDownCommond.COMMOND_START);
                    canClick = false;
                }
            });
            dialog.show();
        }
    }

    private void sendDownloadCommand(TBLBook selectedObjectTable, int cmd) {
        // A null book sends nothing; otherwise the book and command code are wrapped in an
        // NZKSDownCommond and posted.
        if(selectedObjectTable != null){
            NZKSDownCommond downCommond = new NZKSDownCommond();
            downCommond.setCommondStatus(cmd);
            downCommond.setBook(selectedObjectTable);
            // 发送事件
            EventBusHelper.getInstance().post(downCommond);
        }
    }

    /**
     * BookViewHolder
     */
    class BookViewHolder {
        ImageView cover;
        TextView title;
        TextView progress;
        TextView status;
        View statusBg;
        ImageView vipImage;

        // 选中背景
        View checkBg;
    }

    @Override
    public void onClick(View v) {
        // 删除事件
        deleteSelectedBooks();
    }

    /**
     * 删除选中的图书
     */
    private void deleteSelectedBooks() {
        // Flagged books are collected by index before the dialog opens, so the selection is fixed
        // at this point.
        final List<TBLBook> selectedBooks = new ArrayList<>();

        // 获取选中图书列表
        for (int i = 0; i < books.size(); i++) {
            boolean flag = selectedFlags.get(i);
            if (flag) {
                selectedBooks.add(books.get(i));
            }
        }

        // 删除提示
        ConfirmDialog dialog = ConfirmDialog.createDialog(this, "温馨提示", "确定要删除选中的书籍吗？");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // A remove command carries a list of books, and its single-book field is set to
                // null.
                NZKSDownCommond downCommond = new NZKSDownCommond();
                downCommond.setCommondStatus(NZKSDownCommond.COMMOND_REMOVE);
                downCommond.setBook(null);
                downCommond.setBooks(selectedBooks);

                EventBusHelper.getInstance().post(downCommond);

                // 更新UI
                for (TBLBook book : selectedBooks) {
                    // Removes the same instances from books; selectedFlags keeps its old length
                    // here and is rebuilt when edit mode is next entered.
                    books.remove(book);
                }
                // 通知UI已经更改
                bookAdapter.notifyDataSetChanged();

                // 退出编辑模式
                editMode = false;

                // 修改title
                setTitleText("书架");
                rightButton.setVisibility(View.INVISIBLE);
            }
        });
        // Cancelling also leaves edit mode, dropping the selection without deleting anything.
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                // 退出编辑模式
                editMode = false;

                // 通知UI已经更改
                bookAdapter.notifyDataSetChanged();

                rightButton.setVisibility(View.INVISIBLE);

                // 修改title
                setTitleText("书架");
            }
        });
        dialog.show();
    }

    /**
     * 调整封面高度
     *
     * @param ivImage 封面
     */
    private void adjustCoverHeight(final ImageView ivImage) {
        // Waits for a layout pass so the cover's real width is known.
        ViewTreeObserver vto = ivImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // 获取到图像宽度
                int width = ivImage.getWidth();

                // 根据4/3的高宽比例获取高度
                int height = (int) (width * 1.33);

                coverHeight = height;

                // The listener removes itself on its first call, so the measurement runs once.
                ivImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // A fresh adapter makes the grid build its cells again, and the new cells take the
                // measured coverHeight.
                gridView.setAdapter(bookAdapter = new BookAdapter());
            }
        });
    }

    class BookAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookViewHolder holder = null;
            long size = 0;

            if (convertView == null) {
                holder = new BookViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_nzks_bookshelf, null);
                holder.cover = (ImageView) convertView.findViewById(R.id.item_nzks_bookshelf_image);
                holder.title = (TextView) convertView.findViewById(R.id.item_nzks_bookshelf_title);
                holder.progress = (TextView) convertView.findViewById(R.id.item_nzks_bookshelf_progress);
                holder.status = (TextView) convertView.findViewById(R.id.item_nzks_bookshelf_status);
                holder.statusBg = convertView.findViewById(R.id.item_nzks_bookshelf_status_bg);
                holder.checkBg = convertView.findViewById(R.id.item_nzks_bookshelf_check_bg);
                holder.vipImage = (ImageView) convertView.findViewById(R.id.item_nzks_bookshelf_vip_image);

                // 适应封面大小
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, coverHeight);
                holder.cover.setLayoutParams(params);

                // Only the first cell starts the measurement, and only while coverHeight is still
                // 0.
                if (position == 0 && coverHeight == 0) {
                    adjustCoverHeight(holder.cover);
                }

                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }

            // 获取书籍
            TBLBook book = books.get(position);

            // 显示封面
            AppUtils.displayImage(book.getCoverUrl(), holder.cover);
            holder.title.setText(book.getTitle());

            //判断是不是会员
            if (book.getDownloadType() == 2) {
                holder.vipImage.setImageResource(R.drawable.icon_nzks_book_free);
            } else if (book.getDownloadType() == 3) {
                holder.vipImage.setImageResource(R.drawable.icon_nzks_book_vip);
            } else if (book.getDownloadType() == 1) {
                holder.vipImage.setImageResource(R.drawable.icon_nzks_book_try);
            }

            // 总大小
            if (book.getDownloadType() == 2) {
                size = Long.parseLong(book.getSize());
            } else if (book.getDownloadType() == 1) {
                size = Long.parseLong(book.getSizeTry());
            } else if (book.getDownloadType() == 3) {
                size = Long.parseLong(book.getSize());
            }

            // 显示下载状态
            holder.statusBg.setVisibility(View.VISIBLE);
            switch (book.getStatus()) {
                case 4:   // 暂停
                    holder.status.setText("暂停");
                    holder.status.setCompoundDrawables(loadScaledDrawable(R.drawable.icon_cache_pause, R.dimen.down_icon_size), null, null, null);
                    // Progress reads as downloaded size over total size, both formatted by
                    // AppUtils.formatMegabytes2.
                    holder.progress.setText(AppUtils.formatMegabytes2(book.getDownloadSize()) + "/" + AppUtils.formatMegabytes2(size));
                    break;
                case 3:  // 下载错误
                    holder.status.setText("失败");
                    holder.status.setCompoundDrawables(loadScaledDrawable(R.drawable.icon_cache_waite, R.dimen.down_icon_size), null, null, null);
                    holder.progress.setText(AppUtils.formatMegabytes2(book.getDownloadSize()) + "/" + AppUtils.formatMegabytes2(size));
                    break;
                case 5:
                    holder.status.setText("等待中");
                    holder.status.setCompoundDrawables(loadScaledDrawable(R.drawable.icon_cache_waite, R.dimen.down_icon_size), null, null, null);
                    holder.progress.setText(AppUtils.formatMegabytes2(book.getDownloadSize()) + "/" + AppUtils.formatMegabytes2(size));
                    break;
                case 6:
                    holder.status.setText("下载中");
                    holder.status.setCompoundDrawables(loadScaledDrawable(R.drawable.icon_cache_downing, R.dimen.down_icon_size), null, null, null);
                    holder.progress.setText(AppUtils.formatMegabytes2(book.getDownloadSize()) + "/" + AppUtils.formatMegabytes2(size));
                    break;
                case 7:  // 解压中
                    holder.status.setText("解压中");
                    holder.status.setCompoundDrawables(loadScaledDrawable(R.drawable.icon_cache_waite, R.dimen.down_icon_size), null, null, null);
                    holder.progress.setText(AppUtils.formatMegabytes2(book.getDownloadSize()) + "/" + AppUtils.formatMegabytes2(size));
                    break;
                // 下载完成时隐藏状态背景
                case 2:
                    holder.statusBg.setVisibility(View.INVISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                    break;
                case 100:
                    holder.status.setText("下载中");
                    holder.status.setCompoundDrawables(loadScaledDrawable(R.drawable.icon_cache_downing, R.dimen.down_icon_size), null, null, null);
                    holder.progress.setText(AppUtils.formatMegabytes2(book.getDownloadSize()) + "/" + AppUtils.formatMegabytes2(size));
                    break;
                default:
                    break;
            }

            // 显示选中状态
            if (editMode) {
                // 判断是否选中了
                boolean selected = selectedFlags.get(position);
                if (selected) {
                    holder.checkBg.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBg.setVisibility(View.GONE);
                }
            } else {
                holder.checkBg.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * 根据id加载图片资源生成小图
         *
         * @param id 资源id
         * @param dimenId 尺寸资源id
         * @return 返回小的Drawable
         */
        private Drawable loadScaledDrawable(int id, int dimenId) {
            Drawable drawable = getResources().getDrawable(id);

            // 加载尺寸
            int size = (int)getResources().getDimension(dimenId);

            drawable.setBounds(0, 0, size, size);
            return drawable;
        }
    }

}
