/*
 * Flat list adapter over the recent-sightings list in MessageHandle's data store, read again on
 * every call. Each row shows a vendor logo looked up by MAC, the MAC itself, the terminal name,
 * and the last online time. That time is formatted by OnlineRecordAdapter after its timezone
 * offset is added. Binding errors are logged and the view is returned as it stands.
 */
package com.telritra.urouter.ui.ext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.ExploreRecent;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.entity.CompanyInfo;
import com.mivivik.module.wifi.MacDBUtil;
import com.mivivik.util.LogUtil;

import java.util.List;

@SuppressWarnings("unused")
public class ExploreRecentAdapter extends BaseAdapter {

	private static final String TAG = ExploreRecentAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private Context mContext; 
	
	public ExploreRecentAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty list view.
		List<ExploreRecent> list = MessageHandle.getInstance().getDataStore().getExploreRecentList();
		if(list != null)
			return list.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed; getView reads the data store directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_recent_listview, null);
				UIUtil.setFont(convertView);
			}
			// A new Holder is filled on every call, even for recycled views, and stored as the
			// tag.
			Holder holder = new Holder();
			holder.terminal_logo = (ImageView) convertView.findViewById(R.id.terminal_logo);
			holder.terminal_mac = (TextView) convertView.findViewById(R.id.terminal_mac);
			holder.terminal_company = (TextView) convertView.findViewById(R.id.terminal_company); 
			holder.online_time = (TextView) convertView.findViewById(R.id.tv_explore_time);
			
			List<ExploreRecent> list = MessageHandle.getInstance().getDataStore().getExploreRecentList();
			if (list != null) {
				ExploreRecent eRecent = list.get(position);
				// Logo comes from the vendor looked up by MAC; an exception there is caught below
				// and leaves the row partly bound.
				CompanyInfo companyInfo = MacDBUtil.getInstance().getCompanyViaMac(eRecent.getMac());
				holder.terminal_logo.setImageResource(companyInfo.companyImgId);
				holder.terminal_mac.setText(eRecent.getMac());
				holder.terminal_company.setText(eRecent.getTerminalName());
				// The timezone offset is added to the stored time before formatting, as in the
				// neighbor adapter.
				String online_time = OnlineRecordAdapter.getDayTimeByMillis(eRecent.getLastOnlineTime() + OnlineRecordAdapter.timezone);
				holder.online_time.setText(online_time);
			}
			convertView.setTag(holder);
		} catch (Exception e) {
			LogUtil.warn(TAG, e.toString());
		}
		return convertView;
	}
	
	class Holder {
		ImageView terminal_logo;
		TextView terminal_mac;
		TextView terminal_company;
		TextView online_time;
	}
	
}
