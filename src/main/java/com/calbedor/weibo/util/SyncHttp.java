/*
 * Blocking HTTP GET and POST helpers built on Apache HttpClient. Each call creates its own client
 * with 20 second connect and read timeouts and shuts its connection manager down in finally, so no
 * connection outlives the call. Both methods return the body decoded as UTF-8 only for status 200.
 * As blocking network calls, they must run off the Android main thread.
 */
package com.calbedor.weibo.util;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SyncHttp {
	/**
	 * Milliseconds, so 20000 is 20 seconds; each call passes both values to its new client.
	 */
	private int timeOutConnection = 20000;
	private int timeOutSocket = 20000;
	HttpParams httpParams = new BasicHttpParams();
	/** do http get，状态码非200时返回null，异常时返回空字符串 */
	public String httpGet(String httpUrl) throws Exception{
		
		  Log.e("网络连接！！！","请求了数据！");
	      StringBuffer msg = new StringBuffer();
	      String result = "";
	      HttpClient httpClient = new DefaultHttpClient();
	      //设置超时
	      httpClient.getParams().setParameter("http.connection.timeout", timeOutConnection);
		  httpClient.getParams().setParameter("http.socket.timeout", timeOutSocket);
	      
	      HttpGet httpGet = new HttpGet(httpUrl);
	      try {
	          HttpResponse response = httpClient.execute(httpGet);
	          response.getEntity();
	          // A status other than 200 skips to the null return below. Any exception returns
	          // result, which is still "" because it is assigned only on success, so callers can
	          // tell a bad status (null) from a failed request ("").
	          if(response.getStatusLine().getStatusCode() == 200){
	              /* 读返回数据 */
	              result = EntityUtils.toString(response.getEntity(),"UTF-8");
	              return result;
	          }
	          else{
	        	  Log.e("网络连接失败！",msg.toString());
	          }
	      }
	      catch (Exception e) {
	          e.printStackTrace();
	          Log.e("", "网络连接异常！");
	          return result;
	      }
	      finally{
	          // Runs after the returns above as well, closing the client's connections.
	          httpClient.getConnectionManager().shutdown();
	      }        
	      return null;
	  }
	//向服务器发送数据 
	public String httpPost(String httpUrl,List<BasicNameValuePair> params){
		HttpClient httpClient = new DefaultHttpClient();
	      //设置超时
	      httpClient.getParams().setParameter("http.connection.timeout", timeOutConnection);
		  httpClient.getParams().setParameter("http.socket.timeout", timeOutSocket);
		HttpPost httpPost = new HttpPost(httpUrl);
		try {
			// Form-encodes the pairs, e.g. ("a","1") and ("b","x y") become a=1&b=x+y, with
			// non-ASCII text sent as UTF-8 percent escapes.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 HttpResponse response = httpClient.execute(httpPost);
			  // Unlike httpGet, both a non-200 status and a caught encoding, protocol or IO
			  // failure give null.
			  if(response.getStatusLine().getStatusCode() != 200)
				  return null;
			  String strResult = EntityUtils.toString(response.getEntity(),"UTF-8");
			  Log.d("httppost的结果", strResult);
			  return strResult;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
