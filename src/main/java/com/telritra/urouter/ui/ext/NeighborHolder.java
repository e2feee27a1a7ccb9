/*
 * Holds the two text views of one neighbor row and the entity shown in it, so the adapter, acting
 * as click listener, can get back to the row's data through a clicked view's tag.
 */
package com.telritra.urouter.ui.ext;

import android.view.View;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.ExploreNeighbor;
import com.telritra.urouter.utils.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class NeighborHolder {
	
	@ViewInject(R.id.neighbor_nick)
	TextView nick;
	@ViewInject(R.id.neighbor_focus)
	TextView focus;
	private ExploreNeighborExAdapter mAdapter;
	private ExploreNeighbor mData;
	
	public NeighborHolder(ExploreNeighborExAdapter adapter){
		mAdapter = adapter;
	}
	
	/**
	 * Must run once on each inflated row before any click arrives: it binds the annotated fields
	 * from the view, so nick and focus are null until then.
	 */
	public void setContentView(View view){
		ViewUtils.inject(this,view);
		UIUtil.setFont(view);
		// The tag on each clickable view is this holder, which lets the adapter call getData() for
		// the row that was clicked.
		focus.setTag(this);
		focus.setOnClickListener(mAdapter);
		nick.setTag(this);
		nick.setOnClickListener(mAdapter);
	}
	
	public void setData(ExploreNeighbor data){
		mData = data;
	}
	public ExploreNeighbor getData(){
		return mData;
	}
}
