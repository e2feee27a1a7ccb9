package com.telritra.urouter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// EditText that keeps the caret at the position last passed to setSelection().
public class FixedSelectionEditText extends EditText {

	private int mSelection;
	
	public FixedSelectionEditText(Context context) {
		this(context, null);
	}

	public FixedSelectionEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public FixedSelectionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setSelection(int index) {
		super.setSelection(index);
		mSelection = index;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// Any caret move or range selection away from the stored index is snapped back, so the
		// user cannot place the caret elsewhere.
		if (mSelection != selStart || mSelection != selEnd)
		{
			// Re-entrant: this triggers onSelectionChanged again, which then matches mSelection
			// and stops. Text shortened below the stored index moves it to the end.
			setSelection(Math.min(mSelection, length()));
		}
		
		super.onSelectionChanged(selStart, selEnd);
	}
	
}
