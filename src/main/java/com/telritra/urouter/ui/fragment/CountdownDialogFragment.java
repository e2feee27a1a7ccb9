/*
 * Shows a modal, blurred dialog with a title, an optional cancel button and a countdown driven by
 * a CountdownView, whose ticks are echoed into a text view. The setters for title, duration,
 * button visibility and cancel listener only store values that onCreateDialog reads, so they take
 * effect only when called before the dialog is built. When the count reaches zero, the cancel
 * listener runs as if the button were pressed, or the dialog dismisses itself when no listener is
 * set. The remaining count is kept in the shared data store across dismiss and resume, so a
 * reopened dialog continues from it.
 */
package com.telritra.urouter.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.blurdialogfragment.BlurDialogFragment;
import com.telritra.urouter.model.URouterDataStore;
import com.telritra.urouter.ui.ext.CountdownView;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CountdownDialogFragment extends BlurDialogFragment
{
	private final static String TAG = "CountdownDialogFragment";
	
	@ViewInject(R.id.btn_cancel)
	private Button cancel;    

	@ViewInject(R.id.countdown_text)
	private TextView mCountdownText;

	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;

	@ViewInject(R.id.countdown_view)
	private CountdownView mCountdownView;
	private String mStrTitle = "正在重启";
	private int mCountDown = 60;
	private boolean bShow = true;
	/**
	 * Last value reported by the countdown callback; onDismiss reads it to decide whether to
	 * persist it.
	 */
	private int mSurplus;
	private URouterDataStore mDataStore;
	private View.OnClickListener onCancelListener;
	
	public CountdownDialogFragment(int radius, float downScaleFactor, boolean dimming, boolean debug) {
		super(radius, downScaleFactor, dimming, debug);
		LogUtil.trace(TAG, "<func: CountdownDialogFragment> enter.");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		LogUtil.trace(TAG, "<func: onCreateDialog> enter.");
		final Dialog dlgDialog = new Dialog(getActivity(), R.style.dialog);
		
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_countdown, null);
		ViewUtils.inject(this, view);
		UIUtil.setFont(view);		
		dlgDialog.setContentView(view);
		dlgDialog.setCanceledOnTouchOutside(false);
		
		mDataStore = MessageHandle.getInstance().getDataStore();
		// The listener is attached here from whatever setListener stored so far, so setListener
		// must run before the dialog is created to reach the button.
		cancel.setOnClickListener(onCancelListener);
		if (bShow) {
			cancel.setVisibility(View.VISIBLE);
		}
		else {
			cancel.setVisibility(View.GONE);
		}
		mTvTitle.setText(mStrTitle);
		mCountdownView.setDuration(mCountDown);
		mCountdownView.setCountdownListener(new CountdownView.CountdownListener() {		  
			@Override  
			public void countdown(int surplus) {	
				LogUtil.error("GXF", surplus + "");
				mCountdownText.setText(surplus + "");
				mSurplus = surplus;
				// Timeout goes through the same listener as the cancel button, with that button
				// passed as the view, so callers handle both cases in one place.
				if (surplus <= 0) {	
					if (onCancelListener != null) {
						onCancelListener.onClick(cancel);
					}
					else {
						dismiss();					
					}
					return;
				}
			}
		});

		return dlgDialog;
	}	

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mCountdownView.stopCountdown();
		// Only a remaining count above 2 is written, so with 2 or fewer left the data store is not
		// updated here.
		if (mSurplus > 2) {
			mDataStore.saveCountdownSurplus(mSurplus);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int surplus = mDataStore.getCountdownSurplus();
		// A stored value of 0 or less leaves the duration from onCreateDialog in force. mDataStore
		// is assigned in onCreateDialog, so this relies on the dialog having been created first.
		if (surplus > 0) {
			mCountdownView.setCountdownSurplus(surplus);
		}
	}

	public void setListener(View.OnClickListener cancelListener) {
		onCancelListener = cancelListener;
	}

	public int getCountdownSurplus() {
		return mCountdownView.getCountdownSurplus();
	}

	public void setTitle(String strTitle) {
		mStrTitle = strTitle;
	}

	public void setCountDown(int countDown){
		mCountDown = countDown;
	}
	
	public void setCancleVisable(boolean show){
		bShow = show;
	}
	
}
