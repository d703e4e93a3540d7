/*
 * Shows a searchable, filterable, paged list of stations with pile counts and prices, and opens a
 * station's detail screen when a row is tapped. Each search runs SearchOveylayThread on a new
 * worker thread. That thread reads the filter radio buttons and the keyword, asks CposWebService
 * for one page, and posts the rows back to the UI thread, where they are appended to overlayList
 * and shown by listViewAdapter. overlayList is the shared state: pull-to-refresh, the filter
 * confirm button and a returned keyword each replace it with a new empty list so the next request
 * is page 1, while load-more keeps it so the next page is asked for. A failure whose message
 * equals CposWebService.ERROR_PAGE reveals a reset panel whose button repeats the search.
 */
package com.welbebex.fscharge.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbebex.fscharge.R;
import com.welbebex.fscharge.bbs.view.XListView;
import com.welbebex.fscharge.entity.Overlay;
import com.welbebex.fscharge.util.CommonUtil;
import com.welbebex.fscharge.util.CposErrorUtil;
import com.welbebex.fscharge.util.MyAnimation;
import com.welbebex.fscharge.util.TextViewUtil;
import com.welbebex.fscharge.view.ProgersssDialog;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends Activity implements XListView.IXListViewListener{

	int mPosition;
	/**
	 * Reads overlayList each time it is asked, so it must be notified after the list is replaced
	 * or appended to.
	 */
	private listViewAdapter adapter = new listViewAdapter();
	private XListView listView;
	/**
	 * lat and lng are copied once from WebServiceUtil in onCreate; later changes to those shared
	 * values are not seen by this screen's searches.
	 */
	private double lat;
	private double lng;
	CposWebService cposWebService;
	private TextView sxTextView;
	/**
	 * True while the filter panel is hidden; showSearch and hideSearch flip it, and the filter
	 * text view toggles on it.
	 */
	private boolean showAllSearch = true;

	private Button button;
	private Button allButton;
	private Button clearButton;
	ProgersssDialog progersssDialog ;
	/**
	 * Holds only the most recently started search thread; starting another does not stop those
	 * already running.
	 */
	private Thread mThread;
	/**
	 * Rows shown by the adapter. Searches that must restart at page 1 assign a fresh list rather
	 * than clearing this one, so a search still running for the old list can tell its page is
	 * stale and drop it.
	 */
	private List<Overlay> overlayList = new ArrayList<Overlay>();
	private EditText editText;

	//重置
	private Button btnReset;
	private RelativeLayout rlResetLayout;

	private LinearLayout allLinearLayout;
	private int pageCount = 10;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search);

		lng = WebServiceUtil.lng;
		lat = WebServiceUtil.lat;

		editText = (EditText)findViewById(R.id.map_search_edit_text2);
		sxTextView = (TextView)findViewById(R.id.map_search_sx_text_view);

		allLinearLayout = (LinearLayout)findViewById(R.id.map_search_all_linear);			
		allLinearLayout.setAnimation(AnimationUtils.makeOutAnimation(HomeSearchActivity.this, true));
		allLinearLayout.setAnimation(AnimationUtils.makeInAnimation(HomeSearchActivity.this, true));
		// Opens the filter panel when it is hidden and closes it when it is shown.
		sxTextView.setOnClickListener(new OnClickListener(){

			public void onClick(View v) 
			{
				if(showAllSearch)
				{
					showSearch();
				}
				else
				{
					hideSearch();
				}
			}

		});

		progersssDialog = new ProgersssDialog(this);
		// Tapping the keyword field or the search button opens the address picker; the chosen text
		// comes back through onActivityResult.
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(HomeSearchActivity.this, HomeSearchAddrActivaty.class);
				startActivityForResult(intent, 0);
			}
		});

		button = (Button)findViewById(R.id.map_search_button);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(HomeSearchActivity.this, HomeSearchAddrActivaty.class);
				startActivityForResult(intent, 0);
			}
		});

		allButton = (Button)findViewById(R.id.map_search_all_button);
		allButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Applies the filters: a fresh list makes the request page 1, and the panel is
				// closed once the search thread has started.
				overlayList = new ArrayList<Overlay>();
				progersssDialog.show();
				mThread = new Thread(new SearchOveylayThread());
				mThread.start();
				hideSearch();
			}
		});

		clearButton = (Button)findViewById(R.id.map_search_clear_button);
		// Unchecks every filter group, so the next search sends empty values for all of them; no
		// search is started here.
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				RadioGroup gp1 = (RadioGroup)findViewById(R.id.map_search_gp1_radio_group);
				RadioGroup gp2 = (RadioGroup)findViewById(R.id.map_search_gp2_radio_group);
				RadioGroup gp3 = (RadioGroup)findViewById(R.id.map_search_gp3_radio_group);
				RadioGroup gp4 = (RadioGroup)findViewById(R.id.map_search_gp4_radio_group);
				RadioGroup gp5 = (RadioGroup)findViewById(R.id.map_search_gp5_radio_group);
				gp1.clearCheck();
				gp2.clearCheck();
				gp3.clearCheck();
				gp4.clearCheck();
				gp5.clearCheck();
			}
		});

		ImageView backImageView = (ImageView)findViewById(R.id.map_search_back_image_button);
		backImageView.setOnClickListener(new BackOnClick());

		cposWebService = new CposWebService();

		listView = (XListView)findViewById(R.id.map_search_rec_listview);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh and load-more call back into onRefresh and onLoadMore below.
		listView.setXListViewListener(this);

		// Initial search with the empty list, so page 1 with no filters checked; the progress
		// dialog is not shown for it but is still dismissed when it ends.
		mThread = new Thread(new SearchOveylayThread());
		mThread.start();

		btnReset = (Button)findViewById(R.id.btnReset);
		rlResetLayout = (RelativeLayout)findViewById(R.id.rlResetLayout);
		// Retry after a page error: overlayList is kept, so the page number is derived from the
		// rows already loaded and that same page is asked for again.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				progersssDialog.show();
				new Thread(new SearchOveylayThread()).start();
			}
		};
		btnReset.setOnClickListener(onClickListener);
	}


	//AC从ac返回时的操作
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked; any request that returns RESULT_OK with a non-null value
		// extra sets the keyword and restarts the search at page 1.
		switch (resultCode)
		{

		case RESULT_OK:
			if(data.getStringExtra("value")!=null)
			{
				editText.setText(data.getStringExtra("value"));
				overlayList = new ArrayList<Overlay>();
				// Tells the list its rows are gone before the new search fills the fresh list.
				adapter.notifyDataSetChanged();
				progersssDialog = new ProgersssDialog(this);
				mThread = new Thread(new SearchOveylayThread());
				mThread.start();
			}
			break;
		}
	}

	/**
	 * Acts only when the panel is hidden, so repeated calls do not restart the animation.
	 */
	private void showSearch() 
	{
		if(showAllSearch)
		{
			showAllSearch = false;
			//初始化动画化
			allLinearLayout.startAnimation(MyAnimation.moveToViewLocation()); 
			allLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides without animation; does nothing when the panel is already hidden.
	 */
	private void hideSearch() 
	{
		if(!showAllSearch)
		{
			allLinearLayout.setVisibility(View.GONE);
			showAllSearch = true;
		}
	}

	/*
	 * 计算两个经纬度之间的距离
	 */
	public static double Distance(double long1, double lat1, double long2,  
			double lat2) {  
		// Haversine great-circle distance with the radius in metres, so the result is in metres;
		// inputs are in degrees, longitude before latitude in each pair. Example: (0,0) to (1,0)
		// gives b = 0.017453 rad and sb2 = 0.0087265, so d = 2 × 6378137 × asin(0.0087265) ≈
		// 111319 m.
		double a, b, R;  
		R = 6378137; // 地球半径  
		lat1 = lat1 * Math.PI / 180.0;  
		lat2 = lat2 * Math.PI / 180.0;  
		a = lat1 - lat2;  
		b = (long1 - long2) * Math.PI / 180.0;  
		double d;  
		double sa2, sb2;  
		sa2 = Math.sin(a / 2.0);  
		sb2 = Math.sin(b / 2.0);  
		d = 2  
				* R  
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)  
						* sb2 * sb2));  
		return d;  
	}  

	/**
	 * Inverts the clicked button's checked state, so tapping a checked filter can uncheck it.
	 */
	public void radioClick(View v) 
	{
		RadioButton radioButton = (RadioButton)v;
		radioButton.setChecked(!radioButton.isChecked());

	}
	/**
	 * One search request: created on the UI thread, run on a worker, it reads the filters and
	 * keyword, fetches one page and posts it back.
	 */
	class SearchOveylayThread implements Runnable
	{
		// The list shown when the search was started, on the UI thread.
		final List<Overlay> pageList = overlayList;

		@Override
		public void run() 
		{
			try
			{
				String typeKZTZ = "";
				String isKCJJ = "";
				String isBusinessModel = "";
				String isIdle = "";
				String selectLabels = "";

				RadioButton kcRadioButton = (RadioButton)findViewById(R.id.map_search_kc_radio);
				// kc and mc both set typeKZTZ, and if both were checked the later check wins,
				// giving "0". Any group left unchecked leaves its parameter empty.
				if(kcRadioButton.isChecked())
				{
					typeKZTZ = "1";
				}
				RadioButton mcRadioButton = (RadioButton)findViewById(R.id.map_search_mc_radio);
				if(mcRadioButton.isChecked())
				{
					typeKZTZ = "0";
				}
				RadioButton mfRadioButton = (RadioButton)findViewById(R.id.map_search_mf_radio);
				if(mfRadioButton.isChecked())
				{
					isKCJJ = "0";
				}
				RadioButton sfRadioButton = (RadioButton)findViewById(R.id.map_search_sf_radio);
				if(sfRadioButton.isChecked())
				{
					isKCJJ = "1";
				}
				RadioButton twentyFourRadioButton = (RadioButton)findViewById(R.id.map_search_24_radio);
				if(twentyFourRadioButton.isChecked())
				{
					isBusinessModel = "0";
				}
				RadioButton kxradioButton = (RadioButton)findViewById(R.id.map_search_kx_radio);
				RadioButton cdzradioButton = (RadioButton)findViewById(R.id.map_search_cdz_radio);
				RadioButton zyzradioButton = (RadioButton)findViewById(R.id.map_search_zyz_radio);
				RadioButton gzradioButton = (RadioButton)findViewById(R.id.map_search_gz_radio);
				RadioButton lwradioButton = (RadioButton)findViewById(R.id.map_search_lw_radio);
				// Else-if chain: only the first checked status in the order kx, cdz, gz, zyz, lw
				// is sent.
				if(kxradioButton.isChecked())
				{
					isIdle = "1";
				}
				else if(cdzradioButton.isChecked())
				{
					isIdle = "3";
				}
				else if(gzradioButton.isChecked())
				{
					isIdle = "255";
				}
				else if(zyzradioButton.isChecked())
				{
					isIdle = "2";
				}
				else if(lwradioButton.isChecked())
				{
					isIdle = "0";
				}

				RadioButton jlRadioButton = (RadioButton)findViewById(R.id.map_search_jl_radio);
				if(jlRadioButton.isChecked())
				{
					selectLabels = "10";
				}
				RadioButton jgRadioButton = (RadioButton)findViewById(R.id.map_search_jg_radio);
				if(jgRadioButton.isChecked())
				{
					selectLabels = "11";
				}
				String keyWord = editText.getText().toString();
				// An empty keyword falls back to the shared city name, so the service still
				// receives one.
				if(keyWord.length()<=0)
				{
					keyWord =WebServiceUtil.city;
				}
				

				// Page number comes from how many rows are already loaded, using integer division.
				// With a page size of 10: an empty list requests page 1, 20 rows request page 3.
				// Clearing overlayList first therefore restarts the search at page 1, and a page for
				// a list that has since been replaced is dropped.
				int currentPage = (pageList.size()/WebServiceUtil.pageSize)+1;
				// Blocking network call, which is why this runs off the UI thread; longitude and
				// latitude are passed as strings of the values copied in onCreate.
				final List<Overlay> list = cposWebService.getNearbyStation(keyWord, String.valueOf(lng),String.valueOf(lat),
						typeKZTZ,isKCJJ,isBusinessModel,isIdle,selectLabels,String.valueOf(currentPage));
				// Views and overlayList are touched only on the UI thread, so the result is posted
				// there.
				HomeSearchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rlResetLayout.setVisibility(View.GONE);
						listView.stopRefresh();
						listView.stopLoadMore();
						// A null or outdated result leaves the current rows unchanged, though the
						// refresh and load-more indicators are still stopped.
						if(list!=null && pageList==overlayList)
						{
							overlayList.addAll(list);	
							adapter.notifyDataSetChanged();
						}
					}
				});

			}catch (final Exception e) 
			{
				HomeSearchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A message equal to ERROR_PAGE shows the reset panel whose button
						// retries; any other message goes to the shared error handler.
						if(CposWebService.ERROR_PAGE.equals(e.getMessage())) {
							rlResetLayout.setVisibility(View.VISIBLE);
						}else {
							CposErrorUtil.MyException(HomeSearchActivity.this, e.getMessage()); 
						}
					}
				});

			}
			finally
			{
				// Runs on both the success and the failure path.
				if(progersssDialog!=null)
				{
					progersssDialog.dismiss();
				}
			}
		}
	}

	private class BackOnClick implements OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			finish();	
		}
	}

	/**
	 * Binds overlayList rows to map_search_item views; getItem returns the position, not the
	 * Overlay.
	 */
	class listViewAdapter extends BaseAdapter
	{

		public int getCount() {
			return 	overlayList.size();
		}

		public Object getItem(int pos) {
			return pos;
		}

		public long getItemId(int pos) {
			return pos;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			final Overlay overlay = overlayList.get(pos);
			LayoutInflater listContainer = LayoutInflater.from(HomeSearchActivity.this); //创建视图容器并设置上下文
			final ListItemView listItemView;
			// Recycles convertView together with its ListItemView tag, yet the child views below
			// are still looked up on every call.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = listContainer.inflate(R.layout.map_search_item, null);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.nameTextView = (TextView)convertView.findViewById(R.id.map_search_name_tv);
			listItemView.addressTextView = (TextView)convertView.findViewById(R.id.map_search_address_tv);
			listItemView.moneyTextView = (TextView)convertView.findViewById(R.id.map_search_pile_money);
			listItemView.fastPileTextView = (TextView)convertView.findViewById(R.id.map_search_pile_k);
			listItemView.slowPileTextView = (TextView)convertView.findViewById(R.id.map_search_pile_m);
			listItemView.jlTextView = (TextView)convertView.findViewById(R.id.map_search_jl_tv);
			listItemView.dwkfTextView = (TextView)convertView.findViewById(R.id.map_search_dwkf_textview);
			listItemView.mftcTextView = (TextView)convertView.findViewById(R.id.map_search_mftc_textview);
			listItemView.xsTextView = (TextView)convertView.findViewById(R.id.map_search_24xs_textview);

			listItemView.nameTextView .setText(overlay.getCsName());
			listItemView.addressTextView .setText(overlay.getCsAddress());
			listItemView.jlTextView .setText(overlay.getDistance());

			listItemView.moneyTextView.setText(TextViewUtil.Highlight(overlay.getTotalPrice()+"元/度", "", Color.BLUE));
			listItemView.slowPileTextView.setText(TextViewUtil.Highlight("空闲 "+overlay.getSlowFree()+"/"+overlay.getSlowTotal(), "", Color.BLUE));
			listItemView.fastPileTextView.setText(TextViewUtil.Highlight("空闲 "+overlay.getFastFree()+"/"+overlay.getFastTotal(), "", Color.BLUE));

			// Shows the tag only for stations whose isBusinessModel is "0", the same value the 24
			// filter sends.
			if(overlay.getIsBusinessModel()!=null&&overlay.getIsBusinessModel().equals("0"))
			{
				listItemView.xsTextView.setVisibility(View.VISIBLE);
			}else
			{
				listItemView.xsTextView.setVisibility(View.INVISIBLE);
			}


			// Three styles: "1" and "2" each get their own text and colours, and null or any other
			// value falls to the third.
			if(overlay.getIsPrivate()!=null&&overlay.getIsPrivate().equals("1"))
			{
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_dwkf));
				Drawable btnDrawable = getResources().getDrawable(R.drawable.textview_border_blue);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#2bace9"));
			}
			else if(overlay.getIsPrivate()!=null&&overlay.getIsPrivate().equals("2"))
			{
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_jsz));
				Drawable btnDrawable = getResources().getDrawable(R.drawable.textview_border_gray);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#82848c"));
			}
			else
			{
				listItemView.dwkfTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_bdwkf));
				Drawable btnDrawable = getResources().getDrawable(R.drawable.textview_border_orange);
				listItemView.dwkfTextView.setBackground(btnDrawable);
				listItemView.dwkfTextView.setTextColor(Color.parseColor("#FC6C44"));
			}

			// Values "0" to "3" each get a label, with "0" and "3" sharing the green style. Any
			// other value clears both the text and the background, so a recycled row does not keep
			// the previous station's label.
			if(overlay.getIsParkingModel()!=null&&overlay.getIsParkingModel().equals("1"))
			{
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_tcsf));
				listItemView.mftcTextView.setTextColor(Color.RED);
				Drawable btnDrawable = getResources().getDrawable(R.drawable.textview_border_red);
				listItemView.mftcTextView.setBackground(btnDrawable);
			}else if(overlay.getIsParkingModel()!=null&&overlay.getIsParkingModel().equals("2"))
			{
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_tcyf));
				listItemView.mftcTextView.setTextColor(Color.rgb(222, 209, 1));

				Drawable drawable= getResources().getDrawable(R.drawable.textview_border_yellow);
				listItemView.mftcTextView.setBackground(drawable);
			}else if(overlay.getIsParkingModel()!=null&&overlay.getIsParkingModel().equals("0"))
			{
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_tcmf));
				listItemView.mftcTextView.setTextColor(Color.parseColor("#59D57D"));
				Drawable drawable = getResources().getDrawable(R.drawable.textview_border_green);
				listItemView.mftcTextView.setBackground(drawable);
			}else if(overlay.getIsParkingModel()!=null&&overlay.getIsParkingModel().equals("3"))
			{
				listItemView.mftcTextView.setText(CommonUtil.getRString(getApplication(),R.string.map_staion_tcxm));				
				listItemView.mftcTextView.setTextColor(Color.parseColor("#59D57D"));

				Drawable drawable = getResources().getDrawable(R.drawable.textview_border_green);
				listItemView.mftcTextView.setBackground(drawable);
			}else
			{
				listItemView.mftcTextView.setText("");
				listItemView.mftcTextView.setBackground(null);
			}

			convertView.setTag(listItemView);
			// A new listener on each bind captures this row's overlay, so a recycled view opens
			// the station it now shows, passed as the serializable "overlay" extra.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeSearchActivity.this, StationInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("overlay", overlay);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});

			return convertView;
		}
	}

	/**
	 * Holder kept in each row's tag so recycled views carry their text views along.
	 */
	class ListItemView
	{       
		private TextView nameTextView;
		private TextView addressTextView;
		private TextView jlTextView;
		private TextView moneyTextView;
		private TextView fastPileTextView;
		private TextView slowPileTextView;
		private TextView pileFree;
		private TextView dwkfTextView;
		private TextView mftcTextView;
		private TextView xsTextView;

	}

	//下拉刷新
	@Override
	public void onRefresh() {		
		// Replacing the list makes this search page 1 and makes any search still running for the
		// old list drop its result.
		overlayList = new ArrayList<Overlay>();
		progersssDialog = new ProgersssDialog(this);
		mThread = new Thread(new SearchOveylayThread());
		mThread.start();
	}

	//加载更多
	@Override
	public void onLoadMore() {		
		// A full last page means more may follow: with a page size of 10, 20 rows request page 3,
		// while 15 rows mean the previous page came back short, so loading stops. An empty list
		// also passes this check and loads page 1.
		if(overlayList.size()%WebServiceUtil.pageSize==0) 
		{
			progersssDialog = new ProgersssDialog(this);
			mThread = new Thread(new SearchOveylayThread());
			mThread.start();
		}else {
			listView.stopLoadMore();
		}
	}
}
