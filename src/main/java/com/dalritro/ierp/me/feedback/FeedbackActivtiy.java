/*
 * Runs a feedback screen where the user types a description and submits it to the server on a
 * background thread through FeedbackApi. The worker thread never touches the UI with results; it
 * posts message codes to ActivityHandler, which runs on the main thread. The handler clears the
 * loading state, then shows a toast or closes the screen. Taps on the two QQ rows and the WeChat
 * row copy that row's shown text to the clipboard.
 */
package com.dalritro.ierp.me.feedback;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.FeedbackType;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.FeedbackApi;

public class FeedbackActivtiy extends BaseChildActivity implements View.OnClickListener,
                AdapterView.OnItemClickListener {
	
	/**
	 * Caches a row's icon and label views so a recycled row skips the findViewById lookups.
	 */
	static class FeedbackViewHolder {
		private ImageView icon;
		private TextView  label;
	}
	
	class FeedbackTypeAdapter extends BaseAdapter {

		/**
		 * -1 means no row is selected: no position equals it, so every row draws the unchecked
		 * icon.
		 */
		private int selectedPosition = -1;
		
		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		public int getCount() {
			// A null type list yields zero rows instead of throwing.
			return feedbackTypes == null ? 0 : feedbackTypes.size();
		}

		@Override
		public Object getItem(int arg0) {
			return feedbackTypes.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			FeedbackViewHolder viewHolder = null;
			// A fresh row is inflated and its holder stored as the tag. A recycled row reuses
			// both, so the holder must be set on every inflated view.
			if ( convertView == null ) {
				viewHolder = new FeedbackViewHolder();
				view = layoutInflater.inflate(R.layout.list_item_feedback, null);
				viewHolder.icon  = (ImageView)view.findViewById(R.id.feedback_type_img);
				viewHolder.label = (TextView) view.findViewById(R.id.feedback_type_text);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (FeedbackViewHolder) view.getTag();
			}
			
			FeedbackType feedbackType = (FeedbackType) getItem(position);
			// Only the row whose position equals selectedPosition gets the selected check icon;
			// all others are reset to the normal icon, which clears leftover state on recycled
			// rows.
			if ( position == selectedPosition ) {
				viewHolder.icon.setBackgroundResource(R.drawable.icon_feedback_check_sel);
			} else {
				viewHolder.icon.setBackgroundResource(R.drawable.icon_feedback_check_nor);
			}
			viewHolder.label.setText(feedbackType.getText());
			return view;
		}
		
	}
	
	/**
	 * Message codes that the worker thread and submitFeedback send to
	 * ActivityHandler.handleMessage.
	 */
	private static final int MSG_LOAD_TYPES       = 1;
	private static final int MSG_CHECK_NETWORK    = 2;
	private static final int MSG_SUBMIT_SUCCESS   = 3;
	private static final int MSG_SUBMIT_FAILED    = 4;
	private static final int MSG_SHOW_TOAST       = 5;
	
	static class ActivityHandler extends Handler {
		
		/**
		 * Weak, so a pending message does not keep a finished activity in memory.
		 */
		private WeakReference<FeedbackActivtiy> activityRef = null;
		
		ActivityHandler(FeedbackActivtiy activity) {
			this.activityRef = new WeakReference<FeedbackActivtiy>(activity);
		}
		
		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			FeedbackActivtiy activity = activityRef.get();
			// If the activity has already been collected, the message is dropped.
			if ( activity == null ) return;
			
			// Runs before every case, even a validation toast sent when no progress was shown, so
			// any loading view is always cleared first.
			activity.hideProgress();
			switch ( msg.what ) {
				case MSG_LOAD_TYPES:
					activity.setupTypeGrid();
					break;
				
				case MSG_CHECK_NETWORK:
					activity.loadByNetworkState();
					break;
				
				case MSG_SUBMIT_SUCCESS:
					AppUtils.showShortToast("提交成功", activity);
					activity.finish();
					break;
					
				case MSG_SUBMIT_FAILED:
					AppUtils.showShortToast("提交失败", activity);
					break;
					
				case MSG_SHOW_TOAST:
					// The toast text comes from msg.obj, which must be non-null.
					AppUtils.showShortToast(msg.obj.toString(), activity);
					break;
					
				default:
					break;
			}
		}
	}
	
	/**
	 * Read once, when the activity object is built. submitFeedback later sends this user's phone
	 * number.
	 */
	private UserBean       user = AppPreferences.getInstance().getUser();
	private FeedbackApi    feedbackApi;
	private Dialog         progressDialog;
	private ActivityHandler handler;
	
	private EditText       descriptionEdit;
	private Button         commitButton;
	private ScrollView     scrollView;
	private TextView		qqText;
	private TextView 		qqText2;
	private TextView  		wechatText;
	private List<FeedbackType> feedbackTypes;
	private LayoutInflater layoutInflater;
	private View qqView;
	private View qqView2;
	private View wechatView;
	
	/* (non-Javadoc)
	 * @see com.dalritro.ierp.frame.BaseChildActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setup layout
		setContentView(R.layout.activity_feedback);
		
		// initialize
		this.scrollView      = (ScrollView)findViewById(R.id.feedback_layout);
		this.commitButton    = (Button)findViewById(R.id.feedback_commit_btn);
		this.descriptionEdit = (EditText)findViewById(R.id.feedback_description);
		this.qqText 		 = (TextView)findViewById(R.id.feedback_qq_text);
		this.qqText2 		 = (TextView)findViewById(R.id.feedback_qq_text2);
		this.wechatText 	 = (TextView)findViewById(R.id.feedback_wechat_text);
		this.qqView 		 = findViewById(R.id.feedback_qq);
		this.qqView2	 	 = findViewById(R.id.feedback_qq2);
		this.wechatView 	 = findViewById(R.id.feedback_wechat);
		this.layoutInflater  = getLayoutInflater();
		this.handler         = new ActivityHandler(this);
		this.feedbackApi     = new FeedbackApi();
		
	
		commitButton.setOnClickListener(this);
		qqView.setOnClickListener(this);
		qqView2.setOnClickListener(this);
		wechatView.setOnClickListener(this);
		setTitleText("反馈帮助");
	}
	
	private void submitFeedback() {
		
		// Empty input sends a toast message and starts no thread or progress view.
		if (TextUtils.isEmpty(this.descriptionEdit.getText().toString())) {
			handler.obtainMessage(MSG_SHOW_TOAST, "请输入建议和感想").sendToTarget();
			return;
		}
		
		// The loading view stays up until the handler's hideProgress runs on the reply message.
		showProgress();
		
		// send feedback message to server in a thread
		new Thread() {

			@Override
			public void run() {
				try {
					String  content=FeedbackActivtiy.this.descriptionEdit.getText().toString();
					// Only a non-null result whose code is 0 counts as success.
					BaseBean baseBean = feedbackApi.submitFeedback(155,content, user.getPhoneNumber());
					// Any other result, including a null bean or a thrown exception, falls through
					// to the single MSG_SUBMIT_FAILED send below.
					if ( baseBean != null && baseBean.getCode() == 0) {
						handler.obtainMessage(MSG_SUBMIT_SUCCESS).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//other errors
				handler.sendEmptyMessage(MSG_SUBMIT_FAILED);
			}
		}.start();
	}
	
	private void setupTypeGrid() {
		
		if ( feedbackTypes != null ) {
			
			int count   = feedbackTypes.size();
			// With 7 types, rows is 2 and leftCnt is 1.
			int rows    = count / 3;	//3 column in a row
			int leftCnt = count % 3;
			getResources().getDimension(R.dimen.feedback_type_height);
		}
		
		// remove all status view
		removeStateView();
	}
	
	@Override
	public void onNetDisableClick() {
		super.onNetDisableClick();
	}
	
	@Override
	public void onRetryClick() {
		super.onRetryClick();
	}
	
	/**
	 * With a network, shows the retry view; without one, shows the network-disabled view.
	 */
	private void loadByNetworkState() {
		if ( AppUtils.isNetworkAvailable(this) ) {
			showRetryView();
		} else {
			showNetDisableView();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch ( id ) {
			// Each copy case shows its toast first, then replaces the clipboard text with the
			// matching TextView's current text.
			case R.id.feedback_commit_btn: {
				submitFeedback();
			} break;
			case R.id.feedback_qq: {
				AppUtils.showShortToast("QQ号复制成功", FeedbackActivtiy.this);
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(qqText.getText());
			}break;
			case R.id.feedback_qq2: {
				AppUtils.showShortToast("QQ号复制成功", FeedbackActivtiy.this);
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(qqText2.getText());
			}break;
			case R.id.feedback_wechat: {
				AppUtils.showShortToast("微信号复制成功", FeedbackActivtiy.this);
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(wechatText.getText());
			}
	    }
	}

	@Override
	public void onItemClick(AdapterView< ? > parent, View view, int position,
	                long id) {
	}	
	
	private void showProgress() {
		showLoadingView();
	}
	
	/**
	 * Nulling the dialog after dismissing it makes a repeated call skip the dismissal.
	 */
	private void hideProgress() {
		removeStateView();
		if ( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
