/*
 * Blurred yes/no dialog whose two buttons each forward their click to a listener the caller
 * supplies. The title goes into the constructor and is written into the view in onCreateDialog.
 * That happens after ViewUtils.inject has filled mTvTitle and bound the @OnClick handler to both
 * buttons. The blur settings pass straight through to BlurDialogFragment.
 */
package com.telritra.urouter.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.blurdialogfragment.BlurDialogFragment;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Yes/no dialog: a title and the confirm and cancel buttons. The callers' listeners decide what
 * happens and dismiss the dialog themselves.
 */
public class ConfirmDialogFragment extends BlurDialogFragment {

	private static final String TAG = "ConfirmDialogFragment";

	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;

	private String mStrTitle;
	private View.OnClickListener mConfirmListener;
	private View.OnClickListener mCancelListener;

	/**
	 * The title is held in a field until onCreateDialog, because the title view does not exist
	 * before the dialog is inflated.
	 */
	public ConfirmDialogFragment(int radius, float downScaleFactor, boolean dimming, boolean debug, String title) {
		super(radius, downScaleFactor, dimming, debug);
		mStrTitle = title;
	}

	/**
	 * Plain factory over the constructor; no arguments Bundle is set, so the title lives only in
	 * the field.
	 */
	public static ConfirmDialogFragment newInstance(int radius, float downScaleFactor, boolean dimming,
			boolean debug, String title) {
		return new ConfirmDialogFragment(radius, downScaleFactor, dimming, debug, title);
	}

	/**
	 * The listeners are read when a button is pressed, so this may be called before or after the
	 * dialog is created.
	 */
	public void setListenner(View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		mConfirmListener = confirmListener;
		mCancelListener = cancelListener;
	}

	@OnClick({R.id.btn_confirm, R.id.btn_cancel})
	private void onClick(View v) {
		// Any id other than btn_confirm is routed to the cancel listener, and neither branch
		// dismisses the dialog here.
		LogUtil.trace(TAG, "<func: onClick> id:" + v.getId());
		((v.getId() == R.id.btn_confirm) ? mConfirmListener : mCancelListener).onClick(v);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlgDialog = new Dialog(getActivity(), R.style.dialog);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirm, null);
		dlgDialog.setContentView(view);
		// Touching outside does not close the dialog, so it ends through the buttons' listeners or
		// the back key.
		dlgDialog.setCanceledOnTouchOutside(false);
		// This must run before mTvTitle is used below: it fills the annotated field from this view
		// and wires onClick to both buttons.
		ViewUtils.inject(this, view);
		UIUtil.setFont(view);
		mTvTitle.setText(mStrTitle);
		return dlgDialog;
	}
}
