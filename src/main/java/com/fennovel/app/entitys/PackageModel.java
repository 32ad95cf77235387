/*
 * Response wrapper holding a result code, a message that defaults to empty, and a typed payload.
 */
package com.fennovel.app.entitys;

public class PackageModel<T> {

	public int code;
	public String msg = "";
	public T data;
}
