/*
 * Lists either the user's own questions or their collected questions, chosen by the "type" extra,
 * and loads them a page at a time with NoHttp. Pull-to-refresh resets the offset and replaces the
 * list when the response arrives, while load-more appends to it. onSucceed routes each response by
 * its what code: list pages are parsed into QuestionListResponse, and delete replies into
 * BaseBean, where a success triggers a fresh refresh. Long press asks for confirmation before
 * deleting. The static needRefresh flag makes the next onResume reload.
 */
package com.dalritro.ierp.question;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.question.Question;
import com.dalritro.ierp.bean.question.QuestionImage;
import com.dalritro.ierp.bean.question.QuestionListPage;
import com.dalritro.ierp.bean.question.QuestionListResponse;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.KnowledgeClassifyBar;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiClient;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.LoadMoreListener;

// 我的提问与我的收藏页面
public class MyQuestionListActivity extends BaseChildActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		OnResponseListener<String> {
	private static final String TAG = QuestionListActivity.class
			.getSimpleName();

	/**
	 * Values of the "type" extra. Any other value, including the default 0, makes loadQuestions
	 * and deleteQuestion send nothing.
	 */
	public static final int TYPE_MY_QUESTION = 1;
	public static final int TYPE_MY_COLLECTION = 2;

	private KnowledgeClassifyBar classifyBar;

	private ListView listView;

	private QuestionListAdapter adapter;

	private Gson gson;
	private UserBean user;
	/**
	 * These what codes route responses in the callbacks. Being final with constant values, they
	 * can serve as switch case labels.
	 */
	private final int loadRequestWhat = 2;
	private final int deleteRequestWhat = 3;
	private RequestQueue requestQueue = NoHttp.newRequestQueue();
	private ApiClient serverConfig = new ApiClient();
	/**
	 * Offset of the next page. It grows by pageSize only when rows remain and returns to 0 on
	 * refresh.
	 */
	private int start;
	private PtrClassicFrameLayout refreshLayout;
	private List<Question> questions = new ArrayList<>();;
	private int pageSize = 20;
	private Dialog loadingDialog;
	private int type;

