package com.fennovel.map;

public final class R {

	public static final class drawable {
		public static final int mobile = 2130837706;
	}
	
	public static final class string {
		public static final int app_name = 2131099707;
	}
}
