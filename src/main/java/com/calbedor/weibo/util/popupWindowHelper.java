package com.calbedor.weibo.util;

import java.text.DecimalFormat;

public class popupWindowHelper {

	/** 缓存文件大小，换算成易读的文字 */
	public static String checkFileSize() {
		long size = FileCacheHelper.getCacheSize();
		DecimalFormat format = new DecimalFormat("0.00");
		// Under 1024 bytes the size is shown as whole bytes, under 1024*1024 as KB with two
		// decimals, and otherwise as MB; 1536 bytes gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		}
		return format.format(size / (1024.0 * 1024.0)) + "MB";
	}
}
