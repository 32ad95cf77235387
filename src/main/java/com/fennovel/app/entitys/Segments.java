/*
 * Trip summary holding average speed, fuel, time and distance, plus its list of Segment entries.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

public class Segments implements Serializable{
	public double avgSpeed;
	public double avgFuel;
	public long time;
	public double distance;
	public List<Segment> segment;
}
