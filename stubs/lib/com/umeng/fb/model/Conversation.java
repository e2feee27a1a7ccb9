package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng feedback SDK's conversation. There is no feedback server: the replies are
 * kept on the phone, as a JSON array in SharedPreferences, and sync() reports what is kept (the
 * user's replies; no developer replies, as there is no developer side) on the main looper, as the SDK
 * reports after a round trip.
 */
public class Conversation {
	private static final String PREFS = "umeng_feedback";
	private final SharedPreferences mPrefs;
	private final String mId;

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> devReplies);

		void onSendUserReply(List<Reply> replies);
	}

	public Conversation(Context context, String id) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mId = id;
	}

	/** All replies, oldest first. */
	public synchronized List<Reply> getReplyList() {
		List<Reply> replies = new ArrayList<Reply>();
		try {
			JSONArray array = new JSONArray(mPrefs.getString(mId, "[]"));
			for (int i = 0; i < array.length(); i++) {
				replies.add(Reply.fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// a damaged store reads as an empty conversation
		}
		return replies;
	}

	public synchronized void addUserReply(String content) {
		JSONArray array = new JSONArray();
		for (Reply reply : getReplyList()) {
			array.put(reply.toJson());
		}
		array.put(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis()).toJson());
		mPrefs.edit().putString(mId, array.toString()).commit();
	}

	public void sync(final SyncListener listener) {
		final List<Reply> userReplies = getReplyList();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(userReplies);
				listener.onReceiveDevReply(new ArrayList<DevReply>());
			}
		});
	}
}
