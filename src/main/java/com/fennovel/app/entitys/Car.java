package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * Serializable, so any field added must be serializable or transient.
 */
public class Car implements Serializable{
	public String id;
	public String imei;
	public String createTime;	
	
	public double lat;/*gps_status不为 1，会出现 lng与 lat值为 0的情况，则不要绘制*/
	public double lng;/*gps_status不为 1，会出现 lng与 lat值为 0的情况，则不要绘制*/
	public int status;//1 保留 2 设防 3 在线 4 静止 5 故障 6 掉线 
	public int direction;
	public String time;
	public double gpsSpeed;
	
	/**
	 * 0 关闭,1 开启
	 */
	public int acc;//0 关闭,1 开启
	
	/**
	 * 车机或者摄像 
	 * 2 车机、 3 摄像头、 4 其他
	 */
	public String type;//2 车机、 3 摄像头、 4 其他

	public String plateNum = "";
	public String carModels;
	public String addres = "";
	public String lastTime = "";
	public String sim = "";
	public String devUUID = "";
	/**
	 * Although it ends in Str, this is a boolean, and it is true until set.
	 */
	public boolean expirationStr = true;
	public String deviceName;
	
	public String camNumber;
	
	public String clientNbr;
	public String clientPwd;
}
