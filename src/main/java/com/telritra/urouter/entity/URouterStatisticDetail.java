package com.telritra.urouter.entity;

import com.telritra.urouter.utils.MessageRemote;

import java.io.Serializable;

/**
 * One hourly traffic sample: an hour index, received and sent amounts, and a count held as mSta.
 * The byte setters store MessageRemote.getkbRateBybps of the raw count, divided by 1024, as a
 * float.
 */
public class URouterStatisticDetail implements Serializable {

	private static final long serialVersionUID = -2500724079501591807L;

	private int mHour = 0;
	private float mRx_bytes = 0;
	private float mTx_bytes = 0;
	private int mSta = 0;

	public URouterStatisticDetail() {
	}

	/**
	 * URouterStatistic passes 0 for any key missing from the reply.
	 */
	public URouterStatisticDetail(int hour, long rx, long tx, int sta) {
		this.setHour(hour);
		this.setRxBytes(rx);
		this.setTxBytes(tx);
		this.setSta(sta);
	}

	public void setHour(int hour) {
		this.mHour = hour;
	}

	public int getHour() {
		return mHour;
	}

	public void setRxBytes(long rx) {
		this.mRx_bytes = MessageRemote.getkbRateBybps(rx) / 1024F;
	}

	public float getRxBytes() {
		return mRx_bytes;
	}

	public void setTxBytes(long tx) {
		this.mTx_bytes = MessageRemote.getkbRateBybps(tx) / 1024F;
	}

	public float getTxBytes() {
		return mTx_bytes;
	}

	public void setSta(int sta) {
		this.mSta = sta;
	}

	public int getSta() {
		return this.mSta;
	}
}
