/*
 * Hosts the app's five-tab shell. onCreate loads the saved server address, phone and token into
 * static WebServiceUtil fields. Without an activityFlag extra, it fetches home data on a
 * background thread and builds the tabs once the data arrives; with the flag, it builds them at
 * once. The bottom radio group picks the visible tab and tints the status bar. In parallel,
 * CheckVersionTask reads an update XML and posts codes to a main-thread Handler, which shows an
 * optional or forced update dialog. The downloaded APK opens in the installer only when its
 * package name and signatures match this app's.
 */
package com.welbebex.fscharge;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.baidu.mapapi.SDKInitializer;
import com.welbebex.fscharge.charge.QRCodeActivity;
import com.welbebex.fscharge.entity.MainFrameInfo;
import com.welbebex.fscharge.entity.UpdataInfo;
import com.welbebex.fscharge.home.HomeActivity;
import com.welbebex.fscharge.map.HomeSearchActivity;
import com.welbebex.fscharge.my.FindActivity;
import com.welbebex.fscharge.my.MyActivity;
import com.welbebex.fscharge.util.CommonProgressDialog;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.SystemBarTintUtil;
import com.welbebex.fscharge.version.DownLoadManager;
import com.welbebex.fscharge.version.UpdataInfoParser;
import com.welbebex.fscharge.view.GifView;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import zhangphil.iosdialog.widget.AlertDialog;

@SuppressLint("NewApi")
public class MainActivity extends TabActivity {
	/**
	 * Update data filled in by CheckVersionTask and read by the update dialogs and the download
	 * thread.
	 */
	private UpdataInfo info;
	private CommonProgressDialog mDialog;
	private String localVersion;
	private int versionCode;

	private TabHost tabHost;
	private RadioGroup radioGroup;
	private String activityFlag;
	/**
	 * Time of the last back press; starting at 0 makes the first press always show the exit toast.
	 */
	private long firstTime = 0;
	ProgersssDialog progersssDialog;
	public CposWebService cposWebService;
	private Button btnReset;
	private RelativeLayout rlResetLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		SystemBarTintUtil.setSystemBarByColor(this,
				getResources().getColor(R.color.top_blue));
		cposWebService = new CposWebService();
		// The server setting saved by IPSetActivity replaces the built-in address.
		WebServiceUtil.IP = getSharedPreferences("IP", Context.MODE_PRIVATE).getString("ip", WebServiceUtil.IP);
		// Built from IP after the saved override, so it must follow the line above. update.xml is
		// appended with no separator, so IP is expected to end with a slash.
		WebServiceUtil.UPDATE_APP_URL = WebServiceUtil.IP + "update.xml";

		activityFlag = CommonUtil.getIntentByString(this.getIntent(),
				"activityFlag");
		ibHome = (GifView) findViewById(R.id.ibHome);
		ibHome.setMovieResource(R.drawable.sys);
		ibHome.setOnClickListener(homeClickListener);
		WindowManager wm = this.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		// Tab icons are square and sized to one thirtieth of the screen height, e.g. a 1920 px
		// tall screen gives 64 px icons.
		int imgHeight = height / 30;
		RadioButton myRadioButton = (RadioButton) findViewById(R.id.main_radiogroup_my);
		Drawable myImg = getResources().getDrawable(R.drawable.my_menu);
		myImg.setBounds(0, 0, imgHeight, imgHeight);
		myRadioButton.setCompoundDrawables(null, myImg, null, null);
		RadioButton findRadioButton = (RadioButton) findViewById(R.id.main_radiogroup_find);
		Drawable findImg = getResources().getDrawable(R.drawable.find_menu);
		findImg.setBounds(0, 0, imgHeight, imgHeight);
		findRadioButton.setCompoundDrawables(null, findImg, null, null);
		RadioButton homeRadioButton = (RadioButton) findViewById(R.id.main_radiogroup_home);
		Drawable homeImg = getResources().getDrawable(R.drawable.home_menu);
		homeImg.setBounds(0, 0, imgHeight, imgHeight);
		homeRadioButton.setCompoundDrawables(null, homeImg, null, null);
		RadioButton bbsRadioButton = (RadioButton) findViewById(R.id.main_radiogroup_bbs);
		Drawable bbsImg = getResources().getDrawable(R.drawable.bbs_menu);
		bbsImg.setBounds(0, 0, imgHeight, imgHeight);
		bbsRadioButton.setCompoundDrawables(null, bbsImg, null, null);
		RadioButton chargeRadioButton = (RadioButton) findViewById(R.id.main_radiogroup_charge);
		Drawable chargeImg = getResources().getDrawable(R.drawable.charge_menu);
		chargeImg.setBounds(0, 0, imgHeight, imgHeight);

