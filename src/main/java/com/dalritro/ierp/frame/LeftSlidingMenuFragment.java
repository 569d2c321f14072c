/*
 * Left menu panel for MainActivity: it loads the menu entries, lists them, and turns taps into
 * MESSAGE_MAIN_SWAPCONTENT messages carrying a class name. Messages flow one way: this fragment
 * posts to MainActivity's handler, and its own MenuHandler turns login, logout and role results
 * into MSG_MENU_READY or MSG_RESET_CONTENT there. onCreate posts MSG_MENU_READY once the entries
 * are loaded, and that message is what makes MainActivity show its first content fragment.
 * onCreate casts getActivity(), so the host must be a MainActivity.
 */
package com.dalritro.ierp.frame;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalritro.ierp.MainActivity;
import com.dalritro.ierp.R;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.MenuAdapter;
import unnamed.MenuEntry;
import unnamed.MenuManager;

public class LeftSlidingMenuFragment extends Fragment implements OnClickListener, OnItemClickListener{
	
	public static final String TAG = LeftSlidingMenuFragment.class.getSimpleName();
	
	/**
	 * Message.what values handled by MenuHandler.
	 */
	public static final int MSG_LOGIN_OK = 100;
	public static final int MSG_LOGOUT_OK = 110;
	public static final int MSG_SET_AVATAR = 120;

	public static final int MSG_LOGOUT_REQUEST = 200;
	public static final int MSG_SWITCH_ROLE_FAILED = 210;
	
	private LinearLayout menuLayout;
	private ImageView avatarView;//图像
	private Button loginButton;//登陆按钮
	private Button logoutButton;//登出按钮
	private LinearLayout userLayout;
	private LinearLayout loginLayout;//登陆的时候的布局
	private ListView menuListView;//菜单listview
	private ProgressDialog progressDialog;
	
	private MenuHandler handler;
	private MainActivity mainActivity;
	private List<MenuEntry> menuItems = null;
	private MenuAdapter menuAdapter;//适配器
	private MenuManager dataManager;//数据管理器
	
	private String fragmentName;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		handler = new MenuHandler(this);
		dataManager= MenuManager.getInstance();
		// The adapter shows this same list, and onItemClick indexes it, so a row position maps
		// straight to an entry.
		menuItems = dataManager.loadMenuItems(mainActivity);
		Bundle args = getArguments();
		// Arguments are optional; without them fragmentName stays null.
		if(args!=null){
			fragmentName = args.getString("fragmentName");
		}
		// MainActivity creates its handler before committing this fragment, so getHandler() is set
		// by the time this runs.
		mainActivity.getHandler().obtainMessage(MainActivity.MSG_MENU_READY).sendToTarget();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters on the root are not resolved against
		// the container.
		View v = inflater.inflate(R.layout.left_menu_main, null);
		menuLayout = (LinearLayout) v.findViewById(R.id.left_menu_main_layout);
		loginLayout = (LinearLayout) v.findViewById(R.id.login_layout);
		menuListView = (ListView) v.findViewById(R.id.menu_listview);//菜单列表
		menuAdapter = new MenuAdapter(menuItems, mainActivity, 0);
		menuListView.setOnItemClickListener(this);
		menuListView.setAdapter(menuAdapter);
		loginLayout.setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initMenu(){
	}
	
	private void dismissProgress(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Example: tapping row 2 sends the class name of menuItems.get(2) and marks row 2 as
		// selected; notifyDataSetChanged redraws the list so the highlight moves.
		String tag = menuItems.get(position).getClassName();
		mainActivity.getHandler().obtainMessage(R.id.MESSAGE_MAIN_SWAPCONTENT,tag).sendToTarget();
		menuAdapter.setSelectedPosition(position);
		menuAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The view's tag is sent as the class name; MainActivity casts msg.obj to String, so the
		// tag must be a String or null.
		mainActivity.getHandler().obtainMessage(R.id.MESSAGE_MAIN_SWAPCONTENT,v.getTag()).sendToTarget();
		mainActivity.showContent();
	}

	/**
	 * Holds the fragment weakly, so queued messages do not keep it from being collected.
	 */
	static class MenuHandler extends Handler{
		WeakReference<LeftSlidingMenuFragment> fragmentRef;
		
		public MenuHandler(LeftSlidingMenuFragment fragment) {
			fragmentRef = new WeakReference<LeftSlidingMenuFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LeftSlidingMenuFragment fragment = fragmentRef.get();
			switch(msg.what){
			case MSG_LOGIN_OK:
				fragment.dismissProgress();
				fragment.mainActivity.getHandler().obtainMessage(MainActivity.MSG_MENU_READY).sendToTarget();
				break;
			case MSG_LOGOUT_OK:
				fragment.dismissProgress();
				fragment.mainActivity.getHandler().obtainMessage(MainActivity.MSG_MENU_READY).sendToTarget();
				break;
			case MSG_LOGOUT_REQUEST:
				// Resetting rebuilds the menu fragment, and the new fragment's onCreate posts
				// MSG_MENU_READY, which restores the start content.
				fragment.mainActivity.getHandler().obtainMessage(MainActivity.MSG_RESET_CONTENT).sendToTarget();
				fragment.dismissProgress();
				break;
			case MSG_SWITCH_ROLE_FAILED:
				Toast.makeText(fragment.mainActivity, "切换角色失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_SET_AVATAR:
				// msg.obj must be a Drawable for this message.
				fragment.avatarView.setImageDrawable((Drawable) msg.obj);
				break;
			}
		}
	}
}
