/*
 * A tab header with an underline above a ViewPager. initView inflates the layout, reads the styled
 * attributes, adds the underline view, and listens to header scrolling and layout passes.
 * initPagerData builds one TextView per tag and installs the adapter. It also installs a page
 * listener that recolours the selected title, scrolls the header by one tab width when needed and
 * moves the underline, then forwards each event to mPageChangeListener. On each layout pass,
 * tabWidth is recomputed from the header width, and the titles and underline are resized whenever
 * it changes.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.view.HorizontalScrollViewEx;
import com.mivivik.util.ImageUtil;
import com.mivivik.util.LogUtil;

import java.util.List;

public class TabViewPager extends LinearLayout {

	private static String TAG = "TabViewPager";
	
	/**
	 * The left inset of the underline, in dp. The field is static, so setting it to 0 in
	 * setLineLayout changes it for every TabViewPager in the process.
	 */
	private static int TAB_PADDING = 8;
	
	private ViewPager mContentPager;
	private HorizontalScrollViewEx  mTitleScroll;
	private LinearLayout mTitleLayout;
	private LinearLayout mLineLayout;
	private View mLine;
	
    private ViewPager.OnPageChangeListener mPageChangeListener;
    
    
    private TextView mSelectedText = null;
    private int mSelectedColor;
    private int mUnSelectedColor;
    private float mTextSize;
    private int lineStyle;
    
    /**
     * The number of tabs that fit across the header before it scrolls, used when needScroll is
     * set.
     */
    private int showTabCount = 3;
    private boolean needScroll;
    /**
     * Starts at 1 px, which is the width new titles get until the first layout pass computes the
     * real width.
     */
    private int tabWidth = 1;
    
    /**
     * The number of titles last built. It is not reset when the header is hidden for one tag or
     * none.
     */
    int titleCount = 0;
    
	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public ViewPager getContentPager() {
		return mContentPager;
	}
	
	public void initPagerData(PagerAdapter adapter, List<String> tabTagList) {
		// Read before the adapter is replaced, so the same page stays selected if it still exists.
		int currIndex = mContentPager.getCurrentItem();
		buildTabTitleView(tabTagList);
		
		mContentPager.setAdapter(adapter);
		mContentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageScrolled(arg0, arg1, arg2);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageScrollStateChanged(arg0);	
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				/**
				 * buildTabTitleView() 判断是否显示标题头，所以这里要判断，否则会报异常
				 */
				if(findViewById(R.id.ext_tabhead).getVisibility() == View.VISIBLE){
					if (mSelectedText != null) {
						mSelectedText.setTextColor(mUnSelectedColor);
					}
					
					// The page index is used directly as a child index, which relies on one title
					// per page in the same order.
					mSelectedText = (TextView) mTitleLayout.getChildAt(arg0);
					mSelectedText.setTextColor(mSelectedColor);			

					// 调整显示位置
					adjustTabView();
				}
				
				if (mPageChangeListener != null) {
					mPageChangeListener.onPageSelected(arg0);
				}
			}
			
			// The visible width is taken from mLineLayout. For example, with scrollX 300 and a
			// title whose left edge is 250, 250 - 300 < 0, so the header scrolls left by one
			// tabWidth. A title running past the right edge makes it scroll right.
			private void adjustTabView() {
				
				int totalShowWidth = mLineLayout.getWidth();
				if (mSelectedText.getLeft() - mTitleScroll.getScrollX() < 0) {
					mTitleScroll.smoothScrollBy(- tabWidth, 0);
				} else if (mSelectedText.getRight() - mTitleScroll.getScrollX() > totalShowWidth){
					mTitleScroll.smoothScrollBy(tabWidth, 0);
				}
				setLineLayout();
			}
		});
		
		// 当前页越界时回到第一页
		if (currIndex > tabTagList.size() - 1 || currIndex < 0) {
			currIndex = 0;
		}
		// A valid index that is already current may not fire onPageSelected. buildTabTitleView has
		// already selected that title in that case.
		mContentPager.setCurrentItem(currIndex);
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		mPageChangeListener = l;
	}
	
	public void setSelectedColor(int color) {
		mSelectedColor = color;
		if (mSelectedText != null) {
			mSelectedText.setTextColor(mSelectedColor);
		}
		
		// The underline takes the selected colour only once a title has been selected.
		if (mSelectedText != null && mLine != null) {
			mLine.setBackgroundColor(color);
		}
	}
	
	public void buildTabTitleView(List<String> tabTagList) {
		// Existing titles are removed first, so calling this again replaces the header instead of
		// adding to it.
		mTitleLayout.removeAllViews();
		int currIndex = mContentPager.getCurrentItem();
		// With zero or one tag the whole header is hidden and titleCount keeps its old value.
		// onPageSelected checks the header visibility before it touches any tab.
		if (tabTagList == null || tabTagList.size() <= 1) {
			LogUtil.trace(TAG, "<func: initPagerData  invisible title");
			findViewById(R.id.ext_tabhead).setVisibility(View.GONE);
			return;
		}
		
		titleCount = tabTagList.size();
		for (int i = 0; i < titleCount; i++) {
			String tag = tabTagList.get(i);
			TextView title = createTitleTextView();
			// Starts with the current tabWidth and a weight of 1. calcTabWidth later sets the
			// exact width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					tabWidth, LayoutParams.WRAP_CONTENT, 1.0f);
			title.setText(tag);
			title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The child index is read when the click happens, so it stays correct after a
					// rebuild.
					mContentPager.setCurrentItem(mTitleLayout.indexOfChild(v));
				}
			});
			mTitleLayout.addView(title, params);
		}
		
		// Uses the pager's current index. If that index is at or beyond the new tag count,
		// the first tab is selected instead.
		if (currIndex >= titleCount) {
			currIndex = 0;
		}
		mSelectedText = (TextView) mTitleLayout.getChildAt(currIndex);
		mSelectedText.setTextColor(mSelectedColor);
		setLineLayout();
	}
	
	/**
	 * Moves the underline under the selected title using left padding on the line row. For
	 * example, a title left edge of 200, TAB_PADDING of 8 dp (16 px at density 2) and scrollX 100
	 * give a padding of 116.
	 */
	private void setLineLayout() {
		if(lineStyle != 0){
			TAB_PADDING = 0;
		}
		
		int paddingLeft = mSelectedText.getLeft() + ImageUtil.dp2px(getContext(), TAB_PADDING)
				- mTitleScroll.getScrollX();
		mLineLayout.setPadding(paddingLeft, 0, 0, 0);
		mLineLayout.updateViewLayout(mLine, mLine.getLayoutParams());
	}
	
	private TextView createTitleTextView() {
		TextView title = new TextView(getContext());
		title.setGravity(Gravity.CENTER);
		int padding = ImageUtil.dp2px(getContext(), 8.0f);
		title.setPadding(padding, 0, padding, 0);
		title.setSingleLine(true);
		title.setTextColor(mUnSelectedColor);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		return title;
	}
	
	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.ext_tabviewpager, 
				this, true);
		
		mContentPager = (ViewPager) findViewById(R.id.ext_tabPager);

		mTitleScroll = (HorizontalScrollViewEx) findViewById(R.id.ext_tabScroll);
		mTitleLayout = (LinearLayout) findViewById(R.id.ext_tabTitles);
		mLineLayout = (LinearLayout) findViewById(R.id.ext_tabLine);
		
		// The attributes below are read by index 0 to 5 of R.styleable.TabViewPager, not by name.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, 
				R.styleable.TabViewPager);
		
		// title的颜色
		mUnSelectedColor = typedArray.getColor(2, 
				getContext().getResources().getColor(R.color.terminal_text_black));
		mSelectedColor = typedArray.getColor(1, 
				getContext().getResources().getColor(R.color.tab_selected));
		// title的字体大小
		mTextSize = typedArray.getDimensionPixelSize(3, 
				42);
		
		lineStyle = typedArray.getInt(4, 0);
		
		needScroll = typedArray.getBoolean(5, true);
		// Index 0 is read and the result is discarded.
		typedArray.getInt(0, 0);
		
		typedArray.recycle();
		
		// Style 1 removes the header's side margins and pins the line row to the parent's bottom,
		// instead of placing it below the titles.
		if(lineStyle == 1){
			//把左右margin去掉
			ViewGroup.MarginLayoutParams  topParam= (ViewGroup.MarginLayoutParams) findViewById(R.id.ext_tabhead).getLayoutParams();
			topParam.leftMargin =0;
			topParam.rightMargin = 0;
			RelativeLayout.LayoutParams lineParam = (RelativeLayout.LayoutParams) mLineLayout.getLayoutParams();
			lineParam.getRules()[RelativeLayout.BELOW] = 0;
			lineParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
		}
		
		mLine = new View(getContext());
		mLine.setBackgroundColor(mSelectedColor);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, ImageUtil.dp2px(getContext(), 2.0f));
		mLineLayout.addView(mLine, params);

		// Keeps the underline under the selected title while the header scrolls.
		mTitleScroll.setOnScrollChangedListener(new HorizontalScrollViewEx.OnScrollChanged() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				setLineLayout();
			}
		});
		
		// Runs on every layout pass. Views are updated only when the computed width changes, which
		// stops the updates from repeating on each pass.
		mTitleLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private void calcTabWidth() {
						if (titleCount < 1) { // 没有标题时不计算
							return;
						}
						
						int calcWidth;
						if (needScroll && titleCount > showTabCount) {
							// For example, with a width of 1000 and 5 titles, 1000 / 3.3 gives
							// 303, so about three and a third tabs are visible. Otherwise the
							// width is split evenly: 900 across 3 titles is 300 each.
							calcWidth = (int) (mLineLayout.getWidth() / (showTabCount + 0.3f));
						} else {
							calcWidth = mLineLayout.getWidth() / titleCount;
						}
						if (calcWidth != tabWidth) {
							tabWidth = calcWidth;
							
							LogUtil.trace(TAG, "<func: onGlobalLayout> title width:" + tabWidth);
							for (int i = 0; i < mTitleLayout.getChildCount(); i++) {
								View title = mTitleLayout.getChildAt(i);
								title.getLayoutParams().width = tabWidth;
								mTitleLayout.updateViewLayout(title, title.getLayoutParams());
							}
							
							// 更新Line样式
							mLine.getLayoutParams().width = tabWidth - 
									ImageUtil.dp2px(getContext(), TAB_PADDING) * 2;
							mLineLayout.updateViewLayout(mLine, mLine.getLayoutParams());
						}
					}
					@Override
					public void onGlobalLayout() {
						calcTabWidth();
					}
		});
	}
	
	/**
	 * Null until a header with at least two titles has been built.
	 */
	public TextView getCurTitleView() {
		return mSelectedText;
	}
	
}
