package com.mivivik.latencyUtil;

import com.mivivik.util.LogUtil;

import java.util.Vector;

/**
 * Calculate average latency and maximum latency
 */
public class LatencyStat {
	/**
	 * Collects latency samples between initStat calls.
	 */
	static final  String TAG = "LatencyStat";

	/**
	 * Starts at 0, so for all-negative samples the reported maximum stays 0.
	 */
	float fMaxLatency;

	Vector<Float> mVecLatency = new Vector<Float>();

	int nStatCount = 0;

	/**
	 * Arithmetic mean of the recorded samples. Returns 0 when no samples are recorded.
	 */
	public float getAverLatency() {
		float fRet = 0;
		LogUtil.trace(TAG, "<func: getAverLatency> vec's size:" + mVecLatency.size() );
		if ( mVecLatency.size() != 0  ) {
			float fLatencySum = 0;
			for( int i = 0; i < mVecLatency.size(); i++ ){
				fLatencySum +=  mVecLatency.get(i);
			}
			fRet = fLatencySum / mVecLatency.size();
		}

		return fRet;
	}

	public float getMaxLatency(){
		return fMaxLatency;
	}

	/**
	 * record one latency sample and update the maximum.
	 * @param fLatencyIn latency of this sample
	 * @param isSuccess: no use now.
	 */
	public void addLatency(float fLatencyIn, boolean isSuccess ) {
		LogUtil.trace(TAG, "<func: addLatency> enter"
				+", latency:"+fLatencyIn
				+" isSuccess:"+isSuccess );
		mVecLatency.add( fLatencyIn );
		if (fLatencyIn > fMaxLatency) {
			fMaxLatency = fLatencyIn;
		}
	}

	/**
	 * Resets the samples and the maximum. nStatCount is only stored.
	 */
	public void initStat(int nCountIn) {
		LogUtil.trace(TAG, "<func: initStat> enter, Count:"+nCountIn );
		fMaxLatency   = 0;
		mVecLatency.clear();
		nStatCount    = nCountIn ;
	}
}
