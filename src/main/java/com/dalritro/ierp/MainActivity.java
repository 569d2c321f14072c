/*
 * Hosts a sliding-menu screen: a left menu fragment sits behind the content area and decides which
 * content fragment is shown. Other components post messages to the activity's handler, and
 * MainHandler turns each message code into a call to switchContent, addContent, replaceContent,
 * resetContent or startIntent. switchContent keeps one instance per class name in fragmentCache
 * and hides or shows instances instead of recreating them, while currentFragment tracks the
 * visible one and is saved across recreation under "mContent". With an empty back stack, back must
 * be pressed twice within 1.5 seconds to finish.
 */
package com.dalritro.ierp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.frame.LeftSlidingMenuFragment;
import com.dalritro.ierp.frame.lib.SlidingMenu;
import com.dalritro.ierp.frame.lib.app.SlidingFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.MenuManager;

public class MainActivity extends SlidingFragmentActivity{
	
	public static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Values of Message.what that MainHandler switches on; the swap-content code comes from a
	 * resource id instead.
	 */
	public static final int MSG_MENU_OPENED = 100;
	public static final int MSG_ADD_FRAGMENT = 110;//添加FRAGMENT MESSAGE
	public static final int MSG_REPLACE_FRAGMENT = 120;//替换FRAGMENT MESSAGE
	public static final int MSG_START_ACTIVITY = 130;//启动activity MESSAGE
	public static final int MSG_START_ACTIVITY_FOR_RESULT = 135;
	public static final int MSG_RESET_CONTENT = 140;//重置contentView
	public static final int MSG_MENU_READY = 150;//菜单建立MESSAGE
	
	private MainHandler handler;
	private LeftSlidingMenuFragment leftMenuFragment;//左边菜单FRAGMENT变量
	private MenuManager dataManager;//数据管理器

	/**
	 * Time of the last back press that showed the exit toast, or 0 before the first; onBackPressed
	 * measures the next press against it.
	 */
	private long backPressTime;
	private long secondBackPressTime;

    public Fragment currentFragment;
    /**
     * Keyed by fully qualified class name; switchContent reuses entries, resetContent empties it,
     * and onCreate seeds it with a restored fragment.
     */
    private Map<String, Fragment> fragmentCache = new HashMap<String, Fragment>();
	
	/**
	 * Class name from the "fragmentName" extra; when MSG_MENU_READY arrives with no current
	 * fragment, it is shown instead of the first menu item.
	 */
	String fragmentName;

	/**
	 * Only records the new name; content changes only when a later MSG_MENU_READY finds no current
	 * fragment.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fragmentName = intent.getStringExtra("fragmentName");
		if(fragmentName!=null){
			dataManager= MenuManager.getInstance();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentName = getIntent().getStringExtra("fragmentName");
		dataManager= MenuManager.getInstance();
		dataManager.loadMenuItems(this);
		leftMenuFragment = new LeftSlidingMenuFragment();
        SlidingMenu menu = getSlidingMenu();
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.slidemenu_shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        WindowManager windowManager =(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getWidth();
        menu.setFadeDegree(0.35f);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        // Created before the menu fragment is committed below, because that fragment's onCreate
        // posts MSG_MENU_READY through getHandler().
        handler = new MainHandler(this);
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftMenuFragment).commit();
        setContentView(R.layout.content_frame);
        attachContext(this);
        // The fragment manager restores the content fragment itself; caching it by class name lets
        // switchContent show it again instead of adding a second instance.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            if (currentFragment != null) {
                fragmentCache.put(currentFragment.getClass().getName(), currentFragment);
            }
        }
	}
	
	public Handler getHandler(){
		 return handler;
	}
	
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, "mContent", currentFragment);
        }
    }

    /**
     * Instantiates through the public no-argument constructor; if the class is missing or cannot
     * be instantiated, it prints the stack trace and returns null.
     */
    private BaseContentFragment createFragment(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            return (BaseContentFragment) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: with an empty cache, "a.B" is created, cached and added; "c.D" then hides B and
     * adds D; "a.B" again hides D and shows the cached B with its state kept.
     */
    public void switchContent(String className) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        Fragment fragment = fragmentCache.get(className);
        
        if(currentFragment!=null&&fragment==currentFragment){
        	System.out.println("is samp!!!");
        }
        
        if (currentFragment != null) {
        	transaction.hide(currentFragment);
        }
        
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            fragment = createFragment(className);
            fragmentCache.put(className, fragment);
            transaction.add(R.id.content_frame, fragment);
        }
        
