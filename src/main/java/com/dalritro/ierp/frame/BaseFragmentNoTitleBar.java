/*
 * Abstract base fragment whose host must be an IERPActivity; the cast in onAttach throws
 * ClassCastException for any other host. It keeps a Context that callers set through setContext
 * instead of taking it from the host.
 */
package com.dalritro.ierp.frame;

import android.app.Activity;
import android.content.Context;

import com.dalritro.ierp.IERPActivity;

public abstract class BaseFragmentNoTitleBar extends BaseFragment{
	
	private Context context;
	public BaseFragmentNoTitleBar() {
		
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IERPActivity ierpActivity = (IERPActivity) activity;
    }
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public Context getContext(){
		return context;
	}
	
}
