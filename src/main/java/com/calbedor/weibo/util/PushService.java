/*
 * Broadcasts push notifications through the push channel client. Both methods build a JSON message
 * string by hand, quoting each value with JSONObject.quote, set the same device and message type
 * codes, and send the message as a broadcast. The key pair and the client are created once in
 * static fields and are shared by all calls. Failures are printed and swallowed, so callers get
 * neither a result nor an error back.
 */
package com.calbedor.weibo.util;

import com.baidu.yun.channel.auth.ChannelKeyPair;
import com.baidu.yun.channel.client.BaiduChannelClient;
import com.baidu.yun.channel.exception.ChannelClientException;
import com.baidu.yun.channel.exception.ChannelServerException;
import com.baidu.yun.channel.model.PushBroadcastMessageRequest;
import com.baidu.yun.channel.model.PushBroadcastMessageResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class PushService {
    //使用前请修改成自己的Apikey和SecretKey
    public static final String apiKey = "YOUR_API_KEY";
    public static final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Static fields are initialized in textual order, so apiKey and secretKey are set before the
     * key pair and then the client are built from them.
     */
    static ChannelKeyPair pair = new ChannelKeyPair(apiKey, secretKey);
    
    // 创建BaiduChannelClient对象
    static BaiduChannelClient channelClient = new BaiduChannelClient(pair);
    public static final String method = "push_msg";
    
    public static void pushWeibo(String title,String description)
    {
        try {
            PushBroadcastMessageRequest request = new PushBroadcastMessageRequest();
            request.setDeviceType(3);
            request.setMessageType(1);
            // quote adds the surrounding quotes and escapes quote and backslash characters, so a
            // title a"b goes into the message as "a\"b" and the JSON stays valid.
            request.setMessage("{\"title\":"+JSONObject.quote(title)+",\"description\":"+JSONObject.quote(description)+"}");//发送指定格式的内容

            // 调用pushBroadcastMessage接口
            PushBroadcastMessageResponse response = channelClient.pushBroadcastMessage(request);

            // 认证推送成功
            System.out.println("认证成功push amount : " + response.getSuccessAmount());
           
        } catch (ChannelClientException e) {
            // 处理客户端错误
            e.printStackTrace();
        } catch (ChannelServerException e) {                    
            // 处理服务端错误
            System.out.println(String.format("request_id: %d, error_code: %d, error_message: %s",
                     e.getRequestId(), e.getErrorCode(), e.getErrorMsg()));
        }
    	
    }
    /**
     * The map keys read are title and content (sent as description), plus urltime, urlname, sid,
     * urltitle and sitename, which go into the nested custom_content object. The message has the
     * shape {"title":"T","description":"C","custom_content":{"urltime":...,"sitename":"S"}}.
     */
    public static void pushXinwen(HashMap<String, String> map){
        try {
            PushBroadcastMessageRequest request = new PushBroadcastMessageRequest();
            request.setDeviceType(3);
            request.setMessageType(1);
            String message = "{\"title\":";
            message += JSONObject.quote(map.get("title"))+",";
            message += "\"description\":";
            message += JSONObject.quote(map.get("content"))+",";
            message += "\"custom_content\":";
            message += "{\"urltime\":"+JSONObject.quote(map.get("urltime"))+",";
            message += "\"urlname\":"+JSONObject.quote(map.get("urlname"))+",";
            message += "\"sid\":"+JSONObject.quote(map.get("sid"))+",";
            message += "\"urltitle\":"+JSONObject.quote(map.get("urltitle"))+",";
            message += "\"sitename\":"+JSONObject.quote(map.get("sitename"))+"}}";
            request.setMessage(message);
            
            PushBroadcastMessageResponse response = channelClient.pushBroadcastMessage(request);


            System.out.println("认证成功push amount : " + response.getSuccessAmount());
           
        } catch (ChannelClientException e) {
            // 处理客户端错误
            e.printStackTrace();
        } catch (ChannelServerException e) {                    
            // 处理服务端错误
            System.out.println(String.format("request_id: %d, error_code: %d, error_message: %s",
                     e.getRequestId(), e.getErrorCode(), e.getErrorMsg()));
        }
    	
    }
}