	/**
	 * Static, so any code can force a reload on the next onResume. onCreate sets it so the first
	 * resume refreshes automatically.
	 */
	public static boolean needRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);
		type = getIntent().getIntExtra("type", 0);
		gson = GsonFactory.create();
		needRefresh = true;
		user = AppPreferences.getInstance().getUser();
		classifyBar = (KnowledgeClassifyBar) findViewById(R.id.question_list_bar);
		listView = (ListView) findViewById(R.id.question_listview);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.question_listview_lay);
		adapter = new QuestionListAdapter();
		listView.setAdapter(adapter);
		classifyBar.optionalView.setVisibility(View.GONE);
		classifyBar.extraView.setVisibility(View.GONE);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		if (type == TYPE_MY_COLLECTION) {
			setTitleText("我的收藏");
		} else {
			setTitleText("我的提问");
		}
		classifyBar.setVisibility(View.GONE);

		refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Pull-to-refresh is switched off while a load-more is running.
				refreshLayout.setPullToRefresh(false);
				loadQuestions();
			}
		});
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				resetStart();
				// Load-more stays off until onSucceed decides from the total whether more rows
				// remain.
				refreshLayout.setLoadMoreEnable(false);
				loadQuestions();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			refreshLayout.autoRefresh();
		}
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled and the queue stopped along with the activity.
		requestQueue.cancelAll();
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	private void loadQuestions() {
		if (type == TYPE_MY_COLLECTION) {
			Request<String> request = NoHttp.createStringRequest(
					serverConfig.getBaseUrl()
							+ "/phone/answer/findCollectionPage.json?token="
							+ user.getToken(), RequestMethod.GET);
			request.add("start", start);
			request.add("length", pageSize);
			requestQueue.add(loadRequestWhat, request, this);
		} else if (type == TYPE_MY_QUESTION) {
			Request<String> request = NoHttp.createStringRequest(
					serverConfig.getBaseUrl()
							+ "/phone/answer/findPageWithConditionForUser.json?token="
							+ user.getToken(), RequestMethod.GET);
			request.add("start", start);
			request.add("length", pageSize);
			request.add("replyFlag", 4);
			requestQueue.add(loadRequestWhat, request, this);
		}
	}

	private void resetStart() {
		start = 0;
	}

	@Override
	public void onStart(int what) {

	}

	@Override
	public void onSucceed(int what, Response<String> response) {
		String result = response.get();
		switch (what) {
		case loadRequestWhat:
			try {
				// A refreshing layout marks this response as a refresh, so the old rows are
				// cleared before the new ones are appended. For example, with total 45 and
				// pageSize 20: the first page gives 20 rows and start becomes 20, the second gives
				// 40 and start becomes 40, and at 45 rows load-more is switched off.
				if (refreshLayout.isRefreshing()) {
					refreshLayout.refreshComplete();
					questions.clear();
					adapter.notifyDataSetChanged();
				} else {
					refreshLayout.loadMoreComplete(true);
				}
				QuestionListResponse baseResult = gson.fromJson(result,
						QuestionListResponse.class);
				// With a non-zero code the list is left unchanged and no message is shown.
				if (baseResult.getCode() == 0) {
					QuestionListPage page = baseResult.getData();
					questions.addAll(baseResult.getData().getRows());
					adapter.notifyDataSetChanged();
					if (questions.size() >= page.getTotal()) {
						refreshLayout.setLoadMoreEnable(false);
					} else {
						refreshLayout.setLoadMoreEnable(true);
						start += pageSize;
					}
					if (page.getTotal() == 0) {
						showEmptyView();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showShortToast("解析异常", this);
			}
			break;
		case deleteRequestWhat:
			try {
				BaseBean baseBean = gson.fromJson(result, BaseBean.class);
				if (baseBean.getCode() == 0) {
					// The refresh reloads from the first page, so the deleted item drops out of
					// the list.
					refreshLayout.autoRefresh();
					resetStart();
				} else {
					AppUtils.showShortToast(baseBean.getMessage(), this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showShortToast("解析异常", this);
			}
			break;
		}
	}

	@Override
	public void onEmptyClick() {
		super.onEmptyClick();
	}

	@Override
	public void onFailed(int what, Response<String> response) {
		String result = response.get();
		switch (what) {
		case loadRequestWhat:
			// Restores whichever control the failed load had switched off.
			if (refreshLayout.isRefreshing()) {
				refreshLayout.refreshComplete();
				refreshLayout.setPullToRefresh(true);
			} else {
				refreshLayout.loadMoreComplete(true);
				refreshLayout.setLoadMoreEnable(true);
			}
			AppUtils.showShortToast("获取数据失败", this);
			break;
		case deleteRequestWhat:
			AppUtils.showShortToast("删除失败", this);
			break;
		}
	}

	@Override
	public void onFinish(int what) {
		// Only deletes show a loading dialog. Nulling the field after dismissing means a later
		// load's onFinish does not dismiss it again.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	class QuestionListAdapter extends BaseAdapter {
		/**
		 * Height of each row's image strip: (screen width minus 78 dp) / 3. For example, 1080 px
		 * at density 3 gives (1080 - 234) / 3 = 282 px.
		 */
		int imageSize = (int) ((getResources().getDisplayMetrics().widthPixels - getResources()
				.getDisplayMetrics().density * 78f)) / 3;

		public QuestionListAdapter() {
		}

		@Override
		public int getCount() {
			return questions == null ? 0 : questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionViewHolder holder = null;

			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip the findViewById calls.
			if (convertView == null) {
				holder = new QuestionViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_question, null);
				holder.userNameText = (TextView) convertView
						.findViewById(R.id.item_question_username);
				holder.userPhoto = (ImageView) convertView
						.findViewById(R.id.item_question_user_photo);
				holder.knowledgeText = (TextView) convertView
						.findViewById(R.id.item_question_konwledge);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.item_question_content);
				holder.imageLayout = (LinearLayout) convertView
						.findViewById(R.id.item_question_image_lay);
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.item_question_image01);
				holder.image2 = (ImageView) convertView
						.findViewById(R.id.item_question_image02);
				holder.image3 = (ImageView) convertView
						.findViewById(R.id.item_question_image03);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.item_question_date);
				holder.readTag = convertView
						.findViewById(R.id.item_question_readtag);
				holder.answerCountText = (TextView) convertView
						.findViewById(R.id.item_question_answer_count);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						imageSize);
				holder.imageLayout.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (QuestionViewHolder) convertView.getTag();
			}
			Question question = questions.get(position);
			String isReadFlag = question.getIsHadRead();
			// "0" shows the unread tag and "1" hides it. Any other value leaves whatever state the
			// recycled row had.
			if ("0".equals(isReadFlag)) {
				holder.readTag.setVisibility(View.VISIBLE);
			} else if ("1".equals(isReadFlag)) {
				holder.readTag.setVisibility(View.GONE);
			}
			if (question.getTeacherAnswer() == null
					|| question.getTeacherAnswer().size() == 0) {
				holder.answerCountText.setText("回答0");
			} else {
				holder.answerCountText.setText("回答"
						+ question.getTeacherAnswer().size());
			}
			holder.dateText.setText(question.getDisplayTime());
			holder.userNameText.setText(question.getUserName());
			// Clears the previous occupant's photo before the image load so a recycled row does
			// not briefly show the wrong user.
			holder.userPhoto.setImageBitmap(null);
			AppUtils.displayImage(
					question.getServerUrl() + question.getUserImgUrl(),
					holder.userPhoto, R.drawable.user_icon);
			holder.contentText.setText(question.getContent());
			if (TextUtils.isEmpty(question.getContent())) {
				holder.contentText.setVisibility(View.GONE);
			} else {
				holder.contentText.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(question.getHierarchyText())) {
				holder.knowledgeText.setText("其他");
			} else {
				holder.knowledgeText.setText(question.getHierarchyText());
			}
			List<QuestionImage> imgList = question.getQuestionImgList();
			// Up to three thumbnails are shown. Missing ones become INVISIBLE rather than GONE, so
			// the others keep their slots. For example, 2 images show image1 and image2 and hide
			// image3.
			if (imgList == null || imgList.size() == 0) {
				holder.imageLayout.setVisibility(View.GONE);
			} else {
				holder.imageLayout.setVisibility(View.VISIBLE);
				AppUtils.displayImageWithSize(getImageUrl(imgList, 0),
						holder.image1, 200, 200, 0, 0);
				String image2Url = getImageUrl(imgList, 1);
				if (TextUtils.isEmpty(image2Url)) {
					holder.image2.setVisibility(View.INVISIBLE);
				} else {
					holder.image2.setVisibility(View.VISIBLE);
					AppUtils.displayImageWithSize(image2Url, holder.image2, 200,
							200, 0, 0);
				}
				String image3Url = getImageUrl(imgList, 2);
				if (TextUtils.isEmpty(image3Url)) {
					holder.image3.setVisibility(View.INVISIBLE);
				} else {
					holder.image3.setVisibility(View.VISIBLE);
					AppUtils.displayImageWithSize(image3Url, holder.image3, 200,
							200, 0, 0);
				}
			}

			return convertView;
		}

		/**
		 * An index past the end throws and is caught, giving null, which TextUtils.isEmpty treats
		 * as empty.
		 */
		private String getImageUrl(List<QuestionImage> list, int index) {
			try {
				QuestionImage img = list.get(index);
				return img.getServerUrl() + img.getImgUrl();
			} catch (Exception e) {
				return null;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Question question = questions.get(position);
		// Marks the item read only in the local copy so its tag is gone when the list is shown
		// again. No request is sent here.
		question.setIsHadRead("1");
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(this, QuestionDetailActivity.class);
		// putExtra only accepts the question if Question is Serializable or Parcelable.
		intent.putExtra("data", question);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final Question question = questions.get(position);
		ConfirmDialog dialog = ConfirmDialog.createDialog(this, "温馨提示",
				"确定要删除选中的问题？");
		dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				deleteQuestion(question);
			}
		});
		dialog.show();
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	/**
	 * Collections are deleted by questionId and own questions by id. An own question with any
	 * teacher answer is refused locally with a toast and no request. The loading dialog appears
	 * only when a request is actually queued.
	 */
	private void deleteQuestion(Question q) {
		if (type == TYPE_MY_COLLECTION) {
			loadingDialog = AppUtils.showLoadingDialog(this, "", false);
			Request<String> request = NoHttp.createStringRequest(
					serverConfig.getBaseUrl()
							+ "/phone/answer/deleteCollection.save?",
					RequestMethod.GET);
			request.add("questionId", q.getId());
			request.add("token", user.getToken());
			requestQueue.add(deleteRequestWhat, request, this);
		} else if (type == TYPE_MY_QUESTION) {
			if (q.getTeacherAnswer() != null && q.getTeacherAnswer().size() > 0) {
				AppUtils.showShortToast("已回答问题无法删除", this);
			} else {
				loadingDialog = AppUtils.showLoadingDialog(this, "", false);
				Request<String> request = NoHttp.createStringRequest(
						serverConfig.getBaseUrl()
								+ "/phone/answer/questionDelete.save?",
						RequestMethod.GET);
				request.add("id", q.getId());
				request.add("token", user.getToken());
				requestQueue.add(deleteRequestWhat, request, this);
			}
		}
	}

	class QuestionViewHolder {
		TextView userNameText;
		ImageView userPhoto;
		TextView knowledgeText;
		TextView contentText;
		LinearLayout imageLayout;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		TextView dateText;
		View readTag;
		TextView answerCountText;
	}

}
