/*
 * Fills a community statistics page from the ExploreCommunity held in the shared data store: the
 * community type, the top entry's device type and rate, and three ring progress views. initContent
 * builds and fills the view once, and handleMessage repeats the fill when the community-data-ok
 * message arrives. After each fill, judgeNoData switches between a no-data hint and the chart
 * sections, depending on whether the detail list has entries. A tap on the share text passes the
 * main layout to ShareUtil's screenshot share.
 */
package com.telritra.urouter.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.ExploreCommunity;
import com.telritra.urouter.ui.ext.StatisticCircleProgress;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.ShareUtil;
import com.telritra.urouter.utils.StringUtil;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ExploreCommunityFragment extends UBaseFragment{
	
	private static final String TAG = SmartPluginFragment.class.getSimpleName();

	@ViewInject(R.id.tv_nodata_hint)
	private TextView mtvNoData;
	
	@ViewInject(R.id.circle_progress_blue)
	private StatisticCircleProgress mCircle_blue;
	
	@ViewInject(R.id.circle_progress_green)
	private StatisticCircleProgress mCircle_green;

	@ViewInject(R.id.circle_progress_green_light)
	private StatisticCircleProgress mCircle_green_light;

	@ViewInject(R.id.tv_community_name)
	private TextView community_name;
	
	@ViewInject(R.id.tv_most_rate_value)
	private TextView most_rate_value;
	
	@ViewInject(R.id.tv_most_rate_company)
	private TextView most_rate_company;
	
	@ViewInject(R.id.tv_rate_blue)
	private TextView rate_blue;
	
	@ViewInject(R.id.tv_rate_green)
	private TextView rate_green;
	
	@ViewInject(R.id.tv_rate_green_light)
	private TextView rate_green_light;
	
	@ViewInject(R.id.tv_company_blue)
	private TextView company_blue;
	
	@ViewInject(R.id.tv_company_green)
	private TextView company_green;

	@ViewInject(R.id.tv_company_green_light)
	private TextView company_green_light;

	@ViewInject(R.id.rl_community_main)
	private RelativeLayout share;
	
	@ViewInject(R.id.ll_community_type)
	private LinearLayout ll_community_type;
	
	@ViewInject(R.id.rl_community_circle)
	private RelativeLayout rl_community_circle;
	
	@ViewInject(R.id.ll_rate_dot)
	private LinearLayout ll_rate_dot;
	
	@ViewInject(R.id.v_last)
	private View v_last;
	
	@Override
	public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case MessageUtil.MSG_GET_EXPLOR_COMMUNITY_OK:
            	initControls();
            	judgeNoData();
                break;
        }
        return false;
	}

	/**
	 * Reads detail entries 0, 1 and the last one. Entry 0 feeds the top-rate fields and the blue
	 * ring, and entry 1 feeds the green ring. The last entry only names the light-green slice,
	 * whose rate is whatever entries 0 and 1 leave of 100. A list with a single entry throws at
	 * get(1), and the catch below logs it, so the texts set before that point stay and the rings
	 * are not updated.
	 */
	public void initControls() {
		ExploreCommunity NCI = MessageHandle.getInstance().getDataStore().getExploreCommnity();
		if (NCI == null) return;
		
        try {
			community_name.setText(NCI.getCommnunityType());
			
			// A missing or empty list returns after the community name is shown, leaving the rate
			// fields untouched.
			if (NCI.getDetailList() == null || NCI.getDetailList().size() <= 0) {return;}
			most_rate_company.setText(NCI.getDetailList().get(0).deviceType);
			most_rate_value.setText(NCI.getDetailList().get(0).deviceRate);

			rate_blue.setText(NCI.getDetailList().get(0).deviceRate);
			company_blue.setText(NCI.getDetailList().get(0).deviceType);

			rate_green.setText(NCI.getDetailList().get(1).deviceRate);
			company_green.setText(NCI.getDetailList().get(1).deviceType);
			
			// Example: rates "45%" and "30%" give 100 - 30 - 45 = 25, which is shown as "25%" and
			// used as the light-green ring's main progress.
			int otherRate = 100 - getRate(NCI.getDetailList().get(1).deviceRate) - getRate(NCI.getDetailList().get(0).deviceRate);
			rate_green_light.setText(otherRate + "%");
			company_green_light.setText(NCI.getDetailList().get(NCI.getDetailList().size() - 1).deviceType);

		    //main progress, sub progress
			mCircle_green_light.setMainProgress(otherRate);
			mCircle_green_light.setSubProgress(100);
			int color = getActivity().getResources().getColor(R.color.plugin_explore_community_green_light);
			// Each ring gets its own first setParam value (20, -60, 45) and the same color for
			// both color arguments. Each ring's sub progress is fixed at 100.
			mCircle_green_light.setParam(20, color, color);
			
			//main progress, sub progress
			mCircle_green.setMainProgress(getRate(NCI.getDetailList().get(1).deviceRate));
			mCircle_green.setSubProgress(100);
			color = getActivity().getResources().getColor(R.color.plugin_explore_community_green);
			mCircle_green.setParam(-60, color, color);

			//main progress, sub progress
			mCircle_blue.setMainProgress(getRate(NCI.getDetailList().get(0).deviceRate));
			mCircle_blue.setSubProgress(100);
			color = getActivity().getResources().getColor(R.color.plugin_explore_community_blue);
			mCircle_blue.setParam(45, color, color);
			
		} catch (Exception e) {
			LogUtil.warn(TAG, "catch exception:" + e.toString());
		}
	}

	/**
	 * Drops the last character, such as the percent sign, and parses the rest: "45%" becomes "45"
	 * and then 45. A string that StringUtil.isNull rejects gives 0. Text that is not a number
	 * after the cut makes parseInt throw NumberFormatException, which the catch in initControls
	 * absorbs.
	 */
	private int getRate(String strRate) {
		int i = 0;
		if(!StringUtil.isNull(strRate)){
			String tmpString = strRate.substring(0, strRate.length() - 1);
			i = Integer.parseInt(tmpString);
		}
		return i;
	}

	@OnClick({R.id.tv_community_share})
	private void onClick(View v) {	
		switch (v.getId()) {
			case R.id.tv_community_share:
			    // Passes the parent and the rl_community_main layout, plus a title and an empty
			    // final argument, to ShareUtil's screenshot share.
			    ShareUtil.getInstance().shareScreenShotPic(mParent, share, "分享到:", "");
			    break;
		}
	}
	
	@Override
	public View initContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContent = inflater.inflate(R.layout.fragment_explore_community, null);
		ViewUtils.inject(this, mContent);
		UIUtil.setFont(mContent);		
		initControls();
		judgeNoData();

		LogUtil.trace(TAG, "<Func initContent> enter.");
		return mContent;
	}
	
	/**
	 * The mContent guard means that a call made before initContent has built the view does
	 * nothing. The hint view is looked up again on each call. The data test matches the early
	 * return in initControls, so only a non-empty detail list shows the chart sections.
	 */
	private void judgeNoData() {
		if(mContent!=null){
			ExploreCommunity NCI = MessageHandle.getInstance().getDataStore().getExploreCommnity();
			mtvNoData = (TextView)mContent.findViewById(R.id.tv_nodata_hint);
			if(NCI!=null && NCI.getDetailList()!=null && NCI.getDetailList().size()>0){
				mtvNoData.setVisibility(View.GONE);
				ll_community_type.setVisibility(View.VISIBLE);
				rl_community_circle.setVisibility(View.VISIBLE);
				ll_rate_dot.setVisibility(View.VISIBLE);
				v_last.setVisibility(View.VISIBLE);
			}else{
				mtvNoData.setVisibility(View.VISIBLE);
				ll_community_type.setVisibility(View.GONE);
				rl_community_circle.setVisibility(View.GONE);
				ll_rate_dot.setVisibility(View.GONE);
				v_last.setVisibility(View.GONE);
			}
		}
	}

}
