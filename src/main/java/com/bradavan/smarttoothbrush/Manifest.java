package com.bradavan.smarttoothbrush;

/**
 * Exposes a custom permission name as a constant for use in code.
 */
public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.bradavan.smarttoothbrush.permission.JPUSH_MESSAGE";
	}
}
