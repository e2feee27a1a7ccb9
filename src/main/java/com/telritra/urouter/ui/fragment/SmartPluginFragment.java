/*
 * Shows three router plugins: a WiFi timer, terminal online notification and a terminal explorer.
 * Each has a slip switch and a detail panel, and clicking a panel opens its settings screen.
 * initPluginData pulls their state from the MessageHandle singleton on every resume and after
 * switch changes. Switch changes are sent back through the same singleton before the panel slides
 * and fades. initContent reads the panel heights into static fields, so it must run before any
 * animation uses DETAIL_HEIGHT. With a local login, a register prompt replaces the plugin list.
 */
package com.telritra.urouter.ui.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.AnimatorListenerImpl;
import com.telritra.urouter.entity.OnSlipCheckChanged;
import com.telritra.urouter.entity.PluginUWS;
import com.telritra.urouter.entity.PluginUpdTerminalOnline;
import com.telritra.urouter.entity.PluginUpdateWiFiTime;
import com.telritra.urouter.ui.act.PluginExploreMain;
import com.telritra.urouter.ui.act.PluginOnlineNotifyAct;
import com.telritra.urouter.ui.act.PluginWiFiTimeAct;
import com.telritra.urouter.ui.act.RemoteLoginAct;
import com.telritra.urouter.ui.act.UBaseAct;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.mivivik.ext.IPhoneSlipButton;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SmartPluginFragment extends UBaseFragment {

	private static final String TAG = SmartPluginFragment.class.getSimpleName();

	/**
	 * Clicks are guarded by the 500 ms debounce. Every accepted click, including
	 * terminal_notify_layout, which opens nothing, still reaches UBaseAct.toNextAnim after the
	 * switch.
	 */
	@OnClick({ R.id.terminal_notify_layout, R.id.wifi_timer_detail_layout, R.id.explorer_detail_layout,
			R.id.urouter_register_action, R.id.terminal_notification_detail_layout })
	private void onClick(View v) {
		if (!isCouldClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.terminal_notify_layout:
			break;
		case R.id.wifi_timer_detail_layout: {
			Intent intent = new Intent(getActivity(), PluginWiFiTimeAct.class);
			startActivity(intent);
		}
			break;

		case R.id.explorer_detail_layout: {
			Intent intent = new Intent(getActivity(), PluginExploreMain.class);
			startActivity(intent);
		}
			break;
	    case R.id.terminal_notification_detail_layout:
			Intent intent = new Intent(getActivity(), PluginOnlineNotifyAct.class);
			startActivity(intent);
			break;
		case R.id.urouter_register_action:
			Intent remoteActIntent = new Intent(getActivity(), RemoteLoginAct.class);
			// Together, CLEAR_TOP and SINGLE_TOP reuse an existing RemoteLoginAct in the task and
			// drop the activities above it, instead of stacking a second copy.
			remoteActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			remoteActIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(remoteActIntent);
			break;
		default:
			break;
		}

		UBaseAct.toNextAnim(getActivity());
	}

	/**
	 * Only the close-WiFi-timer failure is handled: the message object's text is toasted when
	 * present. Returning false lets the Handler's own handleMessage also see every message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MessageUtil.MSG_CLOSE_WIFI_TIME_FAIL:
			if (msg.obj != null) {
				ToastUtil.makeCenterText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
		return false;
	}

	private boolean mIsFirstCreate;

	@Override
	public View initContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContent = inflater.inflate(R.layout.fragment_smart_plugin, null);
		ViewUtils.inject(this, mContent);

		LogUtil.trace(TAG, "<Func initContent> enter.");

		// This marks the next initPluginData call as the first, so switched-off panels are
		// collapsed instantly once.
		mIsFirstCreate = true;
		// Both heights live in static fields shared by every instance. DETAIL_HEIGHT is how far
		// showOrHideDetailView slides a panel up.
		TITLE_HEIGHT = (int) this.getActivity().getResources().getDimension(R.dimen.plugin_item_height1);
		DETAIL_HEIGHT = (int) this.getActivity().getResources().getDimension(R.dimen.plugin_item_height2);

		// Any other login type leaves both views with the visibility set in the layout.
		if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL) {
			mPleaseRegisterView.setVisibility(View.VISIBLE);
			mPluginView.setVisibility(View.GONE);
		} else if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE) {
			mPleaseRegisterView.setVisibility(View.GONE);
			mPluginView.setVisibility(View.VISIBLE);
		}

		return mContent;
	}

	/**
	 * The slot format is start and end joined by '-', each cut to its first five characters for
	 * display, so this default shows 08:00 and 23:00.
	 */
	private static final String DEFAULT_TIME_SLOT = "08:00:00-23:00:00";

	@ViewInject(R.id.explorer_detail_layout)
	private View mExplorDetailLayout;
	@ViewInject(R.id.terminal_notify_layout)
	private View mTerminalLayout;
	@ViewInject(R.id.animate1)
	private View mAnimateView1;
	@ViewInject(R.id.wifi_timer_detail_layout)
	private View mWifiTimer;
	@ViewInject(R.id.wifi_timer_switch)
	private IPhoneSlipButton mWifiTimerSwitch;
	@ViewInject(R.id.urouter_please_register_layout)
	private View mPleaseRegisterView;
	@ViewInject(R.id.plugin_layout)
	private View mPluginView;
	/**
	 * These are looked up inside the WiFi timer panel rather than the whole content view.
	 */
	@ViewInject(parentId = R.id.wifi_timer_detail_layout, value = R.id.wifi_state_label)
	private TextView mWifiState;
	@ViewInject(parentId = R.id.wifi_timer_detail_layout, value = R.id.wifi_open_start_time)
	private TextView mOpenTime;
	@ViewInject(parentId = R.id.wifi_timer_detail_layout, value = R.id.wifi_open_end_time)
	private TextView mCloseTime;
	@ViewInject(parentId = R.id.wifi_timer_detail_layout, value = R.id.wifi_timer_open_time_label)
	private TextView mWiFiStateDesc;

	@ViewInject(parentId = R.id.terminal_notification_detail_layout, value = R.id.notification_state_label)
	private TextView mNotificaitonState;
	@ViewInject(parentId = R.id.terminal_notification_detail_layout, value = R.id.notification_open_start_time)
	private TextView mNotifyStartTime;
	@ViewInject(parentId = R.id.terminal_notification_detail_layout, value = R.id.notification_open_end_time)
	private TextView mNotifyEndTime;
	@ViewInject(R.id.terminal_notification_detail_layout)
	private View mNotifDetailLayout;
	@ViewInject(R.id.terminal_online_notification_switch)
	private IPhoneSlipButton mOnlineNotifySwitch;
	@ViewInject(R.id.terminal_notification_label)
	private TextView mNotificationText;

	@ViewInject(R.id.terminal_explorer_switch)
	private IPhoneSlipButton mExploreSwitch;
	@ViewInject(R.id.terminal_explorer_count)
	private TextView mTerminalExplorer_count;
	@ViewInject(R.id.animate2)
	private View mAnimateView2;
	@ViewInject(R.id.explor_layout)
	private View mExplorLayout;

	static int TITLE_HEIGHT;
	static int DETAIL_HEIGHT;

	public void initPluginData() {
		// The first-create flag is consumed here, so the instant collapse below happens only on
		// the first call after initContent.
		boolean isFirstCreate = false;
		if (mIsFirstCreate) {
			isFirstCreate = true;
			mIsFirstCreate = false;
		}
		// Any exception, such as a time-slot half shorter than five characters, jumps to the
		// catch. That skips every later section, including the three list requests at the end.
		try {

			// wifi timer
			PluginUpdateWiFiTime uwt = MessageHandle.getInstance().getPluginUWT();
			if (uwt != null) {
				LogUtil.trace(TAG, "<Func initPluginData> uwt.getOn : " + uwt.getOn());
				mWifiTimerSwitch.setChecked(uwt.getOn());
				// A duration of 0 collapses the panel at once on first show. Later changes are
				// animated by the switch handler instead.
				if (isFirstCreate && !uwt.getOn()) {
					showOrHideDetailView(false, mAnimateView1, mWifiTimer, 0);
				}
				if (uwt.getOn()) {
					boolean isClosed = MessageHandle.getInstance().isWiFiClosed();
					mWifiState.setEnabled(!isClosed);
					mWifiState.setText(!isClosed ? getResources().getString(R.string.wifi_state_open) : getResources()
							.getString(R.string.wifi_state_close));
					// Splitting '22:00:00-07:00:00' gives two halves shown as 22:00 and 07:00. Any
					// other piece count leaves the previous times on screen.
					String[] strArray = uwt.getTimeSlot().split("-");
					if (strArray.length == 2) {
						mOpenTime.setText(strArray[0].substring(0, 5));
						mCloseTime.setText(strArray[1].substring(0, 5));
						int startSeek = PluginWiFiTimeAct.formatSeekValueByTime(strArray[0].substring(0, 5));
						int endSeek = PluginWiFiTimeAct.formatSeekValueByTime(strArray[1].substring(0, 5));
						// If the start seeks below the end, the slot is shown as is under the
						// open-time label. Otherwise the halves are swapped and labelled as close
						// time.
						if (startSeek < endSeek) {
							mOpenTime.setText(strArray[0].substring(0, 5));
							mCloseTime.setText(strArray[1].substring(0, 5));
							mWiFiStateDesc.setText(getResources().getString(R.string.wifi_open_time));
						} else {
							mOpenTime.setText(strArray[1].substring(0, 5));
							mCloseTime.setText(strArray[0].substring(0, 5));
							mWiFiStateDesc.setText(getResources().getString(R.string.wifi_close_time));
						}
					}
				}
			}

			// online notification
			PluginUpdTerminalOnline uto = MessageHandle.getInstance().getPluginUTO();
			if (uto != null) {
				LogUtil.trace(TAG, "<Func initPluginData> uto.getOn : " + uto.getOn());
				mOnlineNotifySwitch.setChecked(uto.getOn());
				if (isFirstCreate && !uto.getOn()) {
					showOrHideDetailView(false, mAnimateView2, mNotifDetailLayout, 0);
				}
				if (uto.getOn()) {
					boolean isOpen = MessageHandle.getInstance().isNotifyOpen();
					// Unlike the WiFi flag above, this one already means open, so it is used
					// without negation.
					mNotificaitonState.setEnabled(isOpen);
					mNotificaitonState.setText((isOpen ? getResources().getString(R.string.wifi_state_open)
							: getResources().getString(R.string.wifi_state_close)));
					String[] strArray = uto.getTimeSlot().split("-");

					if (strArray.length == 2) {
						mNotifyStartTime.setText(strArray[0].substring(0, 5));
						mNotifyEndTime.setText(strArray[1].substring(0, 5));
					}
					// Any other mode keeps the previous label text.
					if (uto.getTimeSlotMode() == PluginUpdTerminalOnline.TIMESLOT_MODE_NORMAL) {
						mNotificationText.setText(getString(R.string.notification_open_time));
					} else if (uto.getTimeSlotMode() == PluginUpdTerminalOnline.TIMESLOT_MODE_SILENCE) {
						mNotificationText.setText(getString(R.string.notification_close_time));
					}

				}
			}

			// explore
			PluginUWS uws = MessageHandle.getInstance().getPluginUWS();
			if (uws != null) {
				mExploreSwitch.setChecked(uws.getOn());
				if (isFirstCreate && !uws.getOn()) {
					// The explorer has no separate sliding view, so its detail layout is passed as
					// both the slid and the faded view.
					showOrHideDetailView(false, mExplorDetailLayout, mExplorDetailLayout, 0);
				}
				mTerminalExplorer_count.setText(uws.getSum() + "");
			}
			// These three requests for the current router MAC run on every refresh, not only the
			// first.
			MessageHandle.getInstance().onGetNeighborList(MessageHandle.getInstance().getRouterMac());
			MessageHandle.getInstance().onGetRecentAppearList(MessageHandle.getInstance().getRouterMac());
		    MessageHandle.getInstance().onGetCommunity(MessageHandle.getInstance().getRouterMac());
		} catch (Exception e) {
			LogUtil.warn(TAG, "catch exception: " + e.toString());
		}

	}

	@OnSlipCheckChanged({ R.id.wifi_timer_switch, R.id.terminal_explorer_switch, R.id.terminal_online_notification_switch })
	private void onCheckedChanged(View view, boolean isChecked) {
		LogUtil.trace(TAG, "<Func onCheckedChanged> enter.");
		boolean bChecked = isChecked;
		// Each case acts only when the panel's visibility and the switch disagree, that is,
		// visible XOR checked: turning on a hidden panel or turning off a shown one. INVISIBLE and
		// GONE both count as hidden.
		switch (view.getId()) {
		case R.id.wifi_timer_switch:
			if ((mWifiTimer.getVisibility() == View.VISIBLE || isChecked)
					&& (mWifiTimer.getVisibility() != View.VISIBLE || !isChecked)) {
				if (!isChecked) {
					MessageHandle.getInstance().onCloseWifiTime();
				} else {
					PluginUpdateWiFiTime uwt = MessageHandle.getInstance().getPluginUWT();
					// With no stored timer, the router is asked to open with DEFAULT_TIME_SLOT.
					// Otherwise the stored slot is reused.
					if (uwt == null) {
						MessageHandle.getInstance().onOpenWifiTime(DEFAULT_TIME_SLOT);
					} else {
						MessageHandle.getInstance().onOpenWifiTime(
								MessageHandle.getInstance().getPluginUWT().getTimeSlot());
					}

					// This redraws the panel from whatever the singleton holds at this moment.
					initPluginData();
				}
				showOrHideDetailView(bChecked, mAnimateView1, mWifiTimer, 500);
			} else {
				LogUtil.warn(TAG, "<Func onCheckedChanged> mWifiTimer state is same, just return.");
			}
			break;
		case R.id.terminal_online_notification_switch:

			if ((mNotifDetailLayout.getVisibility() == View.VISIBLE || isChecked)
					&& (mNotifDetailLayout.getVisibility() != View.VISIBLE || !isChecked)) {
				LogUtil.trace(TAG, "<Func onCheckedChanged> mNotifDetailLayout isChecked : " + isChecked
						+ "  visibility : " + mNotifDetailLayout.getVisibility());
				PluginUpdTerminalOnline uto = MessageHandle.getInstance().getPluginUTO();
				// A missing stored setting is replaced by a fresh object before its on flag is set
				// and sent.
				if (uto == null) {
					uto = new PluginUpdTerminalOnline();
				}
				uto.setOn(isChecked);
				MessageHandle.getInstance().onSetPluginUTO(uto);
				initPluginData();
				showOrHideDetailView(bChecked, mAnimateView2, mNotifDetailLayout, 500);
			} else {
				LogUtil.warn(TAG, "<Func onCheckedChanged> mNotifDetailLayout state is same, just return.");
			}
			break;
		case R.id.terminal_explorer_switch:
			if ((mExplorDetailLayout.getVisibility() == View.VISIBLE || isChecked)
					&& (mExplorDetailLayout.getVisibility() != View.VISIBLE || !isChecked)) {
				MessageHandle.getInstance().onSetPluginUWS(isChecked);
				showOrHideDetailView(bChecked, mExplorDetailLayout, mExplorDetailLayout, 500);
			} else {
				LogUtil.warn(TAG, "<Func onCheckedChanged> mNotifDetailLayout state is same, just return.");
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Slides animView back to 0, or up by DETAIL_HEIGHT, with a bounce, and fades detailView in or
	 * out over the same duration. The detail view becomes VISIBLE when a show starts and INVISIBLE
	 * when a hide ends, so it keeps its layout space rather than collapsing. With duration 0 both
	 * steps happen at once.
	 */
	private void showOrHideDetailView(final boolean isShow, View animView, final View detailView, long duration) {
		animView.animate().translationY(isShow ? 0 : -DETAIL_HEIGHT).setInterpolator(new BounceInterpolator())
				.setDuration(duration);
		detailView.animate().alpha(isShow ? 1 : 0).setDuration(duration)
				.setListener(new AnimatorListenerImpl() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (!isShow) {
							detailView.setVisibility(View.INVISIBLE);
						}
					};

					@Override
					public void onAnimationStart(Animator animation) {
						if (isShow) {
							detailView.setVisibility(View.VISIBLE);
						}
					};
				});
	}

	@Override
	public void onResume() {
		LogUtil.debug(TAG, "<Func onResume> enter");
		super.onResume();
		// Plugin state is reloaded each time the fragment comes back to the foreground, after the
		// base class has reported the resume.
		initPluginData();
	}

}
