/*
 * Turns a ListView into a pull-to-refresh list: a header TextView grows as the user drags down
 * from the top, releasing past a threshold calls the listener's onRefresh, and tapping the footer
 * calls onLoadMore. The refreshing and loading flags block repeat calls until the owner calls
 * stopRefresh or stopLoadMore when its work is done.
 */
package com.welbebex.fscharge.bbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down past its header, and loads more from its footer.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView header;
	private final TextView footer;
	/**
	 * Pull distance in pixels that a release must exceed to refresh: 60dp, which is 120 px at
	 * density 2.
	 */
	private final int trigger;
	private float downY;
	private int pulled;
	private boolean refreshing;
	private boolean loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setHeight(0);
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, trigger / 4, 0, trigger / 4);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && listener != null) {
					loading = true;
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		pulled = 0;
		header.setHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header only resizes on a downward drag while the first row is showing; while
			// refreshing it keeps its size.
			if (!refreshing && getFirstVisiblePosition() == 0 && ev.getRawY() > downY) {
				// The header grows at half the finger's travel, so a 300 px drag gives 150, past a
				// 120 px trigger.
				pulled = (int) (ev.getRawY() - downY) / 2;
				header.setHeight(pulled);
				header.setText(pulled > trigger ? "松开刷新数据" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Without a listener, or below the trigger, the release collapses the header through
			// stopRefresh.
			if (!refreshing && pulled > trigger && listener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				listener.onRefresh();
			} else if (!refreshing) {
				stopRefresh();
			}
			break;
		}
		// The event still reaches ListView, so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}
}
