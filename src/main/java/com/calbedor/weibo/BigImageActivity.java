/*
 * Shows one picture full-screen: the URL comes from the launching intent's wbimageurl_large extra,
 * every "thumbnail" in it is replaced with "large", and the shared Volley ImageLoader fetches the
 * result. Tapping the picture finishes the activity.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;

/**
 * 大图：显示 wbimageurl_large 的图片（列表给的是小图地址，按应用的规则 thumbnail 换成 large），点一下或返回关闭
 */
public class BigImageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image);
		NetworkImageView image = (NetworkImageView) findViewById(R.id.big_image);
		String url = getIntent().getStringExtra("wbimageurl_large");
		if (url != null) {
			// When the extra is missing, no URL is ever set and the view stays empty.
			image.setImageUrl(url.replace("thumbnail", "large"), ImageCacheManager.getInstance().getImageLoader());
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
