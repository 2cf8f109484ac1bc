/*
 * Application subclass that sets up the request manager and the image cache when the process
 * starts, then registers the crash handler with the application context.
 */
package com.calbedor.weibo.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.calbedor.weibo.fragment.MyRequestManager;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;

public class MyApplication extends Application{
	/**
	 * 1024*1024*20 = 20971520 bytes for the disk part of the image cache.
	 */
	private static int    			        DISK_IMAGECACHE_SIZE            = 1024*1024*20;//缓存图片最大空间为20M
    private static Bitmap.CompressFormat    DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value for that format.
     */
    private static int                      DISK_IMAGECACHE_QUALITY         = 100;
    @Override
    public void onCreate() {
        super.onCreate();
        init();
        
        //程序异常记录
        CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
    }
    private void init() {
        MyRequestManager.init(this); // 初始化RequestManager
        createImageCache(); // 初始化ImageCache

    }
    /**
     * Memory plus disk caching is used only when getExternalStorageState reports MEDIA_MOUNTED;
     * any other state, such as removed or mounted read-only, gives a memory-only cache.
     */
    private void createImageCache(){
    	//sd卡存在则使用双缓存，反之使用单缓存（内存）
    	String storageState = Environment.getExternalStorageState();
    	Log.d("缓存类型", storageState.equals(android.os.Environment.MEDIA_MOUNTED)?"双缓存":"内存缓存");
        ImageCacheManager.getInstance().init(this,
                this.getPackageCodePath(),
                DISK_IMAGECACHE_SIZE,
                DISK_IMAGECACHE_COMPRESS_FORMAT,
                DISK_IMAGECACHE_QUALITY,
                storageState.equals(android.os.Environment.MEDIA_MOUNTED)? ImageCacheManager.CacheType.BOTH : ImageCacheManager.CacheType.MEMORY);
    }
}
