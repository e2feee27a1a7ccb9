/*
 * Shows and edits the WAN connection type (DHCP, PPPoE or static) held in the shared
 * StationCfgGuideInfo from MessageHandle, then submits it as an INTERNET_TYPE wizard commit. On
 * start, initial fetches that object and sets bRemote from the login type. It then checks the
 * radio button matching wan_type, and the radio listener shows the matching panel. loadConfig
 * fills in the stored values. In remote login the radio group is hidden and values appear in
 * read-only text views; otherwise they go into edit fields. On commit, saveConfig copies the edit
 * fields back and checkWanConfig validates them. handleMessage closes the wait dialog and finishes
 * on either outcome.
 */
package com.telritra.urouter.ui.act;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationCfgGuideInfo;
import com.telritra.urouter.entity.StationCfgGuideInfo.ConfigType;
import com.telritra.urouter.entity.StationCfgGuideInfo.WanType;
import com.telritra.urouter.ui.ext.ChildTitleBar;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.StringUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

public class GuideWanTypeActRemote extends UBaseAct {

	private final static String TAG = GuideWanTypeActRemote.class
			.getSimpleName();

	@ViewInject(R.id.wifi_title_frame)
	private ChildTitleBar title_bar;

	@ViewInject(R.id.wan_type_check)
	private RadioGroup mCheckGroup;

	@ViewInject(R.id.pppoe_name)
	private EditText pppoeName;

	@ViewInject(R.id.pppoe_passwd)
	private EditText pppoePasswd;

	@ViewInject(R.id.static_ip)
	private EditText staticIp;

	@ViewInject(R.id.static_netmask)
	private EditText staticNetmask;

	@ViewInject(R.id.static_gateway)
	private EditText staticGateway;

	@ViewInject(R.id.static_dns)
	private EditText staticDns;

	@ViewInject(R.id.pppoe_info)
	private LinearLayout mPPPoELayout;
	@ViewInject(R.id.pppoe_info_unedit)
	private RelativeLayout mPPPoELayout_unedit;
	@ViewInject(R.id.static_info)
	private LinearLayout mStaticLayout;
	@ViewInject(R.id.manual_set)
	private Button manualButton;
	@ViewInject(R.id.wifi_set)
	private TextView wifiset;
	@ViewInject(R.id.wifi_set)
	private TextView tv_wifi_set;
	@ViewInject(R.id.wifi_type)
	private TextView typeText;

	@ViewInject(R.id.rl_dhcp_info)
	private RelativeLayout mDHCPLayout;

	@ViewInject(R.id.text_pppoe_name_content)
	private TextView text_pppoe_name_content;

	@ViewInject(R.id.text_pppoe_pwd_content)
	private TextView text_pppoe_pwd_content;

	@ViewInject(R.id.text_dhcp_ip_content)
	private TextView dhcp_ip;

	@ViewInject(R.id.text_dhcp_mask_content)
	private TextView dhcp_mask;

	@ViewInject(R.id.text_dhcp_gateway_content)
	private TextView dhcp_gateway;

	@ViewInject(R.id.text_dhcp_dns_content)
	private TextView dhcp_dns;
	/**
	 * Set only in initial, when the stored type was already DHCP on entry; onCheckedChanged uses
	 * it to show the DHCP detail panel (VISIBLE) or keep its space empty (INVISIBLE).
	 */
	private boolean bDhcp = false;
	/**
	 * Overwritten by initControls from the login type before any code reads it.
	 */
	private boolean bRemote = true;
	/**
	 * The shared instance from MessageHandle, so every field written here changes the object the
	 * commit sends.
	 */
	private StationCfgGuideInfo mGuideInfo;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Success and failure are handled alike: drop the wait dialog, ask MessageHandle to
		// re-read WAN info, and close this screen.
		case MessageUtil.MSG_CONFIG_GUIDE_OK: {
			Alert.closeDialog();
			MessageHandle.getInstance().onGetWanInfo();

			finish();
		}
			break;
		case MessageUtil.MSG_CONFIG_GUIDE_FAIL:
			
