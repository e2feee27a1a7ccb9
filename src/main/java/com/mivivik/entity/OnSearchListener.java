package com.mivivik.entity;

/**
 * 
 * This interface defines the series of actions to take when a lan device is
 * discovered by a specific search method.
 */
public interface OnSearchListener {

	/**
	 * This method provides the user interface to be changed if any new device
	 * has been found
	 */
	public void afterFoundOne(LANDevInfo devInfo);

	/**
	 * This method provides the user interface to be changed when the whole LAN
	 * device search has been finished
	 */
	public void afterDone();

	/**
	 * This method provides the user interface to be changed when one of the lan
	 * device searches has been finished.
	 */
	public void onFinishOneSearch();
}
