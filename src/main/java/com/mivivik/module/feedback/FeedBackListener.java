/*
 * Receives sent user messages and incoming replies from a sync as untyped objects.
 */
package com.mivivik.module.feedback;

public interface FeedBackListener {
	public void onSendMsg(Object obj);
	public void onReceiveReply(Object obj);
}
