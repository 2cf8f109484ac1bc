/*
 * Stand-in for the Baidu cloud social SDK's SocialShare, which no registry serves. show() hands
 * the content on to Android's own share (an ACTION_SEND chooser): title as subject, content and
 * link as text, a local image (content:/file: uri or bitmap data) as stream, a web image's
 * address in the text. Once handed on it reports onComplete(), then the result as a JSON object
 * (callers listen on either form); onError when nothing can take it.
 */
package com.baidu.cloudsdk.social.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialShare {

	public enum UIWidgetStyle {
		DEFAULT
	}

	private final Context mContext;

	private SocialShare(Context context) {
		mContext = context;
	}

	public static SocialShare getInstance(Context context, String clientId) {
		return new SocialShare(context);
	}

	public void show(View anchor, ShareContent content, UIWidgetStyle style, IBaiduListener listener) {
		Context context = mContext;
		StringBuilder text = new StringBuilder();
		append(text, content.content);
		append(text, content.linkUrl);
		Uri stream = content.imageUri;
		if (stream != null && !"content".equals(stream.getScheme()) && !"file".equals(stream.getScheme())) {
			append(text, stream.toString());
			stream = null;
		}
		if (stream == null && content.imageData != null) {
			try {
				String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(),
						content.imageData, content.title, content.content);
				stream = saved != null ? Uri.parse(saved) : null;
			} catch (RuntimeException e) {
				// no media store to take the image: the text goes alone
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType(stream != null ? "image/*" : "text/plain");
		if (content.title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, content.title);
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (stream != null) {
			send.putExtra(Intent.EXTRA_STREAM, stream);
		}
		Intent chooser = Intent.createChooser(send, content.title != null ? content.title : "分享");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(new BaiduException(e.getMessage()));
			}
			return;
		}
		if (listener != null) {
			listener.onComplete();
			JSONObject result = new JSONObject();
			try {
				result.put("text", text.toString());
			} catch (JSONException e) {
				// a plain string always goes in
			}
			listener.onComplete(result);
		}
	}

	private static void append(StringBuilder b, String s) {
		if (s != null && s.length() > 0) {
			if (b.length() > 0) {
				b.append(' ');
			}
			b.append(s);
		}
	}
}
