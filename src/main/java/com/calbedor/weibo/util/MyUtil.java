/*
 * Display helpers for the news screens. They map numbers and weather text to drawable ids, build
 * weather and stock header views from JSON objects, encode a bitmap as PNG bytes, and open or
 * close activities. The view builders return null instead of throwing when their JSON is missing
 * or unreadable, so callers must check for null. getFirstFocus reads focus lists and caches
 * through FileCacheHelper and returns a map with "keyword" and "focustype" entries.
 */
package com.calbedor.weibo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.weibo.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtil {

	/**
	 * 根据key(1-100)，来选择对应的温度计
	 * */
	public int selectThermometer(int key){
		// Only exact multiples of 5 from 5 to 100 get their own image; any other key, e.g. 0, 37
		// or 120, keeps the w50 default, and so does 50 itself.
		int imgId = R.drawable.w50;//默认是50度热度图片
		switch (key) {
		case 5:
			imgId =R.drawable.w5;
			break;
		case 10:
			imgId =R.drawable.w10;
			break;
		case 15:
			imgId =R.drawable.w15;
			break;
		case 20:
			imgId =R.drawable.w20;
			break;
		case 25:
			imgId =R.drawable.w25;
			break;
		case 30:
			imgId =R.drawable.w30;
			break;
		case 35:
			imgId =R.drawable.w35;
			break;
		case 40:
			imgId =R.drawable.w40;
			break;
		case 45:
			imgId =R.drawable.w45;
			break;
		case 55:
			imgId =R.drawable.w55;
			break;
		case 60:
			imgId =R.drawable.w60;
			break;
		case 65:
			imgId =R.drawable.w65;
			break;
		case 70:
			imgId =R.drawable.w70;
			break;
		case 75:
			imgId =R.drawable.w75;
			break;
		case 80:
			imgId =R.drawable.w80;
			break;
		case 85:
			imgId =R.drawable.w85;
			break;
		case 90:
			imgId =R.drawable.w90;
			break;
		case 95:
			imgId =R.drawable.w95;
			break;
		case 100:
			imgId =R.drawable.w100;
			break;
		default:
			break;
		}
		return imgId;
	}
	/**
	 * 根据信息趋势的数量，来选择不同的趋势图片（上升，平稳，下降）
	 * */	
	public int selectTrendency(int key) {
		// Only the sign counts: 3 gives up, -2 gives down and 0 gives ping.
		int imgId = R.drawable.ping;//默认是平稳
		if(key==0)
			imgId = R.drawable.ping;
		else{
			if(key>0)
				imgId = R.drawable.up;
			else
				imgId = R.drawable.down;
		}
		return imgId;
	}
	
	
	/**     
	 * 功能：将bitmap转换成byte[]    
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
	 // bm must be non-null; PNG is lossless, so the quality of 100 has no effect and the bytes are
	 // the full PNG encoding.
	 ByteArrayOutputStream baos = new ByteArrayOutputStream();
	 bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	 return baos.toByteArray();
	}
	
	/**
	 * 把天气文案转换为对应的图标
	 * */
	public static void selectWeathericon(String weatherinfo,ImageView img){
	
		// The checks run top to bottom and the first match wins, so their order matters. "雷阵雨" is
		// caught by its own branch before the broader "阵雨" check, and "多云转晴" matches the "多云"
		// branch. A text such as "小到中雨" matches none of the exact lists and falls through to the
		// generic "雨" check near the end. Text that matches nothing leaves the image unchanged,
		// and weatherinfo must be non-null.
		if(weatherinfo.equals("晴"))
			img.setImageResource(R.drawable.weather_qing);
		else if(weatherinfo.contains("多云"))
			img.setImageResource(R.drawable.weather_qingduoyun);
		else if(weatherinfo.contains("阴"))
			img.setImageResource(R.drawable.weather_yin);
		else if(weatherinfo.contains("雷阵雨"))
			img.setImageResource(R.drawable.weather_leiyu);
		else if(weatherinfo.equals("雷阵雨伴有冰雹"))
			img.setImageResource(R.drawable.weather_leiyu);
		else if(weatherinfo.contains("阵雨"))
			img.setImageResource(R.drawable.weather_xiaoyuzhuanqing);
		else if(weatherinfo.equals("雨夹雪"))
			img.setImageResource(R.drawable.weather_yujiaxue);
		else if(weatherinfo.equals("小雨")||weatherinfo.equals("中雨")||weatherinfo.equals("冻雨")||weatherinfo.equals("小雨-中雨"))
			img.setImageResource(R.drawable.weather_xiaoyuzhongyu);
		else if(weatherinfo.equals("大雨")||weatherinfo.equals("暴雨")||weatherinfo.equals("大暴雨")||weatherinfo.equals("特大暴雨")||weatherinfo.equals("中雨-大雨")||weatherinfo.equals("大雨-暴雨")||weatherinfo.equals("暴雨-大暴雨")||weatherinfo.equals("大暴雨-特大暴雨"))
			img.setImageResource(R.drawable.weather_dayu);
		else if(weatherinfo.equals("阵雪")||weatherinfo.equals("小雪")||weatherinfo.equals("中雪")||weatherinfo.equals("小雪-中雪"))
			img.setImageResource(R.drawable.weather_xiaoxue);
		else if(weatherinfo.equals("大雪")||weatherinfo.equals("暴雪")||weatherinfo.equals("中雪-大雪")||weatherinfo.equals("大雪-暴雪"))
			img.setImageResource(R.drawable.weather_daxue);

		else if(weatherinfo.equals("雾"))
			img.setImageResource(R.drawable.weather_qingwu);
		else if(weatherinfo.equals("霾")||weatherinfo.equals("沙尘暴")||weatherinfo.equals("扬沙")||weatherinfo.equals("浮尘")||weatherinfo.equals("强沙尘暴"))
			img.setImageResource(R.drawable.weather_manyinone);
		
		else if(weatherinfo.contains("雨"))
			img.setImageResource(R.drawable.weather_xiaoyuzhongyu);
		else if(weatherinfo.contains("雪"))
			img.setImageResource(R.drawable.weather_xiaoxue);	
		else if(weatherinfo.contains("雾")||weatherinfo.contains("霾"))
			img.setImageResource(R.drawable.weather_manyinone);	
		else if(weatherinfo.contains("冰雹"))
			img.setImageResource(R.drawable.weather_yujiaxue);	
	}
	/**
	 * 获取天气布局
	 * */
	
	public static View getWeatherView(Context mContext,JSONObject newsInfo){
		// Inflated without a parent, so the caller decides where the view is attached.
		View weatherView = LayoutInflater.from(mContext).inflate(R.layout.weather, null);
		TextView city = (TextView) weatherView.findViewById(R.id.weather_city);
		ImageView img = (ImageView) weatherView.findViewById(R.id.weather_img);
		LinearLayout layout = (LinearLayout) weatherView.findViewById(R.id.weather_info);
		
		TextView weather_line = (TextView) weatherView.findViewById(R.id.weather_line);
		
		// Null input gives a null view rather than an empty layout.
		if(newsInfo!=null){
			String weatherinfo = "";
			try {
				if(newsInfo.has("city")){
					city.setText(newsInfo.getString("city"));
				}
				// Each present field adds a leading space, e.g. weather "晴" and temp "25" with wd
				// "x" and ws "y" give " 晴 25℃ x y".
				if(newsInfo.has("weather")){
					weatherinfo += " " + newsInfo.getString("weather");
					//根据不同的天气选择不同的图标
					selectWeathericon(newsInfo.getString("weather"),img);
				}
				if(newsInfo.has("temp")){
					weatherinfo += " "+ newsInfo.getString("temp")+"℃";
				}
				if(newsInfo.has("wd")){
					weatherinfo += " " + newsInfo.getString("wd");
				}
				if(newsInfo.has("ws")){
					weatherinfo += " " + newsInfo.getString("ws");
				}	
				
				// The line text is set only when at least one of weather, temp, wd or ws was
				// present; a city alone leaves it untouched.
				if(!weatherinfo.equals("")){
					weather_line.setSelected(true);
					weather_line.setText(weatherinfo);
				}
				
			} catch (JSONException e) {
				// A JSONException discards the whole view, even if some fields were already filled
				// in.
				e.printStackTrace();
				weatherView = null;
			}
		
		}else{
			weatherView = null;
		}
		return weatherView;
	}
	/**
	 * 获取股票布局
	 * */
	public static View getStockView(Context mContext,JSONObject stockInfo){
		View stockView = LayoutInflater.from(mContext).inflate(R.layout.stock, null);
		TextView code = (TextView) stockView.findViewById(R.id.stock_code);
		TextView name = (TextView) stockView.findViewById(R.id.stock_name);
		TextView price = (TextView) stockView.findViewById(R.id.stock_price);
		TextView range = (TextView) stockView.findViewById(R.id.stock_range);
		
		String changerate = "";
		// Stays 0 when change_range is absent, so the range text then carries no sign.
		Float change = 0.0f;
		try {
			if(stockInfo!=null){
				if(stockInfo.has("change_range")){
					changerate = stockInfo.getString("change_range");
					// change_range must be a numeric string for Float.valueOf. Its sign picks the
					// colour of price and range: above 0 gives red, below 0 the green rgb(21, 230,
					// 21), and exactly 0 gives white.
					change = Float.valueOf(changerate);
					if(change>0){//涨为红，跌为绿
						price.setTextColor(Color.RED);
						range.setTextColor(Color.RED);
					}else if(change<0){
						int red = 21;
						int green = 230;
						int blue = 21;
						price.setTextColor(Color.rgb(red, green, blue));
						range.setTextColor(Color.rgb(red, green, blue));
					}else{
						price.setTextColor(Color.WHITE);
						range.setTextColor(Color.WHITE);
					}
				}
				if(stockInfo.has("stock_code")){
					code.setText("("+stockInfo.getString("stock_code")+")");
				}
				if(stockInfo.has("stock_name")){
					name.setText(stockInfo.getString("stock_name"));
				}
				if(stockInfo.has("current_price")){
					price.setText(stockInfo.getString("current_price"));
				}
				
				// Both fields are needed. With change 1.5, change_range "1.5" and change_rate
				// "2.3" the text is "(+1.5 +2.3)", while a zero or negative change adds no sign.
				if(stockInfo.has("change_rate")&&stockInfo.has("change_range")){
					range.setText("("+getIcon(change)+stockInfo.getString("change_range")
							+" "+getIcon(change)+stockInfo.getString("change_rate")+")");
				}
			
			}else{
				// Null input yields a null view, as a JSONException does below.
				stockView = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			stockView = null;
		}
	
		 
		return stockView;
	}
	
	/**
	 * 根据增长率来决定显示的符号
	 * */
	public static String getIcon(Float change){
		// Returns "+" only for a positive value; zero and negative values both give an empty
		// string. change must be non-null because it is unboxed for the comparisons.
		String icon = "";
		if(change>0){
			icon = "+";
		}else if(change<0){
			icon = "";
		}else{
			icon = "";
		}
		return icon;
	}
	
	//跳转到新的Activity
	public void jumpToAnotherActivity(Context mContext,Class<?> cls){
		Intent intent = new Intent(mContext,cls);
		mContext.startActivity(intent);
	}
	
	//关闭Activity并播放退出动画
	public void closeActivity(Activity mActivity){
		// overridePendingTransition must follow finish directly to take effect: 0 means no enter
		// animation for the screen shown next, and push_down_out plays on the closing one.
		mActivity.finish();
		mActivity.overridePendingTransition(
				0, R.anim.push_down_out);
	}
	
	/**
	 * 判断是否为空
	 * */
	public static Boolean isTextNull(String text){
		// Only null and "" count as empty; a blank " " returns false.
		if(text!=null&&!text.equals("")){
			return false;
		}
		return true;
	}
	
	public static HashMap<String, Object> getFirstFocus(){
		// Types are tried in the order 0, 1, 2, and only the first type with a non-empty list is
		// searched, even if none of its keywords has cached data.
		int focustype =0;
		HashMap<String, Object> param = new HashMap<String, Object>();
		String focusType0 = FileCacheHelper.getSingleFocusList(0);//自定义
		String keyword = "";
		if(!isTextNull(focusType0)){
			// Every list is comma-separated.
			String[] cacheType0List = focusType0.split(",");
			// keyword is overwritten on each pass. With the list "a,b,c" the loop stops at the
			// first entry whose cache is non-empty, e.g. b, and if none has data the keyword ends
			// as the last one, c.
			for(String myfocus:cacheType0List){
				keyword = myfocus;
				String cache = FileCacheHelper.readCacheMyfocus(myfocus, 0);
				if(!isTextNull(cache)){//第一条数据不等于空
					break;
				}
			}
			focustype = 0;
		}else{
			String focusType1 = FileCacheHelper.getSingleFocusList(1);//地域
			if(!isTextNull(focusType1)){
				String[] cacheType1List = focusType1.split(",");
				for(String myfocus:cacheType1List){
					keyword = myfocus;
					String cache = FileCacheHelper.readCacheMyfocus(myfocus, 1);
					if(!isTextNull(cache)){//第一条数据不等于空
						break;
					}
				}
				focustype = 1;
				
			}else{
				String focusType2 = FileCacheHelper.getSingleFocusList(2);//行业

				if(!isTextNull(focusType2)){
					String[] cacheType2List = focusType2.split(",");
					for(String myfocus:cacheType2List){
						keyword = myfocus;
						String cache = FileCacheHelper.readCacheMyfocus(myfocus, 2);
						if(!isTextNull(cache)){//第一条数据不等于空
							break;
						}
					}
					focustype = 2;
				}else{
					// No type has any entries, so the placeholder keyword is returned with type 0.
					keyword = "nokeyword";
					focustype = 0;
				}
			}
		}
		param.put("keyword", keyword);
		// focustype is autoboxed, so the map holds an Integer here.
		param.put("focustype", focustype);
		return param;
	}

}
