/*
 * Rate-limit editor for one terminal. onAttach reads the StationInfo from the arguments, and
 * onCreateDialog fills the title and fields from it. onClick either validates both entries and
 * sends a set request, or sends a remove request, through MessageHandle. After a request the
 * dialog closes and a wait dialog is shown on the activity. Cancel only closes.
 */
package com.telritra.urouter.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.blurdialogfragment.BlurDialogFragment;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Edits the download/upload limit of the terminal in the "item_terminal_data" argument.
 * The user types KB/s; StationInfo keeps limits in kbit/s (shown as limit / 8), so the request
 * carries KB/s * 8. The result comes back to the activity as MSG_ADD_RATE_LIMIT_OK/MSG_ADD_RATE_LIMIT_FAIL (set) or
 * MSG_REMOVE_RATE_LIMIT_OK/MSG_REMOVE_RATE_LIMIT_FAIL (remove), which closes the wait dialog shown here.
 */
public class LimitSpeedFragment extends BlurDialogFragment {

	private static final String TAG = "LimitSpeedFragment";

	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;

	@ViewInject(R.id.limit_down_edit)
	private EditText mDownEdit;

	@ViewInject(R.id.limit_up_edit)
	private EditText mUpEdit;

	@ViewInject(R.id.btn_remove_limit)
	private View mRemoveBtn;

	private StationInfo mStationInfo;

	/**
	 * The station does not come through the constructor; the caller must put it into the arguments
	 * Bundle before the fragment is attached.
	 */
	public LimitSpeedFragment(int radius, float downScaleFactor, boolean dimming, boolean debug) {
		super(radius, downScaleFactor, dimming, debug);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read at attach time so it is present before onCreateDialog; the key must match the one
		// the caller used with setArguments.
		mStationInfo = (StationInfo) getArguments().getSerializable("item_terminal_data");
	}

	@OnClick({R.id.btn_confirm, R.id.btn_cancel, R.id.btn_remove_limit})
	private void onClick(View v) {
		// Taken once up front, so the same activity serves the toast and the wait dialog after
		// dismiss() below.
		Activity act = getActivity();
		switch (v.getId()) {
		case R.id.btn_confirm:
			int down = parseKB(mDownEdit);
			int up = parseKB(mUpEdit);
			// Both values must be valid; one bad entry rejects the whole request, shows a centred
			// toast, and leaves the dialog open for correction.
			if (down <= 0 || up <= 0) {
				ToastUtil.makeCenterText(act, "请输入大于0的整数限速值", Toast.LENGTH_SHORT);
				return;
			}
			LogUtil.trace(TAG, "<func: onClick> set limit " + mStationInfo.getMac() + " down:" + down + " up:" + up);
			// KB/s to kbit/s: typing 100 sends 800. The 1048576 cap in parseKB keeps the product
			// in int range, since 8 * 1048576 = 8388608.
			MessageHandle.getInstance().onSetRateLimit(mStationInfo.getMac(), down * 8, up * 8);
			dismiss();
			Alert.showWaitDialog(act);
			break;
		case R.id.btn_remove_limit:
			LogUtil.trace(TAG, "<func: onClick> remove limit " + mStationInfo.getMac());
			// Removal needs no input, so the edit fields are not read or validated on this path.
			MessageHandle.getInstance().onRemoveRateLimit(mStationInfo.getMac());
			dismiss();
			Alert.showWaitDialog(act);
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	/** KB/s typed by the user; -1 when empty, not a number or too large. */
	private static int parseKB(EditText edit) {
		try {
			// Surrounding spaces are trimmed. Input such as "" or "12.5" throws and yields -1, and
			// so do values below 1 or above 1048576.
			int v = Integer.parseInt(edit.getText().toString().trim());
			return v > 0 && v <= 1024 * 1024 ? v : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlgDialog = new Dialog(getActivity(), R.style.dialog);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_limit_speed, null);
		dlgDialog.setContentView(view);
		dlgDialog.setCanceledOnTouchOutside(false);
		ViewUtils.inject(this, view);
		UIUtil.setFont(view);
		mTvTitle.setText(mStationInfo.getHostName());
		// A limited terminal starts from its current limits and may have them removed.
		if (mStationInfo.isRateLimit) {
			// kbit/s back to KB/s, rounded: an rx_limit of 1000 shows 125, and 1004 gives 125.5,
			// which shows 126.
			mDownEdit.setText(String.valueOf(Math.round(mStationInfo.rx_limit / 8f)));
			mUpEdit.setText(String.valueOf(Math.round(mStationInfo.tx_limit / 8f)));
			mRemoveBtn.setVisibility(View.VISIBLE);
		} else {
			// For an unlimited terminal the fields are left as inflated, and there is no limit to
			// remove.
			mRemoveBtn.setVisibility(View.GONE);
		}
		return dlgDialog;
	}
}
