/*
 * Shows the app's modal dialogs from static entry points: one wait dialog held in the static
 * mDialog, and two confirm-style dialogs built from layouts. The wait dialog goes through a lazily
 * created singleton whose instance method dismisses and drops any earlier dialog before inflating
 * a new one, so only one wait dialog is referenced at a time. Button captions for both confirm
 * dialogs come from static fields that callers set beforehand and clear with exitDialogReset. A
 * caption set for one dialog therefore stays in effect for later dialogs until it is reset.
 */
package com.telritra.urouter.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.Configure;

public class Alert {
    /**
     * Static, so the wait dialog is shared by every caller; isShowingWaitDialog and closeDialog
     * read it directly.
     */
    private static Dialog mDialog;
   
    private View mMenuView;
    private TextView mTxtMsg;
    private static Alert mAlert;
    
    /**
     * Caption overrides shared by both confirm dialogs; null keeps the text that the layout
     * defines.
     */
    static String confirmName, mediumName, cancelName;
    static OnClickListener mediumListener;
    static boolean isShowMediumButton = false;
 	static Dialog exitDialog, errorExitDialog;
 	
	/**
	 * Created on the first call and reused after that.
	 */
	public static Alert getInstance() {
        if (mAlert == null) {
            mAlert = new Alert();
        }
        return mAlert;
    }
	
    /**
     * Builds the dialog from wait_progress_layout with info as its text. isBack decides whether
     * the back key may cancel it, while a touch outside never does.
     */
    private void doShowWaitDialog(Context context, String info, boolean isBack) {
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.dismiss();
            mDialog = null;
            mMenuView = null;
            mTxtMsg = null;
        }
        mMenuView = View.inflate(context, R.layout.wait_progress_layout, null);
        mTxtMsg = (TextView) mMenuView.findViewById(R.id.txt_msg_progress);
        mDialog = new Dialog(context, R.style.dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(isBack);
        mDialog.setCanceledOnTouchOutside(false);
        mTxtMsg.setText(info);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDialog.setContentView(mMenuView, pa);
        mDialog.show();
    }

    /**
     * Only dismisses: mDialog stays referenced, so isShowingWaitDialog turns false and the next
     * show replaces the dialog.
     */
    private void doCloseDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * Shows a dialog with the please_wait string that the back key can cancel.
     */
    public static void showWaitDialog(Context context) {
        closeDialog();
        showWaitDialog(context, context.getString(R.string.please_wait), true);
    }
    
    public static void showWaitDialog(Context context, String info, boolean isBack) {
        getInstance().doShowWaitDialog(context, info, isBack);
    }
    
    
    public static boolean isShowingWaitDialog() {
    	return mDialog != null && mDialog.isShowing();
    }

    public static void closeDialog() {
         getInstance().doCloseDialog();
    }
    
	/**
	 * Restores all five shared options to their defaults: null captions, no medium listener and
	 * the medium-button flag off. Without this, a custom caption keeps applying to every later
	 * confirm dialog.
	 */
	public static void exitDialogReset() {
		confirmName = null;
		mediumName = null;
		cancelName = null;
		mediumListener = null;
		isShowMediumButton = false;
	}

	public static void setConfirmName(String confirmName) {
		Alert.confirmName = confirmName;
	}

	public static void setMediumName(String mediumName) {
		Alert.mediumName = mediumName;
	}

	public static void setCancelName(String cancelName) {
		Alert.cancelName = cancelName;
	}

	public static void setMediumListener(OnClickListener mediumListener) {
		Alert.mediumListener = mediumListener;
	}

	public static void setShowMediumButton(boolean isShowMediumButton) {
		Alert.isShowMediumButton = isShowMediumButton;
	}

	/**
	 * Builds a fresh dialog_home_warn dialog on each call and replaces the static exitDialog. It
	 * fills the title and info, applies the caption overrides, wires both buttons and shows the
	 * dialog. The window is shown before setContentView, then sized to Configure.getDialogWidth
	 * with wrapped height. The cast means context must be an Activity. The back key and outside
	 * touches cancel it, and the returned dialog is already on screen.
	 */
	public static Dialog getCommonExitDialog(final Context context,String titleStr, String infoStr,
			OnClickListener confirmListener, OnClickListener cancelListener) {

	
		exitDialog = new Dialog(context, R.style.dialog);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setCancelable(true);
		    exitDialog.setCanceledOnTouchOutside(true);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_warn, null);
			Button confirm = (Button) view.findViewById(R.id.warn_confirm);
			Button cancel = (Button) view.findViewById(R.id.warn_cancel);
			TextView info = (TextView) view.findViewById(R.id.home_dialog_info);
			TextView title = (TextView) view.findViewById(R.id.title);
			
			if(confirmName != null) {
				confirm.setText(confirmName);
			} 
			
			if(cancelName != null) {
				cancel.setText(cancelName); 
			}

			title.setText(titleStr);
			info.setText(infoStr);

			confirm.setOnClickListener(confirmListener);
			cancel.setOnClickListener(cancelListener);
			
			if(exitDialog != null && !exitDialog.isShowing())
				exitDialog.show();
			exitDialog.setContentView(view);
			WindowManager.LayoutParams params = exitDialog.getWindow()
					.getAttributes();
			params.width = Configure.getDialogWidth((Activity)context);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			exitDialog.getWindow().setAttributes(params);

			return exitDialog;
		
	}
	
	/**
	 * Returns null when mContext is null or an earlier error dialog is still showing, so errors
	 * never stack dialogs. Otherwise it builds a new dialog_error_exit dialog but does not show
	 * it; the caller must call show. isCancel sets both back-key and outside-touch cancelling, and
	 * only the confirm button gets a listener here.
	 */
	public static Dialog getErrorExitDialog(final Context mContext,
			String titleStr, String errorInfo,
			OnClickListener onConfirmClickListener, boolean isCancel) {
		
		if (mContext != null) {
			if (errorExitDialog == null || !errorExitDialog.isShowing()) {
				errorExitDialog = new Dialog(mContext, R.style.dialog);
				errorExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				errorExitDialog.setCancelable(isCancel);
				errorExitDialog.setCanceledOnTouchOutside(isCancel);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.dialog_error_exit, null);
				Button confirm = (Button) view.findViewById(R.id.warn_confirm);
				Button cancel = (Button) view.findViewById(R.id.warn_cancel);
				TextView info = (TextView) view
						.findViewById(R.id.home_dialog_info);
				TextView title = (TextView) view.findViewById(R.id.title);
				
				if(confirmName != null) {
					confirm.setText(confirmName);
				}
				
				if(cancelName != null) {
					cancel.setText(cancelName);
				}
				
				title.setText(titleStr);
				info.setText(errorInfo);

				confirm.setOnClickListener(onConfirmClickListener);

				errorExitDialog.setContentView(view);
				WindowManager.LayoutParams params = errorExitDialog.getWindow()
						.getAttributes();
				// Three quarters of the screen width in integer math; for example, a 1080 px
				// screen gives 1080 * 3 / 4 = 810 px. The cast means mContext must be an Activity.
				params.width = Configure.getScreenWidth((Activity)mContext) * 3 / 4;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				errorExitDialog.getWindow().setAttributes(params);

				return errorExitDialog;
			}
		}
		
		return null;
	}
}