			Alert.closeDialog();
			MessageHandle.getInstance().onGetWanInfo();
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	@OnClick( { R.id.manual_set, R.id.title_right_btn }	)
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.manual_set:
			// UNKONWN has no case in switchWanTypeInput, so no radio would be checked and no panel
			// shown; DHCP is used as the starting choice.
			if (mGuideInfo.wan_type == WanType.UNKONWN) {
				mGuideInfo.wan_type = WanType.DHCP;
			}
			switchWanTypeInput(true);
			break;
		case R.id.title_right_btn: {
			// Fields must be copied into mGuideInfo before checkWanConfig, or validation would see
			// the old values.
			saveConfig();
			String errorMsg = mGuideInfo.checkWanConfig();
			// A null or empty message from checkWanConfig means the config passed validation.
			if (StringUtil.isNull(errorMsg)) {
				mGuideInfo.mConfigType = ConfigType.INTERNET_TYPE;
				MessageHandle.getInstance().onSetWizardCommit(mGuideInfo);
				Alert.showWaitDialog(GuideWanTypeActRemote.this);
			} else {
				ToastUtil.makeCenterText(GuideWanTypeActRemote.this, errorMsg,
						Toast.LENGTH_SHORT);
			}
		}
			break;
		default:
			break;
		}

	}

	private void switchWanTypeInput(boolean isManual) {
		// In remote login the type cannot be changed here, so the radio group is hidden and only
		// the text label set in onCheckedChanged shows it.
		if (bRemote)
			mCheckGroup.setVisibility(View.GONE);
		else
			mCheckGroup.setVisibility(View.VISIBLE);
		manualButton.setVisibility(View.GONE);
		// check() makes the RadioGroup fire onCheckedChanged, which sets wan_type and panel
		// visibility; UNKONWN reaches default and leaves every panel as it is.
		switch (mGuideInfo.wan_type) {
		case DHCP:
			mCheckGroup.check(R.id.wan_type_dhcp);
			break;
		case PPPoE:
			mCheckGroup.check(R.id.wan_type_pppoe);
			break;
		case Static:
			mCheckGroup.check(R.id.wan_type_static);
			break;
		default:
			break;
		}
	}

	private void loadConfig() {
		// The DHCP case and remote Static both write into the read-only dhcp_* views, which
		// onCheckedChanged shows in those cases. PPPoE and local Static write into edit fields
		// instead.
		switch (mGuideInfo.wan_type) {
		case DHCP:
			dhcp_ip.setText(mGuideInfo.static_ip);
			dhcp_mask.setText(mGuideInfo.static_mask);
			dhcp_gateway.setText(mGuideInfo.static_gateway);
			dhcp_dns.setText(mGuideInfo.static_dns);
			break;
		case PPPoE:
			if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE) {
				text_pppoe_name_content.setText(mGuideInfo.pppoe_username);
				text_pppoe_pwd_content.setText(mGuideInfo.pppoe_password);
			} else {
				pppoeName.setText(mGuideInfo.pppoe_username);
				pppoePasswd.setText(mGuideInfo.pppoe_password);
			}
			break;
		case Static:
			if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE) {
				dhcp_ip.setText(mGuideInfo.static_ip);
				dhcp_mask.setText(mGuideInfo.static_mask);
				dhcp_gateway.setText(mGuideInfo.static_gateway);
				dhcp_dns.setText(mGuideInfo.static_dns);
			} else {
				staticIp.setText(mGuideInfo.static_ip);
				staticNetmask.setText(mGuideInfo.static_mask);
				staticGateway.setText(mGuideInfo.static_gateway);
				staticDns.setText(mGuideInfo.static_dns);
			}
			break;
		default:
			break;
		}
	}

	protected void saveConfig() {
		// wan_type already matches the checked radio because onCheckedChanged writes it. Here only
		// the edit fields for that type are copied back. DHCP has no input fields.
		switch (mGuideInfo.wan_type) {
		case DHCP:
			mGuideInfo.wan_type = WanType.DHCP;
			break;
		case PPPoE:
			mGuideInfo.wan_type = WanType.PPPoE;
			mGuideInfo.pppoe_username = pppoeName.getText().toString();
			mGuideInfo.pppoe_password = pppoePasswd.getText().toString();
			break;
		case Static:
			mGuideInfo.wan_type = WanType.Static;
			mGuideInfo.static_ip = staticIp.getText().toString();
			mGuideInfo.static_mask = staticNetmask.getText().toString();
			mGuideInfo.static_gateway = staticGateway.getText().toString();
			mGuideInfo.static_dns = staticDns.getText().toString();
			break;
		default:
			break;
		}

	}
	@Override
	protected void addEvent() { 
		manualButton.setOnClickListener(this);
	}
	private void initControls(){
		// Remote login also hides the title bar's right button and sets the heading text.
		if (MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE){
			bRemote = true;
			title_bar.setTitle(getResources().getString(R.string.activity_setting_wan_type));
			title_bar.setRightBtnVisible(false);
			this.tv_wifi_set.setText(getResources().getString(R.string.activity_setting_wan_type));
		}
		else{
			bRemote = false;
		}
	}

	@Override
	protected void initial(Bundle savedInstanceState) {
		// Must be fetched first: switchWanTypeInput, loadConfig and the radio listener all
		// dereference it.
		mGuideInfo = MessageHandle.getInstanceOfStation();
		setContentView(R.layout.act_set_wan_type);
		super.initial(savedInstanceState);
		
		// Runs before switchWanTypeInput, because that method and the radio listener branch on
		// bRemote.
		initControls();
		if (mGuideInfo.wan_type == WanType.DHCP) {
			bDhcp = true;
		}
		// Checking the radio here lays out the panels before loadConfig fills them.
		switchWanTypeInput(true);
		loadConfig();

	}

	@OnRadioGroupCheckedChange(R.id.wan_type_check)
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The type label and heading show only in remote mode, where the radio group is hidden.
		if (!bRemote) {
			typeText.setVisibility(View.GONE);
			wifiset.setVisibility(View.GONE);
		} else {
			wifiset.setVisibility(View.VISIBLE);
			typeText.setVisibility(View.VISIBLE);
		}

		switch (checkedId) {
		case R.id.wan_type_pppoe:

			mGuideInfo.wan_type = WanType.PPPoE;
			if (bRemote) {
				mPPPoELayout_unedit.setVisibility(View.VISIBLE);
				mPPPoELayout.setVisibility(View.GONE);				
				this.typeText.setText(R.string.wan_type_pppoe);
			} else {
				mPPPoELayout.setVisibility(View.VISIBLE);
				mPPPoELayout_unedit.setVisibility(View.GONE);
			}
			mStaticLayout.setVisibility(View.GONE);
			mDHCPLayout.setVisibility(View.GONE);
			break;
		case R.id.wan_type_dhcp:

			mGuideInfo.wan_type = WanType.DHCP;

			// With bDhcp false the DHCP panel is INVISIBLE rather than GONE, so it keeps its space
			// but shows no values.
			if (bDhcp) {
				mDHCPLayout.setVisibility(View.VISIBLE);
			} else {
				mDHCPLayout.setVisibility(View.INVISIBLE);
			}
			mPPPoELayout.setVisibility(View.GONE);
			mPPPoELayout_unedit.setVisibility(View.GONE);
			mStaticLayout.setVisibility(View.GONE);
			if (bRemote) {
				this.typeText.setText(R.string.wan_type_dhcp);
			}
			
			break;
		case R.id.wan_type_static:
			mGuideInfo.wan_type = WanType.Static;
			mStaticLayout.setVisibility(View.VISIBLE);
			mPPPoELayout.setVisibility(View.GONE);
			mPPPoELayout_unedit.setVisibility(View.GONE);
			mDHCPLayout.setVisibility(View.GONE);
			// Remote static settings are shown read-only in the DHCP panel, where loadConfig wrote
			// them, so that panel replaces the editable static panel.
			if (bRemote) {
				this.typeText.setText(R.string.wan_type_static);
				this.mDHCPLayout.setVisibility(View.VISIBLE);
				this.mStaticLayout.setVisibility(View.GONE);
				
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
