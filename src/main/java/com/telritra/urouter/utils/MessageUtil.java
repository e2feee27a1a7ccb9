package com.telritra.urouter.utils;

/**
 * Define constant message type, it is better to sub class.
 * 
 * Note: Please update this instance when add new message which
 * may send from network listener or local task, or another thread.
 */
public class MessageUtil {
	
	/** Undefine message. */
	public final static int MSG_UNDEFINE = -1;
	
	// Initialization
	public final static int MSG_INIT_FINISH = 0x111001;
	/**
	 * Each group has its own hex base, and a message's value is base plus offset. For example,
	 * 0x111001 + 1 gives 0x111002.
	 */
	public final static int MSG_SECURITY_BTN_UPDATE = 0x111002;
	// Login request
	public final static int MSG_PARAMS_VERIFY_ERROR = 0x121001;
	/**
	 * Login messages are offsets from 0x121001. They are not listed in numeric order, so check the
	 * whole file for a free offset before adding one. For example, MSG_SHOWPROMPT is 0x121002.
	 */
	public final static int MSG_SHOWPROMPT = 0x121001 + 1;
	public final static int MSG_LOGINING_PROMPT = 0x121001 + 2;
	/**
	 * Offset 4 gives 0x121005. This entry sits above offset 3, so the listing order does not
	 * follow the values.
	 */
	public final static int MSG_LOGIN_SUCCESS = 0x121001 + 4;
	public final static int MSG_REFRESHUI = 0x121001 + 3;
	
	/**
	 * Offsets 5 and 6 continue the 0x121001 login block, giving 0x121006 and 0x121007.
	 */
	public final static int MSG_LOGIN_FAILED = 0x121001 + 5;
	public final static int MSG_LOGIN_IP_ERROR = 0x121001 + 6;
	// Remote login
	public final static int MSG_LOGIN_SUCCESS_R = 0x221001 + 4;
	/**
	 * Remote messages use a separate base, 0x221001. The same offset under each base gives a
	 * different value. For example, 0x121001 + 5 is 0x121006, while 0x221001 + 5 is 0x221006.
	 */
	public final static int MSG_LOGIN_FAILED_R = 0x221001 + 5;
	public final static int MSG_REGISTER_SUCCESS_R = 0x221001 + 2;
	public final static int MSG_REGISTER_FAILED_R = 0x221001 + 3;
	// Inner User Binding.
	public final static int MSG_USER_BIND_SUCCESS_R = 0x221001 + 6;
	/**
	 * Binding results take offsets 6 to 9 of the remote base, between register (2 to 3) and bind
	 * fetch (10 to 11).
	 */
	public final static int MSG_USER_BIND_FAILED_R = 0x221001 + 7;
	public final static int MSG_USER_BIND_VALIDATE_SUCCESS_R = 0x221001 + 8;
	public final static int MSG_USER_BIND_VALIDATE_FAILED_R = 0x221001 + 9;
	// Inner User All Operates.
	public final static int MSG_MAINREFRESH_SUCCESS_R = 0x221001 + 15;
	public final static int MSG_MAINREFRESH_FAILED_R = 0x221001 + 16;
	public final static int MSG_HAS_MAC_AND_BINDED_R = 0x221001 + 17;
	public final static int MSG_NO_MAC_AND_BINDED_R = 0x221001 + 18;
	public final static int MSG_LOCAL_LOGIN_FIRST_R = 0x221001 + 19;
	public final static int MSG_REMOTE_CONFIG_RUNNING = 0x221001 + 20;
	public final static int MSG_UNBIND_SUCCESS_R = 0x221001 + 12;
	public final static int MSG_UNBIND_FAILED_R = 0x221001 + 13;
	// Captcha
	public final static int MSG_FETCH_CAPTCHA_SUCCESS_R = 0x221001;
	public final static int MSG_FETCH_CAPTCHA_FAILED_R = 0x221001 + 1;
	public final static int MSG_FETCH_BIND_SUCCESS_R = 0x221001 + 10;
	public final static int MSG_FETCH_BIND_FAILED_R = 0x221001 + 11;
	
	/**
	 * This and the following entries return to the 0x121001 base. Local offsets are spread across
	 * many groups in this file, so search every group before picking a new offset.
	 */
	public final static int MSG_LOGIN_NOT_IMPLEMENTED = 0x121001 + 14;

