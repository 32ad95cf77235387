/*
 * Pairs a local file with its absolute path and an open flag.
 */
package com.fennovel.app.entitys;

import java.io.File;

public class FirewareFilebean {

	public boolean isopen = false;
	
	public String absPath;
	
	public File file;
}
