package com.calbedor.weibo;

/** 编译配置，只包含调试模式 */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
