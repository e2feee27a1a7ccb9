/*
 * Holds one list row's views, filled by xUtils injection, and binds either a header title or a
 * terminal's logo, name, rate and limit marker to them. setContentView must run first, because it
 * injects the fields and tags each clickable view with this holder for
 * TerminalManageAdapter.onClick. showAsHeader and then setItemHandler decide which views show and
 * whether the row can swipe.
 */
package com.telritra.urouter.ui.ext;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.ui.Configure;
import com.telritra.urouter.ui.act.TerminalManageAct;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.module.wifi.WiFiEngine;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TerminalViewHolder extends SwipeListViewAdapter.SwipeListViewHolder {
	@ViewInject(R.id.terminal_logo)
	ImageView logo;
	@ViewInject(R.id.terminal_name)
	TextView name;
	@ViewInject(R.id.terminal_speed)
	TextView speed;
	@ViewInject(R.id.item_terminal_title)
	TextView title;
	@ViewInject(R.id.main_layout)
	View terminalLayout;// 整个layout
	@ViewInject(R.id.terminal_more_info)
	ImageView more;
	@ViewInject(R.id.terminal_name_layout)
	View nameLayout;

	@ViewInject(R.id.terminal_update_name)
	View nameUpdate;
	@ViewInject(R.id.terminal_limit_speed)
	View limitSpeed;
	@ViewInject(R.id.terminal_limit_speed_img)
	ImageView limitSpeedImg;
	@ViewInject(R.id.terminal_into_black)
	View intoBlack;

	private TerminalManageAct mAct;
	private StationInfo mStationInfo;
	public TerminalManageAdapter mAdapter;
	/**
	 * This phone's Wi-Fi MAC, read once in setContentView and compared with each station's MAC.
	 */
	private String mMac;

	public TerminalViewHolder(TerminalManageAdapter adapter) {
		super(adapter, true);
		this.mAdapter = adapter;
		this.mAct = adapter.getAct();
	}

	public void setContentView(View mView) {
		ViewUtils.inject(this, mView);
		UIUtil.setFont(mView);
		mMac = WiFiEngine.getInstance(mAct).getWiFiMacAddr();
		// The main row is sized to the full screen width inside the row's horizontal scroller.
		terminalLayout.getLayoutParams().width = Configure
				.getScreenWidth(mAct);
		more.setTag(this);
		nameUpdate.setTag(this);
		limitSpeed.setTag(this);
		intoBlack.setTag(this);
		terminalLayout.setTag(this);
	}

	public void setHeaderInfo(String headerInfo) {
		title.setText(headerInfo);
	}

	public View getLogoView() {
		return logo;
	}

	public StationInfo getStationInfo() {
		return mStationInfo;
	}

	/**
	 * The MAC match ignores case. Actions and swiping are offered only for other devices under
	 * remote login, so this phone's own row stays fixed. This overrides the swipe flag that
	 * showAsHeader just set, so it must be called after showAsHeader.
	 */
	public void setItemHandler(boolean isRemoteLogin, StationInfo stInfo) {
		// 是否为本机以外的终端
		boolean isOtherDevice = stInfo.getMac().equalsIgnoreCase(mMac) ? false
				: true;

		showItemFunViews(isRemoteLogin && isOtherDevice);
		setSwipeEnable(isRemoteLogin && isOtherDevice);
		terminalLayout.setOnClickListener(mAdapter);
		// The main row always gets the adapter as its click listener. Action views get it only
		// under remote login and have it cleared otherwise, so a recycled row keeps no stale
		// listener.
		more.setOnClickListener(isRemoteLogin ? mAdapter : null);
		nameUpdate.setOnClickListener(isRemoteLogin ? mAdapter : null);
		limitSpeed.setOnClickListener(isRemoteLogin ? mAdapter : null);
		intoBlack.setOnClickListener(isRemoteLogin ? mAdapter : null);
		if (isRemoteLogin) {
			nameUpdate.setTag(R.id.tag_terminal_data, stInfo);
			limitSpeed.setTag(R.id.tag_terminal_data, stInfo);
			intoBlack.setTag(R.id.tag_terminal_data, stInfo);
		}
	}

	public void setItemInfo(StationInfo stInfo) {
		this.mStationInfo = stInfo;
		// Online terminals get the company's colour image, offline ones its grey version.
		logo.setImageResource(stInfo.isOnline ? stInfo.companyInfo.companyImgId
				: stInfo.companyInfo.companyImgId_gray);
		name.setText(stInfo.getHostName());
		// Formats with two decimals in the default locale, so 12.345 becomes 12.35KB/s.
		speed.setText(String.format("%.2f", stInfo.getTxRate()) + "KB/s");
		limitSpeedImg.setVisibility(stInfo.isRateLimit ? View.VISIBLE
				: View.GONE);
	}

	public void showAsHeader(boolean isShowAsHeader) {
		if (isShowAsHeader) {
			title.setVisibility(View.VISIBLE);
			terminalLayout.setVisibility(View.GONE);
			nameUpdate.setVisibility(View.GONE);
			limitSpeed.setVisibility(View.GONE);
			intoBlack.setVisibility(View.GONE);
			// Headers show only the title and cannot be swiped; item rows turn swiping back on
			// here, and setItemHandler may turn it off again.
			setSwipeEnable(false);
		} else {
			title.setVisibility(View.GONE);
			terminalLayout.setVisibility(View.VISIBLE);
			nameUpdate.setVisibility(View.VISIBLE);
			limitSpeed.setVisibility(View.VISIBLE);
			intoBlack.setVisibility(View.VISIBLE);
			setSwipeEnable(true);
		}
	}

	private void showItemFunViews(boolean isShowing) {
		more.setVisibility(isShowing ? View.VISIBLE : View.GONE);
		nameUpdate.setVisibility(isShowing ? View.VISIBLE : View.GONE);
		limitSpeed.setVisibility(isShowing ? View.VISIBLE : View.GONE);
		intoBlack.setVisibility(isShowing ? View.VISIBLE : View.GONE);

	}
}
