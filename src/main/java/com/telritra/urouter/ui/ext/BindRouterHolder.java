/*
 * Binds one bound-router row of a swipeable list to its views and routes the row's clicks to the
 * owning BindRouterListAdapter. setContentView must run once after inflation: it injects the
 * annotated views, sizes the main area and tags each clickable view with this holder. setItemInfo
 * then runs for every displayed item and stores the FetchBindInfo under tag_terminal_data, which
 * the adapter's click handlers read back.
 */
package com.telritra.urouter.ui.ext;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.Configure;
import com.telritra.urouter.ui.act.BindManageAct;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.telritra.urouter.utils.UIUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BindRouterHolder extends SwipeListViewAdapter.SwipeListViewHolder {

	@ViewInject(R.id.router_name)
	TextView name;

	@ViewInject(R.id.router_state)
	TextView state;

	@ViewInject(R.id.router_name_layout)
	View nameLayout;


	@ViewInject(R.id.update_name)
	View updateName;

	@ViewInject(R.id.remove_urouter)
	View releaseBind;

	@ViewInject(R.id.more_info)
	ImageView more;

	@ViewInject(R.id.main_layout)
	View mainLayout;


	private BindRouterListAdapter mAdapter;
	private BindManageAct mAct;


	/**
	 * Caches the adapter's activity for the later resource and screen-width lookups, and turns on
	 * swiping for the row.
	 */
	public BindRouterHolder(BindRouterListAdapter adapter) {
		super(adapter, true);
		mAdapter = adapter;
		mAct = adapter.getAct();
		this.setSwipeEnable(true);
	}

	public void setContentView(View view) {
		ViewUtils.inject(this, view);
		UIUtil.setFont(view);
		// Making the main area exactly one screen wide means the other children of the row only
		// come into view when the row scrolls horizontally.
		mainLayout.getLayoutParams().width = Configure.getScreenWidth(mAct);

		// The plain setTag(this) calls let the adapter's onClick cast v.getTag() back to this
		// holder; the keyed tags set in setItemInfo are stored separately and do not replace it.
		mainLayout.setOnClickListener(mAdapter);
		more.setTag(this);
		more.setOnClickListener(mAdapter);
		updateName.setTag(this);
		updateName.setOnClickListener(mAdapter);
		releaseBind.setTag(this);
		releaseBind.setOnClickListener(mAdapter);
		mainLayout.setTag(this);

	}

	public void setItemInfo(RemoteMsgHelper.FetchBindInfo info) {
		// info.getMac() must not be null, or equals throws; a match with MessageHandle's router
		// MAC marks the router currently in use.
		boolean isCurrent=info.getMac().equals(MessageHandle.getInstance().getRouterMac());
		int textColor=mAct.getResources().getColor(isCurrent?R.color.bind_current:R.color.terminal_text_black);
		name.setTextColor(textColor);
		state.setTextColor(textColor);
		name.setText(info.getName());
		// The state label is shown only for offline routers.
		state.setVisibility(info.isOnline()?View.GONE:View.VISIBLE);
		mainLayout.setTag(R.id.tag_terminal_data, info);
		updateName.setTag(R.id.tag_terminal_data, info);
		releaseBind.setTag(R.id.tag_terminal_data, info);

	}

}
