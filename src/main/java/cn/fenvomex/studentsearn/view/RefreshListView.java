/*
 * A ListView with a pull-down header as row 0 and load-more at the bottom. The header is hidden by
 * a negative top padding equal to its measured height. Touch handling drags it into view by half
 * the finger's travel, and a release at full height starts a refresh. The refresh and the bottom
 * load each set a flag that blocks repeats, until onRefreshFinish resets both flags and hides the
 * header again.
 */
package cn.fenvomex.studentsearn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvomex.studentsearn.R;

/**
 * 下拉刷新、滑到底部加载更多的ListView；第0行是下拉头
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private View header;
	private TextView tv_header;
	private int headerHeight;
	private int startY = -1;
	private boolean isRefreshing = false;
	private boolean isLoading = false;
	private OnRefreshListener listener;

	public interface OnRefreshListener {
		public void pullUpLoadMore();

		public void pullDownRefresh();
	}

	public RefreshListView(Context context) {
		super(context);
		init();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		header = View.inflate(getContext(), R.layout.refresh_header, null);
		tv_header = (TextView) header.findViewById(R.id.tv_refresh_header);
		// measure(0, 0) passes unspecified specs, which gives the header's natural height before
		// layout; that height drives every hide and drag offset below.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		// Added as not selectable, so taps on the header are not item clicks.
		addHeaderView(header, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 means no drag start: a pull counts only if it began while the first row was
			// showing, and a move that reaches the top later records the start at that point.
			startY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1 && getFirstVisiblePosition() == 0) {
				startY = (int) ev.getY();
			}
			// The travel is halved. For example, a 200px pull gives dy 100 and a padding of 100 -
			// headerHeight; with headerHeight 80 that is 20, so the header is fully shown and the
			// text switches to release-to-refresh.
			int dy = ((int) ev.getY() - startY) / 2;
			if (startY != -1 && !isRefreshing && dy > 0) {
				header.setPadding(0, dy - headerHeight, 0, 0);
				tv_header.setText(dy > headerHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release refreshes only when the top padding has reached 0, that is when dy >=
			// headerHeight; otherwise the header snaps back to hidden. While refreshing, the
			// header stays until onRefreshFinish.
			if (!isRefreshing && header.getPaddingTop() >= 0) {
				isRefreshing = true;
				header.setPadding(0, 0, 0, 0);
				tv_header.setText("正在刷新...");
				if (listener != null) {
					listener.pullDownRefresh();
				}
			} else if (!isRefreshing) {
				header.setPadding(0, -headerHeight, 0, 0);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 刷新或加载完成，收起下拉头 */
	public void onRefreshFinish() {
		isRefreshing = false;
		isLoading = false;
		header.setPadding(0, -headerHeight, 0, 0);
		tv_header.setText("下拉刷新");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && listener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			listener.pullUpLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
