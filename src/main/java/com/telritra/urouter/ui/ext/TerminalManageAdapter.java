/*
 * Backs a swipeable list of router terminals. Positions first cover the online list, then the
 * offline list, and each entry is either a ListHeadInfo header or a StationInfo terminal bound
 * through a reused TerminalViewHolder. Touch events feed a raw-X drag offset into
 * calcViewStateWhileScrolling, which rotates the row's arrow and slides its name while the row is
 * dragged. startAnim settles both once a swipe ends. Clicks come from views that each holder tags
 * with itself: the adapter closes the previously clicked row, remembers the new one, then routes
 * by view id to the detail, rename, speed-limit or blacklist action.
 */
package com.telritra.urouter.ui.ext;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telritra.urouter.R;
import com.telritra.urouter.blurdialogfragment.BlurDialogFragment;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.ui.act.RemoteLoginAct;
import com.telritra.urouter.ui.act.TerminalManageAct;
import com.telritra.urouter.ui.act.UBaseAct;
import com.telritra.urouter.ui.act.UpdateNameAct;
import com.telritra.urouter.ui.fragment.ConfirmDialogFragment;
import com.telritra.urouter.ui.fragment.LimitSpeedFragment;
import com.telritra.urouter.ui.view.HorizontalScrollViewEx;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.mivivik.util.ImageUtil;

import java.util.List;