	public final static int MSG_SYS_LOG_GET_OK = 0x121001 + 13;
	
	public final static int MSG_CONFIG_SUBMIT_OK = 0x121001 + 8;
	public final static int MSG_CONFIG_SUBMIT_FAIL = 0x121001 + 15;
	public final static int MSG_CONFIG_OBTAIN_DONE = 0x121001 + 7;
	public final static int MSG_CONFIG_OBTAIN_FAIL = 0x121001 + 9;
	public final static int MSG_CONFIG_UPDATE_OK = 0x121001 + 10;
	public final static int MSG_CONFIG_UPDATE_FAIL = 0x121001 + 16;
	/**
	 * Config check results take offsets 69 to 72, after the WAN detect offsets 67 and 68.
	 */
	public final static int MSG_CONFIG_CHECK_TRUE = 0x121001 + 69;
	public final static int MSG_CONFIG_CHECK_FALSE = 0x121001 + 70;
	public final static int MSG_CONFIG_CHECK_OK = 0x121001 + 71;
	public final static int MSG_CONFIG_CHECK_FAIL = 0x121001 + 72;
	
	public final static int MSG_CONFIG_RADIO_UPDATE_OK = 0x121001 + 18;
	public final static int MSG_CONFIG_RADIO_UPDATE_FAIL = 0x121001 + 19;
	public final static int MSG_CONFIG_DATA_RATE_UPDATE_OK = 0x121001 + 20;
	public final static int MSG_CONFIG_DATA_RATE_UPDATE_FAIL = 0x121001 + 21;
	public final static int MSG_CONFIG_SSID_EDIT_OK = 0x121001 + 17;
	public final static int MSG_CONFIG_CONNECTED_SSID_EDIT_OK = 0x121001 + 22;
	
	public final static int MSG_WAN_DETECT_OK = 0x121001 + 67;
	public final static int MSG_WAN_DETECT_FAIL = 0x121001 + 68;
	/**
	 * WAN mode results take offsets 73 to 75, following the config check block.
	 */
	public final static int MSG_WAN_DETECT_DHCP = 0x121001 + 73;
	public final static int MSG_WAN_DETECT_STATIC = 0x121001 + 74;
	public final static int MSG_WAN_DETECT_PPPOE = 0x121001 + 75;

	/** UrouterSwitch Plugin status is ok. */
	public final static int MSG_UROUTER_SWITCH_OK = 0x121001 + 117;
	/** Parse Mac address ok. */
	public final static int MSG_PARSE_MAC_LOCAL_OK = 0x121001 + 118;
	/** Parse Mac address fail. */
	public final static int MSG_PARSE_MAC_LOCAL_FAIL = 0x121001 + 119;
	/** Check net connect ok. */
	public final static int MSG_CHECK_NET_CONNECT_OK = 0x121001 + 120;
	/** Check net connect fail. */
	public final static int MSG_CHECK_NET_CONNECT_FAIL = 0x121001 + 121;
	/** Update simplify config guide status. */
	public final static int MSG_CONFIG_GUIDE_OK = 0x121001 + 78;
	/**
	 * The failure value is offset 109, far from the success value at offset 78. Handlers must
	 * match each constant by name, not by assuming success plus one.
	 */
	public final static int MSG_CONFIG_GUIDE_FAIL = 0x121001 + 109;
	/** Change WiFi name and password ok. */
	public final static int MSG_CHANGE_WIFI_NAME_PASSWORD_OK = 0x121001 + 76;
	public final static int MSG_CHANGE_WIFI_NAME_PASSWORD_FAIL = 0x121001 + 77;
	/** Change Urouter login password ok. */
	public final static int MSG_CHANGE_WEB_LOGIN_PASSWORD_OK = 0x121001 + 79;
	public final static int MSG_CHANGE_WEB_LOGIN_PASSWORD_FAIL = 0x121001 + 80;
	/** Get data usage stations. */
	public final static int MSG_GETSTATIONLIST_OK = 0x121001 + 81;
	public final static int MSG_GETSTATIONLIST_FAIL = 0x121001 + 82;
	/** Get black list. */
	public final static int MSG_GETBLACKLIST_OK = 0x121001 + 83;
	public final static int MSG_GETBLACKLIST_FAIL = 0x121001 + 84;
	/** Get wireless rate list. */
	public final static int MSG_GETWANRATE_OK = 0x121001 + 85;
	public final static int MSG_GETWANRATE_FAIL = 0x121001 + 86;
	/** Get router status. */
	public final static int MSG_GETROUTERSTATUS_OK = 0x121001 + 88;
	public final static int MSG_GETROUTERSTATUS_FAIL = 0x121001 + 89;
	/** Whether this device is urouter. */
	public final static int MSG_DEVICE_IS_UROUTER = 0x121001 + 92;
	public final static int MSG_DEVICE_ISNOT_UROUTER = 0x121001 + 93;
	/** Remove a black BSSID. */
	public final static int MSG_REMOVE_A_BLACK_OK = 0x121001 + 98;
	public final static int MSG_REMOVE_A_BLACK_FAIL = 0x121001 + 99;
	/** Remove all black BSSID. */
	public final static int MSG_REMOVE_ALL_BLACK_OK = 0x121001 + 100;
	public final static int MSG_REMOVE_ALL_BLACK_FAIL = 0x121001 + 101;
	/** Add rate limit. */
	public final static int MSG_ADD_RATE_LIMIT_OK = 0x121001 + 102;
	public final static int MSG_ADD_RATE_LIMIT_FAIL = 0x121001 + 103;
	/** Remove rate limit. */
	public final static int MSG_REMOVE_RATE_LIMIT_OK = 0x121001 + 105;
	public final static int MSG_REMOVE_RATE_LIMIT_FAIL = 0x121001 + 106;
	
