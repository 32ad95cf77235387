/*
 * Wraps a Map so it can travel as one Serializable extra; the map's keys and values must be
 * serializable too.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.Map;

/** 用Bundle传递Map */
public class SerializableMap<K, V> implements Serializable {
	private Map<K, V> map;

	public Map<K, V> getMap() {
		return map;
	}

	public void setMap(Map<K, V> map) {
		this.map = map;
	}
}
