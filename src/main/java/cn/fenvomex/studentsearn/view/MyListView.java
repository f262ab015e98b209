/*
 * A ListView that asks its listener for more data when scrolling comes to rest with the last row
 * visible. It will not ask again until onRefreshFinish clears the loading flag.
 */
package cn.fenvomex.studentsearn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部时加载更多的ListView
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private OnRefreshListener listener;
	private boolean isLoading = false;

	public interface OnRefreshListener {
		public void pullUpLoadMore();
	}

	public MyListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 加载完成 */
	public void onRefreshFinish() {
		isLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All four conditions must hold together: scrolling is idle, no load is running, a
		// listener is set, and the last visible position is count minus one.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && listener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			// The flag is set before the callback so that a second idle event cannot start a
			// parallel load; if onRefreshFinish is never called, no further load is requested.
			isLoading = true;
			listener.pullUpLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
