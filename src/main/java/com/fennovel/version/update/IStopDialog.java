/*
 * Single-method callback that UpdateManager calls when its version request returns a response or
 * fails.
 */
package com.fennovel.version.update;

public interface IStopDialog {
	void stopDialog();
}
