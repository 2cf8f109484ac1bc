/*
 * Stand-in for the Baidu cloud social SDK's BaiduException, which no registry serves:
 * the error a share or sign-in reports to its IBaiduListener.
 */
package com.baidu.cloudsdk;

public class BaiduException extends Exception {

	private static final long serialVersionUID = 1L;

	public BaiduException(String message) {
		super(message);
	}
}