	/** Start or stop getting device power. */
	public final static int MSG_START_GET_POWER_OK = 0x121001 + 122;
	public final static int MSG_START_GET_POWER_FAIL = 0x121001 + 123;
	public final static int MSG_STOP_GET_POWER_OK = 0x121001 + 90;
	public final static int MSG_STOP_GET_POWER_FAIL = 0x121001 + 91;
	/** Update real time speed. */
	public final static int MSG_UPDATE_REAL_TIME_SPEED = 0x121001 + 87;
	/** Set power messages. */
	public final static int MSG_SET_POWER_OK = 0x121001 + 94;
	public final static int MSG_SET_POWER_FAIL = 0x121001 + 95;
	
	/** Update finished. */
	public final static int MSG_UPDATE_FINISHED_OK = 0xfeef1020;
	public final static int MSG_UPDATE_FINASHED_FAILED = 0xfeef1021;
	
	/** Get Web login password ok. */
	public final static int MSG_GET_WEB_LOGIN_PWD_OK = 0x121001 + 115;
	public final static int MSG_GET_WEB_LOGIN_PWD_FAIL = 0x121001 + 116;
	
	/** Get WiFi name and password ok. */
	public final static int MSG_GET_WIFI_INFO_OK = 0x121001 + 113;
	public final static int MSG_GET_WIFI_INFO_FAIL = 0x121001 + 114;
	/** Get Wan information ok. */
	public final static int MSG_GET_WAN_INFO_OK = 0x121001 + 111;
	public final static int MSG_GET_WAN_INFO_FAIL = 0x121001 + 112;
	/** Get Wan interface. */
	public final static int MSG_GET_WAN_INFTERFACE_OK = 0x121001 + 127;
	public final static int MSG_GET_WAN_INFTERFACE_FAIL = 0x121001 + 128;
	/** Add a black BSSID ok. */
	public final static int MSG_ADD_A_BLACK_OK = 0x121001 + 96;
	public final static int MSG_ADD_A_BLACK_FAIL = 0x121001 + 97;
	/** PPPOE password hack resumed ok. */
	public static final int MSG_PPPOE_PWD_HACK_OK = 0x121001 + 129;
	public static final int MSG_PPPOE_PWD_HACK_FAIL = 0x121001 + 130;
	/** WAN enable ok. */
	public static final int MSG_WAN_ENABLE_OK = 0x121001 + 131;
	public static final int MSG_WAN_ENABLE_FAIL = 0x121001 + 132;
	
