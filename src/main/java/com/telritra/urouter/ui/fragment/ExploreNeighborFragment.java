/*
 * Shows neighbor entries in an expandable list whose ExploreNeighborExAdapter is created in
 * initContent and receives every message the fragment handles. A no-data hint is shown or hidden
 * from the neighbor list in the shared data store, and onResume asks the adapter to refresh its
 * rows.
 */
package com.telritra.urouter.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.ExploreNeighbor;
import com.telritra.urouter.ui.ext.ExploreNeighborExAdapter;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.util.LogUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class ExploreNeighborFragment extends UBaseFragment {
	private static final String TAG = ExploreNeighborFragment.class.getSimpleName();
	
	private ExpandableListView mELV;
    private ExploreNeighborExAdapter mExAdapter;
	private RelativeLayout mrlNoData;
	
	@Override
	public boolean handleMessage(Message msg) {
		// Forwards to the adapter, which exists only after initContent has run; the result is
		// false whatever the adapter does.
		mExAdapter.handleMessage(msg);
		return false;
	}


	@Override
	public View initContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mContent = inflater.inflate(R.layout.fragment_explore_neighbor, null);
        ViewUtils.inject(this, mContent);
		mELV = (ExpandableListView)mContent.findViewById(R.id.elv_explore_neighbor);
        mExAdapter = new ExploreNeighborExAdapter(getActivity(), mELV);
        mELV.setAdapter(mExAdapter);
		judgeNoData();

		LogUtil.trace(TAG, "<Func initContent> enter.");
		return mContent;
	}
	
	/**
	 * Runs only from initContent, so the hint reflects the list at creation and is not rechecked
	 * on messages or resume.
	 */
	private void judgeNoData() {
		if(mContent!=null){
			List<ExploreNeighbor> list = MessageHandle.getInstance().getDataStore().getExploreNeighborList();
			mrlNoData = (RelativeLayout)mContent.findViewById(R.id.rl_neighbor_nodata_hint);
			if(list!=null && list.size()>0){
				mrlNoData.setVisibility(View.GONE);
			}else{
				mrlNoData.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    mExAdapter.notifyDataSetChanged();

	}
}
