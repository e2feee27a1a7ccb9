package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for the Umeng share SDK's share controller. It keeps the default text and image, as the
 * SDK does until they are set again, and openShare hands them on as Android's ACTION_SEND through the
 * system chooser instead of the SDK's share board. Per-platform contents are not used; no login, no
 * network.
 */
public class UMSocialService {
	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;
	private UMImage mShareImage;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	/** An image becomes the default image; a platform's content is not used. */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof UMImage) {
			mShareImage = (UMImage) media;
		}
	}

	/** forceLogin does not apply: sharing through the chooser needs no login. */
	public void openShare(Activity activity, boolean forceLogin) {
		Uri image = mShareImage == null ? null : mShareImage.toUri();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(image == null ? "text/plain" : "image/*");
		if (mShareContent != null) {
			intent.putExtra(Intent.EXTRA_TEXT, mShareContent);
		}
		if (image != null) {
			intent.putExtra(Intent.EXTRA_STREAM, image);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/** The chooser is the system's own window and closes itself; the stand-in has no board to close. */
	public void dismissShareBoard() {
	}
}