        transaction.commit();
        // Slides the menu closed so the chosen content is visible.
        getSlidingMenu().showContent();
        currentFragment = fragment;
    }

	/**
	 * The change goes on the back stack, so back pops it rather than running the exit check.
	 * Swiping the menu open is disabled while it is on top. The pushed fragment is not cached and
	 * not tracked as currentFragment.
	 */
	public void replaceContent(Fragment fragment){
        getSupportFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
        .addToBackStack(null)
        .replace(R.id.content_frame, fragment)
        .commitAllowingStateLoss();
        
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	
	/**
	 * Same as replaceContent, but without animation and leaving the existing content in place
	 * underneath.
	 */
	public void addContent(Fragment fragment){
		getSupportFragmentManager()
		.beginTransaction()
        .addToBackStack(null)
		.add(R.id.content_frame, fragment)
		.commitAllowingStateLoss();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	
	public void popBackStack2(){
		getSupportFragmentManager().popBackStack();
	}
	
	public void startIntent(Intent intent) {
		startActivity(intent);
	}
	public void startIntentForResult(Intent intent,int requestCode) {
		startActivityForResult(intent,requestCode);
	}
	public void attachContext(Context context){
		
	}
	
	public void setSlidingTouchMode (int mode){
		getSlidingMenu().setTouchModeAbove(mode);
	}
	
	/**
	 * The new menu fragment's onCreate posts MSG_MENU_READY again; since currentFragment is null
	 * by then, the start fragment is created afresh. All cached fragments are removed in one
	 * transaction.
	 */
	public void resetContent(){
		leftMenuFragment = new LeftSlidingMenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, leftMenuFragment).commit();
		currentFragment = null;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragmentCache.values()) {
			transaction.remove(fragment);
		}
		transaction.commit();
		fragmentCache.clear();
	}
	
	/**
	 * Built in onCreate on the main thread, so each case runs there and may touch views and
	 * fragments.
	 */
	static class MainHandler extends Handler{
		MainActivity activity;
		MainHandler(MainActivity activity){
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ADD_FRAGMENT://添加子FRAGMENT
				activity.addContent((Fragment) msg.obj);
				break;
			case MSG_REPLACE_FRAGMENT://替换fragment
				activity.replaceContent((Fragment) msg.obj);
				break;
			case MSG_START_ACTIVITY://开启新的activity MESSAGE
				activity.startIntent((Intent)msg.obj);
				break;
			case MSG_RESET_CONTENT:
				activity.resetContent();
				break;
			case MSG_MENU_READY:
				// A start fragment is chosen only when nothing is shown: the intent's fragmentName
				// if one was given, otherwise the class name of the first menu item.
				if (activity.currentFragment == null) {
					activity.switchContent(activity.fragmentName != null ? activity.fragmentName
							: activity.dataManager.getMenuItems().get(0).getClassName());
				}
				break;
			// msg.obj carries the class name to show, sent by the left menu on a tap.
			case R.id.MESSAGE_MAIN_SWAPCONTENT://右侧fragment替换
				activity.switchContent((String) msg.obj);
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dataManager!=null){
			dataManager = null;
		}
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms records the time and toasts. A press at 11200 ms is 1200 ms
		// later, under 1500, so the activity finishes. A press at 12000 ms instead becomes the new
		// first press. When back stack entries exist, the default handling pops them.
		if(getSupportFragmentManager().getBackStackEntryCount()==0){
			if(backPressTime==0){
				backPressTime = System.currentTimeMillis();
				Toast.makeText(this, getString(R.string.press_again_login_out), Toast.LENGTH_SHORT).show();
			}else{
				secondBackPressTime = System.currentTimeMillis();
				if(secondBackPressTime-backPressTime<1500){
					finish();
				}else{
					backPressTime = secondBackPressTime;
					Toast.makeText(this, getString(R.string.press_again_login_out), Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			super.onBackPressed();
		}
	}
	
}
