/*
 * Lists the router's stations in an online group and an offline group, each preceded by a header
 * row showing its count. updateTerminalData rebuilds both groups from MessageHandle's station list
 * whenever polling succeeds or a blacklist or rate-limit change completes; polling runs from
 * onResume until onPause. Once terminal details load, the adapter's current station opens in
 * StationDetailAct under "station_info". A successful blacklist also plays an overlay animation in
 * which a copy of the station logo shrinks while moving up and to the right, stepped by a
 * self-posted message every 30 ms.
 */
package com.telritra.urouter.ui.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.ui.ext.ChildTitleBar;
import com.telritra.urouter.ui.ext.TerminalManageAdapter;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedList;
import java.util.List;

@ContentView(R.layout.act_terminal_manage)
public class TerminalManageAct extends UBaseAct
{
	final String TAG = "TerminalManageAct";
	@ViewInject(R.id.terminal_manage_title)
	private ChildTitleBar mTitleBar;
	@ViewInject(R.id.terminal_list)
	private ListView mListView;
	@ViewInject(R.id.empty_view)
	private View emptyView;
	@ViewInject(R.id.llMainLayOut)
	private LinearLayout llMain;
	
	/**
	 * Overlay animation state shared by playAddBlackAnim and handleUpdate: the floating logo, its
	 * window params and the per-tick deltas, which grow on each tick.
	 */
	ImageView mLogoAnim = null;
	WindowManager.LayoutParams mLayoutParams = null;
	float mAnimYStep = 0f;
	float mAnimXStep = 0f;
	float mAnimWidthStep = 0f;
	float mAnimPlayCount = 0f;
	final int MSG_TO_UPDATE_ANIM = 0x11220021;
	final int ANIM_UPDATE_INTERVAL = 30;//ms
	
	
	
	/**
	 * Header row mixed into the station lists; toString gives the group name and count, e.g. "name
	 * (3)".
	 */
	public static class ListHeadInfo
	{
		String text;
		int count;
		public ListHeadInfo(String str, int count)
		{
			text = str;
			this.count = count;
		}
		
		public String toString()
		{
			return text + "  (" + count + ")";
		}
	}
	private ListHeadInfo mOnlineHeader;
	private ListHeadInfo mOfflineHeader;
	private TerminalManageAdapter mAdapter;
	
	/**
	 * Both lists are handed to the adapter at construction, so they are cleared and refilled in
	 * place rather than replaced.
	 */
	private LinkedList<Object> mOfflineList = new LinkedList<Object>();
	private LinkedList<Object> mOnlineList = new LinkedList<Object>();
	
	@Override
	public boolean handleMessage(Message msg) 
	{
		LogUtil.trace(TAG, "<func: handleMessage> recv msg, what: 0x" + Integer.toHexString(msg.what));
		switch(msg.what)
		{
			case MessageUtil.MSG_GETSTATIONLIST_OK:
				updateTerminalData();
				break;
			// The animation reads the current logo's on-screen position, so it runs before the
			// lists are rebuilt and the adapter is notified.
			case MessageUtil.MSG_ADD_A_BLACK_OK:
				playAddBlackAnim(500);
				updateTerminalData();
				mAdapter.notifyDataSetChanged();
				Alert.closeDialog();
				break;
			case MessageUtil.MSG_ADD_A_BLACK_FAIL:
				ToastUtil.makeCenterText(this, "拉黑失败", Toast.LENGTH_SHORT);
				Alert.closeDialog();
				break;
			// Opens details for the station the adapter marks as current; with none, the failure
			// toast is shown instead.
			case MessageUtil.MSG_GET_TERMINAL_DETAIL_OK:
				Alert.closeDialog();
				if(null != mAdapter.getCurrentStation())
				{
					Intent it = new Intent(this, StationDetailAct.class);
					it.putExtra("station_info", mAdapter.getCurrentStation());
					startActivity(it);
					UBaseAct.toNextAnim(this);
				}
				else
				{
					ToastUtil.makeCenterText(this, "终端详情获取失败", Toast.LENGTH_SHORT);
				}
				break;
			case MessageUtil.MSG_GET_TERMINAL_DETAIL_FAIL:
				ToastUtil.makeCenterText(this, "终端详情获取失败", Toast.LENGTH_SHORT);
				Alert.closeDialog();
				break;
			case MessageUtil.MSG_ADD_RATE_LIMIT_FAIL:
			case MessageUtil.MSG_REMOVE_RATE_LIMIT_FAIL:
				ToastUtil.makeCenterText(this, "修改限速失败", Toast.LENGTH_SHORT);
				Alert.closeDialog();
				break;
			case MessageUtil.MSG_ADD_RATE_LIMIT_OK:
			case MessageUtil.MSG_REMOVE_RATE_LIMIT_OK:
				updateTerminalData();
				mAdapter.notifyDataSetChanged();
				Alert.closeDialog();
				break;
			case MSG_TO_UPDATE_ANIM:
				handleUpdate();
				break;
		}
		return false;
	}
	
	/**
	 * One animation tick moves the logo right and up and shrinks it, then scales each step by
	 * (count + 2) / count; with 16 ticks that is 18/16 = 1.125, so the motion speeds up. The
	 * layout fields are ints, so each float step is truncated as it is applied. Once y drops below
	 * zero the view is removed; otherwise the next tick is posted.
	 */
	void handleUpdate()
	{
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		LogUtil.debug(TAG, "<func: handleUpdate> enter, layout.x:" + mLayoutParams.x + " layout.y:" + mLayoutParams.y);
		mLayoutParams.x += mAnimXStep;
		mLayoutParams.y -= mAnimYStep;
		mLayoutParams.width -= mAnimWidthStep;
		mLayoutParams.height -= mAnimWidthStep;
		//speed up as time goes on
		mAnimXStep = mAnimXStep * (mAnimPlayCount + 2) / mAnimPlayCount; 
		mAnimYStep = mAnimYStep * (mAnimPlayCount + 2) / mAnimPlayCount;
		mAnimWidthStep = mAnimWidthStep * (mAnimPlayCount + 2) / mAnimPlayCount;
		
		if(mLayoutParams.y < 0)
		{
			wm.removeView(mLogoAnim);
			
		}
		else
		{
			wm.updateViewLayout(mLogoAnim, mLayoutParams);
			getHandler().sendEmptyMessageDelayed(MSG_TO_UPDATE_ANIM, ANIM_UPDATE_INTERVAL);
		}
	}
	
