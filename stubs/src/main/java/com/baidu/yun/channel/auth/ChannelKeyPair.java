/*
 * Stand-in for the Baidu channel server SDK's ChannelKeyPair, which no registry serves:
 * the api key and secret key a BaiduChannelClient is built with.
 */
package com.baidu.yun.channel.auth;

public class ChannelKeyPair {

	private final String apiKey;
	private final String secretKey;

	public ChannelKeyPair(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}
}
