package com.umeng.fb.model;

/**
 * Stand-in for the Umeng feedback SDK's reply written by the developer. There is no feedback server
 * and so no developer side: a conversation only holds one if its stored form has one.
 */
public class DevReply extends Reply {
	DevReply(String content, long createdAt) {
		super(content, TYPE_DEV_REPLY, createdAt);
	}
}
