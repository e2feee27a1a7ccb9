/*
 * Adapts the Umeng feedback SDK to FeedBackIntf. The constructor builds one FeedbackAgent and one
 * Conversation.SyncListener. sync stores the caller's listener and syncs the default conversation.
 * The SDK callbacks are forwarded to whichever listener was stored last, with the reply lists
 * passed as plain objects.
 */
package com.mivivik.module.feedback;

import android.content.Context;

import com.mivivik.util.LogUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

public class UmengFeedBackProxy implements FeedBackIntf {

	private FeedbackAgent mAgent;
	private Conversation.SyncListener umengSyncListener;
	private static String TAG = "UmengFeedBackProxy";
	
	/**
	 * Replaced on each sync call and may be null; both callbacks check it before forwarding.
	 */
	private FeedBackListener mListener;
	public UmengFeedBackProxy(Context context){
		mAgent = new FeedbackAgent(context);
		umengSyncListener = new Conversation.SyncListener() {
			@Override
			public void onReceiveDevReply(List<DevReply> devReplies) {
				LogUtil.trace(TAG, "<func: onReceiveDevReply> enter");
				// A null list ends the callback without notifying the listener, while an empty
				// list is still forwarded.
				if(devReplies == null){
					return;
				}
                for(DevReply tmp : devReplies){
                	LogUtil.trace(TAG, "<func: onReceiveDevReply> enter reply:" + tmp.toJson());
                }
                if(mListener != null){
                	mListener.onReceiveReply(devReplies);
                }
			}
			@Override
			public void onSendUserReply(List<Reply> replies) {
				if(mListener != null){
					mListener.onSendMsg(replies);
				}
			}
		};		
	}
	
	@Override
	public void startActivity() {
		mAgent.startFeedbackActivity();
	}

	@Override
	public void sync(FeedBackListener l) {
		mListener = l;
		mAgent.getDefaultConversation().sync(umengSyncListener);
	}
}
