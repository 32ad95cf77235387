/*
 * Serializable alarm type code paired with its display name.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/** 告警类型 */
public class MsgType implements Serializable {
	public String type;
	public String typeName;
}
