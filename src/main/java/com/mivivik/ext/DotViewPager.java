/*
 * A RelativeLayout that inflates a ViewPager with a row of dot images beneath it, fills the pager
 * from a caller's fragment list, and marks the current page with a filled dot. Call initPager
 * after construction: it sets the adapter, builds one empty dot per fragment plus a single filled
 * dot, and positions them. Dot positions are left margins on LayoutParams objects that are shared
 * between dots. They are recomputed on every global layout, because view widths are zero before
 * measuring. Selecting a page moves the filled dot by giving it the params of that page's dot.
 */
package com.mivivik.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivivik.R;
import com.mivivik.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * the base viewpager, just support the dot indicator below the view pager
 *
 */
public class DotViewPager extends RelativeLayout {
	private static String TAG = "DotViewPager";
	private ViewPager mPager;
	private List<Fragment> mFrgList;
	private ImageView mCurrDot;
	private RelativeLayout mDotLayout;
	/**
	 * Holds one empty dot per page, with the list index equal to the page index.
	 */
	private List<ImageView> mBackDots = new ArrayList<ImageView>();
	/**
	 * Holds the layout params for the dots in mBackDots, in the same order; the filled dot reuses
	 * these same objects, so margins set here position both.
	 */
	private List<LayoutParams> mParams = new ArrayList<LayoutParams>();
	
	@SuppressLint("NewApi")
	public DotViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}
	public DotViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	public DotViewPager(Context context) {
		super(context);
		
		initView();
	}
	
	public void initPager(FragmentManager fm, List<Fragment> frgList) {
		mFrgList = frgList;
		mPager.setAdapter(new DotFragmentPageAdapter(fm, mFrgList));
		
		// Dots are only built for two or more fragments.
		initDotLayout(mFrgList.size());
		// This first pass usually runs before layout, when widths are still zero; the global
		// layout listener repeats it with real sizes.
		calcDotPos();
		
		invalidate();
	}
	
	public class DotFragmentPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFrgList;
		
		public DotFragmentPageAdapter(FragmentManager fm, List<Fragment> frgList) {
			super(fm);
			mFrgList = frgList;
		}
		
		@Override
		public int getCount() {
			return mFrgList == null ? 0 : mFrgList.size();
		}
		@Override
		public Fragment getItem(int index) {
			return mFrgList == null ? null : mFrgList.get(index);
		}
		
	}
	
	/**
	 * init view which contains a pager and a relative layout that represents dots
	 * 
	 */
	private void initView() {
		LogUtil.trace(TAG, "<func: initView> enter");
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.ext_dotpager, this, true);
		
		initPagerLayout();
	}
	
	/**
	 * init view pager
	 * 
	 */
	private void initPagerLayout() {
		LogUtil.trace(TAG, "<func: initPagerLayout> enter");
		
		mPager = (ViewPager) findViewById(R.id.ext_pager);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Reuses the selected dot's params object, so the filled dot takes that dot's left
				// margin and is drawn on top of it.
				mCurrDot.setLayoutParams(mParams.get(index));
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * specific count event will trigger the global layout listener, so that we can get
	 * the real target width and height
	 * 
	 * @param dotCount
	 */
	private void initDotLayout(int dotCount) {
		LogUtil.trace(TAG, "<func: initDotLayout> enter");
		
		// With one page or none, no dots are created and mDotLayout and mCurrDot stay unset.
		if (dotCount <= 1) {
			return;
		}
		
		mDotLayout = (RelativeLayout) findViewById(R.id.ext_dots);
		
		// Recomputes margins once real widths are known and again on every later layout pass.
		mDotLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				calcDotPos();
			}
		});
		
		mBackDots.clear();
		mParams.clear();
		for (int i = 0; i < dotCount; i++) {
			ImageView mBackDot = new ImageView(getContext());
			mBackDot.setImageResource(R.drawable.dot_empty);
			mBackDots.add(mBackDot);
			
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mParams.add(param);
			
			mDotLayout.addView(mBackDots.get(i), mParams.get(i));
		}
		
		mCurrDot = new ImageView(getContext());
		mCurrDot.setImageResource(R.drawable.dot_full);
		// Added after the empty dots so it draws above them; it starts on page 0 by sharing that
		// dot's params.
		mDotLayout.addView(mCurrDot, mParams.get(0));
		
		LogUtil.trace(TAG, "<func: initDotLayout> mDotLayout.height" + mDotLayout.getHeight());
		
	}
	/**
	 * calculate all the pos of the all the dots, and set margins
	 * 
	 */
	private void calcDotPos() {
		int dotCount = mBackDots.size();
		
		if (dotCount <= 1) {
			return;
		}
		
		// Uses the width of the whole DotViewPager, not the width of the dot layout.
		int totalWidth = getWidth();
		int vWidth = mBackDots.get(0).getWidth();
		// The gap is two thirds of a dot width in integer pixels; for example, 12 px dots give an
		// 8 px gap.
		int interSpace = vWidth * 2 / 3;
		// Centers the row: for a width of 300 with 3 dots of 12 px and 8 px gaps, (300 - 36 - 16)
		// / 2 = 124.
		int startSpace = (totalWidth - vWidth * dotCount - interSpace * (dotCount - 1)) / 2;
		
		for (int i = 0; i < dotCount; i++) {
			// Each dot sits one dot width plus one gap to the right of the previous one; the
			// example above gives margins of 124, 144 and 164.
			mParams.get(i).setMargins(startSpace + i * (vWidth + interSpace), 0, 0, 0);
		}
		
		LogUtil.trace(TAG, "<func: initDotLayout> mDotLayout.height" + mDotLayout.getHeight());
	}
}
