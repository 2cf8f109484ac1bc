/*
 * A process-wide bitmap cache behind a Volley ImageLoader. init must run before getImageLoader or
 * any lookup, because it creates the LRU memory cache, the optional disk folder and the loader.
 * Lookups check memory first, then decode the disk file named after the URL, and put the decoded
 * bitmap into memory. Stores go to memory at once and to disk on one background thread, which
 * afterwards trims the folder to cacheSize bytes, deleting the oldest files first.
 */
package com.calbedor.weibo.imagecache.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.calbedor.weibo.fragment.MyRequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 图片缓存：内存缓存，BOTH 时另加磁盘缓存；给 Volley 的 ImageLoader 使用
 */
public class ImageCacheManager implements ImageLoader.ImageCache {

	public enum CacheType {
		MEMORY, BOTH
	}

	private static ImageCacheManager instance;
	private ImageLoader imageLoader;
	private LruCache<String, Bitmap> memoryCache;
	private File cacheFolder;
	private int cacheSize;
	private Bitmap.CompressFormat compressFormat;
	private int quality;
	/**
	 * With a single thread, writes and trims run in the order they were submitted, so two trims
	 * never run on the folder at once.
	 */
	private final Executor diskWriter = Executors.newSingleThreadExecutor();

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public void init(Context context, String uniqueName, int cacheSize,
			Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
		this.cacheSize = cacheSize;
		this.compressFormat = compressFormat;
		this.quality = quality;
		// The memory limit in bytes is the smaller of cacheSize and one eighth of the heap, since
		// sizeOf counts bitmap bytes. For example, cacheSize 10 MB with a 64 MB heap gives 8 MB.
		int memorySize = (int) Math.min(cacheSize, Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		cacheFolder = null;
		if (type == CacheType.BOTH) {
			cacheFolder = new File(context.getCacheDir(), uniqueName);
			cacheFolder.mkdirs();
		}
		try {
			// If creating the loader throws, the exception is logged and imageLoader keeps its
			// previous value, which is null on a first init.
			imageLoader = new ImageLoader(MyRequestManager.getRequestQueue(), this);
		} catch (Exception e) {
			Log.e("ImageCacheManager", "request queue not ready", e);
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/** 磁盘缓存目录，只用内存缓存时为 null */
	public File getCacheFolder() {
		return cacheFolder;
	}

	public void clearImageCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
		// Only files directly inside the folder are deleted, and disk writes already queued still
		// run afterwards.
		File[] files = cacheFolder == null ? null : cacheFolder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null && cacheFolder != null) {
			File file = new File(cacheFolder, diskName(url));
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	/** Volley calls this on the main thread: the disk copy is written in the background */
	@Override
	public void putBitmap(final String url, final Bitmap bitmap) {
		memoryCache.put(url, bitmap);
		// The folder is read once here, so the background task writes to the folder that is
		// current at call time even if init runs again.
		final File folder = cacheFolder;
		if (folder != null) {
			diskWriter.execute(new Runnable() {
				@Override
				public void run() {
					writeToDisk(folder, url, bitmap);
				}
			});
		}
	}

	private void writeToDisk(File folder, String url, Bitmap bitmap) {
		folder.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(folder, diskName(url)));
			try {
				bitmap.compress(compressFormat, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("ImageCacheManager", "disk cache write failed", e);
		}
		// A trim follows every write attempt, including one that failed.
		trimDiskCache(folder);
	}

	private static String diskName(String url) {
		// The file name is the hex form of the URL's hashCode, so the same URL always maps to the
		// same file.
		return Integer.toHexString(url.hashCode());
	}

	/** 磁盘缓存超出上限时先删最旧的文件 */
	private void trimDiskCache(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		// Files are sorted oldest first, then deleted until the total is no more than cacheSize.
		// For example, oldest-to-newest files of 3, 4 and 5 MB with cacheSize 8 MB go 12 → 9 → 5,
		// deleting the first two.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > cacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
