/*
 * Offers a retry screen after a failed remote login: one button retries the remote login behind a
 * wait dialog, and the other goes to ConnectWifiAct. handleMessage receives the login result and
 * opens HomeAct or ConnectWifiAct, or shows a toast on failure.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.telritra.urouter.R;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_remote_login_failed)
public class RemoteLoginFailedAct extends UBaseAct {
	private static final String TAG = "LoginFailedAct";

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MessageUtil.MSG_LOGIN_SUCCESS_R:
			Alert.closeDialog();
			LogUtil.trace(TAG, "<handleMessage: MSG_LOGIN_SUCCESS_R>");
			// The bound-device list decides the destination: any entry means HomeAct, an empty
			// list means ConnectWifiAct; either way this screen is finished.
			if (RemoteMsgHelper.getInstance().mBindInfoList.size() > 0) {
				startActivity(new Intent(this, HomeAct.class));
			} else {
				startActivity(new Intent(this, ConnectWifiAct.class));
			}
			finish();
			UBaseAct.toNextAnim(this);
			break;
		case MessageUtil.MSG_LOGIN_FAILED_R:
			Alert.closeDialog();
			LogUtil.trace(TAG, "<handleMessage: MSG_LOGIN_FAILED_R>");
			// The generic failure toast shows only when the message carries an object; the
			// object's content is not displayed.
			if (msg.obj != null) {
				ToastUtil.makeCenterText(this, "登录失败", 0);
			}

			break;
		default:
			break;
		}
		return false;
	}

	@OnClick({ R.id.btnLoginAgain, R.id.tvLocalManage })
	@Override
	public void onClick(View v) {
		if (!isCouldClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.btnLoginAgain:
			LogUtil.trace(TAG, "<func: onClick> going to do remote login.");
			// The wait dialog stays up until a login success or failure message closes it.
			Alert.showWaitDialog(this, "正在连接服务器...", true);
			MessageHandle.getInstance().onUserLogin_Remote();
			break;
		case R.id.tvLocalManage:
			LogUtil.trace(TAG, "<func: onClick> going to do local login");
			startActivity(new Intent(this, ConnectWifiAct.class));
			finish();
			UBaseAct.toNextAnim(this);
			break;
		default:
			break;
		}

	}

	@Override
	protected void addEvent() {

	}

	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