	/** Restore Ap ok. */
	public final static int MSG_REST_AP_OK = 0x121001 + 11;
	/** Restore Ap failed. */
	public final static int MSG_REST_AP_FAIL = 0x121001 + 12;
	/** System logout failed msg. */
	public final static int MSG_LOGOUT_FAIL = 0x121001 + 23;
	/** Mipca scan success. */
	public final static int MSG_MIPCA_SCAN_SUCC = 0x121001 + 24;
	
	/** Config connected vap station's remark. */
	public final static int MSG_CONFIG_VAP_STATION_REMARK_UPDATE_OK = 0x121001 + 26;
	/** Config sysInfo update set ok. */
	public final static int MSG_CONFIG_SYSINFO_UPDATE_OK = 0x121001 + 25;
	
	/** Layer scan found or lost. */
	public final static int MSG_LAYERSCAN_FOUND = 0x12029;
	
	/** Found one in scan WiFi AP list. */
	public final static int MSG_WIFI_SCAN_SHOW_ANIMATION = 0x12029 + 1; // 73770
	/** Update chart in scan WiFi AP list. */
	public final static int MSG_WIFI_SCAN_UPDATE_CHART = 0x12029 + 2; // 73771
	/** Select one special AP. */
	public final static int MSG_WIFI_SCAN_SELECT_AP_FINISH = 0x12029 + 3; // 73772
	/** Set logo gone. */
	public final static int MSG_WIFI_SCAN_SET_LOGO_GONE = 0x12029 + 4; // 73773
	/** Set scan ui guide animation. */
	public final static int MSG_WIFI_SCAN_GUIDE_ANIMATION = 0x12029 + 5; // 73774

	/** FTP upload failed. */
	public final static int MSG_FTP_UPLOAD_FAILED = 0x12029 + 6; // 73775
	/** FTP upload progress. */
	public final static int MSG_FTP_UPLOAD_PROGRESS = 0x12029 + 7; // 73776

	/** FTP connect success. */
	public final static int MSG_FTP_CONNECT_OK = 0x121001 + 27;
	/** FTP connect failed. */
	public final static int MSG_FTP_CONNECT_FAILED = 0x121001 + 28;
	/** List file of ftpServer ok. */
	public final static int MSG_FTP_LIST_OK = 0x121001 + 29;
	/** List file of ftpServer failed. */
	public final static int MSG_FTP_LIST_FAILED = 0x121001 + 30;
	/** FTP CWD ok. */
	public final static int MSG_FTP_CWD_OK = 0x121001 + 31;
	/** FTP CWD failed. */
	public final static int MSG_FTP_CWD_FAILED = 0x121001 + 32;
	/** FTP delete ok. */
	public final static int MSG_FTP_DELE_OK = 0x121001 + 33;
	/** FTP delete failed. */
	public final static int MSG_FTP_DELE_FAILED = 0x121001 + 34;
	/** FTP rename ok. */
	public final static int MSG_FTP_RENAME_OK = 0x121001 + 35;
	/** FTP rename failed. */
	public final static int MSG_FTP_RENAME_FAILED = 0x121001 + 36;
	/** FTP download ok. */
	public final static int MSG_FTP_DOWNLOAD_OK = 0x121001 + 37;
	/** FTP download failed. */
	public final static int MSG_FTP_DOWNLOAD_FAIL = 0x121001 + 38;
	/** Download file counting's progress for updating data. */
	public final static int MSG_FTP_DOWNLOAD_PROGRESS = 0x121001 + 39;
	
	/** Update finish notify from uploading file. */
	public final static int MSG_FTP_UPLOAD_OK = 0x121001 + 48;
	/** Update aborted from uploading file. */
	public final static int MSG_FTP_UPLOAD_ABORTED = 0x121001 + 49;
	/** Rename failed after uploading file. */
	public final static int MSG_FTP_UPLOAD_RENAME_FAILED = 0x121001 + 51;
	/** Make dir failed .*/
	public final static int MSG_FTP_MAKE_DIR_FAILED = 0x121001 + 52;
	/** Download aborted from downloading file. */
	public final static int MSG_FTP_DOWNLOAD_ABORTED = 0x121001 + 50;
	/** FTP add folder from ftpServer request. */
	public final static int MSG_FTP_ADD_FOLDER = 0x121001 + 59;
	/** FTP clear task ok from ftpServer request. */
	public final static int MSG_FTP_CLEAR_TASK = 0x121001 + 60;
	
