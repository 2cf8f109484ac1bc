/*
 * Stand-in for the Baidu channel server SDK's ChannelServerException, which no registry serves:
 * a request the channel refused, with its request id, error code and message.
 */
package com.baidu.yun.channel.exception;

public class ChannelServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final long requestId;
	private final int errorCode;
	private final String errorMsg;

	public ChannelServerException(long requestId, int errorCode, String errorMsg) {
		super(errorMsg);
		this.requestId = requestId;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public long getRequestId() {
		return requestId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
