package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's result listener. Status values as the SDK numbers them:
 * 0 a new version, 1 no new version, 2 not on Wi-Fi, 3 time-out. The stand-in agent gives 1, or 2
 * when limited to Wi-Fi and off it.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
