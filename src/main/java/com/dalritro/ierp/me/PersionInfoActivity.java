/*
 * Loads the user's profile from the server on a worker thread, shows it in editable rows, and
 * sends edits back when the user saves. Worker threads never touch views: they post a message code
 * to ActivityHandler, which first dismisses loadingDialog and then updates the screen on the main
 * thread. userDetail is the shared state. Text watchers, option pickers and the date dialog write
 * into it and call markDirty, and submitUserInfo reads it. Changing the avatar goes through the
 * option picker, then the camera or gallery, then the system crop, then a temp PNG, then an
 * upload, and finally the stored user in AppPreferences.
 */
package com.dalritro.ierp.me;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.IdentityBean;
import com.dalritro.ierp.bean.NetUserDetail;
import com.dalritro.ierp.bean.NetUserDetailData;
import com.dalritro.ierp.bean.NetUserInfoUpdateDetail;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.UserDetailBean;
import com.dalritro.ierp.frame.BaseChildActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ConfirmDialog;
import unnamed.ImageLoader;
import unnamed.OptionPickerDialog;
import unnamed.UserApi;

public class PersionInfoActivity extends BaseChildActivity implements TextWatcher, View.OnClickListener, OptionPickerDialog.OnOptionSelectedListener {
    /**
     * Message codes from the worker threads to ActivityHandler, in ok/failed pairs. msg.obj holds
     * NetUserDetailData for MSG_LOAD_OK and UserBean for MSG_AVATAR_OK. For the failure codes it
     * holds the server's message string, or nothing, in which case the handler shows a default
     * text.
     */
    private static final int MSG_LOAD_OK = 0;
    private static final int MSG_LOAD_FAILED = 1;
    private static final int MSG_UPDATE_OK = 2;
    private static final int MSG_UPDATE_FAILED = 3;
    private static final int MSG_AVATAR_OK = 4;
    private static final int MSG_AVATAR_FAILED = 5;

    /**
     * Request codes checked in onActivityResult. Both the gallery pick and the camera capture go
     * on to REQUEST_CROP, and only the crop result is uploaded.
     */
    private static final int REQUEST_PICK_IMAGE = 22;
    private static final int REQUEST_CROP = 23;
    private static final int REQUEST_CAPTURE = 24;

    /**
     * Passed to OptionPickerDialog and handed back to onOptionSelected, so one callback can tell
     * which picker answered.
     */
    private static final String ICON_KEY = "icon";
	private static final String SEX_KEY = "sex";
    private static final String ROLE_KEY = "role";

	private View iconRow;
	/**
	 * Non-null while a submit or an avatar upload is in flight. ActivityHandler cancels and clears
	 * it on every message, and submitUserInfo refuses a second submit while it is set.
	 */
	private Dialog loadingDialog;
	

	private CircleImageView photoView;
	private View nicknameRow;
	private EditText nicknameInput;
	
	private View nameRow;
	private EditText nameInput;
	
	private View sexRow;
	private TextView sexValue;
	
	private View roleRow;
	private TextView roleValue;
	
	private View birthdayRow;
	private TextView birthdayValue;

	private View qqRow;
	private EditText qqInput;
	
	
	private View addressRow;
    private EditText addressInput;

    
	private View companyRow;
    private EditText companyInput;
    
    private View contentLayout;
    
    private UserApi userApi = null;

    private Handler handler = null;
    
    /**
     * Null until the first successful load. showUserDetail then replaces it with the server's
     * object, every edit writes into it, and submitUserInfo sends its fields.
     */
    private UserDetailBean userDetail = null;
    
    /**
     * Each option pairs a value code, which is stored in userDetail, with the label shown on
     * screen. roleOptions comes from the server and stays null until a load succeeds.
     */
    private List<IdentityBean> sexOptions = new ArrayList<IdentityBean>(2);
    private List<IdentityBean> iconOptions = new ArrayList<IdentityBean>(2);
    private List<IdentityBean> roleOptions = null;
    
    /**
     * Set by markDirty on any edit and cleared after a load or a successful update. It decides
     * whether leaving the screen asks for confirmation.
     */
    private boolean dirty = false;
    
    
    /**
     * Holds the cropped avatar so updateAvatarView can show it once the upload succeeds.
     */
    private Bitmap avatarBitmap = null;
    
