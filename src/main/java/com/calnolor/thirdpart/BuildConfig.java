package com.calnolor.thirdpart;

/**
 * 自动生成，不要手工修改
 *
 */

public final class BuildConfig {
	public final static boolean DEBUG = false;
	public final static boolean CONFIG_MIRROR = false;
	public final static String LIBRARY_PACKAGE_NAME = "com.calnolor.thirdpart";
	public final static String BUILD_TYPE = "release";
	public final static int VERSION_CODE = 1;
	public final static String VERSION_NAME = "1.0";
}
