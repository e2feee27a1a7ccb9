/*
 * Registration screen that sets the activity_register layout in initial. Its view setup, event and
 * click hooks have empty bodies, and handleMessage reports every message as unhandled.
 */
package com.telritra.urouter.ui.act;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.mivivik.util.BhuCookie;

public class UrouterRegister extends UBaseAct{
	
	private BhuCookie mCookie;
    private EditText userName;
    private EditText passwd;
    private Button loginButton;
    private TextView forgetPasswd;
    
    private static final String TAG = "Urouter_register";
	private static final String COOKIE_KEY_SET_WIZARD_STRING = "SET_WIZARD";
	private boolean isSetWizard = false;
	
	@Override
	protected void initial(Bundle savedInstanceState) {
        // Unlike the other screens, the layout is set here by hand rather than through
        // @ContentView, and super.initial is not called.
        setContentView(R.layout.activity_register);
		initView();
		
	}
	@Override
	protected void addEvent() {
		
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	private void initView() {
		
	}
}
