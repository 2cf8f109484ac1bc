/*
 * Stand-in for the Baidu channel server SDK's ChannelClientException, which no registry serves:
 * a request refused before it is sent.
 */
package com.baidu.yun.channel.exception;

public class ChannelClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChannelClientException(String message) {
		super(message);
	}
}
