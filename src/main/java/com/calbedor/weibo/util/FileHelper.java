/*
 * Turns the age of an on-device cache text file into a short "last refreshed" label, and keeps the
 * external storage root and the app's private files directory as plain path strings. The
 * constructor reads both paths once from the Context, and the setters replace them later without
 * touching the Context. The static label method does not use those fields: it rebuilds the
 * external storage path itself and picks the cache file from the screen id and, for two ids, from
 * the focus name. It returns null when the id is not one of the five handled or the file does not
 * exist.
 */
package com.calbedor.weibo.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {
	private Context context;
	/**
	 * External storage root, read once in the constructor and changed afterwards only through
	 * setSDPATH.
	 */
	private String SDPATH;
	private String FILESPATH;
	
	/**
	 * The context must be non-null because getFilesDir is called on it straight away.
	 */
	public FileHelper(Context context) {
		this.context = context;
		SDPATH = Environment.getExternalStorageDirectory().getPath();
		FILESPATH = this.context.getFilesDir().getPath();
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getSDPATH() {
		return SDPATH;
	}
	
	public void setSDPATH(String sDPATH) {
		SDPATH = sDPATH;
	}
	
	public String getFILESPATH() {
		return FILESPATH;
	}
	
	public void setFILESPATH(String fILESPATH) {
		FILESPATH = fILESPATH;
	}
	
	/**
	 * 获取卡片缓存文件的最后更新时间
	 * @return 没有缓存文件时返回null
	 * */
	public static String getLastRefreshTime(int activityid,String myfocusName,int focustype){
		// Stays null unless a known id finds an existing cache file, so null tells the caller
		// there is no cache yet.
		String lastRefreshTime = null;//还没有缓存
		File f = null;
		SimpleDateFormat s1 = new SimpleDateFormat("MM月dd日 HH:mm");
		SimpleDateFormat s2 = new SimpleDateFormat("HH:mm");
		switch (activityid) {
		case 7506:
			// 7506 uses one fixed file name, while 7501 and 7502 build "cache" plus the id, e.g.
			// cache7501.txt.
			f = new File(Environment.getExternalStorageDirectory().getPath()+"/TRS/focusexpress/cache/text/"+"myfocusCache.txt");
			if(f.exists()){
				long lastmodifytime = f.lastModified();
				long currenttime = System.currentTimeMillis();
				// Age in milliseconds: under 60000 gives "刚刚", 60001 to 119999 gives "1分钟前", and
				// anything else falls through to a formatted timestamp; e.g. a file 90000 ms old
				// shows "1分钟前" in this branch.
				long gaptime = currenttime-lastmodifytime;
				// 判断文件修改时间(单位：毫秒)
				if(gaptime<1*60*1000){
					lastRefreshTime = "刚刚";
				}else if(gaptime > 1*60*1000&&gaptime < 2*60*1000){
					lastRefreshTime = "1分钟前";
				}else{
					Date date = new Date(lastmodifytime);
					if(date.before(new Date())){
						lastRefreshTime = s1.format(date);
					}else{
						lastRefreshTime = s2.format(date);
					}
				}
			}
			break;
		case 7501:
		    f = new File(Environment.getExternalStorageDirectory().getPath()+"/TRS/focusexpress/cache/text/"+"cache"
						+ activityid + ".txt");
			if(f.exists()){
				long lastmodifytime = f.lastModified();// 判断文件修改时间(单位：毫秒)
				long currenttime = System.currentTimeMillis();
				// Unlike the 7506 branch there is no one-minute step, so a file 90000 ms old is
				// already shown with the month, day and time pattern of s1.
				if(currenttime-lastmodifytime<1*60*1000){
					lastRefreshTime = "刚刚";
				}else{
					Date date = new Date(lastmodifytime);
					if(date.before(new Date())){
						lastRefreshTime = s1.format(date);
					}else{
						lastRefreshTime = s2.format(date);
					}
				}
			}
			break;
		case 7502:
			f = new File(Environment.getExternalStorageDirectory().getPath()+"/TRS/focusexpress/cache/text/"+"cache"
					+ activityid + ".txt");
			if(f.exists()){
				long lastmodifytime = f.lastModified();// 判断文件修改时间(单位：毫秒)
				long currenttime = System.currentTimeMillis();
				if(currenttime-lastmodifytime<1*60*1000){
					lastRefreshTime = "刚刚";
				}else{
					Date date = new Date(lastmodifytime);
					if(date.before(new Date())){
						lastRefreshTime = s1.format(date);
					}else{
						lastRefreshTime = s2.format(date);
					}
				}
			}
			break;
		case 7532:
			// The focus name goes straight into the file name, as "news_" + name + ".txt" under
			// the same text cache directory; 7544 does the same with a "weixin_" prefix.
			f = new File(Environment.getExternalStorageDirectory().getPath()+"/TRS/focusexpress/cache/text/"+"news_"
					+ myfocusName + ".txt");
			if(f.exists()){
				long lastmodifytime = f.lastModified();// 判断文件修改时间(单位：毫秒)
				long currenttime = System.currentTimeMillis();
				if(currenttime-lastmodifytime<1*60*1000){
					lastRefreshTime = "刚刚";
				}else{
					Date date = new Date(lastmodifytime);
					if(date.before(new Date())){
						lastRefreshTime = s1.format(date);
					}else{
						lastRefreshTime = s2.format(date);
					}
				}
			}
			break;
		case 7544:
			f = new File(Environment.getExternalStorageDirectory().getPath()+"/TRS/focusexpress/cache/text/"+"weixin_"
					+ myfocusName + ".txt");
			if(f.exists()){
				long lastmodifytime = f.lastModified();// 判断文件修改时间(单位：毫秒)
				long currenttime = System.currentTimeMillis();
				if(currenttime-lastmodifytime<1*60*1000){
					lastRefreshTime = "刚刚";
				}else{
					Date date = new Date(lastmodifytime);
					if(date.before(new Date())){
						lastRefreshTime = s1.format(date);
					}else{
						lastRefreshTime = s2.format(date);
					}
				}
			}
			break;
		default:
			break;
		}
		return lastRefreshTime;
	}
}
