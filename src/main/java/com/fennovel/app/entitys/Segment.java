/*
 * Serializable trip segment: start and end times, coordinates as strings and as MyLatLng,
 * addresses, distance in meters and duration in seconds.
 */
package com.fennovel.app.entitys;

import com.fennovel.map.MyLatLng;

import java.io.Serializable;

/** 一段行程 */
public class Segment implements Serializable {
	public String startTime; // yyyy-MM-dd HH:mm:ss
	public String endTime;
	public String startLat;
	public String startLng;
	public String endLat;
	public String endLng;
	public String startAddr;
	public String endAddr;
	public double distance; // 米
	public int runTimeSecond;
	public MyLatLng startLatLng;
	public MyLatLng endLatLng;
}
