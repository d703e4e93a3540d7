/*
 * Shows the station name and per-kWh price of the Pile passed as the "pile" extra.
 */
package com.welbebex.fscharge.charge;

import android.os.Bundle;
import android.widget.TextView;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.Pile;

/**
 * The charging price of the pile's station.
 */
public class ChargingRulesAction extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		// There is no null check, so the screen must be started with a Pile under "pile".
		Pile pile = (Pile) getIntent().getSerializableExtra("pile");
		TextView textView = (TextView) findViewById(R.id.info_text_view);
		textView.setText(pile.getStationName() + "\n收费标准：" + pile.getPrice() + "元/度");
	}
}
