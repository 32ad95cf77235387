package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 围栏范围,String 形如“{\"point\":[{\"lat\":30.502879,\"lng\": 114.4812405105,},
 * {\"lat\": 30.492385725791785,\"lng\": 114.47381465845706},
 * {\"lat\": 30.489835490319804,\"lng\": 114.47572137600779},
 * {\"lat\": 30.500339877613666,\"lng\": 114.48313984453155}],
 * \"type\": \"circle\",\"radius\": \"200\"}”
 * 
 */
public class Geom implements Serializable{
	/** 经纬度所在list, */
	public List<GeomPoint> point;
	/** 类型, Circle or rec or poly */
	public String type;
	/** 半径 */
	public String radius;
}
