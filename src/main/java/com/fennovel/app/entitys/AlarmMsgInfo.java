/*
 * Holds one alarm message for a device, with empty default display names and the read and enabled
 * states kept as integers.
 */
package com.fennovel.app.entitys;

public class AlarmMsgInfo {
	public String id;
	public String imei;	
	public String content;	
	public String pushTime;
	
	public String devName = "";
	public String statusName = "";
	
	public String alarmType;	
	
	public String typeName;
	public String userId;
	public String updationDate;	
	public int enableFlag;	
	public int isRead;
}
