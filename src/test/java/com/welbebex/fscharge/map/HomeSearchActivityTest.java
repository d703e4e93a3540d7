/*
 * Exercises the station search screen: the first page and load-more, a keyword search racing a
 * refresh, the filter panel, opening a station, clearing filters, pull to refresh, the retry
 * layout, the page and filter values sent, and the distance formula. Replacing the activity's
 * cposWebService with a subclass lets tests record each request while still reaching the server.
 */
package com.welbebex.fscharge.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.entity.Overlay;
import com.welbebex.fscharge.webservice.CposWebService;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeSearchActivityTest extends AppTest {
	private HomeSearchActivity activity;

	private ListView list() {
		return (ListView) activity.findViewById(R.id.map_search_rec_listview);
	}

	private int rows() {
		// Besides the station rows, the adapter counts one header and one footer. Ten rows give a
		// count of 12, with the header at 0, the rows at 1 to 10 and the footer at 11.
		return list().getAdapter().getCount() - 2;
	}

	@Test
	public void searchesPagesFiltersAndOpensAStation() throws Exception {
		activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		waitFor(() -> rows() == 10);
		ListView list = list();
		// Position 11 is the footer after ten rows; clicking it fetches page 2, which adds three
		// more stations.
		list.getAdapter().getView(11, null, list).performClick();
		waitFor(() -> rows() == 13);

		// A keyword picked while a pulled refresh is still loading replaces its rows.
		final List<Thread> searches = new CopyOnWriteArrayList<Thread>();
		activity.cposWebService = new CposWebService() {
			@Override
			public List<Overlay> getNearbyStation(String keyWord, String lng, String lat, String typeKZTZ,
					String isKCJJ, String isBusinessModel, String isIdle, String selectLabels,
					String currentPage) throws Exception {
				searches.add(Thread.currentThread());
				return super.getNearbyStation(keyWord, lng, lat, typeKZTZ, isKCJJ, isBusinessModel, isIdle,
						selectLabels, currentPage);
			}
		};
		// The refresh and the keyword pick each start a search on its own thread. Joining both
		// threads and then idling the looper delivers both results, and the keyword's two rows
		// must be what remains.
		activity.onRefresh();
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("value", "望京"));
		waitFor(() -> searches.size() == 2);
		for (Thread search : searches) {
			search.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows());

		// With the keyword still set, checking kc and kx narrows the results to one station, at
		// adapter position 1 below the header.
		activity.findViewById(R.id.map_search_sx_text_view).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_search_all_linear).getVisibility());
		((RadioButton) activity.findViewById(R.id.map_search_kc_radio)).setChecked(true);
		((RadioButton) activity.findViewById(R.id.map_search_kx_radio)).setChecked(true);
		activity.findViewById(R.id.map_search_all_button).performClick();
		waitFor(() -> rows() == 1);
		View row = list().getAdapter().getView(1, null, list());
		assertEquals("望京SOHO充电站", ((TextView) row.findViewById(R.id.map_search_name_tv)).getText().toString());
		row.performClick();
		// Clicking the row passes the whole Overlay to the next screen as a Serializable extra.
		Overlay overlay = (Overlay) shadowOf(activity).getNextStartedActivity().getSerializableExtra("overlay");
		assertEquals("望京SOHO充电站", overlay.getCsName());

		activity.findViewById(R.id.map_search_clear_button).performClick();
		assertFalse(((RadioButton) activity.findViewById(R.id.map_search_kx_radio)).isChecked());
		// A 300 px downward drag on the list counts as a pull to refresh; it reloads the keyword's
		// two rows.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
		waitFor(() -> rows() == 2);

		String live = WebServiceUtil.IP;
		// Pointing the static at a setting where no server answers makes the refresh fail and show
		// the retry layout. Retrying after the live address is restored hides the layout and loads
		// the rows again.
		WebServiceUtil.IP = "http://127.0.0.1:1/cpos/";
		activity.onRefresh();
		View reset = activity.findViewById(R.id.rlResetLayout);
		waitFor(() -> reset.getVisibility() == View.VISIBLE);
		WebServiceUtil.IP = live;
		activity.findViewById(R.id.btnReset).performClick();
		waitFor(() -> reset.getVisibility() == View.GONE && rows() == 2);
	}

	@Test
	public void distanceIsInMetres() {
		// One degree of arc on a sphere of radius 6378137 m is 2π×6378137/360 ≈ 111319.5, so the
		// result is in metres.
		assertEquals(111319.5, HomeSearchActivity.Distance(1, 0, 0, 0), 0.1);
	}

	@Test
	public void sendsThePageFromTheListSizeAndTheCheckedFilters() throws Exception {
		final List<String> sent = new ArrayList<String>();
		activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		waitFor(() -> rows() == 10);
		activity.cposWebService = new CposWebService() {
			@Override
			public List<Overlay> getNearbyStation(String keyWord, String lng, String lat, String typeKZTZ,
					String isKCJJ, String isBusinessModel, String isIdle, String selectLabels,
					String currentPage) throws Exception {
				sent.add(String.join(",", keyWord, typeKZTZ, isKCJJ, isBusinessModel, isIdle, selectLabels, currentPage));
				return super.getNearbyStation(keyWord, lng, lat, typeKZTZ, isKCJJ, isBusinessModel, isIdle,
						selectLabels, currentPage);
			}
		};
		// With ten rows loaded, the next page is 2, as the first recorded request shows.
		activity.onLoadMore();
		waitFor(() -> rows() == 13);
		// Thirteen rows do not fill whole 10-row pages, so this call sends nothing. Otherwise a
		// page-3 request would be the second entry.
		activity.onLoadMore();
		int[] checked = { R.id.map_search_mc_radio, R.id.map_search_sf_radio, R.id.map_search_24_radio,
				R.id.map_search_gz_radio, R.id.map_search_jg_radio };
		for (int id : checked) {
			((RadioButton) activity.findViewById(id)).setChecked(true);
		}
		// Applying filters starts over at page 1 and sends the value each checked radio sets. With
		// no keyword typed, the city is sent as the keyword.
		activity.findViewById(R.id.map_search_all_button).performClick();
		waitFor(() -> sent.size() == 2);
		assertEquals("北京,,,,,,2", sent.get(0));
		assertEquals("北京,0,1,0,255,11,1", sent.get(1));
	}
}
