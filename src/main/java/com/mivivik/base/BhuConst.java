/*
 * Shared result codes, progress and HTTP status values, FTP error codes and fixed test web
 * addresses.
 */
package com.mivivik.base;

public class BhuConst {
	/**
	 * BHU_OK and BHU_FAIL follow the usual 0 for success and -1 for failure.
	 */
	public static final int BHU_OK						= 0;
	public static final int BHU_PROGRESS_COMPLETE    	= 100;	//进度条完成进度百分比
	public static final int BHU_FAIL 					= -1;
	public static final String NOMAC = "00:00:00:00:00:00";
	/**
	 * The FTP codes start at 10000, so they cannot clash with the HTTP status values below or with
	 * 0 and -1.
	 */
	public static final int FTP_UPLOADFILE_UNEXIT       = 10000;
	public static final int FTP_DOWNLOAD_FILESIZE_TOOBIG= 10001;
	public static final int FTP_NETCONNECT_TIMEOUT      = 10002;
	public static final int FTP_STOP_TEST               = 10003;
	
	/**
	 * These match standard HTTP status codes, so they can be compared directly with a server
	 * response code.
	 */
	public static final int HTTP_RESPONSE_SUCC_STATE         = 200; //响应操作正常
	public static final int HTTP_RESPONSE_INVALID_REQUEST    = 400; //无效请求
	public static final int HTTP_RESPONSE_REQUEST_WITHOUT_AUTH = 401; //没有报文认证
	public static final int HTTP_RESPONSE_SERVER_ERROR       = 500; //服务器内部错误
	public static final int HTTP_RESPONSE_NOT_IMPLEMENTED_STATE        = 501; //响应操作未实现
	
	/**
	 * Four fixed web page addresses kept as constants for network tests.
	 */
	public static final String TEST_URLADDRESS_BAIDU = "http://www.baidu.com/";
	public static final String TEST_URLADDRESS_QQ    = "http://www.qq.com/";
	public static final String TEST_URLADDRESS_SINA  = "http://www.sina.com.cn/";
    public static final String TEST_URLADDRESS_SOGOU = "http://www.sogou.com/";
    
    public static final int TIME_INTERVAL=1000;
}
