/*
 * Guide step that collects the new router login password and moves on to the WAN-type step. The
 * input is stored in the StationCfgGuideInfo shared from MessageHandle, which the other guide
 * steps also use. On confirm, the step fills in the old password remembered for the connected
 * access point and validates both. On pause, it saves the typed text so the value survives leaving
 * the screen.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.LocalLoginPwdCookie;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.StringUtil;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.module.wifi.WifiStatus;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.act_guide_login_pwd)
public class GuideLoginPwdAct extends UBaseAct {
    private final static String TAG = "ChangeLoginPwdAct";

    private StationCfgGuideInfo mConfigGuideInfo;

    @ViewInject(R.id.web_login_passwd)
    private EditText passwd;

    @Override
    public boolean handleMessage(Message msg) {
        // The WAN detection that LocalLoginAct starts may end on this step; its result presets the next one.
        if (msg.what == MessageUtil.MSG_WAN_DETECT_FAIL || msg.what == MessageUtil.MSG_WAN_DETECT_DHCP || msg.what == MessageUtil.MSG_WAN_DETECT_STATIC || msg.what == MessageUtil.MSG_WAN_DETECT_PPPOE) {
            // arg1 must be a valid ordinal of WanType, or indexing values() throws
            // ArrayIndexOutOfBoundsException.
            MessageHandle.getInstance().getDataStore().guideWanType = StationCfgGuideInfo.WanType.values()[msg.arg1];
        }
        return false;
    }

    /**
    * 初始化UI方法
    */
    @Override
    protected void initial(Bundle savedInstanceState) {
        super.initial(savedInstanceState);
        // The guide info object is shared, so edits made here are seen by later guide steps
        // without being passed in an intent.
        mConfigGuideInfo = MessageHandle.getInstanceOfStation();

        // Refills the field when the user returns to this step, but leaves it empty on the first
        // visit.
        if (!StringUtil.isNull(mConfigGuideInfo.login_password_new)) {
            passwd.setText(mConfigGuideInfo.login_password_new);
        }
        UIUtil.setEditTextFocus(passwd);
    }

    @Override
    protected void addEvent() {

    }

    @Override
    @OnClick(R.id.title_right_btn)
    public void onClick(View v) {
        if (isCouldClick()) {
            switch (v.getId()) {
                case R.id.title_right_btn:
                    mConfigGuideInfo.login_password_new = passwd.getText().toString();
                    WifiStatus status = WiFiEngine.getInstance(this).getStatus();
                    if (status.isWifiConnected && status.apConInfo != null) {
                        LocalLoginPwdCookie pwdCookie = new LocalLoginPwdCookie(this);
                        // The old password is looked up by the access point's BSSID. When Wi-Fi is
                        // not connected, the old password keeps whatever value it already had.
                        mConfigGuideInfo.login_password_old = pwdCookie.get(status.apConInfo.strBssId);
                    }
                    String isCorrect = mConfigGuideInfo.checkLoginPwdConfig();
                    // An empty or null result from the check means the config is valid; any other
                    // string is the error message shown in the toast.
                    if (StringUtil.isNull(isCorrect)) {
                        Intent intent = new Intent(GuideLoginPwdAct.this, GuideWanTypeAct.class);
                        startActivity(intent);
                        toNextAnim(this);
                    }
                    else {
                        ToastUtil.makeCenterText(this, isCorrect, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the typed text even when it was not confirmed, so a later visit or step sees the
        // latest input.
        mConfigGuideInfo.login_password_new = passwd.getText().toString();
    }

}
