/*
 * Shows a two-column list of English reading books. A chosen book opens in the LibMainActivity
 * reader, or a membership payment starts first when the user's record for that book is not yet
 * open. onCreate fetches the book list and onResume fetches the user's membership list, both
 * through one NoHttp queue whose responses all come back to onSucceed, told apart by request id. A
 * tap sets selectedBook and goes through openBookOrPay. The payment outcome returns through the
 * ShowMessage callbacks, where success opens the book and reports the opened membership to the
 * server.
 */
package com.dalritro.ierp.fzenglish;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kingsunlibrary.LibMain.LibMainActivity;
import com.example.kingsunlibrary.application.Kingsun;
import com.example.kingsunlibrary.utils.PayUtils;
import com.example.kingsunlibrary.utils.ShowMessage;
import com.google.gson.Gson;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.fzenglish.FZBook;
import com.dalritro.ierp.bean.fzenglish.FZBooksResponse;
import com.dalritro.ierp.bean.fzenglish.FZMember;
import com.dalritro.ierp.bean.fzenglish.FZMemberResponse;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ApiClient;

public class BooksActivity extends BaseChildActivity implements ShowMessage, OnResponseListener {
    public static final String TAG = BooksActivity.class.getSimpleName();

    /**
     * The three request ids are case labels in onSucceed, so they must stay distinct compile-time
     * constants.
     */
    private final int requestBooksId = 1;

    private final int requestMembershipId = 2;

    private final int requestOpenFlagId = 3;

    private Handler handler = new Handler();

    private RequestQueue requestQueue = NoHttp.newRequestQueue();

    private ApiClient apiUrls = new ApiClient();

    private PayUtils payUtils;

    private ListView booksListView;

    /**
     * Starts empty and is replaced wholesale when the list arrives; the adapter reads this field
     * on every call, so the new list shows after notifyDataSetChanged.
     */
    private List<FZBook> books = new ArrayList<>();

    /**
     * Filled by the membership request; until it arrives, openBookOrPay finds no match and opens
     * any book without payment.
     */
    private List<FZMember> members = new ArrayList<>();

    private BookListAdapter adapter = new BookListAdapter();

    private Gson gson;

