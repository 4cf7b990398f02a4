/*
 * Fixed settings read by the rest of the app: the app IDs for WeChat and QQ, a company ID, default
 * high and low temperature limits in Celsius with their Fahrenheit equivalents, connection wait
 * times, and the SMTP account that SendEmail uses to send feedback. Every field except COMPANY_ID
 * is a mutable static, so any caller can change it at runtime.
 */
package com;

/**
 * 用于存放公司ID，WX_APP_ID，QQ_APP_ID等
 */
public class Config {
	public static String WX_APP_ID = "YOUR_WX_APP_ID";				//微信APP_ID
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";				//QQ的APP_ID
	public static final int COMPANY_ID = 806;		//公司ID
	public static int HIGH_TEMP_DEFAULT_SET = 45;   // 默认设置环境温度为45
	public static int LOW_TEMP_DEFAULT_SET = 25;		// 默认设置温度为25
	/**
	 * Each Fahrenheit value matches its Celsius partner by F = C × 9 / 5 + 32, e.g. 45 × 9 / 5 +
	 * 32 = 113 and 25 gives 77.
	 */
	public static int HIGH_TEMP_DEFAULT_F_SET = 113; // 默认设置华氏环境温度为113
	public static int LOW_TEMP_DEFAULT_F_SET = 77;	  // 默认设置华氏温度为77
	public static int HIGH_TEMP_DEFAULT = 40;	// 默认环境温度为40
	public static int LOW_TEMP_DEFAULT = 34;		// 默认温度为34
	public static int HIGH_TEMP_DEFAULT_F = 104;	// 默认华氏环境温度为104
	/**
	 * 34 °C converts to 93.2 °F, which is stored rounded down as 93.
	 */
	public static int LOW_TEMP_DEFAULT_F = 93;	// 默认华氏温度为93
	public static int STATE_CONNECTING_WAIT = 2;		// 连接延时时间
	public static int STATE_RECONNECTING_WAIT = 5;		// 重连延时时间
	public static String EMAIL_USERNAME = "feedback@mailhost.example";   // 发件人邮箱
	public static String EMAIL_COPY_USERNAME = "copy@mailhost.example";   // 抄送邮箱
	public static String EMAIL_PW = "YOUR_EMAIL_PASSWORD";		   // 发件人邮箱密码
	public static String EMAIL_HOST = "smtp.mailhost.example";   // 发件服务器(SMTP)
	/**
	 * The port is kept as a String because it is passed straight to
	 * MailSenderInfo.setMailServerPort.
	 */
	public static String EMAIL_PORT = "25";		   // 发件服务器端口
}
