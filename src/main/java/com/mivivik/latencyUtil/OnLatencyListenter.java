/*
 * Callbacks for a latency test: per-round result, final average and maximum, errors.
 */
package com.mivivik.latencyUtil;

/**
 * 延迟检测的监听接口
 * */
public interface OnLatencyListenter {
	
	public void onProgress(boolean isSuccess, float cost);
	public void onFinished(float avg, float max);
	public void onError(String msg);
}
