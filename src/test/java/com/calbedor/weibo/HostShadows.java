/*
 * Each shadow here has an empty or near-empty body, so registering it mainly replaces
 * Robolectric's fake. The framework's own code for that class then runs unchanged. The sandbox
 * shadow overrides a single static method.
 */
package com.calbedor.weibo;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host plumbing for Robolectric, registered in robolectric.properties. Robolectric fakes TabActivity
 * and TabHost (a detached TabHost that never starts its tabs' activities); these shadows let the
 * framework's own TabActivity, TabHost and LocalActivityManager run, so MyStartActivity hosts its
 * three tab screens as on a device. Robolectric's package manager can't answer the SDK-sandbox
 * question that ActivityThread asks when LocalActivityManager starts an activity: no intent of this
 * app is a sandbox activity.
 */
public class HostShadows {

	/**
	 * Declares no methods of its own, so TabActivity's framework code runs while the ActivityGroup
	 * shadow's behavior is inherited.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * isInAndroidSdk = false tells Robolectric that the shadowed class is not part of the public
	 * SDK.
	 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returning false for every intent makes ActivityThread start tab activities as
			// ordinary activities.
			return false;
		}
	}
}
