/*
 * Drives a two-step phone login: the user types a phone number, requests a six-digit verification
 * code, then enters the code to bind and log in remotely. Text watchers reformat the phone field,
 * request a code at eleven digits and try the login at six code digits. Results come back as
 * messages to handleMessage, which updates the code button, dialogs and toasts, or moves to
 * HomeAct. A CountDownThread posts one button update per second so the code button stays disabled
 * until its count reaches zero, and several paths stop it by zeroing that count and clearing
 * queued updates.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.BhuCookie;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.act_remote_login)
public class RemoteLoginAct extends UBaseAct{

	private static final String TAG = "RemoteLoginAct";
	/**
	 * Seconds the code button stays disabled; the countdown posts one update per second from this
	 * value down to 0.
	 */
	private final int CHECK_TIME_OUT = 60;
	/**
	 * Number of digits in a verification code and in the row of single-digit boxes.
	 */
	private final int CHECK_NUM_LEN = 6;
	
	private MessageHandle messageHandle;
    @ViewInject(R.id.remote_get_security_code)
    private Button mSecurityCodeBtn;

	@ViewInject(R.id.llCheckNum)
	private LinearLayout llCheckNum;
    @ViewInject(R.id.urouter_check_number)
	private EditText checkNumber;
    @ViewInject(R.id.urouter_telephone)
	private EditText phoneNumber;
	
	/**
	 * Holds the six single-digit boxes in display order; it is built in initial, so the watchers
	 * and resetCheckNumTextList rely on it being filled first.
	 */
	private List<TextView> lTvCheckNum = null;

	/**
	 * Running countdown, or null when none; it is stopped by setting its count to 0 and dropping
	 * the reference.
	 */
	CountDownThread mCountThread;
	private static final String SPLITTER= "-";

	
	@Override
	protected void addEvent() {
		// Gaining focus clears the hint and shows the digit boxes; losing focus discards any typed
		// code and hides the boxes with INVISIBLE, which keeps their layout space.
		checkNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {

				LogUtil.trace(TAG, "<func: checkNumber.onFocusChange> enter, hasFocus:"
						+ hasFocus);

				if (hasFocus) {
					checkNumber.setHint("");
					llCheckNum.setVisibility(View.VISIBLE);
				} else {
					checkNumber.setText("");
					checkNumber.setHint(R.string.urouter_login_input_checknum);
					resetCheckNumTextList();
					llCheckNum.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		checkNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				LogUtil.trace(TAG, "<func: checkNumber.afterTextChanged> enter, editable:" + editable.toString());

				// Example: typing "123456" reaches six digits and calls performLogin, which
				// validates both fields before sending; characters past the sixth get no box.
				String newStr = getRealInput(editable.toString());
				if (newStr.length() >= CHECK_NUM_LEN) {
					performLogin();
				}

				// Boxes are cleared and refilled from the start, so deleting a digit also empties
				// its box.
				resetCheckNumTextList();

				for (int i = 0; i < newStr.length() && i < CHECK_NUM_LEN; i++) {
					LogUtil.trace(TAG, "<func: checkNumber.afterTextChanged> char:"
									+ newStr.substring(i, i + 1) + " i:" + i);
					lTvCheckNum.get(i).setText(newStr.substring(i, i + 1));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				
			}
		});

		phoneNumber.addTextChangedListener(new TextWatcher() {
			// Set false just before the watcher writes the formatted text back, so the callback
			// caused by that setText is skipped instead of reformatting again.
			boolean bChangeByUser = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


			@Override
			public void afterTextChanged(Editable textString) {
				if (!bChangeByUser) {
					bChangeByUser = true;
					return;
				}
				String newStr = getRealInput(textString.toString());

				// At eleven digits the code request runs as if the button were pressed, so it
				// still goes through isCouldClick and the button's enabled check.
				if (newStr.length() == 11) {
					RemoteLoginAct.this.onClick(mSecurityCodeBtn);
				}
				// Shortening the number cancels any countdown and re-enables the button so a code
				// can be requested for the new number.
				if (newStr.length() < 11) {
					if (mCountThread != null) {
						mCountThread.mCount = 0;
						mCountThread = null;
					}
					// security button countdown update
					mHandler.removeMessages(MessageUtil.MSG_SECURITY_BTN_UPDATE);
					mSecurityCodeBtn.setText(getResources().getString(
							 R.string.get_security_code));
					mSecurityCodeBtn.setEnabled(true);
				}

				// Example: "13812345678" becomes "138-1234-5678" and "13812" becomes "138-12";
				// three digits or fewer stay as typed.
				if (newStr.length() > 7)
					newStr = newStr.substring(0, 3) + SPLITTER
					+ newStr.substring(3, 7) + SPLITTER + newStr.substring(7);
				else if ((newStr.length() > 3))
					newStr = newStr.substring(0, 3) + SPLITTER
					+ newStr.substring(3);

				bChangeByUser = false;
				phoneNumber.setText(newStr);
				// Keeps the cursor at the end after the text is replaced.
				phoneNumber.setSelection(newStr.length());
			}
		});
	}
	
	/**
	 * Strips every hyphen and space so formatted field text can be validated and sent; "138-1234
	 * 5678" gives "13812345678".
	 */
	private String getRealInput(String orgText) {
		String spliter = "-";
		String tmp = orgText.replace(spliter, "");
		return tmp.replace(" ", "");
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		LogUtil.trace(TAG, "<func: handleMessage> enter, what id: 0x"
				+ Integer.toHexString(msg.what));
		switch (msg.what) {
		case MessageUtil.MSG_USER_BIND_SUCCESS_R: {
			RemoteMsgHelper.getInstance().saveUID();
			jumpToHomeAct();
			break;
		}
		// On a bind failure the countdown is stopped first; then, if this number already has bound
		// devices, the app picks one of them and continues to HomeAct, otherwise it stays here.
		case MessageUtil.MSG_USER_BIND_FAILED_R: {
			if (mCountThread != null) {
				mCountThread.mCount = 0;
				mCountThread = null;
			}
			mHandler.removeMessages(MessageUtil.MSG_SECURITY_BTN_UPDATE);
			mSecurityCodeBtn.setText(getResources().getString(
					R.string.get_security_code));
			mSecurityCodeBtn.setEnabled(true);

			if (RemoteMsgHelper.getInstance().mBindInfoList.size() > 0) {
				boolean bFind = false;
				for (RemoteMsgHelper.FetchBindInfo tmp : RemoteMsgHelper.getInstance().mBindInfoList) {
					if (tmp.getMac().equals(MessageHandle.getInstance().getRouterMac())) {
						bFind = true;
						break;
					}
				}
				// When the current router MAC is not among the number's bound devices, the first
				// bound device's MAC is selected instead.
				if (!bFind) {
					MessageHandle.getInstance().setURouterMac(RemoteMsgHelper.getInstance().mBindInfoList.get(0).getMac());
					if (msg.obj != null && msg.obj.toString().contains("被绑定")) {
						// 当前设备不在此号码已绑定的设备中
						ToastUtil.makeCenterText(this, "此设备已被绑定，应用将管理当前号码已绑定的设备", 1);
					}
				} 
				RemoteMsgHelper.getInstance().saveUID();
				jumpToHomeAct();
			} else {
				if (msg.obj != null && msg.obj.toString().contains("被绑定")) {
					ToastUtil.makeCenterText(this, "此设备已被绑定，请使用正确的手机号登录，或连接未被绑定的设备", 1);
				}				
			}


			break;
		}
		// A code was sent: the button is disabled, focus moves to the code field, and any earlier
		// countdown is stopped before a fresh one starts at CHECK_TIME_OUT.
		case MessageUtil.MSG_FETCH_CAPTCHA_SUCCESS_R:
			Alert.closeDialog();
			mSecurityCodeBtn.setEnabled(false);
			UIUtil.setEditTextFocus(checkNumber);
			if (mCountThread != null) {
				mCountThread.mCount = 0;
				mCountThread = null;
			}
			mCountThread = new CountDownThread();
			mCountThread.start();
			break;
		case MessageUtil.MSG_FETCH_CAPTCHA_FAILED_R:
			Alert.closeDialog();
			if (msg.obj!=null) {
				ToastUtil.makeCenterText(this, msg.obj.toString(), 0);
			}
			break;
		case MessageUtil.MSG_REGISTER_SUCCESS_R:
			Alert.closeDialog();
			break;
		case MessageUtil.MSG_REGISTER_FAILED_R:
			Alert.closeDialog();
			checkNumber.setText("");
			resetCheckNumTextList();
			if (msg.obj != null) {
				ToastUtil.makeCenterText(this, msg.obj.toString(), 0);
			}
			break;
		// msg.obj carries the remaining seconds as an Integer; 0 or below restores the button text
		// and enables it, otherwise the text shows the count followed by the hint string.
		case MessageUtil.MSG_SECURITY_BTN_UPDATE: {
			LogUtil.trace(TAG, "<func: handleMessage> MSG_SECURITY_BTN_UPDATE enter, count value:" + (Integer)msg.obj);
			if ((Integer) msg.obj <= 0) {
				mSecurityCodeBtn.setText(getResources().getString(
						R.string.get_security_code));
				mSecurityCodeBtn.setEnabled(true);
			} else {
				mSecurityCodeBtn.setText(msg.obj
						+ getResources().getString(R.string.get_security_code_hint));
			}
			break;
		}
		case MessageUtil.MSG_HAS_MAC_AND_BINDED_R:
		case MessageUtil.MSG_NO_MAC_AND_BINDED_R:
			jumpToHomeAct();
			break;
		case MessageUtil.MSG_LOCAL_LOGIN_FIRST_R:
			ToastUtil.makeCenterText(this, getResources().getString(R.string.no_local_login), 0);
			break;
		default:
			break;
		}
		// Returns false for every message.
		return false;
	}

	private void initCheckNumTextList() {
		LogUtil.trace(TAG, "<func: initCheckNumTextList> enter.");
		lTvCheckNum = new ArrayList<TextView>();
		
		TextView tv_1 = (TextView)this.findViewById(R.id.tvCheck_1);
		TextView tv_2 = (TextView)this.findViewById(R.id.tvCheck_2);
		TextView tv_3 = (TextView)this.findViewById(R.id.tvCheck_3);
		TextView tv_4 = (TextView)this.findViewById(R.id.tvCheck_4);
		TextView tv_5 = (TextView)this.findViewById(R.id.tvCheck_5);
		TextView tv_6 = (TextView)this.findViewById(R.id.tvCheck_6);
		
		lTvCheckNum.add(tv_1);
		lTvCheckNum.add(tv_2);
		lTvCheckNum.add(tv_3);
		lTvCheckNum.add(tv_4);
		lTvCheckNum.add(tv_5);
		lTvCheckNum.add(tv_6);
	}

	private void resetCheckNumTextList() {
		for (int i = 0; i < lTvCheckNum.size(); i++) {
			lTvCheckNum.get(i).setText("");
		}
	}
	
	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		messageHandle = MessageHandle.getInstance();

		initCheckNumTextList();

	}

	/**
	 * Accepts exactly eleven digits whose first three match the listed prefixes; "13812345678"
	 * passes, "12012345678" fails, and hyphenated text fails, so callers strip it first.
	 */
	private boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	private boolean isNumber(String checkNum) {
		// matches() requires the whole string to be exactly six digits.
		Pattern pattern = Pattern.compile("[0-9]{6}");
		Matcher matcher = pattern.matcher(checkNum);
		return matcher.matches();
	}
	
	/**
	 * Saves the stripped phone number under "phone_number" before opening HomeAct; this activity
	 * is not finished.
	 */
	private void jumpToHomeAct() {
		BhuCookie cookie = new BhuCookie(this);
		cookie.putExtra("phone_number", getRealInput(phoneNumber.getText().toString()));
		startActivity(new Intent(this, HomeAct.class));
		UBaseAct.toNextAnim(this);
	}
	
	@OnClick({ R.id.local_manage, R.id.remote_login_button, R.id.remote_get_security_code })
	@Override
	public void onClick(View v) {
		if (!isCouldClick()){
			return;
		}
		
		LogUtil.trace(TAG, "<func: onClick> enter, id: 0x"
				+ Integer.toHexString(v.getId()));
		switch (v.getId()) {
        case R.id.remote_login_button: {
            performLogin();
            break;
        }
		case R.id.local_manage: {
			LogUtil.trace(TAG, "<func: onClick> enter, loginType : " + MessageHandle.getInstance().getLoginType());
			// With a local login already active, HomeAct opens and this screen stays on the back
			// stack; otherwise LocalLoginAct replaces it.
			if(MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_LOCAL){
				startActivity(new Intent(this, HomeAct.class));
				UBaseAct.toNextAnim(this);
			}else
			{
				startActivity(new Intent(this, LocalLoginAct.class));
				finish();
				UBaseAct.toNextAnim(this);
				
			}
		}
			break;
        case R.id.remote_get_security_code: {
            // This check matters because the phone watcher calls onClick directly, even while the
            // countdown keeps the button disabled.
            if (v.isEnabled()) {
                String str = getRealInput(phoneNumber.getText().toString());
                if (!isMobileNO(str)) {
                    ToastUtil.makeCenterText(this, getResources().getString(R.string.phone_number_wrong), 0);
                    return;
                }
                messageHandle.onFetchCaptcha_Remote(str);
                Alert.showWaitDialog(this);
            }
            break;
        }
		default:
			break;
		}
	}

    /**
     * Sends the register request only when the phone passes isMobileNO and the code is exactly six
     * digits; otherwise it shows the matching toast and sends nothing.
     */
    private void performLogin() {
        String strPhone = getRealInput(phoneNumber.getText().toString());
        String strCheck = getRealInput(checkNumber.getText().toString());
        if (!isMobileNO(strPhone)) {
            ToastUtil.makeCenterText(this, getResources().getString(R.string.phone_number_wrong), 0);
        } else if (!isNumber(strCheck)) {
            ToastUtil.makeCenterText(this, getResources().getString(R.string.security_number_wrong), 0);
        } else {
            messageHandle.onUserRegister_Remote(strPhone, strCheck);
            Alert.showWaitDialog(this);
        }
    }

	/**
	 * Posts the remaining count once per second, from mCount down to 0, then ends.
	 */
	class CountDownThread extends Thread {

		public int mCount = CHECK_TIME_OUT;

		public CountDownThread() {

		}

		@Override
		public void run() {
			// The handler seen at start is kept for comparison on every tick.
			Handler curHandler = getHandler();

			while (mCount >= 0) {
				LogUtil.trace(TAG, "<func: CountDownThread> enter, mCount: "
						+ mCount);
				Message msg = new Message();
				msg.what = MessageUtil.MSG_SECURITY_BTN_UPDATE;
				msg.obj = mCount;
				Handler handler = getHandler();
				// only post while the activity's handler is still the same one
				if (handler != null && handler == curHandler) {
					handler.sendMessage(msg);
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				// Other code stops the loop by writing 0 to mCount; the next decrement makes it
				// negative and the loop ends.
				mCount--;
			}
		}
	}

	class Temp {
		int count;
	}
}
