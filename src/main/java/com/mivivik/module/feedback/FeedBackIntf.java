/*
 * Contract for opening a feedback screen and syncing the conversation.
 */
package com.mivivik.module.feedback;

public interface FeedBackIntf {
	public void startActivity();
	public void sync(FeedBackListener listener);
}
