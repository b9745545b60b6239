/*
 * Holds app-wide fixed values: action ids and success or failure codes passed with results, the
 * app name and server endpoints, plus two mutable static fields for the current user's id and
 * mobile number that any code can overwrite.
 */
package com.melnetor.util.common;

public class Constants {
	/** actionId */
	public static final int WEBKIT_OPEN = 99001;
	public static final int WEBKIT_REFRESH = 99002;
	public static final int WEBKIT_NO_REFRESH = 99003;
	public static final int SUBMIT_REG = 3;
	/** 检查登录*/
	public static final int CHECK_LOGIN = 2;
	/** （登录）加载业务参数*/
	public static final int LOGIN_LOAD_PARAMETERS = 4;
	/** 检查更新*/
	public static final int CHECK_VERSION = 1;
	/** true or false*/
	public static final int MSG_SUCCESS = 1;
	public static final int MSG_FAILURE = 0;
	public static final String APP_NAME = "PocketYcpcs";
	/**
	 * The host comes from the system property ycpcs.server when set, otherwise the built-in
	 * default; the three URLs below are built from it once, at class load.
	 */
	public static final String SERVER_IP = System.getProperty("ycpcs.server", "203.0.113.10");
	public static final int SERVER_PORT = 8091;
	public static final String SERVICE_URL = "http://" +SERVER_IP + ":" + SERVER_PORT + "/ycpcs/androidService.do"; 
	public static final String SERVER_PATH = "http://" +SERVER_IP + ":" + SERVER_PORT + "/ycpcs/";
	public static final String UPLOAD_URL = "http://" +SERVER_IP + ":" + SERVER_PORT + "/ycpcs/servlet/upload";
	/** 当前用户ID 和手机号*/
	public static String operator_id = "";
	public static String mobile = "";
}
