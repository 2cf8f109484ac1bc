/*
 * Stand-in for the Baidu cloud social SDK's MediaType, which no registry serves:
 * the platforms the app names.
 */
package com.baidu.cloudsdk.social.core;

public enum MediaType {
	SINAWEIBO, QQWEIBO, BAIDU
}
