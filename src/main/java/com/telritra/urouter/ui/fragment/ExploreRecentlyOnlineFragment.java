/*
 * Shows recently online entries in a list backed by ExploreRecentAdapter and toggles a no-data
 * hint from the recent list held in the shared data store. The list and hint are set up once in
 * initContent. handleMessage ignores every message, so neither is refreshed from this class after
 * creation.
 */
package com.telritra.urouter.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.ExploreRecent;
import com.telritra.urouter.ui.ext.ExploreRecentAdapter;
import com.telritra.urouter.utils.MessageHandle;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class ExploreRecentlyOnlineFragment extends UBaseFragment{
	
	private static final String TAG = SmartPluginFragment.class.getSimpleName();
	private ListView mELV;
    private ExploreRecentAdapter mAdapter;
	private RelativeLayout mrlNoData;
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	@Override
	public View initContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContent = inflater.inflate(R.layout.fragment_explore_recently_online, null);
		ViewUtils.inject(this, mContent);
		mELV = (ListView)mContent.findViewById(R.id.recent_list_view);
		mAdapter = new ExploreRecentAdapter(getActivity());
		mELV.setAdapter(mAdapter);
		judgeNoData();
		return mContent;
	}
	/**
	 * A null or empty list shows the hint, and any entry hides it.
	 */
	private void judgeNoData() {
		if(mContent!=null){
			List<ExploreRecent> list = MessageHandle.getInstance().getDataStore().getExploreRecentList();
			mrlNoData = (RelativeLayout)mContent.findViewById(R.id.rl_nodata_hint);
			if(list!=null && list.size()>0){
				mrlNoData.setVisibility(View.GONE);
			}else{
				mrlNoData.setVisibility(View.VISIBLE);
			}
		}
	}
}
