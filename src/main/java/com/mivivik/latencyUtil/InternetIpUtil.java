package com.mivivik.latencyUtil;

import android.util.Log;

import com.mivivik.util.LogUtil;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class InternetIpUtil {

	final String TAG = "InternetIpUtil";

	//if we change the content of the http request, we need to modify the parse content part.
	final String HTTP_PREFIX = "http://";
	/**
	 * Public, static and mutable. QUERY_WEB is only resolved as a reachability check, while
	 * QUERY_WEB2 is the page fetched after HTTP_PREFIX.
	 */
	public static String QUERY_WEB = "ip.cn";
	public static String QUERY_WEB2 = "1111.ip138.com/ic.asp";

	//http content
	final String KEY_RESULT = "<body style=\"margin:0px\">";
	final String KEY_NBSP = "] ";

	InternetIpListener mListener = null;

	private static InternetIpUtil _instance = null;

	private InternetIpUtil(){

	}

	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static InternetIpUtil getInstance(){
		if( _instance == null ){
			_instance = new InternetIpUtil();
		}
		return _instance;
	}

	public void setListener(InternetIpListener listenIn){
		Log.i(TAG, "<func: setListener> enter.");
		mListener = listenIn;
	}

	/**
	 * start a new thread to get internet IP
	 */
	public void getInternetIp(){
		Log.i(TAG, "<func: getInternetIp> enter.");

		// Returns at once; the result arrives later through the listener.
		new Thread(new GetIpRunnable()).start();
	}

	class GetIpRunnable implements Runnable{

		@Override
		public void run() {
			Log.i(TAG, "<func: GetIpRunnable.run> enter.");
			String strInternetIp = "0.0.0.0";
			String strLocation = "";
			int nHttpRet = -1;

			HttpParams httpParams = new BasicHttpParams();
			// Connect and read timeouts of 3000 ms each bound the request, and redirects are
			// followed.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			HttpConnectionParams.setLinger(httpParams, 0);
			HttpClientParams.setRedirecting(httpParams, true);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpRequest = new HttpGet(HTTP_PREFIX+QUERY_WEB2);
			httpRequest.setHeader("User-Agent", "AndroidDevDet");
			httpRequest.setHeader("Cache-Control", "no-cache");
			httpRequest.setHeader("Content-Type", "text/xml");

			try{
				// The DNS check can take about 2 s. Returning here still runs finally, so the
				// listener receives the defaults.
				if ( !isHostnameOk(QUERY_WEB) ) {
					LogUtil.warn(TAG, "<func: GetIpRunnable.run> hostname is unreachable.");
					return ;
				}
				HttpResponse httpResponse = httpClient.execute( httpRequest );
				nHttpRet = httpResponse.getStatusLine().getStatusCode();
				if( nHttpRet == HttpStatus.SC_OK ){
					HttpEntity entity = httpResponse.getEntity();
					// The body is decoded as gb2312 whatever charset the response declares.
					String strTemp = EntityUtils.toString( entity, "gb2312" );
					Log.i(TAG, "<func: getIpRunnable.run> enter"
							+ ", string:" + entity.toString()
							+ " content:" + strTemp );
					String[] strLines = strTemp.split("\n");
					if( strLines == null || strLines.length == 0 ){
						return;
					}
					//start to parse http content
					Pattern   pat = Pattern.compile("<body style=\"margin:0px\">(.*?)</body>");
					Matcher mat = pat.matcher(strTemp);
					if (mat.find()) {
						String strResult = mat.group(0);
						Pattern   patP = Pattern.compile("<center>(.*?)</center>");
						Matcher matP = patP.matcher(strResult);
						if (matP.find()) {
							String strCont = matP.group(0);
							strCont = strCont.replace("<center>", "");
							strCont = strCont.replace("</center>", "");
							int ipStart = strCont.indexOf("[");
							int ipEnd =  strCont.indexOf("]");
							int location = strCont.lastIndexOf(" ");
							strInternetIp = strCont.substring(ipStart + 1, ipEnd);
							strLocation = strCont.substring(location + 1);
						}
					}

				} else {
					Log.w(TAG, "<func: GetIpRunnable.run> http return code:" +
							httpResponse.getStatusLine().getStatusCode());
				}
			} catch ( Exception e ) {
				Log.e(TAG, "<func: getIpRunnable.run> recv exception:" +
						e.toString() );
			} finally {
				Log.i(TAG, "<func: getIpRunnable.run> onFinished"
						+ ", IP:" + strInternetIp
						+ " Local:" + strLocation
						+ " nRet:" + nHttpRet );
				if( mListener != null ){
					mListener.onFinished(strInternetIp, strLocation, nHttpRet);
				}
			}
		}
	}

	/**
	 * Resolves the name on a timer thread and polls up to 5 times with 400 ms sleeps, so it waits
	 * at most 2000 ms. A lookup still running then yields false.
	 */
	boolean isHostnameOk( String hostName ) {
		LogUtil.trace(TAG, "<func: isHostnameOk> enter, hostName:"+hostName);
		GetIpTask ipTask = new GetIpTask( hostName );
		// true makes the timer thread a daemon, so it does not keep the process alive.
		Timer	  timer = new Timer( true );
		timer.schedule(ipTask, 0);
		int nCount = 0;
		while(  nCount < 5 ) {
			nCount++;
			if (ipTask.isFinished) {
				break;
			}
			try {
				Thread.sleep( 400 );
			} catch ( InterruptedException e ) {
				LogUtil.trace(TAG, "<func: isHostnameOk> recv exception:"+e.toString() );
			}
		}
		LogUtil.trace(TAG, "<func: isHostnameOk> going to finished, success:"+ipTask.isSuccess );
		return ipTask.isSuccess;
	}

	/**
	 * isSuccess is set only when getByName returns without throwing; isFinished is set afterwards,
	 * on success or failure.
	 */
	class GetIpTask extends TimerTask {
		final String TAG = "GetIpTask";

		public boolean isFinished = false;
		public boolean isSuccess  = false;

		String mHost = "";
		public GetIpTask(String hostName) {
			LogUtil.trace(TAG, "<func: GetIpTask> enter, hostName:"+hostName);
			mHost = hostName;
		}

		@Override
		public void run() {
			try {
				InetAddress address = InetAddress.getByName( mHost );
				LogUtil.trace(TAG, "<func: GetIpTask.run> get ip address:"+address.getHostAddress() );
				isSuccess = true;
			} catch ( Exception e ) {
				LogUtil.trace(TAG, "<func: GetIpTask.run> recv exception: "+e.toString() );
			}
			isFinished = true;
		}
	}

}
