/*
 * Lists the routers bound to the remote account and opens the flow for adding a new one. initial
 * wires an empty list to the adapter, requests the bind list for the current remote UID, and shows
 * a wait dialog. The reply arrives in handleMessage, which refills the list on success or shows a
 * toast on failure, and closes the dialog in both cases. Every message is then passed on to the
 * adapter, and the adapter's return value is used as this method's result.
 */
package com.telritra.urouter.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.ui.ext.BindRouterListAdapter;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_manage_bind)
public class BindManageAct extends UBaseAct{

	/**
	 * The adapter receives this same list object, so it is refilled in place and then shown by
	 * calling notifyDataSetChanged.
	 */
	private List<RemoteMsgHelper.FetchBindInfo> mDataList;
	private BindRouterListAdapter mAdapter;
	@ViewInject(R.id.bind_router_list)
	private ListView mListView;
	@Override
	protected void addEvent() {
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
        	case MessageUtil.MSG_FETCH_BIND_SUCCESS_R: {
        		mDataList.clear();
        		mDataList.addAll(RemoteMsgHelper.getInstance().getBindList());
            	mAdapter.notifyDataSetChanged();
        		Alert.closeDialog();
        		break;
        	}
        	case MessageUtil.MSG_FETCH_BIND_FAILED_R: {
        		ToastUtil.makeCenterText(this, "获取路由器列表失败", Toast.LENGTH_SHORT);
        		Alert.closeDialog();
        		break;
        	}
    	}
		// Runs for every message, including the two handled above, so the adapter can react to its
		// own results.
		return mAdapter.handleMessage(msg);
	}
	
	
	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		mDataList = new ArrayList<RemoteMsgHelper.FetchBindInfo>();
		mAdapter= new BindRouterListAdapter(this,mListView,mDataList); 
		mListView.setAdapter(mAdapter);
		// The request is asynchronous: the wait dialog stays up until a FETCH_BIND success or
		// failure message arrives.
		MessageHandle.getInstance().onFetchBindInfo_Remote(RemoteMsgHelper.mUID);
		Alert.showWaitDialog(this);
		
	}



	@Override
    @OnClick(R.id.title_right_btn)
	public void onClick(View v) {
    	if(isCouldClick()){
    		switch(v.getId()){
    		case R.id.title_right_btn:{//添加路由器
    			Intent intent = new Intent(this,ConnectWifiAct.class);
    			// ConnectWifiAct reads this flag and hides its remote-login link while binding a
    			// new router.
    			intent.putExtra("bind_new_router", true);
    			startActivity(intent);
    			UBaseAct.toNextAnim(this);
    			break;
				}
    		}
    	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows when returning from another screen.
		mAdapter.notifyDataSetChanged();
	}
    
}
