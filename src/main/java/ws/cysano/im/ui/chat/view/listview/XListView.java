package ws.cysano.im.ui.chat.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that loads more when pulled: a pull down at its top past the threshold shows a spinner
 * and calls onRefresh (while pull-refresh is enabled), a pull up at its end calls onLoadMore
 * (while pull-load is enabled). The spinner stays until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public IXListViewListener listener;
	public boolean pullRefreshEnable = true;
	public boolean pullLoadEnable;
	public boolean refreshing;
	public boolean loadingMore;
	public LinearLayout headerView;
	public LinearLayout footerView;
	public float lastY = -1;
	public int threshold;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Adds the pull header and footer; call once, before setAdapter. */
	public void init() {
		if (headerView != null) {
			return;
		}
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = makeSpinnerView();
		footerView = makeSpinnerView();
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
	}

	private LinearLayout makeSpinnerView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(threshold / 2, threshold / 2));
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		return layout;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			resetHeader();
		}
	}

	public boolean getPullRefreshEnable() {
		return pullRefreshEnable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			stopLoadMore();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		resetHeader();
	}

	public void stopLoadMore() {
		loadingMore = false;
		setPullHeight(footerView, 0);
	}

	/** Hides the header spinner. */
	public void resetHeader() {
		setPullHeight(headerView, 0);
	}

	private static int pullHeight(LinearLayout view) {
		return view == null ? 0 : view.getLayoutParams().height;
	}

	private static void setPullHeight(LinearLayout view, int height) {
		if (view == null) {
			return;
		}
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
		params.height = Math.max(0, height);
		view.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (pullHeight(headerView) > 0 || deltaY > 0)) {
				setPullHeight(headerView, (int) (pullHeight(headerView) + deltaY / 1.8f));
				setSelection(0);
			} else if (pullLoadEnable && !loadingMore && getLastVisiblePosition() == getCount() - 1
					&& (pullHeight(footerView) > 0 || deltaY < 0)) {
				setPullHeight(footerView, (int) (pullHeight(footerView) - deltaY / 1.8f));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullHeight(headerView) > threshold && pullRefreshEnable && !refreshing) {
				refreshing = true;
				setPullHeight(headerView, threshold);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				resetHeader();
			}
			if (pullHeight(footerView) > threshold && pullLoadEnable && !loadingMore) {
				loadingMore = true;
				setPullHeight(footerView, threshold);
				if (listener != null) {
					listener.onLoadMore();
				}
			} else if (!loadingMore) {
				setPullHeight(footerView, 0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
