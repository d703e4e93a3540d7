/*
 * Shows a 70-second countdown screen while polling the server for the result of a start-charge or
 * end-charge request for one order. A background runnable moves the round progress bar down once a
 * second, fires the first query about two seconds in, and finishes the screen when it reaches
 * zero. Each query runnable calls the web service off the UI thread. It then handles the reply on
 * the UI thread: it posts an EventBus success event and finishes, shows an error dialog, or asks
 * the handler to query again two seconds later. A static instance lets other screens close this
 * one, and an EventManager listener can push a message that ends it with a toast.
 */
package com.welbebex.fscharge.charge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.EndReustConstant;
import com.welbebex.fscharge.entity.EndReustWrongConstant;
import com.welbebex.fscharge.entity.ReustConstant;
import com.welbebex.fscharge.entity.StartChargeResult;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.EventManager;
import com.welbebex.fscharge.view.RoundProgressBar;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhangphil.iosdialog.widget.AlertDialog;

public class CountDownActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this activity, so an
	 * older instance being destroyed cannot wipe a newer one; read through getObj.
	 */
	private static CountDownActivity instance;
	
	private Thread progressBarLevelThread;
	
	/**
	 * Holds the latest query thread; each poll replaces it, so onStop can interrupt only the most
	 * recent one.
	 */
	private Thread mThread;
	
	private RoundProgressBar roundProgressBar;
	private TextView secondTextView;
	/**
	 * Shows the title first, then any text pushed through the Event listener; message 1 toasts
	 * whatever it holds at that moment.
	 */
	private static TextView errorTextView;
	private int level = 0;
	/**
	 * Countdown length in one-second ticks and the progress bar maximum: 70 gives about 70 seconds
	 * before the screen closes on its own.
	 */
	private int max = 70;
	/**
	 * True, which is also the default when the extra is missing, polls the start-charge result;
	 * false polls the end-charge result.
	 */
	private  boolean ifopen;

	/**
	 * Used twice, in seconds: the first query fires when max - level equals time + 1, and each
	 * status-2 reply schedules the next query time*1000 ms later.
	 */
	private int time = 2 ;
	
	String orderNo;
	
	public CposWebService cposWebService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.count_down);
		
		// The listener's callback sets the error text and closes the screen through handler
		// message 1.
		EventManager.setEventListener(event);
		
		cposWebService = new CposWebService();
		instance = this;
		
		/*
		 *设置在对话框以外的地方触摸时，对话框是否消失
		 */
		setFinishOnTouchOutside(false);

		roundProgressBar = (RoundProgressBar) findViewById(R.id.count_down_progessbar);

		secondTextView = (TextView) findViewById(R.id.count_down_second_text_view);
		errorTextView = (TextView) findViewById(R.id.count_down_error_text_view);

		String title = getIntent().getStringExtra("title");
		orderNo = getIntent().getStringExtra("orderNo");
		ifopen = getIntent().getBooleanExtra("ifopen", true);

		errorTextView.setText(title);

		roundProgressBar.setMax(max);

		// The countdown thread drives the rest of the screen: it launches the first query and
		// finishes the activity when it runs out.
		progressBarLevelThread = new Thread(new ProgressBarLevelThread());
		progressBarLevelThread.start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		try{
		if (progressBarLevelThread!=null) {
			progressBarLevelThread.interrupt();
		}
		if (mThread!=null) {
			mThread.interrupt();
		}
		}catch (Exception e) {
		}
		// Pairs with the registration in onStart, so the subscription exists only while the screen
		// is started.
		if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//反注册EventBus
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages 1, 2 and 3, so no new query thread is started after the activity
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		/*
		 * 注册EventBus
		 */
		 if(!EventBus.getDefault().isRegistered(this)){
			 EventBus.getDefault().register(this);
	        }
	}
	
	/**
	 * Lets QRCodePileActivity finish a countdown still alive; returns null before onCreate or
	 * after this instance's onDestroy.
	 */
	public static CountDownActivity getObj(){
		return instance;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the countdown cannot be left; any other key returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截返回键
			   return true;
		}
		return false;
	}
	
	
	class ProgressBarLevelThread implements Runnable {
		/**
		 * Shadows the outer level and starts at max, so the first tick shows 69 and the last shows
		 * 0.
		 */
		int level = max;

		public void run() {
			while (level > 0) {
				level--;

				final int finalLevel = level;
				// With max 70 and time 2 this holds exactly once, when level reaches 67 on the
				// third tick, after two one-second sleeps; later queries come only from the
				// handler.
				if (max-finalLevel == time+1) {

					if (ifopen) {
						mThread = new Thread(new ChargeResultThread());
						mThread.start();
					}else {
						mThread = new Thread(new EndChargeResultThread());
						mThread.start();
					}
				}
				// Views are updated through the UI thread because this runnable runs on a plain
				// thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						roundProgressBar.setProgress(finalLevel);
						secondTextView.setText(String.valueOf(finalLevel));
					}
				});

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			
			// Reached after the tick that shows 0, so the screen closes about 70 seconds in even
			// without a final answer from the server.
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});


		}
	}

	
	
	 /**
     * 订阅式方法，用于接收Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final Object myEvent) {
		
    	
    }
    /**
     * One query of the start-charge result: status 0 posts ReustConstant and closes, 1 shows the
     * server's error, 2 schedules another query, and an exception closes the screen with a toast
     * of its message.
     */
    class ChargeResultThread implements Runnable {

		@Override
		public void run() {
			try{
				final StartChargeResult chargeResult = cposWebService.startChargeResult(WebServiceUtil.phone,orderNo,
						WebServiceUtil.token);
				
				runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The countdown or a dialog may have finished the screen while the
								// call ran; returning here avoids posting an event or opening a
								// dialog for a closing activity.
								if (isFinishing()) {
									return;
								}
								if (chargeResult.getStatus() == 0) {
									// QRCodePileActivity subscribes to ReustConstant and moves on
									// to Charge2Activity.
									EventBus.getDefault().post(new ReustConstant());
									finish();
								}
								if (chargeResult.getStatus() == 1) {//启动失败
									// Not cancelable, so only the OK button, which finishes the
									// screen, closes it.
									new AlertDialog(CountDownActivity.this)
									.builder()
									.setCancelable(false)
									.setMsg(chargeResult.getMsg())
									.setTitle("错误码" + chargeResult.getErrorCode())
									.setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									}).show();
								}
								if (chargeResult.getStatus() == 2) {//继续查询
									// Message 2 starts a new ChargeResultThread 2000 ms later;
									// this repeats until a final status, an exception, or the
									// countdown finishing the screen, whose onDestroy removes the
									// pending message.
									handler.sendEmptyMessageDelayed(2, time*1000);
								}
							}
						});
			}catch(final Exception e){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
							CommonUtil.showToast(getApplication(), e.getMessage());
							finish();
					}
				});
			}
		}
	}
    
    /**
     * Same flow as ChargeResultThread for the end-charge call, except that success posts
     * EndReustConstant, the error dialog's OK also posts EndReustWrongConstant, and retries use
     * message 3.
     */
    class EndChargeResultThread implements Runnable {

		@Override
		public void run() {
			try{
				final StartChargeResult chargeResult = cposWebService.EndChargeResult(WebServiceUtil.phone,orderNo,
						WebServiceUtil.token);
				
				runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isFinishing()) {
									return;
								}
								if (chargeResult.getStatus() == 0) {
									EventBus.getDefault().post(new EndReustConstant());
									finish();
								}
								if (chargeResult.getStatus() == 1) {//结束失败
									new AlertDialog(CountDownActivity.this)
									.builder()
									.setCancelable(false)
									.setMsg(chargeResult.getMsg())
									.setTitle("错误码" + chargeResult.getErrorCode())
									.setPositiveButton("确定", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											EventBus.getDefault().post(new EndReustWrongConstant());
											finish();
										}
									}).show();
								}
								if (chargeResult.getStatus() == 2) {//继续查询
									handler.sendEmptyMessageDelayed(3,time*1000);
								}
							}
						});
			}catch(final Exception e){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
							CommonUtil.showToast(getApplication(), e.getMessage());
							finish();
					}
				});
			}
		}
	}
    
    /**
     * Created in a field initializer during construction on the main thread, so it is bound to the
     * main looper and handleMessage runs there.
     */
    Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            if (msg.what == 1) {  
                finish();
                // The toast uses the application context, so it still shows after finish() closes
                // the screen.
                CommonUtil.showToast(getApplication(),errorTextView.getText().toString());  
            }
            if (msg.what == 2) {  //充电返回
               
            	mThread = new Thread(new ChargeResultThread());
				mThread.start();
            } 
            if (msg.what == 3) {  //结束充电返回
                
            	mThread = new Thread(new EndChargeResultThread());
				mThread.start();
            } 
        }
    };  
    
    /**
     * Passed to EventManager in onCreate; each call replaces the shown text and posts message 1,
     * which finishes the screen and toasts that text.
     */
    private Event event = new Event() {

		@Override
		public void onSomethingHappened(String content) {
			errorTextView.setText(content);
			handler.sendEmptyMessageAtTime(1, time);
		}
	};
    

	/**
	 * Callback contract through which EventManager pushes a message string into this screen.
	 */
	public static interface Event {
		public void onSomethingHappened(String msg);
	}
}
