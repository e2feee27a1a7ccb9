/*
 * Expandable-list adapter whose groups are the neighbor entries in MessageHandle's shared data
 * store and whose children are each neighbor's detail records. Every call reads the list again
 * instead of caching it. Group rows show a vendor logo found by MAC, the name or MAC, a sighting
 * count, the terminal name and a focus marker. Child rows show the date, time span, duration and a
 * circular progress. Only a group's last child shows the extra action strip. Clicks open the
 * rename screen or request a focus change and flip the local flag at once. handleMessage flips the
 * flag back when the focus-set failure message arrives.
 */
package com.telritra.urouter.ui.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.ExploreNeighbor;
import com.telritra.urouter.entity.ExploreNeighborDetail;
import com.telritra.urouter.ui.act.UBaseAct;
import com.telritra.urouter.ui.act.UpdateNameAct;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.StringUtil;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.entity.CompanyInfo;
import com.mivivik.module.wifi.MacDBUtil;
import com.mivivik.util.DateUtil;
import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

@SuppressWarnings("unused")
public class ExploreNeighborExAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	private static final String TAG = ExploreNeighborExAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	
	private ExpandableListView mParentView;
	private Context mContext; 
	
	/**
	 * Set by every click. handleMessage uses it to find which neighbor to revert, so it refers to
	 * the most recent click, not to the request that failed.
	 */
	private NeighborHolder mCurrentHolder;
	
	public ExploreNeighborExAdapter(Context context, ExpandableListView listview) {
		mContext = context;
		mParentView = listview;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups, so the list shows nothing.
		if(MessageHandle.getInstance().getDataStore().getExploreNeighborList() != null)
			return MessageHandle.getInstance().getDataStore().getExploreNeighborList().size();
		
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ExploreNeighbor> mListGroup = MessageHandle.getInstance().getDataStore().getExploreNeighborList();
		if(mListGroup != null) {
			// groupPosition must lie inside the current list, because the list is re-read here
			// rather than snapshotted.
			List<ExploreNeighborDetail> list =  mListGroup.get(groupPosition).getDetailList();
			if (list != null) {
				return list.size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Group and child objects and ids are not exposed; the row views read the data store
		// directly.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LogUtil.debug(TAG, "<func: getGroupView> groupPosition is " + groupPosition);
		try {
			if (convertView == null) {
				// A recycled row keeps its font, which is applied only when the row is first
				// inflated.
				convertView = mInflater.inflate(R.layout.item_neighbor_listview, null);
				UIUtil.setFont(convertView);
			}
			// A new Holder is built and its views looked up on every bind, whether or not the row
			// was recycled.
			Holder holder = new Holder();
			holder.terminal_logo = (ImageView) convertView.findViewById(R.id.terminal_logo);
			holder.terminal_mac = (TextView) convertView.findViewById(R.id.terminal_mac);
			holder.online_count = (TextView) convertView.findViewById(R.id.online_count ); 
			holder.terminal_company = (TextView) convertView.findViewById(R.id.terminal_company); 
			holder.terminal_focus = (TextView) convertView.findViewById(R.id.terminal_focus_state);
			holder.expandableIV = (ImageView) convertView.findViewById(R.id.terminal_expand_info);
			
			List<ExploreNeighbor> list = MessageHandle.getInstance().getDataStore().getExploreNeighborList();
			if (list != null) {
				ExploreNeighbor eneighbor = list.get(groupPosition);
				// Any exception while binding is caught below and logged, so the row can come back
				// partly filled.
				CompanyInfo companyInfo = MacDBUtil.getInstance().getCompanyViaMac(eneighbor.getMac());
				holder.terminal_logo.setImageResource(companyInfo.companyImgId);
				// Falls back to the MAC when the neighbor has no name.
				if (StringUtil.isNull(eneighbor.getName())) {
					holder.terminal_mac.setText(eneighbor.getMac());
				} else {
					holder.terminal_mac.setText(eneighbor.getName());
				}
				// A count of 5 renders as "(5次)".
				holder.online_count.setText("("+eneighbor.getWSCount() + "次"+")");
				holder.terminal_company.setText(eneighbor.getTerminalName());
				holder.terminal_focus.setText(eneighbor.getFocus() ? "已关注" : "");
			}
			convertView.setTag(holder);
			
			// An up arrow marks an expanded group and a down arrow a collapsed one.
			if (isExpanded) {
				holder.expandableIV.setImageResource(R.drawable.ico_arrow_up);
			} else {
				holder.expandableIV.setImageResource(R.drawable.ico_arrow_down);
			}
		} catch (Exception e) {
			LogUtil.warn(TAG, e.toString());
		}
		return convertView;
		
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LogUtil.debug(TAG, "<func: getChildView> childPosition is " + childPosition);
		// The NeighborHolder is made only with a new view and travels as its tag; setData below
		// rebinds it to this group's neighbor on every call, including for recycled views.
		if (convertView == null) {
			NeighborHolder neighborHolder = new NeighborHolder(this);
			
			convertView = mInflater.inflate(R.layout.item_neighbor_online_record, null);
			
			neighborHolder.setContentView(convertView);

			convertView.setTag(neighborHolder);
		}
		TextView time_text_left = (TextView) convertView.findViewById(R.id.time_text_left);
		TextView time_text_right = (TextView) convertView.findViewById(R.id.time_text_right);
		TextView online_duration_right = (TextView) convertView.findViewById(R.id.online_duration_right);
		TextView focus_text = (TextView) convertView.findViewById(R.id.neighbor_focus);
		
		LinearLayout llout = (LinearLayout) convertView.findViewById(R.id.neighbor_more_info);
		OnlineCircleProgress progress = (OnlineCircleProgress) convertView.findViewById(R.id.online_duration_view);
		// Reset before binding so a recycled row does not keep the previous record's state.
		progress.setProgressState(OnlineCircleProgress.OnlineState.STATE_OFFLINE_LESS_TIME);
		// Any exception in this block is swallowed without logging, leaving fields as the recycled
		// view last showed them.
		try {
			List<ExploreNeighbor> listGroup = MessageHandle.getInstance().getDataStore().getExploreNeighborList();
			NeighborHolder holder = (NeighborHolder) convertView.getTag();
			
			ExploreNeighbor exploreNeighbor = listGroup.get(groupPosition);
			holder.setData(exploreNeighbor);
			
			if (listGroup != null) {
				List<ExploreNeighborDetail> list = listGroup.get(groupPosition).getDetailList();
				if (list != null) {
					ExploreNeighborDetail childExploreNeighborDetail = list.get(childPosition);
					// The label is "今天" for today, "昨天" for yesterday, otherwise month and day,
					// for example "3月7日".
					if(OnlineRecordAdapter.isToday(DateUtil.getCurrData(childExploreNeighborDetail.getSnifftime()))){
						time_text_left.setText("今天");
					} else if(OnlineRecordAdapter.isYesterday(DateUtil.getCurrData(childExploreNeighborDetail.getSnifftime()))) {
						time_text_left.setText("昨天");
					} else {
						String date = DateUtil.getCurrData(childExploreNeighborDetail.getSnifftime());
						String strMonth = OnlineRecordAdapter.getDateByType(date, OnlineRecordAdapter.MONTH);
						String strDay = OnlineRecordAdapter.getDateByType(date, OnlineRecordAdapter.DAY);
						time_text_left.setText(strMonth + "月"+ strDay+"日");
					}
					if(exploreNeighbor.getFocus())
						focus_text.setText("取消关注");
					else
						focus_text.setText("关注");
					
					// The end is snifftime plus duration × 1000, so snifftime is in milliseconds
					// and duration in seconds.
					String strSpan = OnlineRecordAdapter.getTimeSpan(childExploreNeighborDetail.getSnifftime(),
							childExploreNeighborDetail.getSnifftime() + childExploreNeighborDetail.getDuration()*1000);
					time_text_right.setText(strSpan);
					if (childExploreNeighborDetail.getOnline()){
						// When the record is online with zero duration, the span is replaced by
						// "start-现在".
						if(childExploreNeighborDetail.getDuration()==0){
							String startTime = OnlineRecordAdapter.getDayTimeByMillis(childExploreNeighborDetail.getSnifftime() + OnlineRecordAdapter.timezone);
							time_text_right.setText(startTime+"-"+"现在");
						}
						online_duration_right.setText("当前在线");
					}else{
						online_duration_right.setText(OnlineRecordAdapter.getOnlineString(childExploreNeighborDetail.getDuration()));
					}
					// Percent of four hours (14400 s): 7200 s gives 50, and durations above 14400
					// s give values over 100.
					progress.setMainProgress(childExploreNeighborDetail.getDuration()*100/(4 * 60 * 60));
				}
			}
		} catch (Exception e) {
			
		}
		
		// Only the last child of a group shows the more-info strip.
		if (isLastChild) {
			llout.setVisibility(View.VISIBLE);
		} else {
			llout.setVisibility(View.GONE);
		} 
		
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onClick(View view) {
		
		// The clicked view's tag must be a NeighborHolder.
		mCurrentHolder = (NeighborHolder) view.getTag();
		switch (view.getId()) {
			case R.id.neighbor_nick://修改昵称
				ExploreNeighbor neighbor = mCurrentHolder.getData();
				Intent intent = new Intent(mContext,UpdateNameAct.class);
				intent.putExtra("item_terminal_data", neighbor);
				mContext.startActivity(intent);
				UBaseAct.toNextAnim((Activity) mContext);
				break;
			case R.id.neighbor_focus:
				ExploreNeighbor exploreFocus = mCurrentHolder.getData();
				// Requests the opposite of the current flag, and updateFocus flips the local copy
				// at once without waiting for the result.
				MessageHandle.getInstance().onSetNeighborFocus(exploreFocus.getMac(), !exploreFocus.getFocus());
				updateFocus(exploreFocus.getMac());
				break;

			default:
				break;
		}
		
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// On failure the flag is flipped again, undoing the optimistic change for the neighbor of
		// the last click.
		case MessageUtil.MSG_SET_EXPLOR_NEIGHBOR_FOCUS_FAIL:// 取消关注失败
			ToastUtil.makeCenterText(mContext, "取消关注失败", Toast.LENGTH_SHORT);
			updateFocus(mCurrentHolder.getData().getMac());
			break;

		default:
			break;
		}
		// Always returns false whether or not the message was handled.
		return false;
	}

	/**
	 * 切换关注状态
	 * @param mac
	 */
	private void updateFocus(String mac) {
		List<ExploreNeighbor> list = MessageHandle.getInstance().getDataStore().getExploreNeighborList();
		// Matches the MAC case-insensitively and toggles only the first match. A null list throws
		// NullPointerException.
		for (ExploreNeighbor item : list) {
			if (item.getMac().equalsIgnoreCase(mac)) {
				item.setFocus(!item.getFocus());
				break;
			}
		}
		// Rebinds the visible rows so the focus texts follow the new flag.
		notifyDataSetChanged();
	}
	
	class ItemHolder {
		@ViewInject(R.id.neighbor_nick)
		TextView nickTextView;
		TextView ssidTV;
		TextView signalTV;
		TextView styleTV;
		TextView unitTV;
		@ViewInject(R.id.neighbor_nick)
		TextView focusTextView;
	}
	
	/**
	 * View references for one group row, filled on every getGroupView call.
	 */
	class Holder {
		ImageView terminal_logo;
		TextView terminal_mac;
		TextView online_count;
		TextView terminal_company;
		TextView terminal_focus;
		ImageView expandableIV;
		
	}

	
}
