/*
 * Edits the display name of one item, which is a station, a bound router or an explored neighbor,
 * received as the Serializable UpdateNameIntf extra "item_terminal_data". The save button
 * validates the text, and performUpdate sends the request that matches the item's runtime type.
 * The reply shows a failure toast or finishes the screen; for neighbors, the new nick is first
 * copied into the cached neighbor list.
 */
package com.telritra.urouter.ui.act;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telritra.urouter.R;
import com.telritra.urouter.entity.AbsTextWatcher;
import com.telritra.urouter.entity.ExploreNeighbor;
import com.telritra.urouter.entity.StationInfo;
import com.telritra.urouter.entity.UpdateNameIntf;
import com.telritra.urouter.utils.MessageHandle;
import com.telritra.urouter.utils.MessageUtil;
import com.telritra.urouter.utils.RemoteMsgHelper;
import com.telritra.urouter.utils.StringUtil;
import com.telritra.urouter.utils.UIUtil;
import com.mivivik.util.ToastUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.act_update_name)
public class UpdateNameAct extends UBaseAct {
    
    @ViewInject(R.id.name_new)
    private EditText mNameEdit;
    
    @ViewInject(R.id.title_right_btn)
    private View mRightBtn;
    
    
    private UpdateNameIntf mUpdateNameIntf;


	@Override
    protected void addEvent() {
	    // Any text change enables the save button.
	    mNameEdit.addTextChangedListener(new AbsTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int after, int count) {
				mRightBtn.setEnabled(true);
			}
		});
    }

    @Override
    public boolean handleMessage(Message msg) {
    	switch(msg.what){
			case MessageUtil.MSG_SET_DEVICE_COMMENT_FAIL:
			case MessageUtil.MSG_SET_UROUTER_COMMENT_FAIL:
			case MessageUtil.MSG_SET_EXPLOR_NEIGHBOR_NICK_FAIL:
				ToastUtil.makeCenterText(UpdateNameAct.this, "昵称修改失败", Toast.LENGTH_SHORT);
				break;
				
			case MessageUtil.MSG_SET_DEVICE_COMMENT_OK:
			case MessageUtil.MSG_SET_UROUTER_COMMENT_OK:
			case MessageUtil.MSG_SET_EXPLOR_NEIGHBOR_NICK_OK:
				// All three success codes share this branch. For a neighbor, the first cached
				// entry whose MAC matches case-insensitively takes the text now in the edit box,
				// so the list shows the new nick without fetching it again.
				if(  mUpdateNameIntf instanceof ExploreNeighbor ){
					List<ExploreNeighbor> lstInfo = MessageHandle.getInstance().getDataStore().getExploreNeighborList();
					for( ExploreNeighbor iter: lstInfo ){
						if( iter.getMac().equalsIgnoreCase(mUpdateNameIntf.getMac()) ){
							iter.setNick(mNameEdit.getText().toString());
							break;
						}
					}
				}
				finish();
				break;
    	}
		return false;
    }
    
    @Override
    protected void initial(Bundle savedInstanceState) {
    	super.initial(savedInstanceState);
    	// The intent must carry extras holding this item, or the lookup and getName call fail.
    	mUpdateNameIntf = (UpdateNameIntf) getIntent().getExtras().getSerializable("item_terminal_data");
        mNameEdit.setText(mUpdateNameIntf.getName());
        UIUtil.setEditTextFocus(mNameEdit);
    }

	@OnClick(R.id.title_right_btn)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			String newName = mNameEdit.getText().toString();
			// Empty names are refused except for neighbors, where an empty nick may be sent.
			// Non-empty names must measure at most 32 by getUTF8StrLen.
			if (!StringUtil.isNull(newName) || mUpdateNameIntf instanceof ExploreNeighbor ) {
				if( StringUtil.getUTF8StrLen(newName) > 32 ){
					ToastUtil.makeCenterText(this,
							StringUtil.getResourcesString(R.string.error_nick_is_too_long),
							Toast.LENGTH_SHORT);
				}
				else{
					performUpdate(newName);
				}
			} else {
				ToastUtil.makeCenterText(this, "昵称不能为空", Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * An item matching none of the three types sends no request, and the screen stays open.
	 */
	protected void performUpdate(String newName) {
		if (mUpdateNameIntf instanceof StationInfo) {
			MessageHandle.getInstance().onSetDeviceComment(mUpdateNameIntf.getMac(), newName);
		} else if (mUpdateNameIntf instanceof RemoteMsgHelper.FetchBindInfo) {
			MessageHandle.getInstance().onSetURouterComment(mUpdateNameIntf.getMac(), newName);
		}
		else if(mUpdateNameIntf instanceof ExploreNeighbor ) {
			MessageHandle.getInstance().onSetNeighborNick(mUpdateNameIntf.getMac(), newName);
		}
	}

}
