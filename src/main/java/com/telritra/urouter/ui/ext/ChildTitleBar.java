/*
 * A title bar view that inflates titlebar_child_act into itself and exposes its title, back area
 * and right button. When built from XML, it reads the ChildTitleBar attributes to set the title,
 * the back-area visibility, and the right button's text, visibility, background and enabled state.
 * The back area closes an open soft keyboard and then calls the hosting activity's onBackPressed,
 * so the context must be an Activity. The close button acts only when the host is a ForumAct.
 * addGoBackCustomerEvent can replace the back behaviour afterwards.
 */
package com.telritra.urouter.ui.ext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.act.ForumAct;

public class ChildTitleBar extends RelativeLayout {
    private static final String TAG = "ChildTitleBar";

    private Button mBtnLeft = null;
    private Button mBtnRight = null;
    private RelativeLayout mRLGoBack = null;
    private TextView mTvTitle = null;
    private Button mClose;

    private PopupWindow mConnectPromptPopup;

    private Context mContext;

    /**
     * Only inflates the children; no attributes are read and no default background is applied.
     */
    public ChildTitleBar(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChildTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView has to run before the attribute reads below, because they write into the inflated
     * children.
     */
    public ChildTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
        // White is applied only when neither XML nor a style gave a background.
        if (getBackground() == null)
            setBackgroundColor(mContext.getResources().getColor(R.color.white));

        // Attributes are read by index in styleable order: 0 title, 1 show back (default true), 2
        // right text, 3 show right (default false), 4 right enabled (default true), 5 right
        // background resource, where 0 means keep the current one.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ChildTitleBar);
        String titleText = a.getString(0);
        mTvTitle.setText(titleText);

        boolean isShowBackBtn = a.getBoolean(1, true);
        setLeftBtnVisible(isShowBackBtn);

        String rightBtnText = a.getString(2);
        mBtnRight.setText(rightBtnText);

        boolean isShowRightBtn = a.getBoolean(3, false);
        setRightBtnVisible(isShowRightBtn);

        int rightBtnRes = a.getResourceId(5, 0);
        if (rightBtnRes != 0) {
            mBtnRight.setBackgroundResource(rightBtnRes);
        }

        boolean rightBtnEnable = a.getBoolean(4, true);
        mBtnRight.setEnabled(rightBtnEnable);

        // The TypedArray is recycled after the last read.
        a.recycle();
    }

    public void closePrompt() {
        if (mConnectPromptPopup != null && mConnectPromptPopup.isShowing()) {
            mConnectPromptPopup.dismiss();
        }
    }

    public Button getLeftBtn() {
        return mBtnLeft;
    }

    public Button getRightBtn() {
        return mBtnRight;
    }

    /**
     * Removes the button's background and uses white text so the label reads as plain text. The
     * lint suppression covers setBackground.
     */
    @SuppressLint("NewApi")
    public void setLeftBtnText(String toShow) {
        mBtnLeft.setBackground(null);
        mBtnLeft
                .setTextColor(getResources().getColor(R.color.bhu_white));
        mBtnLeft.setText(toShow);
    }

    /**
     * INVISIBLE keeps the back area's space in the layout, unlike the right button's GONE, which
     * frees it.
     */
    public void setLeftBtnVisible(boolean isVisible) {
        if (isVisible) {
            mRLGoBack.setVisibility(View.VISIBLE);
        } else {
            mRLGoBack.setVisibility(View.INVISIBLE);
        }
    }

    public void setRightBtnVisible(boolean isVisible) {
        mBtnRight.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setRightBtnOnClickListener(OnClickListener l) {
        mBtnRight.setOnClickListener(l);
    }

    /**
     * Removes every double-quote character, so "\"Home\"" becomes Home; a null title throws.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title.replaceAll("\"", ""));
    }

    private void addEvent() {
        mRLGoBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard counts as open only when softInputMode equals
                // SOFT_INPUT_STATE_VISIBLE exactly; in that case the toggle hides it. Both casts
                // throw if the context is not an Activity.
                boolean isOpen = ((Activity) mContext).getWindow()
                        .getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
                if (isOpen) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // 软键盘打开时延迟返回
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) mContext).onBackPressed();
                    }
                }, isOpen ? 100 : 0);
            }
        });
        // Does nothing unless the hosting context is a ForumAct.
        mClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mContext instanceof ForumAct) {
                    ForumAct fa = (ForumAct) mContext;
                    fa.closeWebView();
                }

            }
        });
    }

    public void showCloseBtn() {
        mClose.setVisibility(View.VISIBLE);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.titlebar_child_act,
                this, true);

        mTvTitle = (TextView) findViewById(R.id.title_center_content);
        mRLGoBack = (RelativeLayout) findViewById(R.id.title_layout_back);
        mClose = (Button) findViewById(R.id.title_btn_close);
        mBtnLeft = (Button) findViewById(R.id.title_btn_back);
        mBtnRight = (Button) findViewById(R.id.title_right_btn);

        addEvent();

    }

    /**
     * The default back listener is replaced only while the back area is VISIBLE; the call is
     * ignored when the area is hidden, so set visibility first.
     */
    public void addGoBackCustomerEvent(OnClickListener listener) {
        if (mRLGoBack.getVisibility() == View.VISIBLE) {
            mRLGoBack.setOnClickListener(listener);
        }
    }

}
