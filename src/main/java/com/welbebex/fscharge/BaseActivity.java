/*
 * Shared base for portrait-only screens: onCreate locks the orientation, creates a web service
 * client and tints the system bar, and subclasses reuse the public dialog, button and layout
 * fields. EventBus registration follows the lifecycle. The activity registers in onStart and
 * unregisters in onDestroy, so subclasses get posted events on the main thread through
 * onMessageEvent. isLogin reads the shared phone in WebServiceUtil and sends the user to the login
 * screen when it is empty.
 */
package com.welbebex.fscharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbebex.fscharge.my.LoginActivity;
import com.welbebex.fscharge.util.SystemBarTintUtil;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
public class BaseActivity extends Activity {
	private static final int NOTIFICATION_FLAG = 1;

	public LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	public LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	public ProgersssDialog progersssDialog;
	public CposWebService cposWebService;
	public ImageView backImageView;
	public ProgressBar progressBar;
	public Button btnReset;
	public RelativeLayout rlResetLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cposWebService = new CposWebService();
		SystemBarTintUtil.setSystemBarByColor(this,
				getResources().getColor(R.color.top_blue));
	}

	/**
	 * Returns false and opens LoginActivity only when the stored phone is non-null and empty. A
	 * null phone returns true without opening anything. The context builds the intent, but this
	 * activity starts it.
	 */
	public boolean isLogin(Context context) {
		boolean flag = true;
		if (WebServiceUtil.phone != null
				&& WebServiceUtil.phone.length() == 0) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			flag = false;
		}
		return flag;
	}

	public void back_click(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check limits unregistering to an object that EventBus currently holds.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so this check stops a second
		// registration, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Object myEvent) {

	}
}
