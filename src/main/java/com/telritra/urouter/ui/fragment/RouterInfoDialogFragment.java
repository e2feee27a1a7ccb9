/*
 * Shows a router's running time, MAC, IP, and hardware and software versions in a dialog built on
 * BlurDialogFragment, passing its four constructor values straight through. The URouterInfo is
 * kept in the fragment arguments, read back in onCreateDialog, and written into the injected views
 * by loadViewDate. The started chronometer then advances a ChronometerTime by one second per tick
 * and shows its text.
 */
package com.telritra.urouter.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.blurdialogfragment.BlurDialogFragment;
import com.telritra.urouter.entity.ChronometerTime;
import com.telritra.urouter.entity.URouterInfo;
import com.telritra.urouter.utils.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RouterInfoDialogFragment extends BlurDialogFragment implements Chronometer.OnChronometerTickListener {

	private static final String TAG = "RouterInfoDialogFragment";

	@ViewInject(R.id.tv_work_time)
	private Chronometer timeInfo;

	@ViewInject(R.id.tv_title_mac_content)
	private TextView macInfo;

	@ViewInject(R.id.tv_title_ip_content)
	private TextView ipInfo;

	@ViewInject(R.id.tv_title_hardware_content)
	private TextView hardwareInfo;

	@ViewInject(R.id.tv_title_software_content)
	private TextView softwareInfo;

	@ViewInject(R.id.btn_cancel)
	private Button cancel;

	private static final String ARG_ROUTER_INFO = "router_info";

	private URouterInfo mRouterInfo;

	/**
	 * The info goes into the arguments so a re-created fragment can read it. This constructor
	 * leaves the button listener unset, so setListener has to be called before the dialog is
	 * built.
	 */
	public RouterInfoDialogFragment(int radius, float downScaleFactor, boolean dimming, boolean debug, URouterInfo info) {
		super(radius, downScaleFactor, dimming, debug);
		getArguments().putSerializable(ARG_ROUTER_INFO, info);
	}

	/**
	 * The system re-creates a shown dialog (after a rotation, say) with this: the info is in its
	 * arguments, and the button closes it.
	 */
	public RouterInfoDialogFragment() {
		super(4, 4.0F, false, false);
		onCancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}

	private ChronometerTime mTime;

	/**
	 * The chronometer calls this once a second while started. The text set here replaces the
	 * chronometer's own elapsed-time display, so the value shown is mTime, not the time since
	 * start.
	 */
	@Override
	public void onChronometerTick(Chronometer chronometer) {
		mTime.increaceBySec();
		timeInfo.setText(mTime.toString());
	}

	private View.OnClickListener onCancelListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlgDialog = new Dialog(getActivity(), R.style.dialog);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_router_info, null);

		// The annotated fields stay null until this call fills them from the inflated view, so it
		// must come before any use of them.
		ViewUtils.inject(this, view);
		UIUtil.setFont(view);

		dlgDialog.setContentView(view);
		dlgDialog.setCanceledOnTouchOutside(false);

		// The listener is read at this moment, so a setListener call made after the dialog is
		// created never reaches the button.
		cancel.setOnClickListener(onCancelListener);

		mRouterInfo = (URouterInfo) getArguments().getSerializable(ARG_ROUTER_INFO);
		loadViewDate();
		return dlgDialog;
	}

	/**
	 * Milliseconds become whole seconds and negatives become zero: 90500 ms starts the clock at 90
	 * s, and -1 starts it at 0.
	 */
	private void loadViewDate() {

		// set up router time
		mTime = new ChronometerTime((mRouterInfo.runningTimeInMills >= 0) ? (mRouterInfo.runningTimeInMills / 1000) : 0,
				"DD:HH:MM:SS");
		timeInfo.setOnChronometerTickListener(this);
		timeInfo.setText(mTime.toString());
		timeInfo.start();
		// set up MAC address
		macInfo.setText(mRouterInfo.mac);
		// set up Local IP address
		ipInfo.setText(mRouterInfo.ipAddr);
		// set up Hardware version
		hardwareInfo.setText(mRouterInfo.hardwareVersion);
		// set up software version
		softwareInfo.setText(mRouterInfo.softwareVersion);
	}

	/**
	 * This takes effect only if called before onCreateDialog attaches the listener.
	 */
	public void setListener(android.view.View.OnClickListener cancelListener) {
		onCancelListener = cancelListener;
	}

}
