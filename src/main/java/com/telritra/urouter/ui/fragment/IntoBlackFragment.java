/*
 * Asks the user to confirm adding a station to the blacklist. The StationInfo arrives as a
 * serializable argument under "item_terminal_data" and is read in onAttach, before onCreateDialog
 * uses its host name in the message text. Confirming sends the station's MAC to MessageHandle,
 * stores the inverted checkbox state as a preference, and shows a wait dialog. Cancel only closes
 * the dialog.
 */
package com.telritra.urouter.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.blurdialogfragment.BlurDialogFragment;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.UIUtil;
import com.telritra.urouter.utils.URouterConst;
import com.mivivik.util.BhuCookie;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class IntoBlackFragment extends BlurDialogFragment{
	
	@ViewInject(R.id.dialog_content)
	private TextView mContent;
	
	@ViewInject(R.id.dialog_checkbox)
	private CheckBox mBox;
	
	private StationInfo mStationInfo;
	
	public IntoBlackFragment(int radius, float downScaleFactor, boolean dimming, boolean debug) {
		super(radius, downScaleFactor, dimming, debug);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must be set before the fragment is attached. Without them, getArguments()
		// returns null and this line throws.
		mStationInfo = (StationInfo) getArguments().getSerializable("item_terminal_data");
	}

	@OnClick({R.id.btn_confirm, R.id.btn_cancel})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				MessageHandle.getInstance().onAddToBlackList(mStationInfo.getMac());
				// The stored value is the opposite of the checkbox: a ticked box stores false
				// under SHOW_INTO_BLACK_TIPS.
				new BhuCookie(getActivity()).putExtra(URouterConst.SHOW_INTO_BLACK_TIPS, !mBox.isChecked());
				dismiss();
				Alert.showWaitDialog(this.getActivity());
				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlgDialog = new Dialog(getActivity(), R.style.dialog);			
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_into_black, null);
		dlgDialog.setContentView(view);
		dlgDialog.setCanceledOnTouchOutside(false);
		ViewUtils.inject(this, view);
		UIUtil.setFont(view);		
		String name = mStationInfo.getHostName();
		// The host name fills both format slots of into_black_content.
		mContent.setText(String.format(getResources().getString(R.string.into_black_content),name,name));
		return dlgDialog;
	}
	
}