	/** Template failed to get. */
	public final static int MSG_TEMPLATE_FAILED_TO_GET = 0x121001 + 62;
	/** Template successed to file. */
	public final static int MSG_TEMPLATE_SUCCESSED_TO_FILE = 0x121001 + 61;
	/** Template upload failed. */
	public final static int MSG_TEMPLATE_FAILED_TO_UPLOAD = 0x121001 + 64;
	/** Template upload successed. */
	public final static int MSG_TEMPLATE_SUCCESSED_TO_UPLOAD = 0x121001 + 63;
	/** Template add current config. */
	public final static int MSG_TEMPLATE_ADD_CURR = 0x121001 + 65;
	/** Template rename. */
	public final static int MSG_TEMPLATE_RENAME = 0x121001 + 66;
	
	/** Update aborted from uploading file, just to upload again. */
	public final static int MSG_FTP_UPLOAD_FAILED_AGAIN = 0x121001 + 53;
	/** Make dir success .*/
	public final static int MSG_FTP_MAKE_DIR_OK = 0x121001 + 55;
	/** Download failed from downloading file, just to reload again. */
	public final static int MSG_FTP_DOWNLOAD_FAILED_AGAIN = 0x121001 + 54;
	/** FTP try again from ftpServer request. */
	public final static int MSG_FTP_TRY_AGAIN = 0x121001 + 56;

	/** FTP all operator completed from ftpServer request. */
	public final static int MSG_FTP_ALL_OPERATOR_COMPLETE = 0x121001 + 57;
	/** FTP operator number notify from ftpServer request. */
	public final static int MSG_FTP_OPERATOR_NUMBER_NOTIFY = 0x121001 + 58;

	/** Found one device from layer scan. */
	public final static int MSG_FOUND_ONE_DEVICE_FAIL = 0xfeef1131;
	/**
	 * These values use the same negative 0xfeef prefix as the update-finished codes, in the 0x113x
	 * to 0x114x range below it.
	 */
	public final static int MSG_FOUND_DEVICE_FINISH_OK = 0xfeef1140;
	public final static int MSG_FOUND_DEVICE_FINISH_FAIL = 0xfeef1141;
	/** Found one device from layer scan. */
	public final static int MSG_FOUND_ONE_DEVICE_OK = 0xfeef1130;
	public final static int MSG_SET_DEVICE_COMMENT_OK = 0x121001 + 107;
	public final static int MSG_SET_DEVICE_COMMENT_FAIL = 0x121001 + 108;

	/** System forced upgrade ok. */
	public final static int MSG_FORCE_UPGRADE_OK = 0x221001 + 72;
	public final static int MSG_FORCE_UPGRADE_FAIL = 0x221001 + 73;
	/** System restart from server notify. */
	public final static int MSG_DEVICE_RESTART_FROM_SERVER = 0x221001 + 74;
	/** Check upgrade ok. */
	public final static int MSG_CHECK_UPGRADE_OK = 0x221001 + 70;
	public final static int MSG_CHECK_UPGRADE_FAIL = 0x221001 + 71;
	/** Server side plugin data updated notification. */
	public final static int MSG_GET_PLUGIN_DATA_OK = 0x221001 + 37;
	public final static int MSG_GET_PLUGIN_DATA_FAIL = 0x221001 + 38;
	/** UTO plugin set actionTime. */
	public final static int MSG_SET_PLUGIN_UTO_OK = 0x221001 + 39;
	public final static int MSG_SET_PLUGIN_UTO_FAIL = 0x221001 + 40;
	/** Open WiFi time set. */
	public final static int MSG_OPEN_WIFI_TIME_OK = 0x221001 + 33;
	public final static int MSG_OPEN_WIFI_TIME_FAIL = 0x221001 + 34;
	/** Close WiFi time set. */
	public final static int MSG_CLOSE_WIFI_TIME_OK = 0x221001 + 35;
	public final static int MSG_CLOSE_WIFI_TIME_FAIL = 0x221001 + 36;