public class TerminalManageAdapter extends SwipeListViewAdapter implements
		View.OnClickListener {
	private static final String TAG = "TerminalManageAdapter";
	/**
	 * These three pixel distances are measured from the first row that is dragged and then shared
	 * by every row; zero means not measured yet.
	 */
	private int startTransDis;
	private int endTransDis;
	/**
	 * Raw screen X of the last ACTION_DOWN; each move offset is measured from it.
	 */
	private float startRawX;
	private int totalDis;
	private TerminalManageAct mAct;
	private LayoutInflater mInflater;
	private List mOfflineList;
	private List mOnlineList;
	/**
	 * Row clicked last; it is scrolled closed on the next click and read by the getCurrent
	 * accessors.
	 */
	private TerminalViewHolder currentTVHolder;
	/**
	 * Set only when a main row is clicked under remote login, so it can differ from the last
	 * clicked row.
	 */
	private StationInfo mStationInfo;

	public TerminalManageAdapter(TerminalManageAct act, ListView lv,
			List onlineList, List offlineList) {
		super(act, lv);
		this.mAct = act;
		this.mOnlineList = onlineList;
		this.mOfflineList = offlineList;
		this.mInflater = LayoutInflater.from(act);

	}

	/**
	 * Called for each ACTION_MOVE with x as the drag offset since ACTION_DOWN, positive to the
	 * right; views without a TerminalViewHolder tag are ignored.
	 */
	private void calcViewStateWhileScrolling(View v, float x) {
		TerminalViewHolder holder = (TerminalViewHolder) v.getTag();
		if (holder != null) {

			// With a 60 px blacklist button and 10 dp equal to 20 px, totalDis is 3 * 60 + 20 =
			// 200 px; startTransDis is the name's left edge plus 10 dp, and endTransDis is
			// totalDis minus that left edge.
			if (totalDis == 0) {
				totalDis = 3 * (v.findViewById(R.id.terminal_into_black)
						.getLayoutParams().width)
						+ ImageUtil.dp2px(10);
				startTransDis = holder.nameLayout.getLeft()
						+ ImageUtil.dp2px(10);
				endTransDis = totalDis - holder.nameLayout.getLeft();
			}

			if (x > 0)// 从左向右滑
			{
				// 1.箭头旋转，满90度复原
				float degree = (-90 * (totalDis - x)) / totalDis;
				// With totalDis 200, x = 50 gives -90 * 150 / 200 = -67.5 degrees; the angle
				// reaches 0 at x = totalDis, and larger offsets would turn positive, so they are
				// held at 0.
				holder.more.setRotation(degree < 0 ? degree : 0);// +-0度
																	// 不反向旋转
				// 2.名称向右平移，遇到更多信息按钮停止
				if (holder.nameLayout.getLeft() + ImageUtil.dp2px(10) > startTransDis) {
					// Runs only once the name's left edge has moved past where it was first
					// measured; the shift then shrinks from endTransDis as the drag grows.
					float dis = endTransDis - x;
					holder.nameLayout.setTranslationX(dis);
				}

			} else {
				// 1.箭头旋转，满90度复原
				float degree = (90 * x) / totalDis;
				// Dragging left turns the arrow from 0 toward -90: x = -100 with totalDis 200
				// gives -45 degrees, and drags past -totalDis are clamped to -90.
				holder.more.setRotation(degree > -90 ? degree : -90);
				// 2.名称向右平移，遇到更多信息按钮停止
				if (-x > startTransDis) {
					// The name moves only after the drag passes startTransDis, and its shift is
					// capped at totalDis.
					float dis = -x - startTransDis;
					holder.nameLayout.setTranslationX(dis < totalDis ? dis
							: totalDis);
				}

			}
		}
	}

	public TerminalManageAct getAct() {
		return mAct;
	}

	@Override
	public int getCount() {

		// Headers are entries in these lists, so the count includes them.
		return mOnlineList.size() + mOfflineList.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes below the online size read the online list and the rest are shifted into the
		// offline list: with 3 online and 2 offline entries, position 4 reads offline index 1.
		return mOnlineList.size() > position ? mOnlineList.get(position)
				: mOfflineList.get(position - mOnlineList.size());
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inflate with a non-null root attaches the layout to the holder's scroll container and
		// returns that container, so the container is what gets tagged and recycled.
		if (convertView == null) {
			TerminalViewHolder holder;
			holder = new TerminalViewHolder(this);
			convertView = mInflater.inflate(R.layout.item_terminal_list,
					holder.getRootView());
			holder.setContentView(convertView);
			convertView.setTag(holder);
		}
		final TerminalViewHolder holder = (TerminalViewHolder) convertView
				.getTag();

		Object itemObj = getItem(position);
		boolean isHeader = (itemObj instanceof TerminalManageAct.ListHeadInfo);

		// Visibility is reset on every bind because a recycled view may last have shown the other
		// row kind.
		holder.showAsHeader(isHeader);

		if (isHeader) {
			holder.setHeaderInfo(((TerminalManageAct.ListHeadInfo) itemObj).toString());
		} else {
			StationInfo stInfo = (StationInfo) itemObj;
			holder.setItemInfo(stInfo);

			// The login type is read at bind time, so rows pick up a changed login type only when
			// they are rebound.
			boolean isRemoteLogin = MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE;
			holder.setItemHandler(isRemoteLogin, stInfo);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only terminal rows can be clicked; header rows are disabled.
		Object obj = getItem(position);
		return obj instanceof StationInfo;
	}

	/**
	 * Both image getters return the clicked row's logo, or null before any row has been clicked.
	 */
	public ImageView getCurrentImageView() {
		return currentTVHolder != null ? (ImageView) currentTVHolder
				.getLogoView() : null;
	}

	public ImageView getCurrentImgLogo() {
		return currentTVHolder != null ? currentTVHolder.logo
				: null;
	}

	public StationInfo getCurrentStation() {
		return mStationInfo;
	}

	/**
	 * Sets the right margin of the name block: half of totalDis while the row is swiped left,
	 * otherwise a fixed 8 px. totalDis is measured here too in case no drag has measured it yet.
	 */
	@Override
	public void updateNameLayout(SwipeListViewHolder sh, boolean isToLeft) {
		TerminalViewHolder holder = (TerminalViewHolder) sh;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.nameLayout
				.getLayoutParams();

		if (totalDis == 0) {
			totalDis = 3 * (holder.intoBlack.getLayoutParams().width)
					+ ImageUtil.dp2px(10);
		}

		if (isToLeft) {

			lp.rightMargin = totalDis / 2;
		} else {

			lp.rightMargin = 8;
		}
		holder.nameLayout.setLayoutParams(lp);
		holder.nameLayout.invalidate();
	}

	@Override
	public void onClick(View v) {
		// The previously clicked row, which may be this same row, is scrolled closed before
		// anything else runs.
		if (currentTVHolder != null) {
			HorizontalScrollViewEx scrollView = currentTVHolder.getRootView();
			scrollView(scrollView, currentTVHolder, View.FOCUS_LEFT);
		}

		// setContentView tags each clickable view in a row with its holder, which is how the row
		// is found here.
		currentTVHolder = (TerminalViewHolder) v.getTag();
		int vid = v.getId();
		// Action buttons also close their own row before the action runs.
		if (vid == R.id.terminal_into_black
				|| vid == R.id.terminal_update_name
				|| vid == R.id.terminal_limit_speed) {
			scrollView(currentTVHolder.getRootView(), currentTVHolder,
					View.FOCUS_LEFT);
		}

		switch (v.getId()) {

		case R.id.main_layout:
			boolean isRemoteLogin = MessageHandle.getInstance().getLoginType() == MessageHandle.LOGIN_REMOTE;
			// Under remote login the terminal's detail is requested by router MAC and terminal
			// MAC, and a wait dialog is shown while it loads; otherwise the user is offered
			// binding.
			if (isRemoteLogin) {
				mStationInfo = currentTVHolder.getStationInfo();
				if (mStationInfo != null) {
					MessageHandle.getInstance().onGetTerminalDetail(
							MessageHandle.getInstance().getRouterMac(),
							mStationInfo.getMac());
					Alert.showWaitDialog(getAct(), getAct().getString(
							R.string.please_wait), true);
				}
			} else {
				showBindAlert(v);
			}
			break;
		case R.id.terminal_more_info:
			if (currentTVHolder != null) {
				HorizontalScrollViewEx scrollView = currentTVHolder
						.getRootView();
				// Toggles the row: one already scrolled open is closed, a closed one is opened.
				scrollView(scrollView, currentTVHolder, scrollView.getScrollX() > 0 ? View.FOCUS_LEFT
						: View.FOCUS_RIGHT);
			}
			break;

		case R.id.terminal_update_name:
			performUpdateName(v);
			break;

		case R.id.terminal_limit_speed:
			performLimitSpeedClick(v);
			break;

		case R.id.terminal_into_black:
			performIntoBlackClick(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Rename, speed-limit and blacklist read the station stored on the button under
	 * tag_terminal_data. setItemHandler sets that tag only under remote login, which is also the
	 * only case where these buttons get this listener.
	 */
	private void performUpdateName(View v) {
		StationInfo stInfo = (StationInfo) v
				.getTag(R.id.tag_terminal_data);

		Intent it = new Intent(mAct, UpdateNameAct.class);
		it.putExtra("item_terminal_data", stInfo);
		mAct.startActivity(it);
		UBaseAct.toNextAnim(mAct);
	}

	private void performLimitSpeedClick(View v) {
		BlurDialogFragment dialogLmtSpeed = new LimitSpeedFragment(
				4, 4, false, false);
		// The station is added to the bundle the fragment already holds, then set back before the
		// dialog is shown.
		Bundle bundle = dialogLmtSpeed.getArguments();
		StationInfo stInfo = (StationInfo) v
				.getTag(R.id.tag_terminal_data);
		bundle.putSerializable("item_terminal_data", stInfo);
		dialogLmtSpeed.setArguments(bundle);
		dialogLmtSpeed.show(mAct
				.getFragmentManager(), "limitSpeed");
	}

	private void performIntoBlackClick(View v) {
		StationInfo stInfo = (StationInfo) v
				.getTag(R.id.tag_terminal_data);
		// Only sends the request and shows a wait dialog; the list itself is not changed here.
		MessageHandle.getInstance().onAddToBlackList(
				stInfo.getMac());
		Alert.showWaitDialog(mAct);
	}

	/**
	 * Records the press position and turns each move into an offset for
	 * calcViewStateWhileScrolling, then returns whatever the base class decides, so swipe handling
	 * itself stays with SwipeListViewAdapter.
	 */
	@Override
	public boolean onDispatchTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRawX = ev.getRawX();
			break;

		case MotionEvent.ACTION_MOVE:
			float rx = ev.getRawX();
			calcViewStateWhileScrolling(v, rx - startRawX);
			break;
		}
		return super.onDispatchTouch(v, ev);
	}

	private void showBindAlert(View v) {
		String title = mAct.getResources().getString(R.string.go_to_bind);
		final ConfirmDialogFragment dialogFragment = ConfirmDialogFragment
				.newInstance(4, 4, false, false, title);
		// Confirm opens the remote login screen and then closes the dialog; cancel only closes it.
		dialogFragment.setListenner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAct.startActivity(new Intent(mAct,
						RemoteLoginAct.class));
				UBaseAct.toNextAnim(mAct);
				dialogFragment.dismiss();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialogFragment.dismiss();
			}
		});
		dialogFragment.show(mAct
				.getFragmentManager(), "BindDialog");
	}

	/**
	 * Settles a row after a swipe. To the right, the arrow turns to -90 and the name slides to
	 * endTransDis; otherwise both return to 0. endTransDis is still 0 if no drag has measured it
	 * yet.
	 */
	@Override
	protected void startAnim(View v, boolean isRight) {
		TerminalViewHolder tmp = (TerminalViewHolder) v.getTag();
		if (tmp != null) {
			AnimatorSet as = new AnimatorSet();
			as.playTogether(
					ObjectAnimator.ofFloat(tmp.more, "Rotation", new float[] { isRight ? -90
							: 0 }), ObjectAnimator.ofFloat(tmp.nameLayout,
							"TranslationX",
							new float[] { isRight ? endTransDis : 0 }));
			as.start();
		}
	}
}
