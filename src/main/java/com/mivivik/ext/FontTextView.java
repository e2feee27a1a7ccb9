/*
 * A TextView that applies a typeface loaded from the app's assets, taking the asset path from the
 * view's FontTextView XML attribute.
 */
package com.mivivik.ext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivivik.R;
import com.mivivik.util.StringUtil;

public class FontTextView extends TextView {
	
	private String fontFileName; 
	
	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
		// Index 0 is the first attribute of the FontTextView styleable; the value is null when it
		// is not set in XML.
		fontFileName = typedArray.getString(0);
		typedArray.recycle();
		
		setFont(context);
	}
	public FontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void setFont(Context context) {
		// Skips loading when StringUtil.isNull reports the name, which keeps the default typeface.
		if (!StringUtil.isNull(fontFileName)) {
	        // The name is a path relative to the assets folder, and each view creates its own
	        // Typeface.
	        Typeface fontType = Typeface.createFromAsset(context.getAssets(), fontFileName);
	        setTypeface(fontType);
		}
	 }
}
