/*
 * Shows one station, passed as the "overlay" extra, as a block of lines: name, address, distance,
 * price per kWh, then free over total fast and slow guns.
 */
package com.welbebex.fscharge.map;

import android.os.Bundle;
import android.widget.TextView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.Overlay;

/**
 * The station tapped in the search list.
 */
public class StationInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		Overlay overlay = (Overlay) getIntent().getSerializableExtra("overlay");
		TextView textView = (TextView) findViewById(R.id.info_text_view);
		// A missing field prints as "null", since string concatenation turns null into that word.
		textView.setText(overlay.getCsName() + "\n" + overlay.getCsAddress() + "\n距离：" + overlay.getDistance()
				+ "\n电价：" + overlay.getTotalPrice() + "元/度\n快充空闲：" + overlay.getFastFree() + "/"
				+ overlay.getFastTotal() + "\n慢充空闲：" + overlay.getSlowFree() + "/" + overlay.getSlowTotal());
	}
}
