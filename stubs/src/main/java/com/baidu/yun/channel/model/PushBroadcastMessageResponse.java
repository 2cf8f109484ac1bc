/*
 * Stand-in for the Baidu channel server SDK's PushBroadcastMessageResponse, which no registry
 * serves: how many devices a broadcast reached.
 */
package com.baidu.yun.channel.model;

public class PushBroadcastMessageResponse {

	private final int successAmount;

	public PushBroadcastMessageResponse(int successAmount) {
		this.successAmount = successAmount;
	}

	public int getSuccessAmount() {
		return successAmount;
	}
}
