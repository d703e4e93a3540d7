/*
 * Fills the home screen from values kept in WebServiceUtil: the adboard text, and one full-width
 * image per banner URL, loaded by Universal Image Loader.
 */
package com.welbebex.fscharge.home;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.webservice.WebServiceUtil;

/**
 * The Home tab: the banners and the adboard text that MainActivity loaded.
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		TextView adboardTextView = (TextView) findViewById(R.id.home_adboard_text_view);
		adboardTextView.setText(WebServiceUtil.adboard);
		LinearLayout bannerLinearLayout = (LinearLayout) findViewById(R.id.home_banner_linear);
		// The list is null until it has been loaded, and until then no banner is added.
		if (WebServiceUtil.bannersList != null) {
			for (String url : WebServiceUtil.bannersList) {
				ImageView imageView = new ImageView(this);
				// With wrap_content height, this keeps each image's aspect ratio at full width.
				imageView.setAdjustViewBounds(true);
				bannerLinearLayout.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageLoader.getInstance().displayImage(url, imageView);
			}
		}
	}
}
