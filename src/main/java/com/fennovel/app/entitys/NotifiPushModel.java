/*
 * Push notification payload in which every field starts as an empty string, so an unset field
 * reads as empty text.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class NotifiPushModel implements Serializable{
	public String imei = "";
	public String statusName = "";
	public String devName = "";
	public String type = "";
	public String pushTime = "";
	public String message = "";
}
