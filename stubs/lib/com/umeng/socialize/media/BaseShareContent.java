package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's per-platform content (text, title, link, image). It holds what
 * it is given. Only the platform's own SDK would read it, and the stand-in shares through Android's
 * chooser with the service's default text and image instead.
 */
public abstract class BaseShareContent implements UMediaObject {
	protected String mShareContent;
	protected String mTitle;
	protected String mTargetUrl;
	protected UMImage mShareImage;

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}
}
