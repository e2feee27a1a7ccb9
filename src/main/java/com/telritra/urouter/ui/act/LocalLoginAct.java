/*
 * Drives logging in to the router over the local Wi-Fi, and in bind mode adds a further router to
 * the remote account. initial() reads the intent flags and pre-fills the password cached for the
 * current access point's BSSID. In bind mode it also asks whether the gateway is a router, and
 * onResume() may start an automatic login. login() sends the credentials to the gateway and shows
 * a wait dialog, and the replies arrive in handleMessage(). There a closed wait dialog counts as
 * an abandoned login and resets the login type. After success the flow binds, opens the home
 * screen, or runs a configuration check that leads to the guide screens.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.net.DhcpInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.LocalLoginPwdCookie;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.DeviceNetworkHelper;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.module.wifi.ApConnectionInfo;
import com.mivivik.module.wifi.BusinessUtil;
import com.mivivik.module.wifi.WiFiEngine;
import com.mivivik.module.wifi.WifiStatus;
import com.mivivik.util.LogUtil;
import com.mivivik.util.StringUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.net.InetAddress;

@ContentView(R.layout.act_locallogin)
public class LocalLoginAct extends UBaseAct {

    private static final String TAG = "LocalLoginAct";

    @ViewInject(R.id.init_txt_register_manage)
    private TextView init_txt_register_manage;

    @ViewInject(R.id.text_login)
    private EditText passwd;

    @ViewInject(R.id.tvCurConnect)
    private TextView tvCurConnect;

    /**
     * Read from the local_login_tag extra; after a successful configuration check it picks HomeAct
     * when true and RemoteLoginAct when false.
     */
    private boolean toHomeAct;

    /**
     * Set from the bind_new_router extra; it hides the remote-login link, disables auto login and
     * sends a successful login into the bind request instead of the home screen.
     */
    private boolean isBindCmd = false;        // 是否绑定路由
    private boolean mIsUrouterDevice;         // 判断连接的是否是路由器
    private boolean mIsSameUrouterDevice;     // 判断连接的是否是同一个路由

    /**
     * MAC carried by MSG_DEVICE_IS_UROUTER, compared case-insensitively with the stored router MAC
     * to set mIsSameUrouterDevice.
     */
    private String mCurrentMac;
    /**
     * Per-BSSID password cache; it is written only when a login succeeds and read in initial() to
     * pre-fill the field.
     */
    private LocalLoginPwdCookie mCookie;

    private boolean isInitLogin = false; // 是否自动初始化登录流程

    // 跳转到新手引导界面的延时消息
    private final int MSG_THIS_ACT_TO_CFG_GUIDE = 341071481;

    @Override
    protected void addEvent() {

    }

    @Override
    @OnClick({R.id.remote_login_button, R.id.init_txt_register_manage})
    public void onClick(View v) {

        // When isCouldClick() returns false the click is ignored for both buttons.
        if (isCouldClick()) {
            switch (v.getId()) {
                case R.id.remote_login_button: {    //登录按钮

                    // In bind mode login stays refused until a MSG_DEVICE_IS_UROUTER reply has
                    // marked the network as a different router, since mIsUrouterDevice starts
                    // false; the break leaves the switch without calling login().
                    if (isBindCmd) {
                        // 绑定路由，连接的不是路由器设备
                        // 或者连接的是和绑定路由的同一个设备，就提示重新添加
                        if ((!mIsUrouterDevice) || mIsSameUrouterDevice) {
                            String msg = "";
                            if (!mIsUrouterDevice) {
                                msg = "请先连接一个必虎路由设备进行添加";
                            } else {
                                msg = "当前连接的是同一个必虎路由设备，请连接不同的设备进行添加";
                            }
                            ToastUtil.makeCenterText(this, msg, Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                    login();
                }
                break;
                case R.id.init_txt_register_manage: {   // 进入远程登录页面

                    Intent intent = new Intent(this, RemoteLoginAct.class);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Every case returns false. Most login replies first pass through rollbackIfNotLogin(), so
        // a reply that arrives after the wait dialog was closed, for example by Back, only resets
        // the login type to UNLOGIN.
        switch (msg.what) {

            case MessageUtil.MSG_PARSE_MAC_LOCAL_OK: {   // 登录成功

                if (!rollbackIfNotLogin()) {

                    // Saves the typed password under the BSSID connected now, so initial() can
                    // pre-fill it the next time the same access point is used.
                    WifiStatus tmpStatus = WiFiEngine.getInstance(this).getStatus();
                    if (tmpStatus.isWifiConnected && tmpStatus.apConInfo != null) {
                        String mac = tmpStatus.apConInfo.strBssId;

                        String pwd = passwd.getText().toString();
                        mCookie.save(mac, pwd);
                    }

                    // 本地绑定路由流程
                    if (isBindCmd) {
                        WifiStatus wifiStatus = WiFiEngine.getInstance(mApplication).getStatus();
                        ApConnectionInfo connectionInfo = wifiStatus.apConInfo;
                        String apName = connectionInfo != null ? connectionInfo.strEssId : "Unkonwn";
                        // Bind request made with the account UID, the router MAC and the network
                        // name; the wait dialog stays open and the bind cases below close it.
                        MessageHandle.getInstance().onUserBind_Remote(RemoteMsgHelper.mUID, MessageHandle.getInstance().getRouterMac(), apName);
                    } else {

                        // An already registered router goes straight to HomeAct; otherwise a
                        // configuration check is requested, and the MSG_CONFIG_CHECK_TRUE and
                        // MSG_CONFIG_CHECK_FALSE cases below handle its answer.
                        if (MessageHandle.getInstance().isRemoteRegister()) {

                            Alert.closeDialog();
                            startActivity(new Intent(LocalLoginAct.this, HomeAct.class));
                            finish();
                        } else {
                            MessageHandle.getInstance().onConfigCheck_unRegister();
                        }
                    }
                }
            }
            break;
            case MessageUtil.MSG_LOGIN_FAILED:
            case MessageUtil.MSG_PARSE_MAC_LOCAL_FAIL: {

                // Both failure kinds close the wait dialog and show the text carried in msg.obj,
                // if any; no password is cached.
                if (!rollbackIfNotLogin()) {
                    Alert.closeDialog();
                    if (msg.obj != null) {
                        ToastUtil.makeCenterText(LocalLoginAct.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    }
                }
            }
            break;

            case MessageUtil.MSG_CONFIG_CHECK_TRUE: {  // 上网方式获取失败->登录失败

                if (!rollbackIfNotLogin()) {
                    Alert.closeDialog();
                    // toHomeAct decides the target, and this screen then finishes so Back does not
                    // return to it.
                    Intent intents = new Intent(this, toHomeAct ? HomeAct.class : RemoteLoginAct.class);
                    startActivity(intents);
                    finish();
                }
            }
            break;
            case MessageUtil.MSG_CONFIG_CHECK_FALSE: {        // 取得路由器默认IP->判断无线上网方式

                if (!rollbackIfNotLogin()) {
                    // Starts WAN type detection and asks for the WAN interface, then posts the
                    // guide jump 1000 ms later through the application's current handler. The
                    // dialog stays up meanwhile, so detection replies that arrive before then can
                    // fill in the WAN data the guide uses.
                    MessageHandle.getInstance().onWanDetect_unRegister();
                    DeviceNetworkHelper.getInstance().GetWanInterface();
                    UApplication.getInstance().getCurrHandler().sendEmptyMessageDelayed(MSG_THIS_ACT_TO_CFG_GUIDE, 1000);
                }
            }
            break;
            case MessageUtil.MSG_USER_BIND_SUCCESS_R: {  // 绑定路由成功->跳转到首页

                if (isBindCmd) {
                    Alert.closeDialog();
                    // After binding, the session switches to remote login on the bound router's
                    // MAC and fetches the bind info; this screen is not finished, so it stays on
                    // the back stack.
                    MessageHandle.getInstance().setLoginType(MessageHandle.LOGIN_REMOTE);
                    MessageHandle.getInstance().setURouterMac(MessageHandle.getInstance().getRouterMac());
                    MessageHandle.getInstance().onFetchBindInfo_Remote(RemoteMsgHelper.mUID);

                    startActivity(new Intent(this, HomeAct.class));
                    UBaseAct.toNextAnim(LocalLoginAct.this);
                }
            }
            break;
            case MessageUtil.MSG_GET_WAN_INFTERFACE_OK: {
                // A reported interface name means an Ethernet WAN: the shared GuideWanTypeAct
                // fields are set and a connectivity check starts for that interface.
                if (msg.obj != null) {
                    GuideWanTypeAct.netType = GuideWanTypeAct.ETHERNET_WAN;
                    GuideWanTypeAct.ethWhich = msg.obj.toString();
                    LogUtil.trace(TAG, "ethWhich: " + GuideWanTypeAct.ethWhich + " check type: " + GuideWanTypeAct.netType);
                    DeviceNetworkHelper.getInstance().onCheckNetConnected(GuideWanTypeAct.ethWhich, GuideWanTypeAct.netType);
                }
                break;
            }
            case MessageUtil.MSG_CHECK_NET_CONNECT_OK: {
                // Only applies while the guide state is Ethernet; the reply text unconnect, in any
                // case, marks the WAN as down, and any other text marks it as up.
                if (msg.obj != null && GuideWanTypeAct.netType.equalsIgnoreCase(GuideWanTypeAct.ETHERNET_WAN)) {

                    if (msg.obj.toString().equalsIgnoreCase("unconnect")) {
                        GuideWanTypeAct.mbWanConnnect = false;
                    } else {
                        GuideWanTypeAct.mbWanConnnect = true;
                    }
                }
                break;
            }
            case MessageUtil.MSG_WAN_DETECT_FAIL:
            case MessageUtil.MSG_WAN_DETECT_DHCP:
            case MessageUtil.MSG_WAN_DETECT_STATIC:
            case MessageUtil.MSG_WAN_DETECT_PPPOE: {  // 上网方式的处理放到这里
                // msg.arg1 is used as an ordinal of StationCfgGuideInfo.WanType, so 0 picks the
                // first constant; it has to be within the enum's range.
                MessageHandle.getInstance().getDataStore().guideWanType = StationCfgGuideInfo.WanType.values()[msg.arg1];
                LogUtil.trace(TAG, "wantypetest:" + StationCfgGuideInfo.WanType.values()[msg.arg1]);
            }
            break;
            case MSG_THIS_ACT_TO_CFG_GUIDE: { // 跳转到新手引导界面
                // Reached by the delayed message from MSG_CONFIG_CHECK_FALSE; unlike the login
                // cases it runs without the rollbackIfNotLogin() check.
                Alert.closeDialog();
                Intent intents = new Intent(this, GuideLoginPwdAct.class);
                startActivity(intents);
                finish();
                UBaseAct.toNextAnim(LocalLoginAct.this);
            }
            break;
            case MessageUtil.MSG_HAS_MAC_AND_BINDED_R: {    // 路由器已被绑定

                // The bind replies act only in bind mode and are ignored otherwise.
                if (isBindCmd) {
                    Alert.closeDialog();
                    ToastUtil.makeCenterText(this, "路由器已被绑定", Toast.LENGTH_SHORT);
                }
            }
            break;
            case MessageUtil.MSG_USER_BIND_FAILED_R: {
                if (isBindCmd) {
                    Alert.closeDialog();

                    String tipMsg = msg.obj != null ? msg.obj.toString() : "绑定路由器失败";
                    ToastUtil.makeCenterText(this, tipMsg, Toast.LENGTH_SHORT);
                }
            }
            break;
            case WiFiEngine.BHU_WIFI_STATE_CHANGED: {
                WifiStatus wifiStatus = WiFiEngine.getInstance(this).getStatus();
                if (wifiStatus.isWifiConnected && wifiStatus.apConInfo != null) {
                    // Like initial(), requires apConInfo to be present before reading its name.
                    tvCurConnect.setText(getString(R.string.urouter_init_current_connect) + wifiStatus.apConInfo.strEssId);
                } else {
                    tvCurConnect.setText("您还没有连接WiFi");
                }
            }
            break;
            case MessageUtil.MSG_DEVICE_IS_UROUTER: {
                // A different router starts login() at once, while the same router only shows the
                // hint and leaves login blocked in onClick.
                mIsUrouterDevice = true;
                mCurrentMac = (String) msg.obj;

                mIsSameUrouterDevice = (mCurrentMac != null && mCurrentMac.equalsIgnoreCase(MessageHandle.getInstance().getRouterMac()));
                if (mIsSameUrouterDevice) {     // 提示重新添加新的路由器设备
                    ToastUtil.makeCenterText(this, "当前连接的是同一个必虎路由设备，请连接不同的设备进行添加", Toast.LENGTH_SHORT);
                } else {
                    login();
                }
            }
            break;
            case MessageUtil.MSG_DEVICE_ISNOT_UROUTER: {
                // Keeps login blocked in bind mode, because onClick refuses while mIsUrouterDevice
                // is false.
                mIsUrouterDevice = false;
                ToastUtil.makeCenterText(this, "请选连接一个必虎路由设备进行添加", Toast.LENGTH_SHORT);
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void initial(Bundle savedInstanceState) {
        super.initial(savedInstanceState);

        // The intent flags are read first, because isBindCmd decides the login type reset, the
        // router check and the auto login below.
        readIntentParams(getIntent());
        if (!isBindCmd) {
            MessageHandle.getInstance().setLoginType(MessageHandle.UNLOGIN);
        }

        mCookie = new LocalLoginPwdCookie(this);

        WifiStatus tmpStatus = WiFiEngine.getInstance(this).getStatus();
        if (tmpStatus.isWifiConnected && tmpStatus.apConInfo != null) {
            String mac = tmpStatus.apConInfo.strBssId;
            tvCurConnect.setText(getString(R.string.urouter_init_current_connect) + tmpStatus.apConInfo.strEssId);
            // Null means no password was saved for this BSSID, and the field stays empty.
            String lastPwd = mCookie.get(mac);
            if (lastPwd != null) {
                passwd.setText(lastPwd);
            }

            // 进一步判断连接的是否是必虎路由器
            if (isBindCmd) {        //绑定路由需要判断是否是路由器设备
                // In bind mode the result comes back as MSG_DEVICE_IS_UROUTER (router, which may start login())
                // or MSG_DEVICE_ISNOT_UROUTER (not a router).
                MessageHandle.getInstance().onJudgeURouter(tmpStatus.apConInfo.strGateWayIp);
            }
        }

        UIUtil.setEditTextFocus(passwd);

        // 如果有密码，自动登录路由器
        if (!StringUtil.isNull(passwd.getText().toString()) && !isBindCmd) {
            isInitLogin = true;
        }
    }

    /**
     * The wait dialog doubles as the login-in-progress flag: login() shows it and the reply cases
     * close it.
     */
    private boolean isLogining() {
        return Alert.isShowingWaitDialog();
    }

    private void login() {

        // The default address is kept when reading or converting the DHCP gateway throws;
        // otherwise the gateway int from DhcpInfo becomes its dotted host address.
        String ip = "192.168.62.1";
        try {
            DhcpInfo dpi = WiFiEngine.getInstance(this).getWifiManager().getDhcpInfo();
            InetAddress gatewayAddress = BusinessUtil.intToInetAddress(dpi.gateway);
            ip = gatewayAddress.getHostAddress();
        } catch (Exception e) {
            // 获取网关失败时使用默认IP
        }

        String pwd = passwd.getText().toString();
        // Always sends the user name admin with the typed password, which may be empty; the reply
        // is handled by the login cases of handleMessage().
        DeviceNetworkHelper.getInstance().login_unRegister(ip, "admin", pwd);
        Alert.showWaitDialog(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Closing the wait dialog also makes any later login reply roll back through
        // rollbackIfNotLogin().
        if (isLogining()) {
            Alert.closeDialog();
        }

        // 绑定路由过程中，点击返回键，需要及时取消绑定流程
        if (isBindCmd) {
            // In bind mode this calls onUserLogin_Remote() to leave the bind flow.
            MessageHandle.getInstance().onUserLogin_Remote();
        }
    }

    private void readIntentParams(Intent data) {
        if (data != null) {
            toHomeAct = data.getBooleanExtra("local_login_tag", false);
            isBindCmd = data.getBooleanExtra("bind_new_router", false);
        }
    }

    /**
     * Returns true and resets the login type to UNLOGIN when no wait dialog is showing, meaning
     * the login was abandoned; returns false while a login is pending, letting the caller go on.
     */
    private boolean rollbackIfNotLogin() {
        boolean isRollback = false;
        if (!isLogining()) {
            MessageHandle.getInstance().setLoginType(MessageHandle.UNLOGIN);
            isRollback = true;
        }
        return isRollback;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared after the first attempt so that coming back to this screen does not
        // log in again.
        if (isInitLogin) {
            login();
            isInitLogin = false;
        }

        // The remote-login link is hidden while binding.
        if (isBindCmd) {
            init_txt_register_manage.setVisibility(View.GONE);
        } else {
            init_txt_register_manage.setVisibility(View.VISIBLE);
        }
    }
}
