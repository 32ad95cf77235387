/*
 * One GPS fix, with time as text, coordinates, speed and heading.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class Track implements Serializable{
	public String gpsTime;
	public double lng;
	public double lat;
	public double gpsSpeed;
	public int direction;
}
