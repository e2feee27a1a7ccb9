/*
 * Shows one network station's details: initData reads the StationInfo passed under "station_info",
 * fills in the logo, MAC, vendor name and total received traffic once, and hands the stored
 * TerminalDetail for that MAC to the online-record list. While the screen is resumed, a
 * self-posted message refreshes the title, current rate and rate-limit labels every 5 seconds from
 * the MessageHandle station list. That list is polled from onResume until onPause. The title bar's
 * right button opens a popup that is built on first use, whose entries start renaming, a
 * rate-limit dialog or blacklisting. Outcomes come back as messages to handleMessage, which closes
 * the wait dialog and then refreshes, shows a toast or finishes.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.blurdialogfragment.BlurDialogFragment;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.entity.TerminalDetail;
import com.telritra.urouter.ui.ext.ChildTitleBar;
import com.telritra.urouter.ui.ext.OnlineRecordAdapter;
import com.telritra.urouter.ui.fragment.IntoBlackFragment;
import com.telritra.urouter.ui.fragment.LimitSpeedFragment;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.UIUtil;
import com.telritra.urouter.utils.UIUtil.TransferInfo;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.ImageUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_station_detail)
public class StationDetailAct extends UBaseAct
{
	private final String TAG = "StationDetailAct";
	/**
	 * Self-posted refresh message; while resumed it re-queues itself every
	 * STATION_REFRESH_INTERVAL ms, and onPause removes any queued instance.
	 */
	private final int STATION_REFRESH_IN_DETAIL = 0xFF123456;
	private long STATION_REFRESH_INTERVAL = 5000;
	
	@ViewInject(R.id.station_detail_title)
	private ChildTitleBar mTitle;
	
	@ViewInject(R.id.current_speed)
	private TextView current_speed;
	@ViewInject(R.id.current_speed_unit)
	private TextView current_speed_unit;
	@ViewInject(R.id.rate_limit_text)
	private TextView rate_limit_text;
	@ViewInject(R.id.rate_limit_unit)
	private TextView rate_limit_unit;
	
	@ViewInject(R.id.title_right_btn)
	private View mBtnMore;
	private PopupWindow mMoreURouterPopupWindow;
	private RelativeLayout rl_comment;
	private LinearLayout ll_rate_limit;
	private LinearLayout ll_blacklist;
	
	@ViewInject(R.id.image_logo)
	private ImageView station_logo;
	@ViewInject(R.id.station_mac)
	private TextView station_mac;
	@ViewInject(R.id.station_company)
	private TextView station_companyname;
	
	@ViewInject(R.id.sum_flow_text)
	private TextView sum_flow_text;
	@ViewInject(R.id.sum_flow_unit)
	private TextView sum_flow_unit;
	
	@ViewInject(R.id.online_record_list_view)
	private ListView mListView;
	private OnlineRecordAdapter mAdapter;
	
	/**
	 * Current station; each refresh swaps in the station-list entry whose MAC matches
	 * case-insensitively, so it can be a different object from the one read from the intent.
	 */
	private StationInfo mStationInfo;
	/**
	 * Stored detail for this station's MAC, looked up once in initData and given to the list
	 * adapter; refreshes do not replace it.
	 */
	private TerminalDetail mDetail;

	/**
	 * Returns false for every code, and codes not listed have no effect.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		LogUtil.trace(TAG, "<func: handleMessage> recv msg, what: 0x" + Integer.toHexString(msg.what));
		switch(msg.what)
		{
			case MessageUtil.MSG_ADD_A_BLACK_OK:
				Alert.closeDialog();
				// The blacklist request succeeded, so the wait dialog is dismissed and this screen
				// closes.
				finish();
				break;
			case MessageUtil.MSG_ADD_A_BLACK_FAIL:
				ToastUtil.makeCenterText(this, "拉黑失败", Toast.LENGTH_SHORT);
				Alert.closeDialog();
				break;
			// Both codes refresh the labels after a rate-limit change; MSG_ADD_RATE_LIMIT_FAIL and MSG_REMOVE_RATE_LIMIT_FAIL below
			// are the matching failures.
			case MessageUtil.MSG_ADD_RATE_LIMIT_OK:
			case MessageUtil.MSG_REMOVE_RATE_LIMIT_OK:
				Alert.closeDialog();
				refreshStationInfo();
				break;
			case MessageUtil.MSG_ADD_RATE_LIMIT_FAIL:
			case MessageUtil.MSG_REMOVE_RATE_LIMIT_FAIL:
				ToastUtil.makeCenterText(this, "修改限速失败", Toast.LENGTH_SHORT);
				Alert.closeDialog();
				break;
			// Refresh and re-arm; onPause removes the queued message to end this loop.
			case STATION_REFRESH_IN_DETAIL:
				refreshStationInfo();
				getHandler().sendEmptyMessageDelayed(STATION_REFRESH_IN_DETAIL, STATION_REFRESH_INTERVAL);
				break;
		}
		return false;
	}

	/**
	 * Requires mStationInfo to be set. The loop scans the whole list without breaking, so with
	 * duplicate MACs the last match wins, and with no match the previous data stays. The limit
	 * label shows tx_limit divided by 8 when isRateLimit is set (e.g. 8000 is formatted as 1000);
	 * otherwise it shows a fixed text and hides the unit.
	 */
	private void refreshStationInfo()
	{
		for(StationInfo tempSta : MessageHandle.getInstance().getStationList())
		{
			if(tempSta.getMac().equalsIgnoreCase(mStationInfo.getMac()))
			{
				mStationInfo = tempSta;
			}
		}
		mTitle.setTitle(mStationInfo.getHostName());
		float txRate = (float) mStationInfo.getTxRate();
		TransferInfo ti = UIUtil.getTransferInfo(txRate, true);
		current_speed.setText(ti.valueStr);
		current_speed_unit.setText(ti.unit);
		
		if(mStationInfo.isRateLimit)
		{
			ti = UIUtil.getTransferInfo(mStationInfo.tx_limit / 8f, true);
			rate_limit_text.setText(ti.valueStr);
			rate_limit_unit.setText(ti.unit);
			rate_limit_unit.setVisibility(View.VISIBLE);
		}
		else
		{
			rate_limit_text.setText("未限速");
			rate_limit_unit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.title_right_btn:
				initDialogView();
				break;
		}
	}

	/**
	 * Base initialisation runs first so the injected views exist, and the intent is read before
	 * the adapter is built, because the adapter takes mDetail.
	 */
	@Override
	protected void initial(Bundle savedInstanceState)
	{
		super.initial(savedInstanceState);
		mTitle.setRightBtnOnClickListener(this);
		initData();
		mAdapter = new OnlineRecordAdapter(this, mDetail);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void addEvent()
	{
	}
	

	/**
	 * Opens the rename screen, passing the current station under "item_terminal_data".
	 */
	private void performUpdateName()
	{
		Intent it = new Intent(this, UpdateNameAct.class);
		it.putExtra("item_terminal_data", mStationInfo);
		startActivity(it);
		UBaseAct.toNextAnim(this);
	}
	
	/**
	 * Reuses the fragment's own argument bundle, so that bundle must be non-null after
	 * construction; the station goes in under "item_terminal_data", and handleMessage reacts to
	 * the rate-limit OK and FAIL codes.
	 */
	private void performLimitSpeedClick()
	{
		BlurDialogFragment bdf = new LimitSpeedFragment(4, 4f, false, false);
		Bundle bundle = bdf.getArguments();
		bundle.putSerializable("item_terminal_data", mStationInfo);
		bdf.setArguments(bundle);
		bdf.show(getFragmentManager(), "limitSpeed");
	}
	
	/**
	 * Each popup entry runs its action and then dismisses the popup, which also clears the cached
	 * window so the next open rebuilds it.
	 */
	private View.OnClickListener commentListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			performUpdateName();
			closeMoreURouterPopupWindow();
		}
		
	};
	
	private View.OnClickListener ratelimitListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			performLimitSpeedClick();
			closeMoreURouterPopupWindow();
		}
		
	};
	
	private View.OnClickListener blackListListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			performIntoBlackClick();
			closeMoreURouterPopupWindow();
		}
		
	};
	
	/**
	 * Until the "show_into_black_tips" cookie is false, a confirmation fragment is shown; after
	 * that the blacklist request is sent directly and the result arrives as MSG_ADD_A_BLACK_OK/MSG_ADD_A_BLACK_FAIL.
	 */
	private void performIntoBlackClick()
	{
		BhuCookie cookie = new BhuCookie(this);
		if(cookie.getBooleanExtra("show_into_black_tips", true))
		{
			BlurDialogFragment bdf = new IntoBlackFragment(4, 4f, false, false);
			Bundle bundle = bdf.getArguments();
			bundle.putSerializable("item_terminal_data", mStationInfo);
			bdf.setArguments(bundle);
			bdf.show(getFragmentManager(), "intoBlack");
		}
		else
		{
			MessageHandle.getInstance().onAddToBlackList(mStationInfo.getMac());
			Alert.showWaitDialog(this);
		}
	}
	
	/**
	 * An exception, such as missing extras or no stored detail for the MAC, is logged and ends
	 * setup early, leaving the later views unset. A null station skips setup without error. The
	 * logo uses the grey image while the station is offline, and total received is multiplied by
	 * 1024 before formatting, e.g. 3 becomes 3072.
	 */
	private void initData()
	{
		try
		{
			mStationInfo = (StationInfo) getIntent().getExtras().getSerializable("station_info");
			if(null != mStationInfo)
			{
				mDetail = MessageHandle.getInstance().getDataStore().getTerminalDetail().get(mStationInfo.getMac());
				mTitle.getRightBtn().setText("更多");
				int imgId = mStationInfo.isOnline ? mStationInfo.companyInfo.companyImgId : mStationInfo.companyInfo.companyImgId_gray;
				station_logo.setImageResource(imgId);
				float totalRxBytes = mDetail.getTotalRx();

				TransferInfo ti = UIUtil.getTransferInfo(totalRxBytes * 1024, false);
				sum_flow_text.setText(ti.valueStr);
				sum_flow_unit.setText(ti.unit);
				
				station_mac.setText(mStationInfo.getMac());
				station_companyname.setText(mStationInfo.companyInfo.companyName);

				// 如果是本机的显示则需要将更多按钮消失
				if (this.mStationInfo.getMac().equalsIgnoreCase(MessageHandle.getInstance().getPhoneMac())) {
					mTitle.setRightBtnVisible(false);
				}
			}
		}
		catch(Exception e)
		{
			LogUtil.warn(TAG, "exception : " + e.toString());
		}
	}

	/**
	 * Starts station-list polling and posts the first refresh with zero delay, so the labels
	 * update right after resuming.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MessageHandle.getInstance().onStartGetStationList();
		getHandler().sendEmptyMessageDelayed(STATION_REFRESH_IN_DETAIL, 0);
	}

	/**
	 * Removing the queued refresh stops the loop; without it refreshes would keep running while
	 * paused, after polling has stopped.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getHandler().removeMessages(STATION_REFRESH_IN_DETAIL);
		MessageHandle.getInstance().onStopGetStationList();
	}
	
	/**
	 * Dismisses the popup before leaving so its window does not outlive the activity.
	 */
	@Override
	public void onBackPressed() {
		closeMoreURouterPopupWindow();
		super.onBackPressed();
	}
	
	
	/**
	 * Does nothing when no popup exists; clearing the field makes the next initDialogView build a
	 * new one.
	 */
	private void closeMoreURouterPopupWindow()
	{
		if(null != mMoreURouterPopupWindow)
		{
			mMoreURouterPopupWindow.dismiss();
			mMoreURouterPopupWindow = null;
		}
	}
	
	/**
	 * Builds the popup only when none is cached: it wires the three entries to their listeners and
	 * applies the app font. Every call shows the popup below the title's right button, shifted
	 * left by 20 dp.
	 */
	private void initDialogView()
	{
		if (null == mMoreURouterPopupWindow) {
			View promptView = LayoutInflater.from(this).inflate(R.layout.dialog_station_detail_more, null);
			this.mMoreURouterPopupWindow = new PopupWindow(this);
			mMoreURouterPopupWindow.setContentView(promptView);
			mMoreURouterPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
			mMoreURouterPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mMoreURouterPopupWindow.setClippingEnabled(false);
			// true点背景的时候消失
			mMoreURouterPopupWindow.setOutsideTouchable(true);
			mMoreURouterPopupWindow.setTouchable(true);
			// 使点背景有效
			mMoreURouterPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			mMoreURouterPopupWindow.setAnimationStyle(R.style.home_prompt_popup_animation);
			
			rl_comment = (RelativeLayout) promptView.findViewById(R.id.rl_comment);
			ll_rate_limit = (LinearLayout) promptView.findViewById(R.id.ll_rate_limit);
			ll_blacklist = (LinearLayout) promptView.findViewById(R.id.ll_blacklist);
			
			rl_comment.setOnClickListener(commentListener);
			ll_rate_limit.setOnClickListener(ratelimitListener);
			ll_blacklist.setOnClickListener(blackListListener);
			UIUtil.setFont(promptView);
		}
		int x = - ImageUtil.dp2px(20f);

		mMoreURouterPopupWindow.showAsDropDown(mTitle.getRightBtn(), x, 0);
	

	}
}
