/*
 * Starts password recovery for a phone number: the user requests a verification code, enters it,
 * and on a successful check moves to ResetPwdActivity with the number. Sending the code goes
 * through a NoHttp request queue whose callbacks are implemented by the activity itself. Checking
 * the code runs on a worker thread that reports back through FindPwdHandler. The vcodeText tag
 * cycles through get code, wait and resend to ignore repeat sends, and a 60-second countdown
 * re-enables it. progressDialog is shared by both flows and is also the busy flag for
 * verification.
 */
package com.dalritro.ierp.me;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.ClearEditView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.UserApi;

public class FindPwdActivity extends BaseChildActivity implements View.OnClickListener, OnResponseListener<String> {

	public static final String EXTRA_JUMP_USERNAME = "jump_username";

	private static final int MSG_VERIFY_OK = 4;
	private static final int MSG_VERIFY_FAILED = 5;

	private static final String TEXT_GET_CODE = "获取验证码";
	private static final String TEXT_RESEND_CODE = "重新获取验证码";
	private static final String TEXT_WAIT = "等待";

	private static final int MSG_COUNTDOWN_TICK = 0;
	private static final int MSG_COUNTDOWN_END = 1;

	private Gson gson;
	private Dialog progressDialog;

	/**
	 * The request id given to the send-code request; onSucceed and onFailed act only on this id.
	 */
	private final int REQUEST_SEND_CODE = 100;

	private ClearEditView phoneEdit = null;
	private EditText vcodeEdit = null;
	private Button submitButton = null;
	private TextView vcodeText = null;

	private UserApi netApi = null;

	private Handler handler = null;

	private int defaultTextColor = 0;

	/**
	 * Created with the activity; onDestroy cancels all its requests and stops it.
	 */
	private RequestQueue requestQueue = NoHttp.newRequestQueue();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		setTitleRes(R.string.findpwd_text);

		gson = MyApplication.getInstance().getGson();

		phoneEdit = (ClearEditView) findViewById(R.id.register_phone);
		phoneEdit.setText(getIntent().getStringExtra(EXTRA_JUMP_USERNAME));
		vcodeEdit = (EditText) findViewById(R.id.regist_vcode);
		vcodeText = (TextView) findViewById(R.id.vcode_textv);

		vcodeText.setOnClickListener(this);
		vcodeText.setTag(TEXT_GET_CODE);

		vcodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Same handling as the submit button: a null event (an IME action) or a key-down
				// submits, and the keyboard hides 500 ms later.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					Runnable hideKeyboardRunnable = new Runnable() {

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(vcodeEdit.getWindowToken(), 0);
						}
					};
					vcodeEdit.removeCallbacks(hideKeyboardRunnable);
					vcodeEdit.postDelayed(hideKeyboardRunnable, 500);
					onClick(submitButton);
				}
				return false;
			}
		});
		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);

		netApi = new UserApi();
		handler = new FindPwdHandler(this);

		defaultTextColor = vcodeText.getCurrentTextColor();

		AppUtils.showKeyboard(phoneEdit);
	}

	/**
	 * Called when activity paused for short time
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppUtils.hideKeyboard(this);
	}

	@Override
	public void onDestroy() {
		requestQueue.cancelAll();
		requestQueue.stop();
		super.onDestroy();
	}

	/**
	 * 請求發送驗證碼
	 */
	private void requestSendCode() {
		// The dialog opened here is closed by onFinish, not by the handler.
		progressDialog = AppUtils.showLoadingDialog(this,"正在获取验证码");

		List<String> params = new ArrayList<>();
		params.add(phoneEdit.getText().toString());
		// The phone number is the only signed value; the resulting secret is posted alongside the
		// plain number.
		String secret = netApi.buildSignedParams(params);

		Request request = NoHttp.createStringRequest(netApi.getBaseUrl()+"/phone/system/user/backPasswordSendCode2.json?", RequestMethod.POST);
		request.add("secret",secret);
		request.add("phoneNumber",phoneEdit.getText().toString());
		// Tagging the request with REQUEST_SEND_CODE routes its reply to the matching case in
		// onSucceed or onFailed.
		requestQueue.add(REQUEST_SEND_CODE,request,this);
	}

	/**
	 * 提交手机号与验证码进行校验
	 */
	private void verifyVcode() {
		// 防止多次点击
		if (progressDialog != null) {
			return;
		}
		// The send-code flow uses the same field, so a submit while a code request is still open
		// is ignored as well.
		progressDialog = AppUtils.showLoadingDialog(FindPwdActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NetSimpleObject result = netApi.verifyBackPassword(phoneEdit.getText().toString(),
							vcodeEdit.getText().toString());
					// Success sends an empty string. Failure carries the server message, or no
					// object after an exception or a null result, which the handler replaces with
					// its default text.
					if (result != null && result.getCode() == 0) {
						handler.obtainMessage(MSG_VERIFY_OK, "").sendToTarget();
						return;
					} else if (result != null) {
						handler.obtainMessage(MSG_VERIFY_FAILED, result.getMessage()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_VERIFY_FAILED);
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vcode_textv:
			handleVcodeButton();
			break;
		case R.id.submit_btn:
			if (!checkPhoneInput()) {
				return;
			}
			if (!checkVcodeInput()) {
				vcodeEdit.requestFocus();
				AppUtils.showKeyboard(phoneEdit);
				return;
			}
			AppUtils.hideKeyboard(this);
			// Disabled look until MSG_VERIFY_FAILED restores it; success leaves the screen.
			submitButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
			verifyVcode();
			break;
		}
	}

	/**
	 * Taps act only in TEXT_GET_CODE or TEXT_RESEND_CODE and only with a valid number. Both
	 * branches set TEXT_WAIT before sending, so taps during the send or the countdown do nothing.
	 */
	private void handleVcodeButton() {
		Object tag = vcodeText.getTag();
		String text = tag.toString();
		if (text.equals(TEXT_GET_CODE)) {
			if (!checkPhoneInput()) {
				return;
			}

			vcodeText.setTag(TEXT_WAIT);
			vcodeText.setText("正在发送");
			System.out.println("tag is 发送");

			requestSendCode();
		} else if (text.equals(TEXT_RESEND_CODE)) {
			if (!checkPhoneInput()) {
				return;
			}

			vcodeText.setTag(TEXT_WAIT);
			vcodeText.setText("正在发送");
			System.out.println("tag is 重新发送");

			requestSendCode();
		} else if (text.equals(TEXT_WAIT)) {
			System.out.println("tag is wait,do nothing.");
		}
	}

	/**
	 * @return true -- phone number is Ok.
	 */
	private boolean checkPhoneInput() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			AppUtils.showShortToast("手机号码不能为空!", this);
			AppUtils.showKeyboard(phoneEdit);
			return false;
		}
		if (!AppUtils.isValidPhone(phone)) {
			AppUtils.showShortToast("手机号码不正确!", this);
			AppUtils.showKeyboard(phoneEdit);
			return false;
		}
		return true;
	}

	/**
	 * @return true -- vcode is Ok.
	 */
	private boolean checkVcodeInput() {
		if (TextUtils.isEmpty(vcodeEdit.getText().toString())) {
			AppUtils.showShortToast("验证码不能为空!", this);
			return false;
		}
		return true;
	}

	/**
	 * Sixty one-second ticks carrying 60 down to 1, then MSG_COUNTDOWN_END, which returns the tag
	 * to TEXT_RESEND_CODE and the text to the default colour.
	 */
	private void startCountdown() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int count;
				for (count = 60; count > 0; count--) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(MSG_COUNTDOWN_TICK, count).sendToTarget();
				}
				handler.obtainMessage(MSG_COUNTDOWN_END).sendToTarget();
			}
		}).start();
	}

	/**
	 * Nothing is needed when a request starts; the dialog is already showing.
	 */
	@Override
	public void onStart(int what) {

	}

	@Override
	public void onSucceed(int what, Response<String> response) {
		// The body is parsed as BaseBean. A null result, as Gson gives for an empty body, throws
		// on getCode and is caught like a malformed reply.
		String result = response.get();
		switch (what) {
			case REQUEST_SEND_CODE:
				try {
					BaseBean sendResult = gson.fromJson(result, BaseBean.class);
					// Code 0 starts the countdown with the tag still at TEXT_WAIT. Any other code
					// shows the server message, or the default text, and allows a resend at once.
					if (sendResult.getCode() == 0) {
						AppUtils.showShortToast("验证码已经发送到您的手机!", this);
						startCountdown();
					} else {
						String failMsg = sendResult.getMessage();
						if (failMsg != null) {
							AppUtils.showShortToast(failMsg, this);
						} else {
							AppUtils.showShortToast("验证码发送失败，请重试!", this);
						}
						vcodeText.setTag(TEXT_RESEND_CODE);
						vcodeText.setText("重新发送");
					}
				} catch (Exception e) {
					AppUtils.showShortToast("验证码发送失败，请重试!", this);
					vcodeText.setTag(TEXT_RESEND_CODE);
					vcodeText.setText("重新发送");

				}
				break;
		}
	}

	@Override
	public void onFailed(int what, Response<String> response) {
		switch (what) {
			case REQUEST_SEND_CODE:
				try {
					AppUtils.showShortToast("验证码发送失败，请重试!", this);
					vcodeText.setTag(TEXT_RESEND_CODE);
					vcodeText.setText("重新发送");
				} catch (Exception e) {

				}
				break;
		}
	}

	@Override
	public void onFinish(int what) {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Static and holding the activity only weakly, so pending verification or countdown messages
	 * do not keep a closed screen alive; messages are dropped once it is gone.
	 */
	static class FindPwdHandler extends Handler {

		private WeakReference<FindPwdActivity> activityRef = null;

		FindPwdHandler(FindPwdActivity activity){
			this.activityRef = new WeakReference<FindPwdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FindPwdActivity activity = activityRef.get();
			if(activity == null){
				return;
			}

			// Runs only for verification results, not for countdown messages.
			if(activity.progressDialog != null && (msg.what == FindPwdActivity.MSG_VERIFY_OK
					|| msg.what == FindPwdActivity.MSG_VERIFY_FAILED)){
				activity.progressDialog.cancel();
				activity.progressDialog = null;
			}

			switch (msg.what) {
				case FindPwdActivity.MSG_COUNTDOWN_TICK:
					activity.vcodeText.setText("重新发送" + msg.obj + "S");
					activity.vcodeText.setTextColor(Color.GRAY);
					break;
				case FindPwdActivity.MSG_COUNTDOWN_END:
					activity.vcodeText.setText("重新发送");
					activity.vcodeText.setTag(FindPwdActivity.TEXT_RESEND_CODE);
					activity.vcodeText.setTextColor(activity.defaultTextColor);
					break;
				// Verification passed: the number is handed on to the reset screen.
				case FindPwdActivity.MSG_VERIFY_OK:
					activity.goToResetPwd();
					break;
				case FindPwdActivity.MSG_VERIFY_FAILED:
					String failMsg = (String) msg.obj;
					if (failMsg != null) {
						AppUtils.showShortToast(failMsg, activity);
					} else {
						AppUtils.showShortToast("操作失败!", activity);
					}
					// Restores the normal submit background that onClick replaced before
					// verification.
					activity.submitButton.setBackgroundResource(R.drawable.login_btn_bg_select);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Passes the entered number under the extra key phone_flag and closes this screen, so going
	 * back from the reset screen does not return here.
	 */
	private void goToResetPwd(){
		AppUtils.startActivityWithExtra(this, ResetPwdActivity.class, "phone_flag", phoneEdit.getText().toString());
		finish();
	}

}
