/*
 * Stores the app's small text files (settings, device info JSON, focus word lists, search history,
 * read marks, server response caches, update and subscription choices) under a folder on external
 * storage, and measures and clears the cache folders. Every public method builds a path from the
 * static folder fields and then goes through the shared write and read helpers, which overwrite a
 * whole file and return its lines joined without line breaks. Most writers create the folder and
 * file first, and most readers return "" rather than failing when the file is absent. Errors are
 * logged or printed and then swallowed, so callers never see an exception and must treat "" as
 * "nothing stored". Settings are kept as "key:value;key:value", the per-type focus lists as
 * ";"-terminated items, and the combined focus list as three ";"-separated sections of
 * comma-separated words.
 */
package com.calbedor.weibo.util;

import android.os.Environment;
import android.util.Log;

import com.calbedor.weibo.imagecache.volley.ImageCacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Only static members, so every caller shares the same path fields; reassigning one of them at
 * runtime redirects every later read and write that uses it.
 */
public class FileCacheHelper
{
	public static String searchCacheFilename = "searchcache.txt";
	public static String searchnewsCache = "searchNewsHistory.txt";
	public static String searchweixinCache = "searchWeixinHistory.txt";
	public static String settingFilename = "setting.txt";
	public static String separator = File.separator;
	public static String myFocusList = "myFocus.txt"; //我关注的列表
	public static String myfocusArea = "myfocusArea.txt";
	public static String myfocusCom = "myfocusCom.txt";
	public static String mflist = "mflist.txt";
	/**
	 * Resolved once, when the class loads, from the external storage root; all the derived paths
	 * below are built from this value at the same moment and do not follow later changes to it.
	 */
	public static String folder = Environment.getExternalStorageDirectory().getPath() + separator + "TRS"
			+ separator + "focusexpress";
	/**
	 * Parent of this folder is the cache root that getCacheSize and clearCache walk, and those two
	 * methods spell that root out again with hard-coded "/" separators.
	 */
	public static String cacheTextFolder = folder + separator + "cache" + separator + "text"; //文本缓存目录
	public static String userDataFolder = folder + separator + "data"; // 用户数据存储目录
	public static String phoneInfoFile = userDataFolder + separator + "info.txt"; // 机型信息文件路径
    public static String newsclassify = userDataFolder+separator+"newsclassify.txt";//存储订阅新闻的选择
    public static String weixinclassify = userDataFolder+separator+"weixinclassify.txt";//存储订阅微信的选择
	public static String imgCacheFolder = folder + separator + "img"; //图片缓存目录
    /**
     * A directory, not a file; writeReadTag and readReadTag put one "<keyword>_readtag.txt" file
     * inside it for each keyword.
     */
    public static String readTag = cacheTextFolder+separator+"readtag";//已读标记文件
    /**
     * Ends with a separator, so the broadcast methods add a second one when they build file names
     * inside this directory.
     */
    public static String broadcasts = userDataFolder+separator;//存储广播新闻是否阅读的信息
    public static String selectauthorOrarticle = userDataFolder + separator + "auorar.txt";//搜索微信文章或者作者
    public static String dateforweixin = userDataFolder + separator + "dateforweixin.txt";//存储微信阅读的date时间
	/**
	 * 写入 设置的属性值
	 * @param name  属性名  
	 * @param value 属性值
	 */
	public static void updateSettingParams(String name, int value) {
		// Parses the current settings string into a map, overwrites or adds the one key, and
		// writes every pair back. For example "sensitivity:20;switch_push:1" with name
		// "sensitivity" and value 30 is written back with "sensitivity:30". HashMap order is not
		// kept, so the pairs can come back in a different order; readers must look values up by
		// key, not by position.
		try {
			String settingsparams = readSettingParams();
			Map<String, Object> paramMap = new HashMap<String, Object>();
			String[] data = settingsparams.split(";");
			String[] temp = null;
			for(int i=0;i<data.length;i++) {
				// A segment without ":" leaves temp with one element, so temp[1] throws; the catch
				// below then logs it and the file is left as it was.
				temp = data[i].split(":");
				paramMap.put(temp[0], temp[1]);
			}
			paramMap.put(name, value);
			String content = "";
			Iterator<Map.Entry<String, Object>> iter = paramMap.entrySet().iterator();	
			Map.Entry<String, Object> entry;
			if(iter != null) {
				while(iter.hasNext()) {
					entry = iter.next();
					if(content.equals(""))
						content = entry.getKey()+":"+entry.getValue();
					else 
						content += ";"+entry.getKey()+":"+entry.getValue();
				}
			}
			File userDataDir = new File(userDataFolder);
			if (!userDataDir.exists()) {
				userDataDir.mkdirs();
			}
			File file = new File(userDataFolder + separator + settingFilename);   
			if (!file.exists()) {
				file.createNewFile();
			}	
			write(file,content);
		} catch(Exception ex) {
			Log.e("updateSetting ", ex.getMessage());
		}
	}
	
