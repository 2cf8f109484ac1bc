/*
 * Stand-in for the Baidu cloud social SDK's SocialConfig, which no registry serves: the app's
 * client id, here the app's package name for every platform.
 */
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

public class SocialConfig {

	private final String mPackage;

	private SocialConfig(Context context) {
		mPackage = context.getPackageName();
	}

	public static SocialConfig getInstance(Context context) {
		return new SocialConfig(context);
	}

	public String getClientId(MediaType type) {
		return mPackage;
	}
}
