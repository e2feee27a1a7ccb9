/*
 * Measures network latency to PING_HOST on a background thread and feeds each recorded result into
 * a shared LatencyStat and an optional listener. startLatencyTest resets the statistics and
 * launches PingRunnable, which first tries one unrecorded ping. If that ping works, every round
 * runs the system ping command; otherwise every round times an HTTP GET. Each recorded round goes
 * to addLatency and onProgress, with rounds lacking a measured time reporting the default 2000 ms.
 * The run ends with onFinished carrying the average and maximum.
 */
package com.mivivik.latencyUtil;

import android.util.Log;

import com.mivivik.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LatencyUtil {
	final static String TAG = "LatencyUtil";
	
	private static LatencyUtil _instance = null;
	
	LatencyStat  mLatencyStat = null;
	
	OnLatencyListenter mListenter = null;
	
	/**
	 * True while no test is running. The worker loop checks it before each round, so clearing it
	 * only matters between rounds.
	 */
	boolean stopFlag = true;
	
	/**
	 * Read on every request and by the host-name check, so changing it affects later probes.
	 */
	public static String PING_HOST = LatencyConstant.PING_DESTINATION;
	
	private LatencyUtil(){
		mLatencyStat = new LatencyStat();
	}
	
	public static LatencyUtil getInstance(){
		if(_instance == null){
			_instance = new LatencyUtil();
		}
		return _instance;
	}
	
	public void setListener(OnLatencyListenter listenerIn){
		mListenter = listenerIn;
	}
	
	/**
	 * Each call resets the statistics for nTestCount rounds and starts a new worker thread.
	 * Listener callbacks therefore arrive on that worker thread, not on the caller's.
	 */
	public void startLatencyTest(int nTestCount){
		Log.i(TAG, "<func: startLatencyTest> enter.");
		mLatencyStat.initStat(nTestCount);
		stopFlag = false;
		new Thread(new PingRunnable()).start();
	}
	
	/**
	 * Only raises the flag: the round in progress completes, and onFinished is still delivered
	 * with whatever was collected.
	 */
	public void stopLatencyTest(){
		Log.i(TAG, "<func: stopLatencyTest> enter.");
		stopFlag = true;
	}
	
	/**
	 * Expects text starting at "time=", cut from a ping reply line. For "time=12.3 ms" the
	 * remainder "12.3 " parses to 12.3, and Float.parseFloat tolerates the trailing space.
	 * "time=1.5 s" gives 1500, and any other unit leaves the default 2000.
	 */
	private float formatStrToMillSeconds(String strIn){
		Log.i(TAG, "<func: formatStrToMillSeconds> strIn:" + strIn);
		
		float fRet = 2000;
		String strToFormat = strIn.trim().substring("time=".length());
		if(strToFormat.endsWith("ms")){
			String strTmp = strToFormat.substring(0, strToFormat.length()-2);
			fRet = Float.parseFloat(strTmp);
		}else if(strToFormat.endsWith("s")){
			String strTmp = strToFormat.substring(0, strToFormat.length()-1);
			fRet = Float.parseFloat(strTmp) * 1000;
		}

		return fRet;
	}
	
	private void cmdHttp(boolean isHostAvailable){
		LogUtil.trace(TAG, "<func: cmdHttp>enter, isHostAvailable:" + isHostAvailable);
		long lStartTime = 0;
		long lStopTime = 0;
		float fTimeCost = 2000;
		boolean isSuccess = false;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 1000);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpGet httpRequest = new HttpGet("http://" + PING_HOST);
		HttpResponse httpResponse = null;
		if(isHostAvailable){
			try{
				lStartTime = System.currentTimeMillis();
				httpResponse = httpClient.execute(httpRequest);
				lStopTime = System.currentTimeMillis();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(httpResponse != null){
			int code = httpResponse.getStatusLine().getStatusCode();
			if(code == HttpStatus.SC_OK){
				fTimeCost = lStopTime - lStartTime;
				isSuccess = true;
			}
		}
		LogUtil.trace(TAG, "<func: cmdHttp> report time cost:" + fTimeCost + " isSuccess:" + isSuccess);
		mLatencyStat.addLatency(fTimeCost, isSuccess);
		if(mListenter != null){
			mListenter.onProgress(isSuccess, fTimeCost);
		}
	}
	
	/**
	 * Runs one system ping with a single packet and a 2 s reply wait, keeps the first "time="
	 * value, and classifies the run by exit code. With isTestCheck true it only returns the
	 * outcome; otherwise it also records the result and notifies the listener.
	 */
	private boolean cmdPing(boolean isHostAvailable, boolean isTestCheck){
		LogUtil.trace(TAG, "<func: cmdPing>enter, isHostAvailable:" + isHostAvailable);
		boolean isSuccess = false;

		float fTimeCost = 2000;
		Process process = null;
		String strLine = null;
		String strTmp = null;
		int retValue = 0;
		int nIndex = -1;
		if(!isHostAvailable){
			return isSuccess;
		}
		if(isHostAvailable){
			try {
				process = Runtime.getRuntime().exec("ping -c 1 -W 2 " + PING_HOST);
			}catch(Exception e){
				Log.e(TAG, "<func: cmdPing> recv exception, reason:" + e.toString());
				return isSuccess;
			}
		}
		// Error output is only logged and never affects the outcome.
		BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		try {
			while ( (strLine = errorReader.readLine()) != null) {
                Log.w(TAG, "<func: cmdPing> recv error info:" + strLine);
			}
			errorReader.close();
		} catch (Exception e) {
			Log.e(TAG, "<func: cmdPing> error info:" + e.toString());
		}
		
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
			while ( (strTmp = reader.readLine()) != null) {
				Log.i(TAG, "<func: cmdPing> recv info:" + strTmp);
				// Keeps only the first line containing "time="; later lines are still read so the
				// stream is drained.
				if(nIndex == -1){
					nIndex = strTmp.indexOf("time=");
					strLine = String.copyValueOf(strTmp.toCharArray());
				}
			}
			reader.close();
		} catch (Exception e) {
			Log.e(TAG, "<func: cmdPing> error info:" + e.toString());
		}
        
        // Success is set from the parsed time before the exit code is known; a nonzero exit below
        // turns it back into a failure.
        if(nIndex != -1){
        	fTimeCost = formatStrToMillSeconds(strLine.substring(nIndex));
        	isSuccess = true;
        }
        
        try
        {
        	// watchdog that interrupts the wait on the ping process
        	Thread pingThread = Thread.currentThread();
			Long timeStartLong = System.currentTimeMillis();
			boolean successFlag = isSuccess; 
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Starting 200 ms after scheduling, the task spins until 2000 ms have passed
					// since timeStartLong. It interrupts the waiting thread only if a time was
					// already parsed; otherwise it just ends.
					while(System.currentTimeMillis() - timeStartLong < 2000){
						if(successFlag){
							LogUtil.warn(TAG, "<func: cmdPing> Time out Thread interrupt.");
							pingThread.interrupt();
							break;
						}
					}
				}
			};
			Timer pingTimeOut = new Timer();
			pingTimeOut.schedule(task, 200);
    		retValue = process.waitFor();
    		pingTimeOut.cancel();
		} catch (InterruptedException e) {
			  e.printStackTrace();
			  retValue = 0;
			  if(!isSuccess){
				  process.destroy();
				  retValue = 1;
			  }
		}
		// Exit code 2 gets its own log line but is recorded the same way as any other nonzero
		// exit.
		if(retValue == 2){
			LogUtil.warn(TAG, "<func: cmdPing> this statioin, do not support ping.");
			isSuccess = false;
			if(!isTestCheck){
				mLatencyStat.addLatency(fTimeCost, isSuccess);
				if(mListenter != null){
					mListenter.onProgress(isSuccess, fTimeCost);
				}
			}
		}else if(retValue != 0){
			LogUtil.warn(TAG, "<func: cmdPing> process.waitfor retValue:" + retValue);
			isSuccess = false;
			if(!isTestCheck){
				mLatencyStat.addLatency(fTimeCost, isSuccess);
				if(mListenter != null){
					mListenter.onProgress(isSuccess, fTimeCost);
				}
			}
		}else{
			// For exit code 0 the outcome stays as parsed, so output with no "time=" line is
			// reported as a failure at 2000 ms.
			process.destroy();
			Log.e(TAG, "<func: cmdPing> report time cost:" + fTimeCost + " isSuccess:" + isSuccess);
			if(!isTestCheck){
				mLatencyStat.addLatency(fTimeCost, isSuccess);
				if(mListenter != null){
					mListenter.onProgress(isSuccess, fTimeCost);
				}
			}
		}
		return isSuccess;
	}
	
	class PingRunnable implements Runnable{
		@Override
		public void run() {
			// The host-name check runs once per test, and its result is passed to both probe
			// methods in every round.
			boolean isHostNameOk = InternetIpUtil.getInstance().isHostnameOk(PING_HOST);
			boolean isOkToPing = false;
			if(isHostNameOk){
				// If the host name check fails, isOkToPing stays false and each round records
				// a failed HTTP probe.
				isOkToPing = cmdPing(isHostNameOk, true);
				LogUtil.trace(TAG, "<func: PingRunnable.run> isOkToPing:" + isOkToPing);
			}

			// Runs at most nStatCount rounds and stops early once stopFlag is set, pausing 100 ms
			// after each round.
			for( int i = 0; i < mLatencyStat.nStatCount && !stopFlag; i++){
				if(isOkToPing){
					cmdPing(isHostNameOk, false);
				}else{
					cmdHttp(isHostNameOk);
				}
				
				try{
					Thread.sleep(100);
				}catch(Exception e){
					LogUtil.error(TAG, "<func: PingRunnable.run> recv exception, info:" + e.toString());
				}
			}
			// Runs however the loop ended, including after an early stop or with zero rounds.
			if(mListenter != null){
				mListenter.onFinished(mLatencyStat.getAverLatency(), mLatencyStat.getMaxLatency());
			}
		}		
	}
}