		// With no flag, the tabs wait for LoadData and are built on the UI thread when it
		// succeeds. With a flag, they are built straight away, and onStart then picks the tab.
		if (CommonUtil.isEmpty(activityFlag)) {
			progersssDialog = new ProgersssDialog(MainActivity.this);
			new Thread(new LoadData()).start();
		} else {
			initTab();
		}

		// isUpdate is set when the user ignores an update, so later creations in the same process
		// skip the check.
		if (!WebServiceUtil.isUpdate) {
			localVersion = this.getVersionName();
			versionCode = this.getVersionCode();
			CheckVersionTask cv = new CheckVersionTask();
			new Thread(cv).start();
		}

		// 从文件读取保存的手机号
		initPhone();

		// 初始化图片管理
		initImageLoader(getApplication());

		// 对重新访问控件初始化
		btnReset = (Button) findViewById(R.id.btnReset);
		rlResetLayout = (RelativeLayout) findViewById(R.id.rlResetLayout);
		// The retry layout appears only after LoadData fails, and this button reruns the same
		// fetch with a fresh dialog.
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progersssDialog = new ProgersssDialog(MainActivity.this);
				new Thread(new LoadData()).start();
			}
		});
	}

	// 初始化图片管理
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"/mnt/sdcard/cpos/");
		// LIFO order loads the most recently requested images first, and the weak memory cache
		// lets the GC reclaim bitmaps. The disc cache has no size limit and names files by the MD5
		// of the image URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory()
						.discCacheFileNameGenerator(new Md5FileNameGenerator())
						.tasksProcessingOrder(
								QueueProcessingType.LIFO)
						.discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
						.memoryCache(new WeakMemoryCache())
						.threadPoolSize(3)
						.writeDebugLogs()
						.build();

		ImageLoader.getInstance().init(config);
	}

	// 从文件读取保存的手机号
	private void initPhone() {
		// 读取保存的手机号码、token 和城市
		SharedPreferences sp = getSharedPreferences("cpos", Context.MODE_PRIVATE);
		// Phone and token stay null when nothing was saved. Their values decide whether the
		// version report below runs.
		WebServiceUtil.phone = sp.getString("phone", null);
		WebServiceUtil.token = sp.getString("token", null);
		WebServiceUtil.city = sp.getString("city", "北京");
		// Only a logged-in user triggers the background report of the installed version.
		if (CommonUtil.isLogin()) {
			new Thread(new UpdateAppVersionThread()).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Initialize TabWidget
	 */
	public void initTab() {
		// The indices 0 to 4 given by this addTab order are the numbers TabHostOnCheckedChange and
		// onStart use. Reordering these calls changes which screen each button shows.
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tag1").setIndicator("0")
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tag2").setIndicator("1")
				.setContent(new Intent(this, QRCodeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tag3").setIndicator("2")
				.setContent(new Intent(this, MyActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tag4").setIndicator("3")
				.setContent(new Intent(this, HomeSearchActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tag5").setIndicator("4")
				.setContent(new Intent(this, FindActivity.class)));
		tabHost.setCurrentTab(0);
		radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		radioGroup.setOnCheckedChangeListener(new TabHostOnCheckedChange());
	}

	@Override
	@SuppressLint("NewApi")
	protected void onStart() {
		super.onStart();
		// activityFlag is non-empty only when onCreate built the tabs at once, so tabHost is set
		// whenever these branches run. Clearing the flag stops later onStart calls from forcing
		// the tab again: "1" selects My (index 2) and "2" selects Home (index 0).
		if ("1".equals(activityFlag)) {
			tabHost.setCurrentTab(2);
			RadioButton rg = (RadioButton) findViewById(R.id.main_radiogroup_my);
			rg.setChecked(true);
			activityFlag = null;
		}
		if ("2".equals(activityFlag)) {
			tabHost.setCurrentTab(0);
			RadioButton rg = (RadioButton) findViewById(R.id.main_radiogroup_home);
			rg.setChecked(true);
			activityFlag = null;
		}
	}

	/**
	 * Switches the TabHost tab and status bar when a bottom radio button is checked
	 */
	private class TabHostOnCheckedChange implements
	android.widget.RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Checked ids map to tab indices: home 0, charge 1, my 2, bbs 3, find 4. Only the My
			// tab tints the status bar with a drawable instead of a color.
			switch (checkedId) {
			case R.id.main_radiogroup_home:
				SystemBarTintUtil.setSystemBarByColor(MainActivity.this,
						getResources().getColor(R.color.top_blue));

				tabHost.setCurrentTab(0);
				break;
			case R.id.main_radiogroup_charge:
				SystemBarTintUtil.setSystemBarByColor(MainActivity.this,
						getResources().getColor(R.color.top_blue));
				tabHost.setCurrentTab(1);
				break;
			case R.id.main_radiogroup_my:
				SystemBarTintUtil.setSystemBarByDrawable(MainActivity.this,
						R.drawable.my_header_image);
				tabHost.setCurrentTab(2);
				break;
			case R.id.main_radiogroup_bbs:
				SystemBarTintUtil.setSystemBarByColor(MainActivity.this,
						getResources().getColor(R.color.top_blue));
				tabHost.setCurrentTab(3);
				break;
			case R.id.main_radiogroup_find:
				SystemBarTintUtil.setSystemBarByColor(MainActivity.this,
						getResources().getColor(R.color.top_blue));
				tabHost.setCurrentTab(4);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				long secondTime = System.currentTimeMillis();
				// For example, presses at 1000 and 1500 ms are 500 ms apart and exit, while
				// presses at 1000 and 2000 ms only show the toast again.
				if (secondTime - firstTime > 800) {// 如果两次按键时间间隔大于800毫秒，则不退出

					CommonUtil.showToast(this, "再按一次退出");
					firstTime = secondTime;// 更新firstTime
					return true;
				} else {// 两次按键小于800毫秒，退出应用
					this.finish();
					System.exit(0);
				}
			}
		}
		// Key-up events and every key other than Back fall through to normal handling.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 获取当前版本名称
	 */
	public String getVersionName() {
		// Returns an empty string if the package lookup fails.
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public int getVersionCode() {
		// Returns 0 if the lookup fails, so any server versioncode above 0 then counts as newer.
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public class CheckVersionTask implements Runnable {
		InputStream is;

		public void run() {
			Log.i("info", "CheckVersionTask");
			HttpURLConnection conn = null;
			try {
				String path = WebServiceUtil.UPDATE_APP_URL;
				URL url = new URL(path);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// On a non-200 response, is stays null and the parser receives null. Any exception
				// from that path is caught and posted as code 4.
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
				}
				info = UpdataInfoParser.getUpdataInfo(is);
				// 判断是否有新版本
				if (Integer.valueOf(info.getVersioncode()) > versionCode) {
					// 版本号不同
					Message msg = new Message();
					// An upgrade_state of exactly "1" makes the update mandatory (code 6). Null or
					// any other value gives the optional dialog (code 3).
					if (info.getUpgrade_state() != null && info.getUpgrade_state().equals("1")) {
						msg.what = 6;// 强制更新
					} else {
						msg.what = 3;// 有版本更新
					}
					handler.sendMessage(msg);
				} else {
					// 版本号相同
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 4;// 请求失败
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initTab();
				break;
			case 2:

				break;
			case 3:
				showUpdataDialog();
				break;
			case 4:
				break;
			case 5:
				CommonUtil.showToast(getApplicationContext(), "下载新版本失败");
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;

			case 6:

				showForceUpdataDialog();// 强制更新
				break;

			default:
				break;
			}
		}
	};

	/*
	 * 弹出对话框更新软件
	 */
	protected void showUpdataDialog() {
		// The dialog cannot be cancelled. Ignoring sets isUpdate, so this process does not check
		// again.
		new AlertDialog(this).builder()
		.setTitle("发现新版本" + info.getVersion()).setCancelable(false)
		.setMsg(info.getDescription())
		.setPositiveButton("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadApk();
			}
		}).setNegativeButton("忽略此版本", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebServiceUtil.isUpdate = true;
			}
		}).show();
	}
	
	/**
	 * 强制更新，对话框只提供更新按钮
	 */
	protected void showForceUpdataDialog() {
		// Not cancellable and offers only the update button, so the user's only way out is to
		// download.
		new AlertDialog(this).builder()
		.setCancelable(false)
		.setTitle("发现新版本" + info.getVersion())
		.setMsg(info.getDescription())
		.setPositiveButton("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadApk();
			}
		}).show();
	}

	/*
	 * 下载apk
	 */
	protected void downLoadApk() {
		mDialog = new CommonProgressDialog(this);
		mDialog.setMessage("正在下载更新");
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Max is 100 * 1024 * 1024 = 104857600, with the bar shown as indeterminate.
		mDialog.setMax(100 * 1024 * 1024);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread() {
			public void run() {
				try {
					// Runs on a worker thread, and installApk is also called from here. Any
					// exception, including a failed download, posts code 5.
					File file = DownLoadManager.getFileFromServer(
							info.getUrl(), mDialog);
					sleep(1000);
					installApk(file);
					mDialog.dismiss();

				} catch (Exception e) {
					handler.sendEmptyMessage(5);
					e.printStackTrace();
				}
			};
		}.start();
	}

	/*
	 * 安装apk
	 */
	protected void installApk(File file) {
		// Rejected archives post code 5, which shows the failure toast and dismisses the progress
		// dialog.
		if (!hasOwnSignature(file)) {
			handler.sendEmptyMessage(5);
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行的数据类型
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// 通过内容提供者将文件路径转换为 URI
			Uri uri = FileProvider.getUriForFile(this, "com.jxd.jxdcharge.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 读取uri权限
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		}else{
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		startActivity(intent);
		// Closes the tab shell once the installer has been launched.
		finish();
	}

	/**
	 * Reads the archive's package name and signing certificates without installing it. It accepts
	 * the archive only when the package name equals this app's and its signature set equals the
	 * installed app's set; comparing as sets ignores order. A null file, unreadable archive,
	 * missing or empty signature array or failed lookup all return false.
	 */
	private boolean hasOwnSignature(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 主页图标
	GifView ibHome;

	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// CLEAR_TOP reuses an existing QRCodeActivity in the task. The HomeActivity extra
			// tells it where it was opened from.
			Intent intent = new Intent(MainActivity.this,
					QRCodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bd = new Bundle();
			bd.putString("HomeActivity", "HomeActivity");
			intent.putExtras(bd);
			startActivity(intent);

		}
	};

	/**
	 * 重新获取数据
	 */
	class LoadData implements Runnable {
		/**
		 * A null result leaves the tabs unbuilt and the retry layout unchanged. An exception shows
		 * the retry layout. In every case finally dismisses the dialog, and each view change is
		 * posted with runOnUiThread because this runs on a worker thread.
		 */
		public void run() {
			try {
				MainFrameInfo mainFrameInfo = cposWebService.getHome(
						WebServiceUtil.phone, "1", WebServiceUtil.token);
				if (mainFrameInfo != null) {
					// The shared static fields are filled before initTab is posted to the UI
					// thread.
					WebServiceUtil.bannersList = mainFrameInfo.getBannersList();
					WebServiceUtil.adboard = mainFrameInfo.getAdboard();
					WebServiceUtil.newsList = mainFrameInfo.getNewsList();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rlResetLayout.setVisibility(View.GONE);
							initTab();
						}
					});
				}

			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rlResetLayout.setVisibility(View.VISIBLE);
					}
				});
			} finally {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progersssDialog != null) {
							progersssDialog.dismiss();
						}
					}
				});
			}
		}
	}

	class UpdateAppVersionThread implements Runnable {

		@Override
		public void run() {
			try {
				// The version is reported only when it differs from the saved one, e.g. saved
				// 3.1.2 and installed 3.1.3. The new value is committed before the server call, so
				// it is not sent again on a later run.
				SharedPreferences sp = getSharedPreferences("cpos", Context.MODE_PRIVATE);
				String version = sp.getString("version", null);
				if (version == null || !version.equals(getVersionName())) {
					version = getVersionName();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("version", version);
					editor.commit();
					cposWebService.updateAppVersion(WebServiceUtil.phone, version, WebServiceUtil.token);
				}
			} catch (Exception e) {
			}
		}
	}
}
