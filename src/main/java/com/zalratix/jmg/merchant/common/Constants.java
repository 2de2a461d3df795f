/*
 * Shared values: CODE_SUCCESS is the code the response classes require before keeping "data", and
 * the rest are request ids, a status value and server addresses.
 */
package com.zalratix.jmg.merchant.common;

public class Constants {
	public static final int CODE_SUCCESS=1;
	public static final int CODE_LOGIN_RE=9999;
	public static final int STATUS_DELETE=-1;
	/**
	 * The picture host strings end with an open query parameter, so a value is appended by plain
	 * concatenation.
	 */
	public static final String URL_PIC_HOST="http://shop.merchant-host.example:8088/JIMG/img?i=";
	public static final String URL_MIN_PIC_HOST="http://shop.merchant-host.example:8088/JIMG/img/m?i=";
	public static final int ID_REQUEST_EDIT_PHONE=1;
	public static final int ID_REQUEST_EDIT_ANNOUNCMENT=2;
	public static final int ID_REQUEST_EDIT_OPENTIME=3;
	public static final String URL_PIC_UPLOAD="http://shop.merchant-host.example:8088/JIMG/upload4m";
	public static final String URL_PLAY_HOME_PAGE="http://203.0.113.10:8088/JIMG/withdrawNotice.html";


	public static final int ID_ORDER_SIX=6;
	public static final int ID_ORDER_SEVEN=7;
	public static final int ID_ORDER_EIGHT=8;


}
