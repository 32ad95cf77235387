package com.fennovel.app.entitys;

/**
 * GEOBean 围栏信息对象
 */
public class GEOBean {
	/** 记录id */
	public String id;
	/** 围栏 ID(网格 ID,保留逗号格式) */
	public String geozId;
	/** 扩展属性 */
	public String fenId;
	/** 地址 */
	public String addres;
	/** title */
	public String remark;
	/** 半径 */
	public int scale;
	/**
	 * 地图类型 1 谷歌 2 Mapbar 3 百度 4 高德 5 avi
	 */
	public String mapType;
	/** 所有者ID */
	public String userId;
	/** 创建时间 */
	public String createAt;
	/** 返回code */
	public int code;
	/** 围栏范围,String 形如“{\"point\":[{\"lat\":30.502879,\"lng\": 114.4812405105,}, {\"lat\": 30.492385725791785,\"lng\": 114.47381465845706},{\"lat\": 30.489835490319804,\"lng\": 114.47572137600779},{\"lat\": 30.500339877613666,\"lng\": 114.48313984453155}], \"type\": \"circle\",\"radius\": \"200\"}” */
	public Geom geom;

	/** 围栏范围,String 形如“{\"point\":[{\"lat\":30.502879,\"lng\": 114.4812405105,}, {\"lat\": 30.492385725791785,\"lng\": 114.47381465845706},{\"lat\": 30.489835490319804,\"lng\": 114.47572137600779},{\"lat\": 30.500339877613666,\"lng\": 114.48313984453155}], \"type\": \"circle\",\"radius\": \"200\"}” */
	public BackGeom backGeom;
}
