/*
 * Stand-in for the Baidu cloud social SDK's ShareContent, which no registry serves:
 * what SocialShare hands on.
 */
package com.baidu.cloudsdk.social.share;

import android.graphics.Bitmap;
import android.net.Uri;

public class ShareContent {

	String title;
	String content;
	String linkUrl;
	Uri imageUri;
	Bitmap imageData;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public void setImageData(Bitmap imageData) {
		this.imageData = imageData;
	}
}
