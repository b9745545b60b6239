/*
 * Holds the version string and a GPS interval value, 5 * 60 = 300.
 */
package com.melnetor.util.common;

/**
 * 系统配置
 *
 */
public class Settings {
	/** 当前版本信息*/
	public static String version_name = "1.1.0";
	public static int gps_time = 5 * 60;
}
