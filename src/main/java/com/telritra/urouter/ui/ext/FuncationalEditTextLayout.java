/*
 * A RelativeLayout that takes over a sibling EditText named by an attribute and adds either a
 * show-password checkbox or a clear button beside it. The constructor reads the mode and drawable
 * attributes. On the first measure it finds the EditText in the same parent, takes its layout
 * params and moves it inside itself. It then points sibling RelativeLayout rules that referred to
 * the EditText at this layout's id. From then on, focus and text callbacks keep the clear button
 * visible only in clear mode while the field is focused and not empty.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telritra.urouter.R;
import com.telritra.urouter.utils.UIUtil;

/**
 * 可切换是否显示密码的EditText，以及清空按钮
 */
public class FuncationalEditTextLayout extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
	
	/**
	 * Mode values read from attribute index 0; TYPE_SHOW_PASSWORD is the default.
	 */
	public static final int TYPE_SHOW_PASSWORD = 0;
	public static final int TYPE_CLEAR_TEXT = 1;
	
	int editResId;
	int clearBtnBgResId;
	
	private EditText mEditText;
	
	public CheckBox mShowPwd;
	public View mClearBtn;
	private int mType;
	private static int ID = 0x12345678;
	
	public FuncationalEditTextLayout(Context context) {
		this(context, null);
	}

	public FuncationalEditTextLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FuncationalEditTextLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		initView(context);
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FEditText);
		try {
			// Indexes 0, 1 and 2 follow the order of the entries in R.styleable.FEditText.
			mType 			= typedArray.getInt(0, TYPE_SHOW_PASSWORD);
			editResId 		= typedArray.getResourceId(1, 0);
			// Without an EditText reference, inflation fails at once.
			if (editResId == 0) {
				throw new RuntimeException("No edittext referenced!");
			}
			clearBtnBgResId	= typedArray.getResourceId(2, R.drawable.clear_btn_src);
		} finally {
			typedArray.recycle();
		}
		
		// An id is needed so sibling rules can anchor to this layout; each instance without an id
		// takes the next value of the static counter starting at 0x12345678.
		if (this.getId() == View.NO_ID) {
			this.setId(ID++);
		}
	}

	private void initView(Context context) {
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.func_edittext, this, true);
		mShowPwd = (CheckBox) rootView.findViewById(R.id.pwd_check);
		mShowPwd.setOnCheckedChangeListener(this);
		
		mClearBtn= rootView.findViewById(R.id.btn_clear);
		mClearBtn.setBackgroundResource(clearBtnBgResId);
		mClearBtn.setOnClickListener(this);
		
		// The checkbox is shown or hidden only here, by mode; the clear button keeps its layout
		// visibility until the first focus or text event.
		setFuncationVisibility();
	}

	boolean measured = false;
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The EditText is adopted only once, because doing so moves it out of the parent and into
		// this layout.
		if (!measured) {
			measured = true;
			attachEditText();
		}
	}
	
	protected void onAttachToWindow() {
		super.onAttachedToWindow();
	}

	private void attachEditText() {
		ViewGroup parent = (ViewGroup) getParent();

		// With no parent, mEditText stays null and the exception below is thrown.
		if (parent != null) 
			mEditText = (EditText) parent.findViewById(editResId);
		if (mEditText == null) {
			throw new RuntimeException("target edittext not found!");
		}
		boolean isFoucused = mEditText.isFocused();
		mEditText.setOnFocusChangeListener(this);
		mEditText.addTextChangedListener(this);

		// Taking the EditText's params puts this layout in the slot the field occupied.
		setLayoutParams(mEditText.getLayoutParams());
		
		parent.removeView(mEditText);
		mEditText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Index 0 places the EditText under the buttons inflated earlier, so they draw on top of
		// it.
		this.addView(mEditText, 0);
		
		/**
		 * 修复编辑框右边放置一个控件，Layout设置右边对齐，但是没有跟着移动到左边的问题
		 */
		if (parent instanceof RelativeLayout) {
			int editId = mEditText.getId();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				// The cast relies on the parent being a RelativeLayout, which the enclosing check
				// ensures.
				RelativeLayout.LayoutParams tmp = (LayoutParams) child.getLayoutParams();
				int[] rules = tmp.getRules();
				for (int j = 0; j < rules.length; j++) {
					// The rules array is indexed by verb with the anchor id as value; for example,
					// a sibling RIGHT_OF the EditText becomes RIGHT_OF this layout.
					if (rules[j] == editId) {
						tmp.addRule(j, this.getId());
					}
				}
				child.setLayoutParams(tmp);
			}
		}
		
		// Gives focus back if the field had it before being removed from its parent.
		if (isFoucused) {
			UIUtil.setEditTextFocus(mEditText);
		}
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Selection is saved and restored around setInputType so the cursor stays where it was.
		final int start = mEditText.getSelectionStart();
		final int end   = mEditText.getSelectionEnd();
		// Checked shows the text in plain form; unchecked masks it.
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked?InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_TEXT_VARIATION_PASSWORD));
		// The app font is applied again after the input type changes.
		UIUtil.setFont(mEditText);
		mEditText.setSelection(start, end);
	}

	@Override
	public void onClick(View v) {
		mEditText.setText("");
	}
	
	public void setFuncationVisibility() {
		mShowPwd.setVisibility(mType == TYPE_SHOW_PASSWORD ? VISIBLE : GONE);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		checkClearBtnVisibility();
	}

	private void checkClearBtnVisibility() {
		// All three must hold: clear mode, field focused, text not empty.
		boolean isVisible = mType == TYPE_CLEAR_TEXT && mEditText.isFocused() && mEditText.getText().length() > 0;
		mClearBtn.setVisibility(isVisible?VISIBLE:GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		checkClearBtnVisibility();
	}
}
