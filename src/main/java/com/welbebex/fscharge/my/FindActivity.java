/*
 * Lists the news titles held in WebServiceUtil as plain one-line rows.
 */
package com.welbebex.fscharge.my;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.welbebex.fscharge.webservice.WebServiceUtil;

import java.util.ArrayList;

/**
 * The Find tab: the news titles that MainActivity loaded.
 */
public class FindActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before the titles are loaded the list is null, so an empty list is passed to the adapter
		// in its place.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				WebServiceUtil.newsList == null ? new ArrayList<String>() : WebServiceUtil.newsList));
	}
}
