package com.umeng.fb.model;

/**
 * Stand-in for the Umeng feedback SDK's reply written by the developer. There is no feedback server
 * and so no developer side: none is ever made, and sync() reports an empty list of them.
 */
public class DevReply extends Reply {
	private DevReply() {
		super(null, null, 0);
	}
}
