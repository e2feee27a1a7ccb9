/*
 * Handles push broadcasts by switching on the integer "action" extra. For action 10001, the byte
 * payload is turned into a string and parsed as JSON. For action 10002, the client id is stored in
 * MessageHandle and, when the login type is remote, registered through a PushRegisterInfo. Parsed
 * messages whose pushType is "WDC" and whose mac matches the current router (both compared
 * ignoring case) trigger a config refresh. "WDR" messages are only logged.
 */
package com.telritra.urouter.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telritra.urouter.entity.PushRegisterInfo;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.util.LogUtil;

import org.json.JSONObject;

public class PushMsgRecv extends BroadcastReceiver{
	final String TAG = "PushMsgRecv";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		LogUtil.trace(TAG, "<func: onReceive> action=" + bundle.getInt("action"));
		
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// The bytes are decoded with the platform's default charset.
				String data = new String(payload);
				parsePushMsg(data);
			}
			break;

		case 10002:
			String cid = bundle.getString("clientid");
			LogUtil.trace(TAG, "Got ClientID:" + cid);
			MessageHandle.getInstance().setPushCID(cid);
			// create push register info
			if(MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE){
				PushRegisterInfo pInfo = new PushRegisterInfo();
				pInfo.setDT(cid);
				MessageHandle.getInstance().onPushRegister(pInfo);
			}
			break;
		}
	}

	private void parsePushMsg(String msgData) {
		LogUtil.trace(TAG, "<func: parsePushMsg>, msg: " + msgData);
		try {
			JSONObject objRoot = new JSONObject(msgData);
			// a WDC message for the current router - refresh its config
			if(objRoot.has("pushType") && objRoot.getString("pushType") != null){
				if(objRoot.getString("pushType").equalsIgnoreCase("WDC") && 
						objRoot.getString("mac").equalsIgnoreCase(MessageHandle.getInstance().getRouterMac())){
					LogUtil.trace(TAG, "<recive WDC msg>: " + msgData);
					MessageHandle.getInstance().onRefreshConfig();
				} 
				if(objRoot.getString("pushType").equalsIgnoreCase("WDR") && 
						objRoot.getString("mac").equalsIgnoreCase(MessageHandle.getInstance().getRouterMac())){
					LogUtil.trace(TAG, "<recive WDR msg>: " + msgData);
				}
			}
		} catch (Exception e) {
		}
	}
}
