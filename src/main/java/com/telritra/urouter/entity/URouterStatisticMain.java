/*
 * Holds one day's traffic summary for URouterStatistic. The constructor and setMainData route
 * every value through the individual setters, so construction always overwrites the field
 * defaults. Byte totals are scaled the same way as in URouterStatisticDetail.
 */
package com.telritra.urouter.entity;

import com.telritra.urouter.utils.MessageRemote;

import java.io.Serializable;

public class URouterStatisticMain implements Serializable {

	private static final long serialVersionUID = -2500724079501591906L;

	private float mRx_bytes = 0;
	private float mTx_bytes = 0;
	private int mSta = 0;
	private int mSta_max_time = 0;
	private int mSta_max_time_num = 0;
	private int mScore = 80;
	private String mKO = "80%";

	public URouterStatisticMain(long rx, long tx, int sta, int sta_max_time, int sta_max_time_num, int score, String ko) {
		this.setMainData(rx, tx, sta, sta_max_time, sta_max_time_num, score, ko);
	}
	
	public void setMainData(long rx, long tx, int sta, int sta_max_time, int sta_max_time_num, int score, String ko) {
		this.setRxBytes(rx);
		this.setTxBytes(tx);
		this.setSta(sta);
		this.setMaxTime(sta_max_time);
		this.setMaxTimeNum(sta_max_time_num);
		this.setScore(score);
		this.setKO(ko);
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
	
	/**
	 * Integer division turns seconds into whole hours and truncates: 7200 gives 2, 5399 gives 1,
	 * and anything under 3600 gives 0.
	 */
	public void setMaxTime(int second){
		this.mSta_max_time = second / 3600;
	}
	
	public int getMaxTime(){
		return this.mSta_max_time;
	}
	
	public void setMaxTimeNum(int num){
		this.mSta_max_time_num = num;
	}
	
	public int getMaxTimeNum(){
		return this.mSta_max_time_num;
	}
	
	public void setScore(int score){
		this.mScore = score;
	}
	
	public int getScore() {
		return this.mScore;
	}
	
	/**
	 * Stored as given; when ko is absent, URouterStatistic passes an empty string.
	 */
	public void setKO(String ko) {
		this.mKO = ko;
	}
	
	public String getKO() {
		return this.mKO;
	}
}