	/**
	 * Makes sure the settings file exists, reads it, and falls back to a built-in default string
	 * when it is empty. Nothing is written here, so the defaults reach the file only after
	 * updateSettingParams saves them.
	 */
	public static String readSettingParams() {
		String content = "";
		try {
			File userDataDir = new File(userDataFolder);
			if (!userDataDir.exists()) {
				userDataDir.mkdirs();
			}
			File file = new File(userDataFolder + separator + settingFilename);   
			if (!file.exists()) {
				file.createNewFile();
			}
			content = read(file);
			boolean nullData = true;
			if(content!=null && content.equals("")==false) {	
				nullData = false;
			}
			if(nullData) {

				// Default used whenever the file is new or blank; updateSettingParams parses this
				// same string, so each pair must keep the "key:value" form split by ";".
				content = "content_image:1;head_image:1;more_done:1;voice_done:1;sensitivity:20;switch_push:1";
			}
		} catch(Exception ex) {
			Log.e("readProps ", ex.getMessage());
		}
		
		return content;
	}
	
	
	/**
	 * 写入android 机型信息
	 * @param jsonString	机型信息json
	 */
	public static void writePhoneInfo(String jsonString) {
		
		try {
			File cacheDir = new File(userDataFolder);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			
			File file = new File(phoneInfoFile);
			// read returns "" for a missing or empty file, so the old file is deleted only when it
			// holds data; write would truncate it anyway when it reopens the file.
			if(!read(file).equals("")) {
				file.delete();
			}
			if (!file.exists()) {
				file.createNewFile(); 
			}
			
			write(file, jsonString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 读取android 机型信息json
	 * @return		机型信息json
	 */
    public static String readPhoneInfo() {
		  
		// Creates the folder and an empty file when missing, so the first call returns "" and
		// leaves an empty info file behind.
		String jsonString ="";
		
		try {
			File cacheDir = new File(userDataFolder);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File file = new File(phoneInfoFile);
		 
			if (!file.exists()) {
				file.createNewFile();  
			}
		 
			jsonString = read(file);		
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return jsonString;
	}
	
	/**
	 * 读取我的关注列表(舆情关注;区域关注;企业关注)
	 */
    public static String readMyFocusList(int type) {
    	// Type 0, 1 and 2 select the general, area and company focus files; any other value leaves
    	// the name empty.
    	String filename = "";
    	switch(type) {
    		case 0:
    			filename = myFocusList;
    			break;
    		case 1:
    			filename = myfocusArea;
    			break;
    		case 2:
     			filename = myfocusCom;
     			break;
    	}
		  
		 String jsonString ="";
			
			try {
				File cacheDir = new File(userDataFolder);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				
				File file = new File(userDataFolder + separator + filename);
			 
				if (!file.exists()) {
					file.createNewFile(); 
				}
			 
				jsonString = read(file);
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
			return jsonString;

	}
    
    
    /**
     * 获取整个我的关注列表
     * @return
     */
    public static String getMyFocusList() {
    	// Reads the combined focus file "keywords;areawords;comwords", creating it empty when
    	// absent so a new install returns "".
    	String filename = mflist;
		String jsonString ="";
		try {
			File cacheDir = new File(userDataFolder);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			
			File file = new File(userDataFolder + separator + filename);
		 
			if (!file.exists()) {
				file.createNewFile(); 
			}
		 
			jsonString = read(file);
			Log.d("获取整个我的关注列表",jsonString);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return jsonString;
    }
    
    /**
     * 删除我的关注选项
     */
    public static void deleteAllFocus() {
    	 
    	// Removes only the combined file; the three per-type files used by readMyFocusList and
    	// updateMyFocusList are left as they are.
    	String filename = mflist;
    	try {
    		File cacheDir = new File(userDataFolder);
    		if (!cacheDir.exists()) {
    			cacheDir.mkdirs();
    		}
    		
    		File file = new File(userDataFolder + separator + filename);
	 
    		if(file.exists()) {
    			file.delete();
    		}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    /**
     * 获取单个我的关注列表
     * @param type
     * @return
     */
	public static String getSingleFocusList(int type) {
		// Splits the combined list on ";" and picks the section for the type: 0 is the first, 1
		// the second, 2 the third. For example "a,b;bj;x" with type 1 returns "bj". A missing
		// section or any other type gives "".
		String focusList = getMyFocusList();
		 String keywords = "";
		 String comwords = "";
		 String areawords = "";
		 if(focusList!=null && focusList.equals("") == false) {
			 // Only indexes 0 to 2 are ever read, and each one is checked against lists.length
			 // first, so the loop bound never pushes past the array.
			 String[] lists = focusList.split(";");
			 for(int i=0;i<focusList.length();i++) {
				 if(lists.length > 0 && i == 0) {
					 keywords = lists[i];
				 }
				 else if(lists.length > 1 && i == 1) {
					 areawords = lists[i];
				 }
				 else if(lists.length > 2 && i == 2) {
					 comwords = lists[i];
				 }
			 }
		 }
		 String result = "";
		 switch(type) {
		 case 0:
			 result = keywords;
			 break;
		 case 1:
			 result = areawords;
			 break;
		 case 2:
			 result = comwords;
			 break;
		 }
		 Log.d("获取单个列表",result+","+type);
		 return result;
	}
    
    /**
     * 更新我的关注列表
     * @param action 0修改/1增加/2删除
     * @return
     */
	public static Boolean updateMyFocusList(int action,String oldName,String newName,int type) {
		// Works on the per-type file whose items each end with ";". Action 0 renames every item
		// equal to oldName, action 1 appends oldName (not newName) when it is absent, and action 2
		// removes every match. Returns false when the add finds a duplicate or anything throws.
		boolean f = true;
		try {
			String focusList = readMyFocusList(type);  
			Log.d("正在修改的列表：", focusList+"type:"+type);
			String filename = myFocusList;
			if(type == 0) {
				filename = myFocusList;
			} else if(type == 1) {
				filename = myfocusArea;
			} else if(type == 2) {
				filename = myfocusCom;
			}
			 
			 String[] list = null;
			 if(focusList != null) {
				 // split drops trailing empty strings, so "a;b;" gives ["a","b"], and an empty
				 // file gives [""], which never matches a real name.
				 list = focusList.split(";");
			 }
			 if(action == 0) { //修改
				  for(int i=0;i<list.length;i++) { 
					 if(list[i].equals(oldName)) {
						 list[i] = newName;
					 }  
				  }
				  String newfocuslist = "";
				  for(int i=0;i<list.length;i++) { 
					  newfocuslist += list[i]+";"; 
				  }
				  File focusFile = new File(userDataFolder+separator+filename);
	        	  write(focusFile,newfocuslist);
	        	  Log.d("更新列表：",newfocuslist);
			 } else if(action == 1) { //增加 
				 int temp = 0;
				 for(String i:list) {
					 if(i.equals(oldName)) {
						 temp += 1;
					 }
				 }
				 if(temp == 0) {
					 // Appends to the raw string read from the file, so "a;b;" plus "c" becomes
					 // "a;b;c;", keeping the trailing ";" that every item carries.
					 focusList += oldName+";";
					 File focusFile = new File(userDataFolder+separator+filename);
	        		 write(focusFile,focusList);
	        		 Log.d("增加列表：",focusList);
				 } else { //列表有相应关注词
					 f = false;
				 }
			 } else if(action == 2) { //删除 
				 for(int i=0;i<list.length;i++) { 
					 if(list[i].equals(oldName)) {
						 list[i] = "";
					 }  
				  }
				  String newfocuslist = "";
				  for(int i=0;i<list.length;i++) { 
					  // Matches were blanked above; they are skipped here so the rewritten file
					  // holds no empty ";" entries.
					  if(!list[i].equals("")) {
						  newfocuslist += list[i]+";";
					  }
				  }
				  File focusFile = new File(userDataFolder+separator+filename);
	        	  write(focusFile,newfocuslist); 
	        	  Log.d("删除列表：",newfocuslist);
			 }
			
			
		} catch(Exception ex) {
			ex.printStackTrace();
			f =  false;
		}	
		
		return f;
	}
	
	
	/**
	 * Same actions as updateMyFocusList but on the combined file: it reads all three sections,
	 * changes one of them with the comma-list helpers, and rewrites the whole file. For example
	 * "a,b;;x" with type 2 and action 1 for "y" becomes "a,b;;x,y". Unlike updateMyFocusList,
	 * adding uses newName and a duplicate add still returns true, because addFocusWord leaves the
	 * section unchanged instead of failing.
	 */
	public static Boolean updateMyFocusList2(int action,String oldName,String newName,int type) {
		boolean f = true;
		try {
			 String focusList = getMyFocusList();
			 String keywords = "";
			 String comwords = "";
			 String areawords = "";
			 if(focusList!=null && focusList.equals("") == false) {
				 String[] lists = focusList.split(";");
				 for(int i=0;i<focusList.length();i++) {
					 if(lists.length > 0 && i == 0) {
						 keywords = lists[i];
					 }
					 else if(lists.length > 1 && i == 1) {
						 areawords = lists[i];
					 }
					 else if(lists.length > 2 && i == 2) {
						 comwords = lists[i];
					 }
				 }
			 }
			 switch(type) {
			 case 0: //舆情关注
				 // Only the type 0 and 2 lists support modifying a word. For type 1, action 0
				 // leaves the section unchanged, but the whole file is still rewritten.
				 if(action == 0) { //修改
					 keywords = updateFocusWord(keywords,oldName,newName);
				 } else if(action == 1) { //增加 
					 keywords = addFocusWord(keywords,newName);
				 } else if(action == 2) {
					 keywords = deleteFocusWord(keywords,oldName);
				 }
				 break;
			 case 1: //区域关注
				 if(action == 1) { //增加 
					 areawords = addFocusWord(areawords,newName);
				 } else if(action == 2){ //删除 
					 areawords = deleteFocusWord(areawords,oldName);
				 }
				 break;
			 case 2: //企业关注
				 if(action == 0) { //修改
					 comwords = updateFocusWord(comwords,oldName,newName);
				 } else if(action == 1) { //增加 
					 comwords = addFocusWord(comwords,newName);
				 } else if(action == 2){ //删除 
					 comwords = deleteFocusWord(comwords,oldName);
				 }
				 break;
			 }
			 
			 // The three sections are always joined with two ";", even when empty, so the
			 // positions read by getSingleFocusList stay fixed.
			 String focuslist = keywords+";"+areawords+";"+comwords;
			 Log.d("写入文件",focuslist);
			 File focusFile = new File(userDataFolder+separator+mflist);
       		 write(focusFile,focuslist); 
			
			
		} catch(Exception ex) {
			ex.printStackTrace();
			f =  false;
		}	
		
		return f;
	}
	
	/**
	 * 更新我的某个关注词列表
	 * @param list  需要修改的列表
	 * @param oldword 原有的关注词
	 * @param newword 修改后的关注词
	 */
	private static String updateFocusWord(String list,String oldword,String newword) {
		// Replaces only the first word equal to oldword and joins the words back with ",". An
		// empty list is returned unchanged, so a rename never adds a word.
		if(list.equals("") == false) {
			   String[] keywordStrings = list.split(",");
			   for(int i=0;i<keywordStrings.length;i++) {
				   if(keywordStrings[i].equals(oldword) == true) {
					   keywordStrings[i] = newword;
					   break;
				   }
			   }
			   list = "";
			   for(String keyword:keywordStrings) {
				   if(list.equals("") == true) {
					   list = keyword;
				   }
				   else {
					   list += ","+keyword;
				   }
			   }
			   Log.d("修改关键词",list);
			   return list;
			 }
			 else 
				 return list;
	}
	/**
	 * 增加我的某个关注词列表
	 * @param list  需要修改的列表
	 * @param word 要增加的关注词
	 */
	private static String addFocusWord(String list,String word) {
		// Keeps a comma list free of duplicates: temp counts the words passed before a match, so
		// it equals the array length only when no word matched. For example "a,b" plus "b" stops
		// at temp 1 and stays "a,b", while "a,b" plus "c" reaches 2 and becomes "a,b,c".
		if(list.equals("") == false) {
			int temp = 0;
			  String[] keywordStrings = list.split(",");
			  for(int i=0;i<keywordStrings.length;i++) {
				  if(keywordStrings[i].equals(word) == true) {
					  break;
				  }
				  temp += 1;
			  }
			  if(temp == keywordStrings.length) {
				list += ","+word;
			  }
		  } else {
			list = word;
		  }
		Log.d("增加关键词",list);
		return list;
	}
	
	
	/**
	 * 删除我的某个关注词列表
	 * @param list  需要修改的列表
	 * @param word 要删除的关注词
	 */
	private static String deleteFocusWord(String list,String word) {
		 // Blanks the first word equal to word and rebuilds the list. For example "a,b,c" without
		 // "a" gives ["", "b", "c"] and is rebuilt as "b,c".
		 if(list.equals("") == false) {
	  		  String[] keywordStrings = list.split(",");
	  		  // A list holding one word becomes empty only when that word is passed.
	  		  if(keywordStrings.length > 1) {	 
	    		  for(int i=0;i<keywordStrings.length;i++) {
	    			  if(keywordStrings[i].equals(word) == true) {
	    				  keywordStrings[i] = "";
	    				  break;
	    			  }
	    		  }
	    		  list = "";
	  			  for(int i=0;i<keywordStrings.length;i++) {
	  				  // While the result is still empty, a blank entry is added as "", so removing
	  				  // the first word does not leave a leading comma.
	  				  if(list.equals("") == false) {
	  					 if(keywordStrings[i].equals("") == false) {
	  						list += ","+keywordStrings[i];
	  					 } 
	  				  } else {
	  					list += keywordStrings[i];
	  				  }
	  			  }
	  		  } else if(keywordStrings.length == 0 || keywordStrings[0].equals(word)) {
	  			list = "";
	  		  }
	  	   }
		 Log.d("删除关键词",list);
		 return list;
	}
	
	
	/**
	 * 写入新闻首页搜索历史记录
	 * @param content 历史记录内容
	 */
	public static boolean writeSearchCache(String content)  {
		// write handles its own errors, so false comes back only when making the file itself
		// throws.
		boolean success  = true;
		try {

			File userDataDir = new File(userDataFolder);
			if (!userDataDir.exists()) {
				userDataDir.mkdirs();
			}
			File file = new File(userDataFolder + separator + searchCacheFilename);   
			if (!file.exists()) {
				file.createNewFile();
			}	
			write(file,content);
		} catch(Exception ex) {
			success = false;
			Log.e("updateProps ", ex.getMessage());
		}
		return success;
	}
	
	/**
	 * Creates the folder and file when missing and swallows every error, so it returns "" on any
	 * failure.
	 */
	public static String readSearchCache() {
		 String content = "";
		 try{
			 File userDataDir = new File(userDataFolder);
				if (!userDataDir.exists()) {
					userDataDir.mkdirs();
				}
				File file = new File(userDataFolder + separator + searchCacheFilename);   
				if (!file.exists()) {
					file.createNewFile();
				}

				content = read(file);
			 } catch(Exception e){     
			 }
		return content;
	}
	
	/**
	 * 新闻主页搜索历史记录
	 * @param content
	 * @return
	 */
	public static boolean writeSearchNewsCache(String content)  {
		boolean success  = true;
		try {

			File userDataDir = new File(userDataFolder);
			if (!userDataDir.exists()) {
				userDataDir.mkdirs();
			}
			File file = new File(userDataFolder + separator + searchnewsCache);   
			if (!file.exists()) {
				file.createNewFile();
			}	
			write(file,content);
		} catch(Exception ex) {
			success = false;
			Log.e("updateProps ", ex.getMessage());
		}
		return success;
	}
	
	/**
	 * Does no folder or file creation; read gives "" when nothing has been saved yet.
	 */
	public static String readSearchNewsCache() {
		File file = new File(userDataFolder + separator + searchnewsCache);   
		String content = read(file);
		return content;
	}
	
	/**
	 * 微信搜索历史记录
	 * @param content
	 * @return
	 */
	public static boolean writeSearchWeixinCache(String content)  {
		boolean success  = true;
		try {

			File userDataDir = new File(userDataFolder);
			if (!userDataDir.exists()) {
				userDataDir.mkdirs();
			}
			File file = new File(userDataFolder + separator + searchweixinCache);   
			if (!file.exists()) {
				file.createNewFile();
			}	
			write(file,content);
		} catch(Exception ex) {
			success = false;
			Log.e("updateProps ", ex.getMessage());
		}
		return success;
	}
	
	/**
	 * Like readSearchNewsCache, this returns "" through read when the file is absent instead of
	 * creating it.
	 */
	public static String readSearchWeixinCache() {
		File file = new File(userDataFolder + separator + searchweixinCache);   
		String content = read(file);
		return content;
	}
	
	/**
	 * 写入已读标记
	 * @param keyword
	 * @param sid
	 */
	public static void writeReadTag(String keyword,String sid) {
		// Keeps a ";"-terminated list of ids per keyword and adds sid only when it is not already
		// there.
		File file = new File(readTag+separator+keyword+"_readtag.txt"); 
		if(file.exists()) {
			String readTags = readReadTag(keyword);
			if(MyUtil.isTextNull(readTags)) {
				write(file, sid+";");
			} else {
				boolean hasReapeat = false;
				 String[] tags = readTags.split(";");
				 for(int i=0;i<tags.length;i++) {
					 if(tags[i].equals(sid)) {
						 hasReapeat = true;
						 break;
					 }
				 }
				 if(!hasReapeat) {
					 // Trims the history once it passes 1000 entries by keeping the entries from
					 // index 800 on. For example 1001 tags keep 201, and sid is then appended to
					 // give 202.
					 if(tags.length>1000) {
						 readTags = "";
						 for(int i=800;i<tags.length;i++) {
							 readTags += tags[i]+";";
						 }
					 }
					 readTags += sid+";";
					 write(file, readTags);
				 }
			}
		} else {
			// The first mark for a keyword also creates the readtag directory, which may not exist
			// yet.
			try {
				File tagdir = new File(readTag);   
				if (!tagdir.exists()) {
					tagdir.mkdirs();
				}
				file.createNewFile();
				write(file, sid+";");
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns "" for a keyword that has never been marked, because read checks that the file
	 * exists.
	 */
	public static String readReadTag(String keyword) {
		File file = new File(readTag+separator+keyword+"_readtag.txt"); 
		return read(file);
	}
 
	/**
	 * 向文件  写数据
	 * @param file		存储文件
	 * @param content	存储内容
	 */
	public static void write(File file, String content) {
		
		FileWriter fileWriter = null;

		try {
			// FileWriter truncates the file first, so each call replaces the whole content, using
			// the platform default charset. It also creates a missing file when its folder exists,
			// which is why the callers make the folder first.
			fileWriter = new FileWriter(file);
			fileWriter.write(content);
			fileWriter.flush();
			fileWriter.close();
			// Set to null after a normal close so that the finally block closes the writer only
			// when a step above has thrown.
			fileWriter = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 读数据
	 * @param f  待读取文件
	 * @return	 文件内容
	 */
	public static String read(File f) {
	
	     InputStream instream = null;
	     InputStreamReader inputreader = null;
	     BufferedReader buffreader = null;
	     StringBuffer sb = new StringBuffer();
	     try {
	    	// A missing file gives "", which every reader in this class treats the same as an
	    	// empty file.
	    	if(!f.exists())
	    		return "";
	        instream = new FileInputStream (f);
	        inputreader = new InputStreamReader(instream);
	 		buffreader = new BufferedReader(inputreader, 8192);
	        String line = "";
	        // readLine strips line endings and nothing is added back, so the lines of a multi-line
	        // file come back joined together; the stored formats rely on ";" and "," instead of
	        // newlines.
	        while (( line = buffreader.readLine()) != null) {
	        	sb.append(line);
	         }
	 		buffreader.close();

	        inputreader.close(); 
	        instream.close();
	        
	     } catch (IOException e) {
	    	 e.printStackTrace();
	     } catch (Exception e) {
	    	 if (buffreader != null) {
	    		 try {
	    			 buffreader.close();
	    		 } catch (IOException e1) {
	    			 e1.printStackTrace();
	    		 }
	    	 }
	    	 if (inputreader != null) {
	    		 try {
	    			 inputreader.close();
	    		 } catch (IOException e1) {
	    			 e1.printStackTrace();
	    		 }
	    	 }
	    	 if (instream != null) {
	    		 try {
	    			 instream.close();
	    		 } catch (IOException e1) {
	    			 e1.printStackTrace();
	    		 }
	    	 }
			 e.printStackTrace();
	     }

	     return sb.toString();	
	}

	/**
	 * 保存7501返回的微博列表
	 * @param todayweiboCache  要保存的意见领袖今日微博
	 */
	public static  void saveCache7501(String todayweiboCache) {
		// Takes one of three branches depending on whether the folder and file exist, and each one
		// ends by overwriting the file with the full string.
		String filePathAndName = cacheTextFolder + separator + "cache7501.txt";
		File cache7501txt = new File(filePathAndName);
		FileWriter writer = null;
		try {
			File cacheDir = new File(cacheTextFolder);
			if (cacheDir.exists()) {
				if (cache7501txt.exists()) {
					writer = new FileWriter(cache7501txt);
					writer.write("");  
					writer.write(todayweiboCache);
					writer.flush();
					writer.close();
					writer = null;
				} else {
					cache7501txt.createNewFile();
					writer = new FileWriter(cache7501txt);
					writer.write(todayweiboCache);
					writer.flush();
					writer.close();
					writer = null;
				}
			} else {
				cacheDir.mkdirs();
				if (cache7501txt.createNewFile()) {
					Log.e("", "创建文件成功！");
				}

				if (!(cache7501txt.createNewFile())) {
					Log.e("", "创建文件失败！");
				}

				writer = new FileWriter(cache7501txt);
				writer.write(todayweiboCache);
				writer.flush();
				writer.close();
				writer = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 读取7501返回的意见领袖今日微博列表
	 * @return
	 */
	public static String readCache7501() {
		// Returns "" until saveCache7501 has stored something.
		String todayContent = "";
		File cache7501txt = new File(cacheTextFolder + separator + "cache7501.txt");
		
		todayContent = read(cache7501txt);
		
		return todayContent;
	}
    
	/**
	 * 保存7502返回的微博列表
	 * @param hotevent
	 */
	public static  void saveCache7502(String hotevent) {
		// Follows the same pattern as saveCache7501: make the folder and file if needed, then
		// replace the content.
		String filePathAndName = cacheTextFolder + separator + "cache7502.txt";
		FileWriter writer = null;
		File cache7502txt = new File(filePathAndName);

		try {
			File cacheDir = new File(cacheTextFolder);
			if (cacheDir.exists()) {
				if (cache7502txt.exists()) {
					writer = new FileWriter(cache7502txt);
					writer.write("");  
					writer.write(hotevent);
					writer.flush();
					writer.close();
					writer = null;
				} else {
					cache7502txt.createNewFile();
					writer = new FileWriter(cache7502txt);
					writer.write(hotevent);
					writer.flush();
					writer.close();
					writer = null;
				}
			} else {
				cacheDir.mkdirs();
				cache7502txt.createNewFile();
				writer = new FileWriter(cache7502txt);
				writer.write(hotevent);
				writer.flush();
				writer.close();
				writer = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
    /**
     * 读取7502返回的热门话题列表
     * @return
     */
	public static String readCache7502() {
		String hotevent = "";
		File cache7502txt = new File(cacheTextFolder + separator + "cache7502.txt");
		
		hotevent = read(cache7502txt);
		
		return hotevent;
	}
    
	/**
	 * 保存新闻微博缓存
	 * @param result
	 * @param keyword
	 */
	public static void saveNewsCache(String result,String keyword) {
		// One file per keyword, "news_<keyword>.txt", so the keyword must be usable in a file
		// name.
		File file = new File(cacheTextFolder + separator + "news_"+keyword+".txt");
		if(file.exists()) {
			write(file,result);
		}
		else {
			File cacheDir = new File(cacheTextFolder);
			cacheDir.mkdirs();
			try {
				file.createNewFile();
				write(file,result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 读取新闻微博缓存
	 * @param keyword
	 * @return
	 */
	public static String readNewsCache(String keyword) {
		// Checks the file exists before reading; read also returns "" for a missing file, so both
		// paths give "".
		File file = new File(cacheTextFolder + separator + "news_"+keyword+".txt");
		String result = "";
		if(file.exists()) {
			result = read(file);
		}
		return result;
	}
	
	/**
	 * 保存新闻微信缓存
	 * @param result
	 * @param keyword
	 */
	public static void saveWeixinCache(String result,String keyword) {
		// Same layout as saveNewsCache, but with the "weixin_" prefix.
		File file = new File(cacheTextFolder + separator + "weixin_"+keyword+".txt");
		if(file.exists()) {
			write(file,result);
		}
		else {
			File cacheDir = new File(cacheTextFolder);
			cacheDir.mkdirs();
			try {
				file.createNewFile();
				write(file,result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 读取新闻微信缓存
	 * @param keyword
	 * @return
	 */
	public static String readWeixinCache(String keyword) {
		File file = new File(cacheTextFolder + separator + "weixin_"+keyword+".txt");
		String result = "";
		if(file.exists()) {
			result = read(file);
		}
		return result;
	}
	
	/**
	 * 写入updateInfo.txt获取的更新包信息
	 * @param updateInfo
	 */
	public static void writeUpdateInfo(String updateInfo) {
		// Creates the folder and file when needed and then always overwrites them with updateInfo.
		File file = new File(userDataFolder + separator + "updateInfo.txt");
		if(file.exists()==false) {
			File cacheDir = new File(userDataFolder);
			cacheDir.mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		write(file,updateInfo);
	}
	/**
	 * 读取updateInfo.txt获取的更新包信息
	 * @return
	 */
	public static String readUpdateInfo(){
		File file = new File(userDataFolder + separator + "updateInfo.txt");
		String info = read(file);
		return info;
	}
	
	//读取已更新的版本
	public static String readUpdatedVersion(){
		// Returns "" when writeUpdatedVersion has never run.
		File file = new File(userDataFolder + separator + "updatedVersion.txt");
		String version = read(file);
		return version;
	}
	//存储已更新的版本
	public static void writeUpdatedVersion(String version){
		File file = new File(userDataFolder + separator + "updatedVersion.txt");
		// Writes only when the file does not exist yet, so once the file is there, later calls
		// leave the stored version unchanged.
		if(file.exists()==false) {
			File cacheDir = new File(userDataFolder);
			cacheDir.mkdirs();
			try {
				file.createNewFile();
				write(file,version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	/**
	 * 写入广播新闻缓存
	 * @param topicInfo
	 * @param key
	 */
	public static void writeBroadcast(String topicInfo ,int key) {
		
		// Writes key only when the file is created, so later calls leave the first stored key in
		// place.
		File file = new File(broadcasts +separator + "broadcast.txt");
		
		if(file.exists()==false) {
			File cacheDir = new File(broadcasts);
			cacheDir.mkdirs();
			try {
				file.createNewFile();
				write(file,key+"");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 读取广播新闻缓存
	 * @return
	 */
	public static String readBroadcast(){
		File file = new File(broadcasts + separator + "broadcast.txt");
		String result = read(file);
		return result;
	}
	
	/**
	 * Deletes "<key>.txt" in the broadcast directory; isFile is false for a missing path, so
	 * nothing happens then.
	 */
	public static void deleteBroadcast(int key) {
		File file = new File(broadcasts + separator + key+".txt");
		if(file.isFile()){   
			file.delete();   
		} 
	}
	
	
	/**
	 * 保存我的关注内容缓存
	 * @param content
	 */
	public static void saveMyfocusCache(String content) {
		// Writes a single "myfocusCache.txt" file, whatever the keyword or type.
		File myfocuscache = new File(cacheTextFolder + separator + "myfocusCache.txt");
		if(myfocuscache.exists()==false) {
			try {
				new File(cacheTextFolder).mkdirs();
				myfocuscache.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		write(myfocuscache,content);
	}
	
	/**
	 * 读取我的关注内容缓存
	 * @param keyword
	 * @param type
	 */
	public static String readCacheMyfocus(String keyword,int type) {
		File myfocuscache = null;
		String result = "";
		// Chooses the file name prefix by type: 0 for myfocus_, 1 for areafocus_, 2 for comfocus_.
		if(type == 0) {
			myfocuscache = new File(cacheTextFolder + separator + "myfocus_"+keyword+".txt");
		} else if(type == 1) {
			myfocuscache = new File(cacheTextFolder + separator + "areafocus_"+keyword+".txt");
		} else if(type == 2) {
			myfocuscache = new File(cacheTextFolder + separator + "comfocus_"+keyword+".txt");
		}
		
		if(myfocuscache.exists()) {
			result = read(myfocuscache);
		}
		return result;
	}
	
	/**
	 * 读取7503返回的意见搜索结果缓存
	 * @return
	 */
	public static String readCache7503() {
		File cache7503txt = new File(cacheTextFolder + separator + "cache7503.txt");
		 
		return  read(cache7503txt);
	}
	
	/**
	 * 检测缓存文件占用内存
	 * @return
	 */
	public static long getCacheSize() {
		long size = 0;
		// Adds up the lengths of the plain files in every folder under the cache root, then the
		// files directly inside the image cache folder. getAllFolders always returns at least the
		// root path, so the size branch runs even when the root does not exist.
		String folder = Environment.getExternalStorageDirectory().getPath()+"/TRS"+"/focusexpress/cache" ;
		String allfolder = getAllFolders(folder);
		String[] folders = null;
		if(allfolder != null && allfolder.equals("") == false) {
			folders = allfolder.split(",");
			for(int i=0;i<folders.length;i++) {
				if(folders[i].length()>0) {
					File file = new File(folders[i]);
					File[] files = file.listFiles();
					if(files!=null) {
						for(int j=0;j<files.length;j++) {
							if(files[j].isFile()) {
								size += files[j].length();
							}
						}
					}
				}
			}
			//图片缓存中文件
			File imagecachefolder = ImageCacheManager.getInstance().getCacheFolder();
			if(imagecachefolder!=null) {
				Log.d("图片缓存目录",imagecachefolder.getAbsolutePath());
				File[] files = imagecachefolder.listFiles();
				if(files!=null && files.length > 0) {
					for(int j=0;j<files.length;j++) {
						if(files[j].isFile()) {
							size += files[j].length();
						}
					}
				}
			}
			System.out.println("目前缓存文件大小："+size);
			return size;
		} else
		    return size;
	}
	
	/**
	 * 清除缓存
	 */
	public static void clearCache() {
		// Deletes the files in every folder first, because File.delete removes a directory only
		// when it is empty, and then tries to delete each folder whose path contains "cache".
		// Finally it asks the image cache manager to clear its own cache.
		String folder = Environment.getExternalStorageDirectory().getPath()+"/TRS"+"/focusexpress/cache" ;
		String allfolder = getAllFolders(folder);
		String[] folders = null;
		if(allfolder != null && allfolder.equals("") == false) {
			folders = allfolder.split(",");
			for(int i=0;i<folders.length;i++) {
				if(folders[i].length()>0) {
					File file = new File(folders[i]);
					File[] files = file.listFiles();
					if(files!=null) {
						for(int j=0;j<files.length;j++) {
							if(files[j].isFile()) {
								Log.i("删除了文件：",files[j].getAbsolutePath());
								files[j].delete(); 
							}
						}
					}
				}
			}
			for(int i=0;i<folders.length;i++) {
				if(folders[i].length()>0) {
					File file = new File(folders[i]);
					if(file.isDirectory()) {
						if(file.getAbsolutePath().contains("cache")) {
							Log.i("删除了目录：",file.getAbsolutePath());
							file.delete();
						}
					}
				}
			}
			//缓存中图片
	        ImageCacheManager.getInstance().clearImageCache();
		} 
	}
 
	/**
	 * 获取存储目录下的所有文件夹
	 * @param path 
	 * @return
	 */
	private static String getAllFolders(String path) 
	   {     
	        // Walks the folders depth-first and returns their paths joined by ",", parent before
	        // children. For example a root with the subfolder text, which holds readtag, gives
	        // "root,root/text,root/text/readtag". A missing or leaf folder returns just its own
	        // path.
	        String reString="";
	        File fDir = new File(path);
	         FileFilter fileFilter = new FileFilter() {
	                 @Override
	                 public boolean accept(File file) {
	                     return file.isDirectory();
	                 }
	         };
	         
	          File[] files=fDir.listFiles(fileFilter);
	          if(files==null || files.length==0){
	        	   return path;
	          }  
	          else
	          {
	        	   reString+=path;
	        	   
	          }
	          
	         
	          String newpath="";
	          for (int i=0; i<files.length; i++) 
	          {     
	                 newpath=files[i].getAbsolutePath();
	                 // Because of this recursion a folder name that contains "," would break the
	                 // later split in getCacheSize and clearCache.
	                 String newreString =getAllFolders(newpath);
	                  reString+=","+newreString;
	          }     

	      
	      return reString;
	    
	}
	
	/**
	 * 保存订阅新闻选择集合
	 * @param result
	 */
	public static void writeNewsClassify(String result) {
		// Overwrites the chosen news categories, making the data folder and file on first use.
		File file = new File(newsclassify);
		if(file.exists()) {
			write(file,result);
		} else {
			try {
				File cacheDir = new File(userDataFolder);
				cacheDir.mkdirs();
				file.createNewFile();
				write(file,result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存订阅微信选择集合
	 * @param result
	 */
	public static void writeWeixinClassify(String result) {
		File file = new File(weixinclassify);
		if(file.exists()) {
			write(file,result);
		} else {
			try {
				File cacheDir = new File(userDataFolder);
				cacheDir.mkdirs();
				file.createNewFile();
				write(file,result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Stores the author-or-article choice in auorar.txt, following the same create-then-write
	 * pattern as the other writers.
	 */
	public static void writeAuthorType(String result) {
		File file = new File(selectauthorOrarticle);
		if(file.exists()) {
			write(file,result);
		} else {
			try {
				File cacheDir = new File(userDataFolder);
				cacheDir.mkdirs();
				file.createNewFile();
				write(file,result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns "" until writeAuthorType has run.
	 */
	public static String readAuthorType() {
		String result = "";
		File file = new File(selectauthorOrarticle);
		if(file.exists()) {
			result = read(file);
		}
		return result;
	}
	
	/**
	 * 保存微信阅读的date时间
	 * @param result
	 */
	public static void writedate(String result) {
		// Replaces the stored WeChat read date; delWeixindate removes it, so readWeixindate then
		// returns "".
		File file = new File(dateforweixin);
		if(file.exists()) {
			write(file,result);
		} else {
			try {
				File cacheDir = new File(userDataFolder);
				cacheDir.mkdirs();
				file.createNewFile();
				write(file,result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns "" when no date is stored, including after delWeixindate.
	 */
	public static String readWeixindate() {
		String result = "";
		File file = new File(dateforweixin);
		if(file.exists()) {
			result = read(file);
		}
		return result;
	}
	
	/**
	 * 删除微信阅读的dateforweixin存储文件
	 * 继续从头开始阅读
	 */
	public static void delWeixindate(){
		// After this runs, readWeixindate returns "" until writedate saves a new date.
		File file = new File(dateforweixin);
		if(file.exists())
			file.delete();
	}
	
	/**
	 * 读取我的订阅新闻选择集合
	 * @return
	 */
	public static String readNewsClassify() {
		// Returns "" until writeNewsClassify has stored a selection.
		String result = "";
		File file = new File(newsclassify);
		if(file.exists()) {
			result = read(file);
		}
		return result;
	}
	
	/**
	 * 读取我的订阅微信订阅的集合
	 * @return
	 */
	public static String readWeixinClassfy(){
		// Reads what writeWeixinClassify stored, or "" when nothing has been saved.
		String result = "";
		File file = new File(weixinclassify);
		if(file.exists()) {
			result = read(file);
		}
		return result;
	}
}
