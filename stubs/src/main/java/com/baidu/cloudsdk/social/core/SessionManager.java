/*
 * Stand-in for the Baidu cloud social SDK's SessionManager, which no registry serves: keeps the
 * sessions that the sign-in screen (SocialOAuthActivity) stores, per platform name, in
 * SharedPreferences.
 */
package com.baidu.cloudsdk.social.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

	/** how long a stored session stays valid */
	public static final long SESSION_MILLIS = 30L * 24 * 60 * 60 * 1000;

	private final SharedPreferences mPrefs;

	public static class Session {

		private final String mUname;
		private final long mExpiresAt;

		Session(String uname, long expiresAt) {
			mUname = uname;
			mExpiresAt = expiresAt;
		}

		public boolean isExpired() {
			return System.currentTimeMillis() >= mExpiresAt;
		}

		public String getMediaUname() {
			return mUname;
		}
	}

	private SessionManager(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("baidu_social_sessions",
				Context.MODE_PRIVATE);
	}

	public static SessionManager getInstance(Context context) {
		return new SessionManager(context);
	}

	/** the stored session of that platform, or null */
	public Session get(String mediaType) {
		String uname = mPrefs.getString(mediaType + ".uname", null);
		if (uname == null) {
			return null;
		}
		return new Session(uname, mPrefs.getLong(mediaType + ".expires", 0));
	}

	/** stores a signed-in account for that platform */
	public void save(String mediaType, String uname) {
		mPrefs.edit().putString(mediaType + ".uname", uname)
				.putLong(mediaType + ".expires", System.currentTimeMillis() + SESSION_MILLIS).commit();
	}

	public void remove(String mediaType) {
		mPrefs.edit().remove(mediaType + ".uname").remove(mediaType + ".expires").commit();
	}
}
