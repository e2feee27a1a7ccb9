package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Umeng feedback SDK's reply: one message of a conversation kept on the phone
 * (see Conversation). toJson() gives the stored form.
 */
public class Reply {
	static final String TYPE_USER_REPLY = "user_reply";
	public final String content;
	public final String type;
	public final long created_at;

	Reply(String content, String type, long createdAt) {
		this.content = content;
		this.type = type;
		this.created_at = createdAt;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("content", content).put("type", type).put("created_at", created_at);
		} catch (JSONException e) {
			// the keys are fixed and not null, so put does not throw
		}
		return json;
	}

	static Reply fromJson(JSONObject json) {
		String type = json.optString("type", TYPE_USER_REPLY);
		String content = json.optString("content");
		long createdAt = json.optLong("created_at");
		return new Reply(content, type, createdAt);
	}
}
