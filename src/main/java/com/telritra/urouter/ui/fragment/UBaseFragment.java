/*
 * Base for the app's fragments. It builds the content view once through initContent and reuses it
 * whenever the view is re-created. It reports resume and pause to the application's statistics
 * interface when one is set, and gives subclasses a 500 ms click debounce and a back-key hook.
 */
package com.telritra.urouter.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telritra.urouter.utils.UIUtil;
import com.mivivik.act.BaseAct;
import com.mivivik.base.BaseApplication;
import com.mivivik.util.LogUtil;

public abstract class UBaseFragment extends Fragment implements Handler.Callback {

	private static String TAG = "BaseFragment";
	public static String FrgTAG = TAG;
	protected BaseAct mParent;

	protected View mContent = null;

	// 所有fragment：初始化布局
	public abstract View initContent(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The container's context has to be a BaseAct, or this cast throws.
		if (null != container) {
			mParent = (BaseAct) container.getContext();
		}

		// The view is built once per instance, and later calls return that same view. A view can
		// have only one parent, so it is detached from the old one before being returned.
		if (mContent == null) {
			mContent = initContent(inflater, container, savedInstanceState);
			UIUtil.setFont(mContent);
		}

		if (mContent.getParent() != null) {
			((ViewGroup) mContent.getParent()).removeView(mContent);
		}

		return mContent;
	}

	/**
	 * The fragment is created by reflection, so the class needs a public no-argument constructor.
	 */
	public static UBaseFragment newInstance(BaseAct parent, Class fragmentClass) {
		UBaseFragment fragment = null;
		try {
			fragment = (UBaseFragment) fragmentClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "<func: newInstance> error:" + e.toString());
		}
		fragment.mParent = parent;
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (BaseApplication.getInstance().getUsingStatisIntf() != null) {
			BaseApplication.getInstance().getUsingStatisIntf().onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (BaseApplication.getInstance().getUsingStatisIntf() != null) {
			BaseApplication.getInstance().getUsingStatisIntf().onPause(this);
		}
		
	}
	
    // Handle Key Back click event at Fragment
     public void onBackPressed() {
    	 
     }
     
    // Prevent duplicate click	 
 	private long lLastPressedTime = 0;

 	/**
 	 * Only accepted clicks move the timestamp. Clicks at 0, 300 and 600 ms give accept, reject,
 	 * accept, because 600 is measured from 0. One window is shared by every handler in the
 	 * fragment.
 	 */
 	public boolean isCouldClick() {
 		if ((System.currentTimeMillis() - lLastPressedTime) < 500) {
 			LogUtil.debug(TAG, "<isCouldClick> enter. time interval is less than 500");
 			return false;
 		} else {
 			lLastPressedTime = System.currentTimeMillis();
 		}
 		return true;
 	}
 	

}
