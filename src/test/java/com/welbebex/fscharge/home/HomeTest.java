/*
 * Checks that the home data MainActivity loads at start is shown by the home screen's banners and
 * board text and by the find screen's news list.
 */
package com.welbebex.fscharge.home;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.welbebex.fscharge.AppTest;
import com.welbebex.fscharge.MainActivity;
import com.welbebex.fscharge.R;
import com.welbebex.fscharge.my.FindActivity;
import com.welbebex.fscharge.webservice.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

	@Test
	public void homeAndFindTabsShowTheLoadedData() throws Exception {
		// Cleared first so that the wait below sees this start's load, not data left by an earlier
		// test.
		WebServiceUtil.newsList = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> WebServiceUtil.newsList != null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.home_banner_linear)).getChildCount());
		assertEquals("新用户注册即享充电优惠，欢迎使用充电服务", text(home, R.id.home_adboard_text_view));
		FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
		assertEquals(3, find.getListAdapter().getCount());
		assertEquals("充电站春节期间正常营业", find.getListAdapter().getItem(0));
	}
}