	/** Push register. */
	public final static int MSG_PUSH_REGISTER_OK = 0x221001 + 41;
	public final static int MSG_PUSH_REGISTER_FAIL = 0x221001 + 42;
	/** Push unregister. */
	public final static int MSG_PUSH_UNREGISTER_OK = 0x221001 + 43;
	public final static int MSG_PUSH_UNREGISTER_FAIL = 0x221001 + 44;

	/** Remote urouter restart is progressing, don't send repeat send. */
	public static final int MSG_REMOTE_RESTART_PROGRESSING = 0x221001 + 45;
	
	/** Get uRouter statistic ok. */
	public static final int MSG_GET_UROUTER_STATISTIC_OK = 0x221001 + 23;
	public static final int MSG_GET_UROUTER_STATISTIC_FAIL = 0x221001 + 24;

	/** Get terminal detail ok. */
	public static final int MSG_GET_TERMINAL_DETAIL_OK = 0x221001 + 25;
	public static final int MSG_GET_TERMINAL_DETAIL_FAIL = 0x221001 + 26;
	/** Set uRouter comment ok. */
	public static final int MSG_SET_UROUTER_COMMENT_OK = 0x221001 + 21;
	public static final int MSG_SET_UROUTER_COMMENT_FAIL = 0x221001 + 22;
	/** Get Explor neighbor ok. */
	public static final int MSG_GET_EXPLOR_NEIGHBOR_OK = 0x221001 + 31;
	public static final int MSG_GET_EXPLOR_NEIGHBOR_FAIL = 0x221001 + 32;

	/** UWS plugin set actionTime. */
	public static final int MSG_SET_PLUGIN_UWS_OK = 0x221001 + 51;
	public static final int MSG_SET_PLUGIN_UWS_FAIL = 0x221001 + 52;
	/** Explor Nighbor detail ok. */
	public static final int MSG_GET_EXPLOR_NEIGHBOR_DETAIL_OK = 0x221001 + 53;
	public static final int MSG_GET_EXPLOR_NEIGHBOR_DETAIL_FAIL = 0x221001 + 54;
	/** Remote refresh configs. */
	public static final int MSG_REMOTE_REFRESH_CONFIGS_OK = 0x221001 + 47;
	public static final int MSG_REMOTE_REFRESH_CONFIGS_FAIL = 0x221001 + 48;
	/** Remote device online or offline changed. */
	public static final int MSG_REMOTE_DEVICE_ONLINE_OFFLINE_CHANGED = 0x221001 + 49;
	/** device notification ,wifi status changed colseOfOpen. */
	public static final int MSG_REMOTE_WIFI_OPEN_CLOSE_CHANGED = 0x221001 + 50;

	/** Set Explor nghibor nickname ok. */
	public static final int MSG_SET_EXPLOR_NEIGHBOR_NICK_OK = 0x221001 + 55;
	public static final int MSG_SET_EXPLOR_NEIGHBOR_NICK_FAIL = 0x221001 + 56;
	/** Set Explor nghibor focus ok. */
	public static final int MSG_SET_EXPLOR_NEIGHBOR_FOCUS_OK = 0x221001 + 57;
	public static final int MSG_SET_EXPLOR_NEIGHBOR_FOCUS_FAIL = 0x221001 + 58;
	/** Get Explor nghibor recently local time and real data. */
	public static final int MSG_GET_EXPLOR_RECENT_OK = 0x221001 + 59;
	public static final int MSG_GET_EXPLOR_RECENT_FAIL = 0x221001 + 60;

	/** Get Explor community ok. */
	public static final int MSG_GET_EXPLOR_COMMUNITY_OK = 0x221001 + 63;
	public static final int MSG_GET_EXPLOR_COMMUNITY_FAIL = 0x221001 + 64;

	/** Start urouter speed test task ok. */
	public static final int MSG_START_SPEED_TEST_OK = 0x221001 + 65;
	public static final int MSG_START_SPEED_TEST_FAIL = 0x221001 + 66;

	/** Get speed test result ok. */
	public static final int MSG_GET_SPEED_TEST_RESULT_OK = 0x221001 + 67;
	public static final int MSG_GET_SPEED_TEST_RESULT_FAIL = 0x221001 + 68;
}
