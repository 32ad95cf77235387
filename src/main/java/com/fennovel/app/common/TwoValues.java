/*
 * Mutable generic pair with public fields, set through the constructor.
 */
package com.fennovel.app.common;

public class TwoValues<F, S> {
	public F mFirst;
	public S mSecond;

	public TwoValues(F first, S second) {
		mFirst = first;
		mSecond = second;
	}
}
