/*
 * Shows the devices on the router's blacklist and lets the user remove them, sending the removals
 * from a background thread in batches. Tapping a row's delete button adds its MAC to a pending
 * list, removes it from the local data store, refreshes the list at once, and starts the worker
 * thread if none exists. The worker polls every 200 ms and sends pending MACs when the wait has
 * passed, then waits 10 s before it may send again. It stops itself 30 s after its reference time.
 * handleMessage reloads the list or sets the empty view in response to data and removal results.
 */
package com.telritra.urouter.ui.act;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteConfigHelper;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.act_black_list)
public class BlackListAct extends UBaseAct {
	// 日志
	private static final String TAG = "BlackListAct";
	// 定时移出黑名单间隔时间（毫秒）
	private static final int REMOVE_BLACK_INTERVAL = 10 * 1000;
	@ViewInject(R.id.blackList_list)
	private ListView mListView;
	@ViewInject(R.id.empty_view)
	private View emptyView;
	private BlackListAdapter mAdapter;
	private List<StationInfo> mDataList;
	// 线程是否正在执行状态
	private boolean mIsThreadRunning = false;
	private RemoveBlackThread mThread = null;
	// 黑名单设备mac列表
	private List<String> mBlackListMac = new ArrayList<String>();

	@Override
	protected void addEvent() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 刷新黑名单列表
		case MessageUtil.MSG_GETBLACKLIST_OK:
		// There is no break here: after the reload, control falls into the next case so the empty
		// view is also attached.
		case MessageUtil.MSG_REMOTE_REFRESH_CONFIGS_OK: {
			List<StationInfo> tmp = MessageHandle.getInstance().getDataStore().getBlackList();
			mDataList.clear();
			mDataList.addAll(tmp);
			mAdapter.notifyDataSetChanged();
		}
		// 设置黑名单设备列表为空的显示内容
		case MessageUtil.MSG_GETBLACKLIST_FAIL: {
			if (mListView.getEmptyView() == null) {
				mListView.setEmptyView(emptyView);
			}
			break;
		}
		// 移出黑名单成功
		case MessageUtil.MSG_REMOVE_A_BLACK_OK: {
			// A removal success is handled by posting a list-reload message, which re-reads the
			// data store.
			getHandler().sendEmptyMessage(MessageUtil.MSG_GETBLACKLIST_OK);
			break;
		}
		// 移出黑名单失败
		case MessageUtil.MSG_REMOVE_A_BLACK_FAIL: {
			ToastUtil.makeCenterText(this, "删除失败", Toast.LENGTH_SHORT);
			break;
		}
		}
		return false;
	}

	@Override
	protected void initial(Bundle savedInstanceState) {
		super.initial(savedInstanceState);
		mDataList = new ArrayList<StationInfo>();
		mAdapter = new BlackListAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
		updateBlackList();
		// Attaches the empty view only once, so the list shows emptyView whenever it has no rows.
		if (mListView.getEmptyView() == null) {
			mListView.setEmptyView(emptyView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.terminal_delete: {
			// loadData stored the row's StationInfo as the button's tag.
			StationInfo station = (StationInfo) v.getTag();
			addToBlackList(station.getMac());
			// If a worker already exists, the new MAC simply joins the pending list that the
			// worker sends next.
			startRemoveBlack();
			break;
		}
		}
	}

	/**
	 * 刷新黑名单列表
	 */
	private void updateBlackList() {
		List<StationInfo> tmp = MessageHandle.getInstance().getDataStore().getBlackList();
		mDataList.clear();
		mDataList.addAll(tmp);
		mAdapter.notifyDataSetChanged();
	}

	class BlackListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<StationInfo> mDataList;

		public BlackListAdapter(Context mCtx, List<StationInfo> dataList) {
			mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDataList = dataList;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public StationInfo getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows keep their ViewHolder as the tag, so only new rows are inflated
				// and injected.
				convertView = mInflater.inflate(R.layout.item_black_list, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.loadData(mDataList.get(position));
			return convertView;
		}

		class ViewHolder {
			// 设备图标
			@ViewInject(R.id.terminal_logo)
			ImageView logo;
			// 删除按钮
			@ViewInject(R.id.terminal_delete)
			TextView delete;
			// 设备名称
			@ViewInject(R.id.terminal_name)
			TextView name;
			@ViewInject(R.id.terminal_mac)
			TextView mac;

			public ViewHolder(View contentView) {
				ViewUtils.inject(this, contentView);
				UIUtil.setFont(contentView);
			}

			public void loadData(StationInfo info) {
				logo.setImageResource(info.companyInfo.companyImgId);
				name.setText(info.getHostName());
				mac.setText(info.getMac());
				delete.setTag(info);
				// The activity itself is the listener, so taps arrive in BlackListAct.onClick.
				delete.setOnClickListener(BlackListAct.this);
			}
		}
	}

	// 定时删除黑名单
	private void startRemoveBlack() {
		// A non-null mThread means a worker is already polling, so a second one is never started.
		if (mThread == null) {
			mIsThreadRunning = true;
			mThread = new RemoveBlackThread();
			mThread.start();
		}
	}

	/**
	 * Called from the worker's own loop. Clearing the flag ends the loop at its next check, and
	 * the null lets the next delete start a new thread.
	 */
	private void stopRemoveBlack() {
		mIsThreadRunning = false;
		mThread = null;
	}

	/**
	 * 定期删除黑名单设备列表
	 */
	class RemoveBlackThread extends Thread {
		@Override
		public void run() {
			LogUtil.trace(TAG, "<func: RemoveBlackThread enter");
			long lLastTime = System.currentTimeMillis();
			while (mIsThreadRunning) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					System.out.println(e);
				}
				// After a send, lLastTime is 10 s in the future, so the thread stops about 40 s
				// after its last send. With no sends, it stops 30 s after it started.
				if (System.currentTimeMillis() - lLastTime >= (30 * 1000)) {
					stopRemoveBlack();
				}

				if (mBlackListMac.size() > 0) {
					// This is true once the current time reaches lLastTime. The first click sends
					// after about 200 ms, and later sends wait until 10 s after the previous one.
					if (System.currentTimeMillis() - lLastTime >= 0) {
						MessageHandle.getInstance().onRemoveBlack(mBlackListMac);
						clearBlackList();
						lLastTime = System.currentTimeMillis() + REMOVE_BLACK_INTERVAL;
					}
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
	}

	/**
	 * 从黑名单列表移除时调用的方法
	 * 
	 * @param mac
	 */
	private synchronized void addToBlackList(String mac) {
		mBlackListMac.add(mac);
		// Passes the whole pending list with BLACK_REMOVE, so the store drops those devices before
		// the router confirms. The list is then re-read from the store.
		MessageHandle.getInstance().getDataStore().updateBlackList(mBlackListMac, RemoteConfigHelper.BLACK_REMOVE);
		updateBlackList();
	}

	/**
	 * 清空黑名单列表
	 */
	private synchronized void clearBlackList() {
		// Synchronized on the activity, like addToBlackList, so the worker's clear and a UI-thread
		// add do not run at the same time.
		mBlackListMac.clear();
	}
}
