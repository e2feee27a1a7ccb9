package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's per-platform content (text, title, link, image). It keeps
 * nothing: only the platform's own SDK would read it, and the stand-in shares through Android's
 * chooser with the service's default text and image instead.
 */
public abstract class BaseShareContent implements UMediaObject {
	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareImage(UMImage image) {
	}
}
