/*
 * Takes a pile code typed by the user and looks it up on the server on a background thread. When
 * the answer's state is "0", it opens QRCodePileActivity with the returned Pile; otherwise it
 * shows the server's error or the failure message.
 */
package com.welbebex.fscharge.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.Pile;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.CposErrorUtil;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.WebServiceUtil;

/**
 * The Charge tab: the pile's gun code is typed in (scanning its QR code needs a camera) and its
 * pile screen opens.
 */
public class QRCodeActivity extends BaseActivity {

	private EditText codeEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input);
		codeEditText = (EditText) findViewById(R.id.input_edit_text);
		codeEditText.setHint("请输入充电桩编号");
		Button button = (Button) findViewById(R.id.input_button);
		button.setText("确定");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code is rejected here, before any dialog or thread is started.
				if (codeEditText.length() == 0) {
					CommonUtil.showToast(getApplicationContext(), "请输入充电桩编号");
				} else {
					progersssDialog = new ProgersssDialog(QRCodeActivity.this);
					// The text is read now on the UI thread and copied into the runnable, so later
					// edits do not change the request.
					new Thread(new GetPileThread(codeEditText.getText().toString())).start();
				}
			}
		});
	}

	// 查询充电桩线程
	class GetPileThread implements Runnable {
		String mcode;

		public GetPileThread(String code) {
			mcode = code;
		}

		@Override
		public void run() {
			try {
				final Pile pile = cposWebService.getPile(mcode, WebServiceUtil.token);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("0".equals(pile.getState())) {
							Intent intent = new Intent(QRCodeActivity.this, QRCodePileActivity.class);
							Bundle b = new Bundle();
							// Pile is Serializable, which lets the whole object travel in the
							// Bundle under "pile".
							b.putSerializable("pile", pile);
							intent.putExtras(b);
							startActivity(intent);
						} else {
							CommonUtil.showToast(getApplicationContext(), pile.getError());
						}
					}
				});
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CposErrorUtil.MyException(QRCodeActivity.this, e.getMessage());
					}
				});
			} finally {
				// Runs after both outcomes and closes the progress dialog that the click opened.
				progersssDialog.dismiss();
			}
		}
	}
}
