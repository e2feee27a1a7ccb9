/*
 * Settings tab where each of five rows starts one action from onClick. The rows open the
 * bound-router list (or remote login first), launch feedback, force an update check, share a link,
 * or confirm exit. Every tap is dropped while isCouldClick() is false. The update check answers
 * later as a message, and handleMessage turns its text into a toast. handleMessage returns false
 * for every message.
 */
package com.telritra.urouter.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.act.BindManageAct;
import com.telritra.urouter.ui.act.RemoteLoginAct;
import com.telritra.urouter.ui.act.UBaseAct;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.ShareUtil;
import com.mivivik.base.BaseApplication;
import com.mivivik.module.feedback.FeedBackIntf;
import com.mivivik.module.update.UmengUpdateProxy;
import com.mivivik.module.update.UpdateIntf;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * HomeAct's "more" tab: bound routers, feedback, update check, sharing the app and exit.
 */
public class MoreSettingFragment extends UBaseFragment {

	private static final String TAG = MoreSettingFragment.class.getSimpleName();

	private Dialog mExitDialog;

	@Override
	public View initContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.trace(TAG, "<Func initContent> enter.");
		// Inflated without a parent; ViewUtils.inject then binds the @OnClick method to the five
		// row ids found in this view.
		mContent = inflater.inflate(R.layout.fragment_more_setting, null);
		ViewUtils.inject(this, mContent);
		return mContent;
	}

	@OnClick({ R.id.more_bind_manage, R.id.more_feedback, R.id.more_check_update, R.id.more_share, R.id.more_exit })
	private void onClick(View v) {
		// Every row is gated here; when isCouldClick() is false the tap is dropped without any
		// feedback.
		if (!isCouldClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.more_bind_manage:
			// The bound list lives on the cloud account; without a remote login the user logs in
			// (and binds) first, as URouterFragment's bind button does.
			Class<?> target = MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE
					? BindManageAct.class : RemoteLoginAct.class;
			startActivity(new Intent(getActivity(), target));
			UBaseAct.toNextAnim(getActivity());
			break;
		case R.id.more_feedback: {
			// Both the feedback and update interfaces come from the application and may be null,
			// in which case the tap does nothing.
			FeedBackIntf feedBack = BaseApplication.getInstance().getFeedBackIntf(getActivity());
			if (feedBack != null) {
				feedBack.startActivity();
			}
		}
			break;
		case R.id.more_check_update: {
			// The answer comes back as UmengUpdateProxy.UPDATE_STATUS (see handleMessage); when an
			// update exists the update agent shows its own prompt.
			UpdateIntf update = BaseApplication.getInstance().getUpdateIntf();
			if (update != null) {
				update.forceUpdate(getActivity());
			}
		}
			break;
		case R.id.more_share:
			ShareUtil.getInstance().shareLink(getActivity());
			break;
		case R.id.more_exit:
			showExitDialog();
			break;
		default:
			break;
		}
	}

	private void showExitDialog() {
		// Clears labels a customised dialog may have left behind.
		Alert.exitDialogReset();
		// The dialog is kept in a field because both listeners below need it to dismiss
		// themselves; each call reassigns the field.
		mExitDialog = Alert.getCommonExitDialog(getActivity(), "退出", "确定要退出吗？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExitDialog.dismiss();
				BaseApplication.getInstance().exitApp();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExitDialog.dismiss();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UmengUpdateProxy.UPDATE_STATUS:
			// obj holds the text to show ("no new version", "timed out").
			if (msg.obj != null && getActivity() != null) {
				ToastUtil.makeCenterText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
		return false;
	}
}
