/*
 * A type with no state: its constructor ignores the context it is given and does nothing.
 */
package com.calbedor.weibo.imagecache;

import android.content.Context;

/**
 * 列表适配器各持有一个；图片实际由 ImageCacheManager 的 Volley ImageLoader 加载，这里不做别的
 */
public class ImageLoader {
	public ImageLoader(Context context) {
	}
}
