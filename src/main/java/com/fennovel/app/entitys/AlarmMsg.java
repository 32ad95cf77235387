/*
 * Serializable page of alarm entries of type T with its page size.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/** 告警消息的一页 */
public class AlarmMsg<T> implements Serializable {
	public List<T> result;
	public int pageSize;
}