	/**
	 * Runs only when the adapter reports a current logo. It copies that logo into a translucent,
	 * non-touchable window at the same spot and derives per-tick steps. For 500 ms, 500 / 30 gives
	 * 16 ticks by integer division, so a logo at y = 640 starts with a vertical step of 640 / 32 =
	 * 20. The horizontal step heads toward 30 px from the display's right edge, and the size
	 * shrinks by two thirds of the width over the same divisor.
	 */
	void playAddBlackAnim(int timeLeng)
	{
		if(null != mAdapter.getCurrentImgLogo())
		{
			ImageView logo = mAdapter.getCurrentImageView();
			int[] xy = new int[2];
			logo.getLocationInWindow(xy);
			LogUtil.trace(TAG, "<func: playAddBlackAnim> enter, X:" + xy[0] + "  Y:" + xy[1]);
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			mLayoutParams.flags = 
		            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
		            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
		            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mLayoutParams.format = PixelFormat.TRANSLUCENT;
			mLayoutParams.width = logo.getWidth();
			mLayoutParams.height = logo.getHeight();
			mLayoutParams.x = xy[0];
			mLayoutParams.y = xy[1];
			mLogoAnim = new ImageView(this);
			mLogoAnim.setImageDrawable(logo.getDrawable());
			mLogoAnim.setPadding(logo.getPaddingLeft(), logo.getPaddingTop(), logo.getPaddingRight(), logo.getPaddingBottom());
			mLogoAnim.setBackgroundResource(R.drawable.shape_logo_bg);
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			wm.addView(mLogoAnim, mLayoutParams);
			
			Display dis = wm.getDefaultDisplay();
			mAnimPlayCount = timeLeng / ANIM_UPDATE_INTERVAL;
			mAnimYStep = xy[1] / (mAnimPlayCount * 2);
			mAnimWidthStep = (logo.getWidth() * 2 / 3) / (mAnimPlayCount * 2);
			mAnimXStep = ((dis.getWidth() - 30 - xy[0] - logo.getWidth() / 3.0f ) / (mAnimPlayCount * 2));
			LogUtil.trace(TAG, "<func: playAddBlackAnim> going to play anim, yStep:" + mAnimYStep + " xStep:" + mAnimXStep + " widthStep:" + mAnimWidthStep);
			getHandler().sendEmptyMessage(MSG_TO_UPDATE_ANIM);
		}
	}
	
	/**
	 * A null station list leaves both groups empty. Each count is set before its header is
	 * prepended, so it excludes the header: three online and none offline gives [header(3), a, b,
	 * c] and an empty offline list with no header. The same header objects are reused on every
	 * rebuild, and the adapter is notified only when it reports isNotify.
	 */
	private void updateTerminalData()
	{
		List<? extends StationInfo> tmp = MessageHandle.getInstance().getStationList();
		mOnlineList.clear();
		mOfflineList.clear();
		if(null != tmp)
		{
			for(StationInfo info:tmp)
			{
				if(info.isOnline)
				{
					mOnlineList.add(info);
				}
				else
				{
					mOfflineList.add(info);
				}
			}
			if(mOnlineList.size() > 0)
			{
				mOnlineHeader.count = mOnlineList.size();
				mOnlineList.addFirst(mOnlineHeader);
			}
			if(mOfflineList.size() > 0)
			{
				mOfflineHeader.count = mOfflineList.size();
				mOfflineList.addFirst(mOfflineHeader);
			}
		}
		if(mAdapter.isNotify()){
			mAdapter.notifyDataSetChanged();
			LogUtil.trace("gxf", "notify");
		}else{
			LogUtil.trace("gxf", "not notify");
		}
	}
	
	/**
	 * The headers and adapter must exist before the first updateTerminalData call. The black-list
	 * button is shown only for remote logins.
	 */
	@Override
	protected void initial(Bundle savedInstanceState)
	{
		super.initial(savedInstanceState);
		mTitleBar.setRightBtnOnClickListener(this);
		mTitleBar.setRightBtnVisible(MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE);
		mOnlineHeader = new ListHeadInfo(getResources().getString(R.string.online_device), 0);
		mOfflineHeader = new ListHeadInfo(getResources().getString(R.string.offline_device), 0);
		mAdapter = new TerminalManageAdapter(this, mListView, mOnlineList, mOfflineList);
		mListView.setAdapter(mAdapter);
		
		mListView.setEmptyView(emptyView);
		updateTerminalData();
	}
	
	@Override
	protected void addEvent() {
		
	}

	/**
	 * Opens the black list only when isCouldClick allows it.
	 */
	@Override
	public void onClick(View v)
	{
		if(isCouldClick())
		{
			switch(v.getId())
			{
				case R.id.title_right_btn:
					startActivity(new Intent(this, BlackListAct.class));
					UBaseAct.toNextAnim(this);
					break;	
			}
		}
	}

	/**
	 * The station list is polled only while this screen is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MessageHandle.getInstance().onStopGetStationList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		MessageHandle.getInstance().onStartGetStationList();
	}

	
	
}
