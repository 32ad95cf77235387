/*
 * Event message whose type is one of the TYPE_ constants, with optional text and a payload of any
 * type.
 */
package com.fennovel.app.entitys;

public class EventBusModel<T> {
	public int type;
	public String msg;
	public T data;

	public static final int TYPE_NOTIFICATION = 1;
	public static final int TYPE_INFO_CENTER = 2;
	public static final int TYPE_WARRING = 3;
	/** 刷新车辆列表 **/
	public static final int TYPE_REF_CAR_LIST = 4;

	/** 刷新流量 **/
	public static final int TYPE_REF_FLOW_LIST = 5;
	
	public EventBusModel(int type){
		this.type = type;
	}
}
