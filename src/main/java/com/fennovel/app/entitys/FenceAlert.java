/*
 * Fence alert record with name, id, type, radius as text, and latitude and longitude.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class FenceAlert implements Serializable{
	public String geoname; // 围栏名称
	public String id; // 记录 ID
	public String type; // 围栏类型
	public String radius; /*围栏范围,*/
	public double lat;
	public double lng;
	
}
