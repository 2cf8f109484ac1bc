/*
 * Stand-in for the Baidu channel server SDK's BaiduChannelClient, which no registry serves. There
 * is no push server here: a broadcast is checked and recorded (getLastRequest, so a test can read
 * it back), and reaches one receiver, this record. A request without a message is refused as a
 * client error; a notification (message type 1) whose message is not a JSON object with a title
 * and a description is refused as a server error.
 */
package com.baidu.yun.channel.client;

import com.baidu.yun.channel.auth.ChannelKeyPair;
import com.baidu.yun.channel.exception.ChannelClientException;
import com.baidu.yun.channel.exception.ChannelServerException;
import com.baidu.yun.channel.model.PushBroadcastMessageRequest;
import com.baidu.yun.channel.model.PushBroadcastMessageResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduChannelClient {

	private static PushBroadcastMessageRequest lastRequest;
	private static long requestCount;

	private final ChannelKeyPair pair;

	public BaiduChannelClient(ChannelKeyPair pair) {
		this.pair = pair;
	}

	public static synchronized PushBroadcastMessageRequest getLastRequest() {
		return lastRequest;
	}

	public PushBroadcastMessageResponse pushBroadcastMessage(PushBroadcastMessageRequest request)
			throws ChannelClientException, ChannelServerException {
		if (pair == null || request.getMessage() == null || request.getMessage().length() == 0) {
			throw new ChannelClientException("no key pair or no message");
		}
		synchronized (BaiduChannelClient.class) {
			long requestId = ++requestCount;
			if (request.getMessageType() == 1) {
				try {
					JSONObject notice = new JSONObject(request.getMessage());
					if (!notice.has("title") || !notice.has("description")) {
						throw new ChannelServerException(requestId, 400, "notification needs title and description");
					}
				} catch (JSONException e) {
					throw new ChannelServerException(requestId, 400, "message is not json: " + e.getMessage());
				}
			}
			lastRequest = request;
			return new PushBroadcastMessageResponse(1);
		}
	}
}
