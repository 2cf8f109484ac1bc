/*
 * Shows one post's keyword and content text from the launching Intent's string extras. It then
 * loads the image named by the wbimageurl extra through LoadImage and sets it on the ImageView
 * when the callback delivers a Drawable.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.weibo.util.LoadImage;

public class XilanActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xilan);
		final Intent intent = this.getIntent();
		String auther = intent.getStringExtra("auther");
		String wbcontent = intent.getStringExtra("wbcontent");
		String keywords = intent.getStringExtra("keywords");
		String wbimageurl = intent.getStringExtra("wbimageurl");
		String wbimagehead = intent.getStringExtra("wbimagehead");
		TextView keyword =(TextView)this.findViewById(R.id.keyword);
		TextView content=(TextView)this.findViewById(R.id.content);
		final ImageView imageView=(ImageView)findViewById(R.id.image);
		keyword.setText(keywords);
		content.setText(wbcontent);
		LoadImage loadImage = new LoadImage(wbimageurl);
		// imageView is final so the anonymous callback can reach it, and the drawable is applied
		// only when the callback fires.
		loadImage.loadImage(new LoadImage.ImageCallBack() {
			@Override
			public void getDrawable(Drawable drawable) {
				imageView.setImageDrawable(drawable);
			}
		});
	}
	private ProgressDialog dialog;

}
