/*
 * Asks for an address or station keyword and returns it to the caller as the "value" extra with
 * RESULT_OK.
 */
package com.welbebex.fscharge.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;

/**
 * Takes the search keyword and returns it as the "value" extra.
 */
public class HomeSearchAddrActivaty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input);
		final EditText keyEditText = (EditText) findViewById(R.id.input_edit_text);
		keyEditText.setHint("输入地址或站名");
		Button button = (Button) findViewById(R.id.input_button);
		button.setText("搜索");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty keyword is not checked and is returned as an empty string; leaving with
				// back gives RESULT_CANCELED and no data.
				setResult(RESULT_OK, new Intent().putExtra("value", keyEditText.getText().toString()));
				finish();
			}
		});
	}
}
