/*
 * Serializable latitude and longitude pair stored as plain doubles.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class GeomPoint implements Serializable {
	public double lat;
	public double lng;
}