  //暂存文件的URI地址
    Uri photoUri = null;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persion_info);
		setTitleRes(R.string.edit_persioninfo_text);
		initViews();
		
		// Both must exist before loadUserInfo starts its worker thread, which uses them. The
		// option lists are built before the load as well, so sexOptions is filled when
		// showUserDetail maps the sex code to a label.
		userApi = new UserApi();
		handler = new ActivityHandler(this);
		
		initOptionLists();
		
        //加载用户信息
        loadUserInfo();
	}
	
	/**
	 * Order matters for iconOptions: onOptionSelected treats index 0 as the camera and any other
	 * index as the gallery.
	 */
	private void initOptionLists () {
		IdentityBean boyBean = new IdentityBean();
		boyBean.setValue("1");
		boyBean.setText("男");
		IdentityBean girlBean = new IdentityBean();
		girlBean.setValue("2");
		girlBean.setText("女");
		
		sexOptions.add(boyBean);
		sexOptions.add(girlBean);
		
		IdentityBean cameraBean = new IdentityBean();
		cameraBean.setValue("1");
		cameraBean.setText("拍照");
		IdentityBean albumBean = new IdentityBean();
		albumBean.setValue("2");
		albumBean.setText("从相册获取");
		iconOptions.add(cameraBean);
		iconOptions.add(albumBean);
	}
	
	/**
	 * Called on every edit, so repeated calls only set the same button state and flag again.
	 */
	private void markDirty() {
		showRightTextButton();
		setRightTextButtonText("保存");
		dirty = true;
	}
	
	/**
	 * Linear scan by value code. It returns "" when the list is null or nothing matches. A null or
	 * unknown code, such as "3" for sex, leaves the label blank.
	 */
	private String findTextByValue(List<IdentityBean> options, String value) {
        if (options != null) {
        	for ( IdentityBean option : options) {
        		if ( option.getValue().equals(value) ) {
        			return option.getText();
        		}
        	}
        }
        return "";
	}
	
	/**
	 * Gives the picker its preselected row. It returns -1 when the list is null or the code is
	 * absent, the same -1 the avatar picker passes for no preselection.
	 */
	private int indexOfValue ( List<IdentityBean> options, String value ) {
		if ( options != null) {
			int idx = 0;
        	for ( IdentityBean option : options) {
        		if ( option.getValue().equals(value) ) {
        			return idx;
        		}
        		++idx;
        	}
        }
        return -1;
	}
	
	private void initViews() {
		iconRow = findViewById(R.id.icon_layout);
		contentLayout = findViewById(R.id.content_layout);
		photoView = (CircleImageView) findViewById(R.id.person_info_photo);
	    nicknameRow = findViewById(R.id.nickname);
	    nicknameInput = (EditText) findViewById(R.id.nickname_value);
	    
	    nameRow = findViewById(R.id.name);
	    nameInput = (EditText) findViewById(R.id.name_value);
	    
	    sexRow = findViewById(R.id.sex);
	    sexValue = (TextView) findViewById(R.id.sex_value);
	    
	    roleRow = findViewById(R.id.role);
	    roleValue = (TextView) findViewById(R.id.role_value);
	    
	    birthdayRow = findViewById(R.id.birthday);
	    birthdayValue = (TextView) findViewById(R.id.birthday_value);
	    
	    qqRow = findViewById(R.id.qq);
	    qqInput = (EditText) findViewById(R.id.qq_value);
	    
	    addressRow = findViewById(R.id.address);
	    addressInput = (EditText) findViewById(R.id.address_value);

	    companyRow = findViewById(R.id.company);
	    companyInput = (EditText) findViewById(R.id.company_value);
	    
	    // Stays hidden until a load succeeds; showUserDetail shows it and showLoadError hides it
	    // again.
	    contentLayout.setVisibility(View.GONE);
	
	    // All five inputs share one watcher, and afterTextChanged tells them apart by the identity
	    // of the Editable.
	    nicknameInput.addTextChangedListener(this);
	    nameInput.addTextChangedListener(this);
        qqInput.addTextChangedListener(this);
        addressInput.addTextChangedListener(this);
        companyInput.addTextChangedListener(this);
        
        // Every row routes to onClick. Only the avatar, sex, role and birthday rows open a dialog
        // there.
        iconRow.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
	    nameRow.setOnClickListener(this);
	    sexRow.setOnClickListener(this);
	    roleRow.setOnClickListener(this);
	    birthdayRow.setOnClickListener(this);
	    qqRow.setOnClickListener(this);
	    addressRow.setOnClickListener(this);
	    companyRow.setOnClickListener(this);
	}
	
	@Override
	public void onRightTextClick() {
		// The right text button is the save button that markDirty shows.
		submitUserInfo();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

    /**
     * The network call runs off the main thread, and results reach the UI only through handler.
     * Code 0 posts the data. Code 3109 goes to forceLogout. Any other code posts the server's
     * message. A null result or an exception posts a failure with no text.
     */
    private void loadUserInfo() {
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetUserDetail result = userApi.fetchUserInfo();
                    if (result != null) {
                       int code = result.getCode();
                       if ( code == 0 ) {
                    	   handler.obtainMessage(MSG_LOAD_OK, result.getData()).sendToTarget();
                       } else {
                    	   if (code == 3109) {
                   			forceLogout(handler);
                   		   } else {
                   			handler.obtainMessage(MSG_LOAD_FAILED, result.getMessage()).sendToTarget();
                   		   }
                       }
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
            }
        }).start();
    }
    
    /**
     * Only a non-null result with code 0 posts MSG_AVATAR_OK with the returned user. The return
     * stops the single failure message at the end, which covers every other outcome, exceptions
     * included.
     */
    private void uploadAvatar(final File file) {
    	loadingDialog = AppUtils.showLoadingDialog(this);
    	
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	
                   NetUserLogin result = userApi.uploadPhoto(file);
                   if ( result != null ) {
                      if ( result.getCode() == 0 ) {
                    	   handler.obtainMessage(MSG_AVATAR_OK, result.getData()).sendToTarget();
                    	   return;
                      }
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_AVATAR_FAILED);
            }
        }).start();
	}
    
	
    /**
     * Checks the nickname in userDetail, which afterTextChanged keeps in step with the input. It
     * must be 1 to 16 characters long, so a 17-character nickname is rejected before any request
     * is made.
     */
    private void submitUserInfo() {

    	String nickname = userDetail.getNickname();
    	if ( nickname.length() == 0 ) {
    		AppUtils.showShortToast("昵称不能为空！", this);
    		return;
    	} else if ( nickname.length() > 16 ) {
    		AppUtils.showShortToast("昵称长度不能大于16位！", this);
    		return;
    	}
    	
    	// A non-null loadingDialog means a submit or upload is still pending, so this stops a
    	// second concurrent request.
    	if ( loadingDialog != null ) {
    		AppUtils.showShortToast("正在提交信息..！", this);
    		return;
    	}
    	
    	loadingDialog = AppUtils.showLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every field passes through nullToEmpty, so fields the user never set go out
                    // as empty strings rather than null.
                    NetUserInfoUpdateDetail result = userApi.updateUserInfo(nullToEmpty(userDetail.getNickname()), 
                    		nullToEmpty(userDetail.getRealname()), 
                    		nullToEmpty(userDetail.getSex()), 
                    		nullToEmpty(userDetail.getIdentity()), 
                    		nullToEmpty(userDetail.getBirthday()), 
                    		nullToEmpty(userDetail.getQq()), 
                    		nullToEmpty(userDetail.getAddresses()), 
                    		nullToEmpty(userDetail.getSchool()));
                    if (result != null) {
                       if ( result.getCode() == 0 ) {
                    	   handler.obtainMessage(MSG_UPDATE_OK, result.getData()).sendToTarget();
                    	   // Copies the nickname the server returned into the stored user, so
                    	   // anything that reads AppPreferences sees the new name. This runs on
                    	   // the worker thread after the success message has been posted.
                    	   UserBean user = AppPreferences.getInstance().getUser();
                    	   user.setNickname(result.getData().getNickname());
                           AppPreferences.getInstance().setUser(user);
                    	   return;
                       }  else if (result != null) {
                    	   handler.obtainMessage(MSG_UPDATE_FAILED, result.getMessage()).sendToTarget();
                    	   return;
                       }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for a null result or an exception. No text is attached, so the handler
                // shows its default update-failed toast.
                handler.sendEmptyMessage(MSG_UPDATE_FAILED);
            }
        }).start();
    }
    
    /**
     * Runs on the main thread from ActivityHandler after a successful load, and replaces both
     * roleOptions and userDetail with the server's data.
     */
    public void showUserDetail(NetUserDetailData userData) {
    	
		removeStateView();
		
		roleOptions = userData.getIdentity();
		
		contentLayout.setVisibility(View.VISIBLE);
		UserDetailBean user = userData.getUser();
		
		// Assigned before the setText calls, so the watchers fire for them and copy the same text
		// back into this object.
		userDetail = user;
		
		nicknameInput.setText(user.getNickname());
		nameInput.setText(user.getRealname());
		sexValue.setText( findTextByValue(sexOptions, user.getSex()));
		roleValue.setText( findTextByValue(roleOptions, user.getIdentity()));
		birthdayValue.setText(user.getBirthday());
		qqInput.setText(user.getQq());
	    addressInput.setText(user.getAddresses());
	    companyInput.setText(user.getSchool());
	    
	    // The avatar URL joins the material server URL and the image path with File.separatorChar,
	    // so "S" and "p.png" become "S/p.png" on Android. Nothing is loaded when the image path is
	    // null.
	    if (user.getImgUrl() != null) {
           //加载头像
        	ImageLoader.getInstance().displayImage(  user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl(), photoView);
        }
	    // Undoes the markDirty that the setText calls above triggered, so a freshly loaded profile
	    // shows no save button and exits without asking.
	    hideRightTextButton();
	    dirty = false; 
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Shows the locally cropped bitmap instead of fetching the new image, and stores the UserBean
	 * the server returned as the current user.
	 */
	private void updateAvatarView ( UserBean userBean ) {
		photoView.setImageBitmap(avatarBitmap);
		AppPreferences.getInstance().setUser(userBean);
	}
	
	
	@Override
	public void onClick(View v) {
		// Rows are matched by view id. The avatar picker opens with no preselection, while the sex
		// and role pickers preselect the current code via indexOfValue.
		if ( v.getId() == iconRow.getId() ) {
			OptionPickerDialog.showPicker(this,  iconOptions, -1, "修改头像", ICON_KEY);
		} else if ( v.getId() == nicknameRow.getId() ) {
			
		} else if ( v.getId() == nameRow.getId() ) {
			
		} else if ( v.getId() == sexRow.getId() ) {
			OptionPickerDialog.showPicker(this,  sexOptions, indexOfValue(sexOptions, userDetail.getSex()), "修改性别", SEX_KEY);
		} else if ( v.getId() == roleRow.getId() ) {
			OptionPickerDialog.showPicker(this,  roleOptions, indexOfValue(roleOptions, userDetail.getIdentity()), "修改身份", ROLE_KEY);
		} else if ( v.getId() == birthdayRow.getId() ) {
			Calendar c = Calendar.getInstance();
			// The stored birthday is parsed as yyyy-MM-dd. If the parse returns null, the calendar
			// stays at the current date.
			Date date = AppUtils.parseDate(userDetail.getBirthday(), "yyyy-MM-dd");
			if ( date != null) {
				c.setTime(date);
			}
			showDatePicker(c);
		} else if ( v.getId() == qqRow.getId() ) {
		
		} else if ( v.getId() == addressRow.getId() ) {
			
		} else if ( v.getId() == companyRow.getId() ) {
			
		}
	}
	
	/**
	 * Pairs with onRetryClick, which clears the retry view and runs loadUserInfo again.
	 */
	public void showLoadError () {
		contentLayout.setVisibility(View.GONE);
		showRetryView();
	}
	
	@Override
	public void onRetryClick() {
		removeStateView();
    	loadUserInfo();
	}
	
	private void showDatePicker( Calendar calendar ) { 
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() { 
            @Override 
            public void onDateSet(DatePicker view, int year, 
                    int monthOfYear, int dayOfMonth) { 
               // DatePicker months are 0-based, hence the +1. Parts are not zero-padded, so
               // monthOfYear 2 and dayOfMonth 5 give "year-3-5".
               String birthday = year + "-" + ( monthOfYear + 1 ) + "-" + dayOfMonth;
               birthdayValue.setText(birthday);
               userDetail.setBirthday(birthday);
               markDirty();
             } 
       }; 
       // Calendar.MONTH is also 0-based, so it goes to the dialog unchanged.
       DatePickerDialog dialog = new DatePickerDialog(this, R.style.DatePickerDialog, dateListener, 
               calendar.get(Calendar.YEAR), 
               calendar.get(Calendar.MONTH), 
               calendar.get(Calendar.DATE)); 
		dialog.show(); 
	} 
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    	// Any result other than RESULT_OK, such as a cancelled pick or capture, is dropped without
    	// a message.
    	if (resultCode != RESULT_OK) {
    		return;
    	} 
		
		switch (requestCode) {

		case REQUEST_PICK_IMAGE: 
			if (data != null) { 
				// For a gallery pick, the returned Uri becomes the crop source.
				photoUri = data.getData(); 
				//系统裁剪调用方式
				startCrop();
			}
			break; 
		// The camera wrote into the photoUri set in onOptionSelected, so the crop reuses it
		// without reading data.
		case REQUEST_CAPTURE:
			//拍照并裁剪效果，进入裁剪页面
			startCrop();
			break;
		case REQUEST_CROP: 
			if (data != null) { 
				handleCropResult(data);
			}
			break; 
		}	
	}
	
    
    /**
     * First looks for the inline bitmap requested by return-data, then falls back to decoding the
     * returned Uri. If neither yields a bitmap, nothing is uploaded and no message is shown.
     */
    private void handleCropResult(Intent data) {
    	 //通过解析获取到bitmap图片
         avatarBitmap = data.getParcelableExtra("data");
         if ( avatarBitmap == null ) {
        	 //通过解析获取到uri，再获取bitmap图片
             Uri uri = data.getData();
             if (uri != null) {
                 avatarBitmap = decodeUri(uri);
             }
         }
         if ( avatarBitmap != null ) {
             File temp = saveBitmapToFile(avatarBitmap);
             uploadAvatar(temp);
         }
	} 
	
	
	/**
	 * Returns null when the Uri cannot be opened or the stream does not decode as an image.
	 */
	private Bitmap decodeUri  ( Uri uri ) {
		Bitmap bitmap = null;
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * 系统自带裁剪功能 拍照和本地图库裁剪
	 */
	private void startCrop() {
		// Asks the system crop activity for a 1:1 crop scaled to 100x100 and returned inline. On
		// API 24 and up, the read grant lets the crop app open photoUri.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(photoUri, "image/*");
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100); 
		intent.putExtra("outputY", 100); 

		intent.putExtra("return-data", true);

		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, REQUEST_CROP); 
	}
	

	
	/**
	 * Creates missing parent directories, then writes the bitmap as PNG, a lossless format for
	 * which the quality argument has no effect. Any exception makes it return null.
	 */
	public File saveBitmapToFile ( Bitmap bitmap ) {
		File file = null;
		 FileOutputStream outStream = null;
	        // 将生成的图片保存成png
	        try {
	        	file = AppUtils.createTempPngFile();
				File parentFile = new File(file.getParent());
				parentFile.mkdirs();
				file.createNewFile();
				outStream = new FileOutputStream(file);
	            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	            outStream.flush();
	        } catch (Exception e) {
	        	file = null;
	            e.printStackTrace();
	        } finally {
	            try {
	                outStream.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        return file;
	}
	
	@Override
	public void onOptionSelected(String key, int idx) {
		if (key.equals(ICON_KEY)) {
			// Index 0 is the camera, which needs both the camera and the storage permission checks
			// to pass; otherwise it returns without opening anything.
			if ( idx == 0 ) {
				
				if ( !AppUtils.checkCameraPermission(this)) {
					return;
				}
				
				if ( !AppUtils.checkStoragePermission(this)) {
					return;
				}
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					File tempFile = AppUtils.createTempPngFile();
					// The camera writes the full photo to this temp file via EXTRA_OUTPUT, and the
					// REQUEST_CAPTURE branch later crops it through photoUri. A failure to create
					// the file shows the no-SD-card toast.
					photoUri = AppUtils.getFileUri(getApplicationContext(), tempFile.getPath());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent, REQUEST_CAPTURE);
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showShortToast("检测到您没有SD卡,无法使用相机", this);
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			}
		} else if  (key.equals(SEX_KEY) ){
			// Stores the option's value code in userDetail, then shows its label through
			// findTextByValue.
			IdentityBean option = sexOptions.get(idx);
			userDetail.setSex(option.getValue());
			sexValue.setText( findTextByValue(sexOptions, option.getValue()));
			markDirty();
		} else if (key.equals(ROLE_KEY) ) {
			IdentityBean option = roleOptions.get(idx);
		    userDetail.setIdentity(option.getValue());
		    roleValue.setText( findTextByValue(roleOptions, option.getValue()));
		    markDirty();
		}
	}
	
	 @Override
	    public boolean shouldFinishOnBack() {
	        return false;
	    }
	    
	    /**
	     * Static, and holding only a weak reference, so a pending message does not keep a finished
	     * activity alive. Messages that arrive after the activity is collected are dropped.
	     */
	    static class ActivityHandler extends Handler {

	        private WeakReference<PersionInfoActivity> activityRef = null;

	        ActivityHandler(PersionInfoActivity activity) {
	            activityRef = new WeakReference<>(activity);
	        }

	        @Override
	        public void handleMessage(Message msg) {

	        	PersionInfoActivity activity =  activityRef.get();
	        	
	            if ( activity == null ) {
	                return;
	            }
	            
	            // Runs for every message type before the switch, which clears the submit guard in
	            // submitUserInfo after any outcome.
	            if (activity.loadingDialog != null) {
	        		activity.loadingDialog.cancel();
	        		activity.loadingDialog = null;
	        	}
	            
	            switch (msg.what) {
	                case MSG_LOAD_OK:
	                	activity.showUserDetail( (NetUserDetailData) msg.obj);
	                    break;
	                case MSG_LOAD_FAILED:
	                	String errorMsg = (String) msg.obj;
	                	if ( errorMsg != null ) {
	                		AppUtils.showShortToast(errorMsg , activity);
	                	} else {
	                		AppUtils.showShortToast("数据获取失败!请检查网络是否连接!" , activity);
	                	}
	                	activity.showLoadError();
	                    break;
	                case MSG_UPDATE_OK:
	                	// A successful update clears the dirty state and leaves the screen without
	                	// asking.
	                	AppUtils.showShortToast("操作成功!" , activity);
	                	activity.hideRightTextButton();
	                	activity.dirty = false;
	                	activity.finish();
	                	break;
	                case MSG_UPDATE_FAILED:
	                	String msg2 = (String) msg.obj;
	                	if ( msg2 != null ) {
	                		AppUtils.showShortToast(msg2 , activity);
	                	} else {
	                		AppUtils.showShortToast("更新失败了!请检查网络是否连接!" , activity);
	                	}
	                    break;
	                case MSG_AVATAR_OK:
	                	activity.updateAvatarView(  (UserBean) msg.obj);
	                	break;
	                case MSG_AVATAR_FAILED:
	                	AppUtils.showShortToast("头像修改失败了!请检查网络是否连接!" , activity);
	                	break;
	            }
	        }
	}
	    
	@Override
	public void afterTextChanged(Editable s) {
		if ( s == null || userDetail == null ) {
			return;
		}
		markDirty();
		
		if ( nicknameInput.getText() == s) {
			userDetail.setNickname(s.toString());
		} else if ( nameInput.getText() == s) {
			userDetail.setRealname(s.toString());
		} else if ( qqInput.getText() == s) {
			userDetail.setQq(s.toString());
		} else if ( addressInput.getText() == s) {
			userDetail.setAddresses(s.toString());
		} else if ( companyInput.getText() == s) {
			userDetail.setSchool(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		 
	}



	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	
	@Override
	public void onLeftButtonClick() {
		super.onLeftButtonClick();
		exitWithConfirm();
	}
	    
	/**
	 * Finishes at once when nothing was edited. Otherwise it shows a confirmation dialog, and only
	 * its confirm action finishes the screen.
	 */
	private void exitWithConfirm () {
		if ( dirty ) {
			 ConfirmDialog confirmDialog = ConfirmDialog.createDialog(PersionInfoActivity.this, "提示", getString(R.string.no_save_persion_info_toast));
	  			confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
					
					@Override
					public void onConfirm() {
						finish();
					}
				});
		     confirmDialog.show();
		} else {
			finish();
		}
	}
	
	@Override
    public void onBackPressed()
    {
       exitWithConfirm();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
    
	private String nullToEmpty ( String input) {
		return input== null ? "" : input;
	}
}
