/*
 * View helpers. They apply the asset font to a view tree, which recurses through the View and
 * ViewGroup overloads. They tint a translucent status bar by whether a ChildTitleBar is in the
 * content tree. They focus an EditText or hide the soft keyboard. They turn a KB count into a
 * scaled value with text and unit.
 */
package com.telritra.urouter.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.ui.ext.ChildTitleBar;

public class UIUtil {
	
	/**
	 * Filled only by getTransferInfo: the scaled number, its formatted text, and the unit with
	 * "/s" added for rates.
	 */
	public static class TransferInfo {
		public String valueStr;
		public float value;
		public String unit;
	}
	
	/**
	 * Loaded once, from the asset whose name is in R.string.font_name, then shared by all later
	 * calls.
	 */
	private static Typeface mFontType;
	
	public static void setFont(View view) {
		if (view instanceof TextView) {
			if (mFontType == null) {
				mFontType = Typeface.createFromAsset(UApplication.getInstance().getAssets(), 
						UApplication.getInstance().getResources().getString(R.string.font_name));
			}
			((TextView) view).setTypeface(mFontType);
			((TextView) view).setIncludeFontPadding(false);
		} else if(view instanceof ViewGroup) {
			// A ViewGroup goes to the ViewGroup overload. That overload calls back here for each
			// leaf child, which walks the whole tree.
			setFont((ViewGroup)view);
		}
	}
	
	public static void setFont(ViewGroup viewGroup) {
		for (int i=0; i<viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				setFont((ViewGroup)view);
			} else {
				setFont(view);
			}
		}
	}
	
	public static void setFont(Activity act) {
		View v = act.getWindow().getDecorView();
		if (v instanceof ViewGroup) {
			setFont((ViewGroup)v);
		}
	}
	
	public static void setTranslucentStatus(Activity act) {
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		// Searches the whole tree under the content view depth-first before the tint drawable is
		// chosen.
		boolean hasTitle = hasChildBar(content);
		SystemBarTintManager.setTranslucentStatus(act, true);
		SystemBarTintManager stm = new SystemBarTintManager(act);
		stm.setStatusBarTintDrawable(hasTitle ? act.getResources().getDrawable(R.drawable.bat_bg_withtitle) : 
			act.getResources().getDrawable(R.drawable.bar_bg));
		stm.setStatusBarTintEnabled(true);
		
		View v = content.getChildAt(0);
		if (v != null) {
			// The first content child fits system windows, so it is padded below the translucent
			// status bar.
			v.setFitsSystemWindows(true);
		}
	}
	
	private static boolean hasChildBar(ViewGroup vg) {
		for (int i=0; i<vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			if (child instanceof ChildTitleBar) {
				return true;
			} else if (child instanceof ViewGroup) {
				if (hasChildBar((ViewGroup)child)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static void setEditTextFocus(EditText edittext) {
		edittext.requestFocus();
		Editable etext = edittext.getText();
		// Puts the cursor after the last character.
		Selection.setSelection(etext, etext.length());
		InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Toggles the soft input only when the input method manager reports that it is not active.
		if(!imm.isActive()){
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public static void hideKeyboard(Context context){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
    	// For an Activity, the keyboard is hidden by the decor view's window token. Other contexts
    	// fall back to toggling when it is active.
    	if (context instanceof Activity) {
    		imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    		return;
    	}
    	boolean isOpen = imm.isActive(); //isOpen若返回true，则表示输入法打开    
    	if(isOpen)  {  
    		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
        }
	}
	
	public static TransferInfo getTransferInfo(float rawValue, boolean isRate) {
		TransferInfo t = new TransferInfo();

		String unit = "KB";
		float value = 0;

		// rawValue is treated as KB. For example, 1536 is at least 1024 and below 1048576, so it
		// becomes 1.5 "MB", or "MB/s" for a rate. Values below 1024 are shown with no decimals, so
		// 512.6 becomes "513". String.format uses the default locale, which can change the decimal
		// separator.
		if (rawValue < 1024) {
			value = rawValue;
			unit = "KB";
		} else if (rawValue < 1024 * 1024) {
			value = rawValue / 1024;
			unit = "MB";
		} else if (rawValue < 1024 * 1024 * 1024) {
			value = rawValue / 1024 / 1024;
			unit = "GB";
		} else {
			value = rawValue / 1024 / 1024 / 1024;
			unit = "TB";
		}

		t.value = value;

		if (rawValue < 1024) {
			t.valueStr = String.format("%.0f", value);
		} else {
			t.valueStr = String.format("%.1f", value);
		}

		if (isRate) {
			t.unit = unit + "/s";
		} else {
			t.unit = unit;
		}

		return t;
	}
}
