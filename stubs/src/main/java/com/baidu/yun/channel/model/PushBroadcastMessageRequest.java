/*
 * Stand-in for the Baidu channel server SDK's PushBroadcastMessageRequest, which no registry
 * serves: a message to broadcast to every device of a type.
 */
package com.baidu.yun.channel.model;

public class PushBroadcastMessageRequest {

	private int deviceType;
	private int messageType;
	private String message;

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getDeviceType() {
		return deviceType;
	}

	/** 0 a message passed through to the app, 1 a notification */
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
