/*
 * Lists the bound routers from a shared FetchBindInfo list, one swipeable BindRouterHolder per
 * row, and acts as the click listener for every row view. Tapping the main area of an online
 * router requests its status, the more icon scrolls the row open or shut, and the rename and
 * remove buttons scroll the row back before opening UpdateNameAct or confirming an unbind. While a
 * finger drags, the more icon rotates and the name layout shifts in step with the distance;
 * startAnim moves both to their end values. handleMessage reacts to the status and unbind result
 * messages.
 */
package com.telritra.urouter.ui.ext;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.UApplication;
import com.telritra.urouter.entity.URouterInfo;
import com.telritra.urouter.ui.act.BindManageAct;
import com.telritra.urouter.ui.act.ConnectWifiAct;
import com.telritra.urouter.ui.act.UBaseAct;
import com.telritra.urouter.ui.act.UpdateNameAct;
import com.telritra.urouter.ui.fragment.ConfirmDialogFragment;
import com.telritra.urouter.ui.fragment.RouterInfoDialogFragment;
import com.telritra.urouter.ui.view.HorizontalScrollViewEx;
import com.telritra.urouter.utils.Alert;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.mivivik.util.ImageUtil;
import com.mivivik.util.ToastUtil;

import java.util.List;

public class BindRouterListAdapter extends SwipeListViewAdapter implements View.OnClickListener {
	private List<RemoteMsgHelper.FetchBindInfo> mDataList;
	private BindManageAct mAct;
	private LayoutInflater mInflater;
	private static final String TAG = BindRouterListAdapter.class.getSimpleName();
	private float startRawX; // 用于计算左右滑动距离
	/**
	 * Measured lazily from the first row that needs it, with 0 meaning not yet measured;
	 * calcViewStateWhileScrolling and updateNameLayout use different formulas, so whichever runs
	 * first sets the value.
	 */
	private int totalDis = 0; // 此dis非dp 实际像素
	/**
	 * Name layout's left edge minus 10dp, measured together with totalDis.
	 */
	private int startTransDis = 0;
	/**
	 * MAC of the router whose unbind was last confirmed, compared on MSG_UNBIND_SUCCESS_R.
	 */
	private String curMac;
	public BindRouterListAdapter(BindManageAct act, ListView listView, List<RemoteMsgHelper.FetchBindInfo> dataList) {
		super(act, listView);
		mAct = act;
		mDataList = dataList;
		mInflater = LayoutInflater.from(act);
	}

	/**
	 * curDis is the finger's raw X minus its down X, so positive means a drag to the right.
	 */
	private void calcViewStateWhileScrolling(final View v, float curDis) {
		BindRouterHolder tmp = (BindRouterHolder) v.getTag();
		if (tmp != null) {
			if (totalDis == 0) {
				totalDis = tmp.updateName.getLayoutParams().width * 2;
				startTransDis = tmp.nameLayout.getLeft() - ImageUtil.dp2px(10f); // 用于计算需要移动的nameLayout的margin差值
			}
			// Dragging right from a rotated icon interpolates the rotation toward 0: with totalDis
			// 200 and curDis 50 it becomes -90*150/200 = -67.5, and with startTransDis 40 the name
			// shifts 200-40-50 = 110.
			if (curDis > 0) {
				if (tmp.more.getRotation() < 0) {
					tmp.more.setRotation(-90f * (totalDis - curDis) / totalDis);

					if (curDis < totalDis - startTransDis) {
						tmp.nameLayout.setTranslationX(totalDis - startTransDis - curDis);

					}
				}
			} else if (curDis < 0) {
				// Dragging left rotates toward -90: with curDis -50 and totalDis 200 the rotation
				// is -22.5, and the name only shifts once -curDis passes startTransDis, e.g. -50
				// against 40 gives 10.
				if (tmp.more.getRotation() > -90) {
					tmp.more.setRotation(90 * curDis / totalDis);
					if (-curDis > startTransDis) {
						tmp.nameLayout.setTranslationX(-curDis - startTransDis);
					}
				}
			}
		}
	}
	public BindManageAct getAct() {
		return mAct;
	}
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public RemoteMsgHelper.FetchBindInfo getItem(int position) {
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
			BindRouterHolder h = new BindRouterHolder(this);
			// With a non-null root, inflate attaches the layout to the holder's root view and
			// returns that root. The tag set here therefore sits on the scroll view that
			// onDispatchTouch and startAnim read.
			convertView = mInflater.inflate(R.layout.item_bind_manage, h.getRootView());
			h.setContentView(convertView);
			convertView.setTag(h);
		}

