/*
 * Builds a dialog, on the BlurDialogFragment base, that shows one hint line and a cancel button
 * and does not close on touches outside it. The hint travels through the fragment arguments and is
 * read back in onCreateDialog. That method inflates the layout, fills the annotated view fields
 * and wires the button to whichever listener is held at that moment. The no-argument constructor
 * installs a listener that dismisses the dialog; with the five-argument constructor the listener
 * stays null unless setListener is called.
 */
package com.telritra.urouter.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.blurdialogfragment.BlurDialogFragment;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WiFiUnConnectDialogFragment extends BlurDialogFragment {

	private static final String TAG = "WiFiUnConnectDialogFragment";
	
    @ViewInject(R.id.btn_cancel)
	private Button cancel;
	
	@ViewInject(R.id.tv_hint1)
	private TextView txtView_hint;
	
	private static final String ARG_HINT = "hint";

	private String mHint = "";
	private View.OnClickListener onCancelListener;
	
	public WiFiUnConnectDialogFragment(int radius, float downScaleFactor, boolean dimming, boolean debug, 
							String hint) {
		super(radius, downScaleFactor, dimming, debug);
		getArguments().putString(ARG_HINT, hint);
		LogUtil.trace(TAG, "<func: WiFiUnConnectDialogFragment> enter.");
	}

	/**
	 * The system re-creates a shown dialog (after a rotation, say) with this: the hint is in its
	 * arguments, and the button closes it.
	 */
	public WiFiUnConnectDialogFragment() {
		super(4, 4.0F, false, false);
		onCancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}

	
@Override
public Dialog onCreateDialog(Bundle savedInstanceState) {
	LogUtil.trace(TAG, "<func: onCreateDialog> enter.");

	Dialog dlgDialog = new Dialog(getActivity(), R.style.dialog);
	
	View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_wifi_unconnect, null);	
	// Fills the @ViewInject fields from the inflated view; cancel and txtView_hint are null before
	// this, so it must come before they are used.
	ViewUtils.inject(this, view);
	UIUtil.setFont(view);

	// The hint is given only to the constructor, so the text is fixed for the dialog's lifetime.
	mHint = getArguments().getString(ARG_HINT);
	txtView_hint.setText(mHint);
	
	dlgDialog.setContentView(view);
	dlgDialog.setCanceledOnTouchOutside(false);

	// The listener is read at creation time, so setListener must be called before the dialog is
	// shown to take effect.
	cancel.setOnClickListener(onCancelListener);

	return dlgDialog;
}


public void setListener(View.OnClickListener cancelListener)
{
	onCancelListener = cancelListener;
}

}
