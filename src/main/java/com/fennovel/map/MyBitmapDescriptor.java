/*
 * Wraps a Baidu map BitmapDescriptor built from a drawable resource ID, kept in a package-visible
 * field.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

public class MyBitmapDescriptor {

	BitmapDescriptor mBitmapDescriptor;
	
	/**
	 * 创造一个对象时，BitmapDescriptorFactory对象会处理 pResId的ID
	 * @param pResId 资源ID
	 */
	public MyBitmapDescriptor(int pResId) {
		mBitmapDescriptor = BitmapDescriptorFactory.fromResource(pResId);
	}
	
}