		BindRouterHolder holder = (BindRouterHolder) convertView.getTag();
		RemoteMsgHelper.FetchBindInfo data = getItem(position);
		holder.setItemInfo(data);
		return convertView;
	}


	@Override
	public void onClick(View v) {

		// update_name falls through to remove_urouter, so both buttons first scroll the row back
		// with FOCUS_LEFT. The second switch then runs the action.
		final BindRouterHolder tmp = (BindRouterHolder) v.getTag();

		switch (v.getId()) {
		case R.id.update_name:

		case R.id.remove_urouter:
			scrollView(tmp.getRootView(), tmp, View.FOCUS_LEFT);
			break;

		}
		switch (v.getId()) {

		case R.id.main_layout:
			// Offline rows only show a toast. Online rows request the router status and show a
			// wait dialog, which the MSG_GETROUTERSTATUS_* messages in handleMessage later close.
			RemoteMsgHelper.FetchBindInfo bindInfo = (RemoteMsgHelper.FetchBindInfo) v.getTag(R.id.tag_terminal_data);
			if (!bindInfo.isOnline()) {
				ToastUtil.makeCenterText(mAct, "离线路由器无法获取信息", Toast.LENGTH_SHORT);
			} else {
				MessageHandle.getInstance().onGetRouterStatus(bindInfo.getMac(), true);
				Alert.showWaitDialog(mAct);
			}
			break;
		case R.id.more_info:
			if (tmp != null) {
				final HorizontalScrollViewEx scrollView = tmp.getRootView();
				// A row at scroll X 0 or less is scrolled with FOCUS_RIGHT, any other row with
				// FOCUS_LEFT, so the icon toggles the row.
				scrollView(scrollView, tmp, scrollView.getScrollX() <= 0 ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
			}
			break;

		case R.id.update_name:
			performUpdate(v);
			break;
		case R.id.remove_urouter:

			performReleaseBind(v);
			break;

		}
	}

	private void performUpdate(final View v) {
		RemoteMsgHelper.FetchBindInfo bindInfo = (RemoteMsgHelper.FetchBindInfo) v.getTag(R.id.tag_terminal_data);
		Intent intent = new Intent(mAct, UpdateNameAct.class);
		intent.putExtra("item_terminal_data", bindInfo);
		mAct.startActivity(intent);
		UBaseAct.toNextAnim(mAct);

	}

	/**
	 * Sets the name layout's right margin in pixels: totalDis when the row goes left, otherwise 8.
	 * With a 60 px rename button and 10dp = 20 px, a first measurement here gives 140.
	 */
	@Override
	public void updateNameLayout(SwipeListViewHolder sh, boolean isToLeft) {
		BindRouterHolder h = (BindRouterHolder) sh;
		final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) h.nameLayout.getLayoutParams();
		if (totalDis == 0) {
			totalDis = h.updateName.getLayoutParams().width * 2 + ImageUtil.dp2px(10f);
		}
		if (isToLeft) {
			p.rightMargin = totalDis;
		} else {
			p.rightMargin = 8;
		}
		h.nameLayout.setLayoutParams(p);
		h.nameLayout.invalidate();
	}

	@Override
	public boolean onDispatchTouch(View v, MotionEvent event) {

		// Records the down X so each move can pass the running distance; the return value and the
		// actual scrolling always come from the superclass.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRawX = event.getRawX();

			break;

		case MotionEvent.ACTION_MOVE:
			calcViewStateWhileScrolling(v, event.getRawX() - startRawX);
			break;

		}
		return super.onDispatchTouch(v, event);
	}

	/**
	 * Opens a confirm dialog; cancelling only dismisses it.
	 */
	private void performReleaseBind(final View v) {
		final RemoteMsgHelper.FetchBindInfo bindInfo = ((RemoteMsgHelper.FetchBindInfo) v.getTag(R.id.tag_terminal_data));

		String title = mAct.getResources().getString(R.string.urouter_unbind_confirm);

		final ConfirmDialogFragment frg = ConfirmDialogFragment.newInstance(4, 4, false, false, title);
		frg.setListenner(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frg.dismiss();
				Alert.showWaitDialog(mAct, mAct.getString(R.string.please_wait), true);
				// curMac is set before the unbind request so the success branch of handleMessage
				// can tell whether the current router was removed.
				curMac=bindInfo.getMac();
				MessageHandle.getInstance().onUserUnBind(RemoteMsgHelper.mUID, curMac);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frg.dismiss();
			}
		});
		frg.show(mAct.getFragmentManager(), "UnbindDialog");
	}

	/**
	 * Sends the icon to -90 and the name to totalDis - startTransDis when focusRight, otherwise
	 * both to 0, the same end values the drag interpolation moves toward.
	 */
	@Override
	protected void startAnim(View v, boolean focusRight)

	{
		BindRouterHolder tmp = (BindRouterHolder) v.getTag();
		if (tmp != null) {
			AnimatorSet as = new AnimatorSet();
			as.playTogether(ObjectAnimator.ofFloat(tmp.more, "Rotation", focusRight ? -90 : 0), ObjectAnimator.ofFloat(tmp.nameLayout, "TranslationX", focusRight ? totalDis - startTransDis : 0));

			as.start();
		}
	}

	/**
	 * Returns false for every message.
	 */
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MessageUtil.MSG_GETROUTERSTATUS_OK:// 获取到路由器信息
			// Shows the URouterInfo carried in msg.obj, then closes the wait dialog.
			final RouterInfoDialogFragment frg = new RouterInfoDialogFragment(4, 4, false, false, (URouterInfo) msg.obj);
			frg.setListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frg.dismiss();
				}
			});
			frg.show(mAct.getFragmentManager(), "RouterInfoDialogFragment");
			Alert.closeDialog();
			break;
		case MessageUtil.MSG_GETROUTERSTATUS_FAIL:// 未获取到路由器信息
			ToastUtil.makeCenterText(mAct, "路由器信息获取失败", Toast.LENGTH_SHORT);
			Alert.closeDialog();
			break;
		// When RemoteMsgHelper's bind list is empty, all activities are finished and
		// ConnectWifiAct starts; the break inside the if skips the rest. Otherwise, if the removed
		// router was the current one, the first remaining router becomes current before the
		// activity's handler gets MSG_FETCH_BIND_SUCCESS_R.
		case MessageUtil.MSG_UNBIND_SUCCESS_R:
			Alert.closeDialog();
			if(RemoteMsgHelper.getInstance().mBindInfoList.size()==0){
				UApplication.getInstance().finishAllActivities();
				mAct.startActivity(new Intent(mAct,ConnectWifiAct.class));
				UBaseAct.toNextAnim(mAct);
				break;
			}
			if(curMac.equals(MessageHandle.getInstance().getRouterMac()))
				MessageHandle.getInstance().setURouterMac(RemoteMsgHelper.getInstance().mBindInfoList.get(0).getMac());
			mAct.getHandler().sendEmptyMessage(MessageUtil.MSG_FETCH_BIND_SUCCESS_R);
			break;
		case MessageUtil.MSG_UNBIND_FAILED_R:
			Alert.closeDialog();
			// Shows the failure text from msg.obj when present, otherwise a default message.
			if (msg.obj != null)
				ToastUtil.makeCenterText(mAct, msg.obj.toString(), Toast.LENGTH_SHORT);
			else
				ToastUtil.makeCenterText(mAct, "解绑失败", Toast.LENGTH_SHORT);

		}
		return false;

	}
}
