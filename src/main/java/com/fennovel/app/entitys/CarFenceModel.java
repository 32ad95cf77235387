/*
 * Holds a vehicle's position and status for fences, with numeric coordinates and every status
 * field kept as text.
 */
package com.fennovel.app.entitys;

public class CarFenceModel {
	public double lat;
	public double lng;
	
	public String imei;
	public String acc;
	public String status;
	public String direction;
	public String time;
	public String gpsSpeed;

	public String addres = "";
	public String lastTime = "";
	public String plateNum = "";
}