    /**
     * Set on every tap and read by the payment callbacks and updateOpenFlag, which therefore need
     * a tap to have happened first.
     */
    private FZBook selectedBook;

    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fzenglish_books);
        Kingsun.initApplication(getApplication());
        Kingsun.setDevEnvir(true);
        this.contentContainer = (FrameLayout) findViewById(R.id.fzenglish_books_frame);
        booksListView = (ListView) findViewById(R.id.fzenglish_books_listview);
        gson = MyApplication.getInstance().getGson();
        booksListView.setAdapter(adapter);

        setTitleText("小学英语点读");
        // onFinish removes this view after any request finishes, whichever finishes first.
        showLoadingView();

        Request<String> request = NoHttp.createStringRequest(apiUrls.getBaseUrl() + "/fz/list.json");
        requestQueue.add(requestBooksId, request, this);


        payUtils = new PayUtils();
        payUtils.setShowMessage(this);
    }

    private void loadMembership() {
        Request<String> request = NoHttp.createStringRequest(apiUrls.buildUrlWithToken("/resultsynOrder/selectByUserId"));
        requestQueue.add(requestMembershipId, request, this);
    }

    @Override
    public void showSuccessMessage(String message) {
        // Successful payment closes the progress dialog, opens the book that triggered the
        // payment, then tells the server its membership is open.
        dismissDialog();
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        openLibrary(selectedBook);
        updateOpenFlag();
    }

    @Override
    public void showFailMessage(String message) {
        dismissDialog();
        Toast.makeText(this, "会员开通失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showExchangeSuccessMessage(String message) {
        Log.i(TAG, "showExchangeSuccessMessage");
    }

    @Override
    public void showBackGoPayMessage(String message) {
        // Opens the pay page for the book last tapped, with its name and grade joined as the item
        // text.
        AppUtils.openPayPage(this, "小学英语点读", 9, selectedBook, selectedBook.getBookName() + selectedBook.getDicGrade());
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response response) {
        switch (what) {
            case requestBooksId: {
                try {
                    String json = (String) response.get();

                    FZBooksResponse result = gson.fromJson(json, FZBooksResponse.class);
                    // A non-zero code or a parse failure leaves the previous list in place and
                    // only shows a toast.
                    if (result.getCode() == 0) {
                        books = result.getData();
                        adapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showShortToast("获取数据失败", this);
                    }
                } catch (Exception e) {
                    AppUtils.showShortToast("获取数据失败", this);
                }
            }
            break;
            case requestMembershipId: {
                try {
                    String memberString = (String) response.get();
                    Log.i(TAG, "memberString = " + memberString);

                    FZMemberResponse result = gson.fromJson(memberString, FZMemberResponse.class);
                    // On a non-zero code the old member list is kept, with no message shown.
                    if (result.getCode() == 0) {
                        members = result.getData();
                    }

                } catch (Exception e) {
                    AppUtils.showShortToast("获取数据失败", this);
                }
            }
            break;
            case requestOpenFlagId: {
                try {
                    String json = (String) response.get();
                } catch (Exception e) {
                    AppUtils.showShortToast("获取数据失败", this);
                }
            }
            break;

        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    @Override
    public void onFinish(int what) {
        // Runs after every request, whether it succeeded or failed, so the loading state view is
        // cleared even though onFailed does nothing.
        removeStateView();
    }

    class BookListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Each row holds two books, so the row count rounds up: 5 books give (5+1)/2 = 3 rows,
            // and the last row has one book. A null list from the server also yields 0 rows.
            return (books == null || books.size() == 0) ? 0 : (books.size() + 1) / 2;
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
            ViewHolder holder = null;
            // each row shows two books side by side
            final int index = position * 2;
            View view = null;

            // New rows inflate the layout once and cache their views in a ViewHolder tag, and
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(BooksActivity.this, R.layout.list_item_fzenglish_book_item, null);

                holder.layout1 = view.findViewById(R.id.album_item_lay01);
                holder.layout2 = view.findViewById(R.id.album_item_lay02);

                holder.title1 = (TextView) view.findViewById(R.id.album_item_title01);
                holder.title2 = (TextView) view.findViewById(R.id.album_item_title02);

                holder.cover1 = (ImageView) view.findViewById(R.id.album_item_img01);
                holder.cover2 = (ImageView) view.findViewById(R.id.album_item_img02);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }


            // The book is stored as the half's tag, so the click handler reads whichever book the
            // recycled row shows at click time.
            FZBook book = books.get(index);
            AppUtils.displayImage(book.getServerUrl() + book.getUrl(), holder.cover1);
            holder.title1.setText(book.getDicGrade() + " " + book.getDicTerm());
            holder.layout1.setTag(book);
            holder.layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FZBook book = (FZBook) v.getTag();
                    openBookOrPay(book);
                }
            });

            // With 5 books, row 2 has index 4 and size 5 is not greater than 5, so the right half
            // is hidden.
            if (books.size() > (index + 1)) {
                book = books.get(index + 1);
                AppUtils.displayImage(book.getServerUrl() + book.getUrl(), holder.cover2);
                holder.title2.setText(book.getDicGrade() + " " + book.getDicTerm());
                holder.layout2.setVisibility(View.VISIBLE);
                holder.layout2.setTag(book);
                holder.layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FZBook book = (FZBook) v.getTag();
                        openBookOrPay(book);
                    }
                });
            } else {
                // A recycled row may still show an earlier book here, so the right half is hidden
                // and its listener cleared; INVISIBLE keeps its space in the row.
                holder.layout2.setVisibility(View.INVISIBLE);
                holder.layout2.setOnClickListener(null);
            }

            return view;
        }
    }

    class ViewHolder {
        private View layout1;

        private View layout2;

        private TextView title1;

        private TextView title2;

        private ImageView cover1;

        private ImageView cover2;
    }

    private void updateOpenFlag() {
        Request<String> request = NoHttp.createStringRequest(apiUrls.buildUrlWithToken("/resultsynOrder/updateOpenMemberFlag"));
        // Reads selectedBook, so it is only called from the payment success callback after a tap.
        request.add("bookId", selectedBook.getId());
        requestQueue.add(requestOpenFlagId, request, this);
    }

    private void dismissDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        // Clearing the field makes a second call do nothing.
        this.progressDialog = null;
    }

    private void openBookOrPay(FZBook book) {
        selectedBook = book;
        for (FZMember member : members) {
            // A record for this book whose open flag is 0 starts payment, and Integer.parseInt
            // throws if the book id is not numeric. The dialog stays up until the success or fail
            // callback dismisses it.
            if (member.getBookId() == Integer.parseInt(book.getId()) && member.getIsFzOpenMember() == 0) {
                progressDialog = AppUtils.showLoadingDialog(this, "正在开通会员");
                new PayUtils().Pay(this, book.getId(), AppPreferences.getInstance().getUser().getUserId(), Build.SERIAL);
                return;
            }
        }

        // When no matching unopened record exists, including when the member list is empty, the
        // book opens straight away.
        openLibrary(book);
    }

    private void openLibrary(FZBook book) {
        Intent intent = new Intent();
        intent.setClass(this, LibMainActivity.class);
        intent.putExtra("CourseId", book.getId());
        // Needs a non-null user from AppPreferences, since getUser() is dereferenced.
        intent.putExtra("UserId", AppPreferences.getInstance().getUser().getUserId());
        intent.putExtra("DeviceCode", Build.SERIAL);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Membership is reloaded each time the screen returns to the foreground, so open flags
        // reflect the latest server state.
        loadMembership();
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled and the queue stopped before the activity is torn down.
        requestQueue.cancelAll();
        requestQueue.stop();
        super.onDestroy();
    }
}
