/*
 * Holds mutable static settings; URL_HEAD prefixes the server request URLs built in
 * CloudSyncActivity.
 */
package com.example.mingyisidaobaziapp;

public class AppData {
	// APPID
	public static String APPID = "YOUR_WECHAT_APP_ID";
	// 请求头设置
	public static String URL_HEAD = "https://www.service-host.example/";
	public static String storage;
}
