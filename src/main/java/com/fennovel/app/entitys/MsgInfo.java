/*
 * Serializable wrapper around one list of results of type T.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/** 一页或一天的媒体文件 */
public class MsgInfo<T> implements Serializable {
	public List<T> result;
}
