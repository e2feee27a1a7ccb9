/*
 * Hosts three explore tabs in one content area and forwards every handler message to the tab
 * fragment currently shown. initial() checks the second tab button, which fires the checked-change
 * listener that builds and shows that tab's fragment. It also requests neighbor details for the
 * current router MAC. Each fragment is created on its first selection, kept in mFrgMap by button
 * id and reused afterwards.
 */
package com.telritra.urouter.ui.act;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.fragment.ExploreCommunityFragment;
import com.telritra.urouter.ui.fragment.ExploreNeighborFragment;
import com.telritra.urouter.ui.fragment.ExploreRecentlyOnlineFragment;
import com.telritra.urouter.ui.fragment.UBaseFragment;
import com.telritra.urouter.utils.MessageHandle;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.act_explore_main)
public class PluginExploreMain extends UBaseAct {

    private static final String TAG = "PluginExploreMain";

    @ViewInject(R.id.explore_tab_layout)
    RadioGroup mTabBar;

    /**
     * Fragments keyed by tab button id; entries are added lazily and never removed.
     */
    private Map<Integer, UBaseFragment> mFrgMap;
    private UBaseFragment mCurFrg;

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false while no tab has been shown yet.
        return mCurFrg != null ? mCurFrg.handleMessage(msg) : false;
    }

    @Override
    protected void addEvent() {
    }

    @Override
    protected void initial(Bundle savedInstanceState) {
        super.initial(savedInstanceState);

        // The map has to exist before the tab is checked below, because checking fires
        // onCheckedChanged, which reads it.
        mFrgMap = new HashMap<Integer, UBaseFragment>();

        // Child index 1 is the second tab in the layout, and the cast needs it to be a
        // RadioButton.
        RadioButton btnButton = (RadioButton) mTabBar.getChildAt(1);
        btnButton.setChecked(true);

        MessageHandle.getInstance().onGetNeighborDetail(MessageHandle.getInstance().getRouterMac());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    @OnCompoundButtonCheckedChange({ R.id.explore_tab_neighbor,
	    R.id.explore_tab_recently_online, R.id.explore_tab_community })
    private void onCheckedChanged(CompoundButton buttonView,
	    boolean isCheck) {
	// Unchecking also fires this listener, so only the newly checked button acts.
	if (isCheck) {
	    UBaseFragment tmpFrg = mFrgMap.get(buttonView.getId());
	    if (tmpFrg == null) {
		switch (buttonView.getId()) {
		case R.id.explore_tab_neighbor:
		    tmpFrg = new ExploreNeighborFragment();
		    mFrgMap.put(R.id.explore_tab_neighbor, tmpFrg);
		    break;
		case R.id.explore_tab_recently_online:
		    tmpFrg = new ExploreRecentlyOnlineFragment();
		    mFrgMap.put(R.id.explore_tab_recently_online, tmpFrg);
		    break;
		case R.id.explore_tab_community:
		    tmpFrg = new ExploreCommunityFragment();
		    mFrgMap.put(R.id.explore_tab_community, tmpFrg);
		    break;
		}
	    }

	    // Reselecting the shown fragment does nothing. executePendingTransactions applies the
	    // replace at once, so the fragment is attached before mCurFrg points at it and messages
	    // reach it.
	    if (tmpFrg != null && mCurFrg != tmpFrg) {
		getFragmentManager().beginTransaction()
			.replace(R.id.explore_tab_content, tmpFrg).commit();
		getFragmentManager().executePendingTransactions();
		mCurFrg = tmpFrg;
	    }
	}
    }

    public View getTabBar() {
	return mTabBar;
    }
}
