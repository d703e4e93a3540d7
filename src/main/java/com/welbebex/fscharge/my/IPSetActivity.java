/*
 * Lets the user set the server host and port, clears the stored session values, saves the new base
 * URL and restarts the app one second later.
 */
package com.welbebex.fscharge.my;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welbebex.fscharge.BaseActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.webservice.WebServiceUtil;

public class IPSetActivity extends BaseActivity {

	public EditText ipEditText;
	private Button sureBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ip_set);
		ipEditText = (EditText) findViewById(R.id.edip);
		// Prefilled with a default host and port that the user may edit.
		ipEditText.setText("203.0.113.10:46688");
		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the session values held in WebServiceUtil statics and the stored phone,
				// so no previous account data carries over into the restarted app.
				WebServiceUtil.phone=null;
				WebServiceUtil.consume="0.00";
				WebServiceUtil.station_charge_state=null;
				WebServiceUtil.device_id=null;
				SharedPreferences sharedPreferences = getSharedPreferences("cpos",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("phone",null);
				// commit writes synchronously, so the value is stored before System.exit ends the
				// process.
				editor.commit();
				String IP ="http://" + ipEditText.getText().toString()
						+ "/cpos/";
				SharedPreferences ipSharedPreferences = getSharedPreferences("IP", Context.MODE_PRIVATE);
				SharedPreferences.Editor ipEditor = ipSharedPreferences.edit();
				ipEditor.putString("ip", IP);
				ipEditor.commit();
				// The launch intent is scheduled one second ahead with AlarmManager, then
				// System.exit ends the process, and the alarm starts the app again.
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						getApplication().getPackageName());
				PendingIntent restartIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent, 0);
				AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
						restartIntent); // 1秒钟后重启应用

				System.exit(0);
			}
		});
		
	}

}
