package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.EditText;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * Stand-in for the Umeng feedback agent: a small working replacement with no server. The default
 * conversation is kept on the phone (see Conversation). startFeedbackActivity() shows it in a dialog
 * on the agent's Activity instead of the SDK's own activity: the kept replies, a text field and a send
 * button that adds the text as a user reply.
 */
public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(mContext, "default");
	}

	public void startFeedbackActivity() {
		if (!(mContext instanceof Activity)) {
			Log.w(TAG, "startFeedbackActivity: the agent was made without an Activity, nothing to show on");
			return;
		}
		final Conversation conversation = getDefaultConversation();
		StringBuilder text = new StringBuilder();
		for (Reply reply : conversation.getReplyList()) {
			text.append(DateFormat.format("yyyy-MM-dd kk:mm", reply.created_at)).append('\n').append(reply.content).append("\n\n");
		}
		final EditText input = new EditText(mContext);
		input.setHint("请输入您的意见");
		new AlertDialog.Builder(mContext)
				.setTitle("用户反馈")
				.setMessage(text.length() == 0 ? "还没有反馈" : text.toString().trim())
				.setView(input)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = input.getText().toString().trim();
						if (content.length() > 0) {
							conversation.addUserReply(content);
						}
					}
				})
				.show();
	}
}
