/*
 * Pull-to-refresh list with a header row above the items and a footer row below them. The header
 * is hidden by a negative top margin, and onTouchEvent grows it while the user drags down at the
 * top of the list. On release the header either starts a refresh, which reports onRefresh to the
 * listener, or collapses again. A footer click or a scroll that comes to rest on the last row
 * starts a page load through startLoadMore. The caller ends each phase with stopRefresh or
 * stopLoadMore, which clear the flags that block a second start.
 */
package com.alroren.trainer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alroren.trainer.R;

/**
 * 下拉刷新、加载更多的列表。列表在顶部时下拉拉出列表头，拉过列表头高度再松开即刷新；
 * 开启加载更多后，点列表尾或滑到底部停下即加载下一页。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * onRefresh fires once per release past the header height and onLoadMore once per load.
	 * Neither fires again until the matching stop method resets the state.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 手指移动距离与列表头露出高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means there is no reference point yet, so the next event seeds it instead of producing a
	 * jump.
	 */
	private float mLastY = -1;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/** 列表头内容的高度，露出超过它松手即刷新 */
	private int mHeaderHeight;
	private boolean mPullRefreshing;

	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	/**
	 * Set while a page load runs, so a footer click and a stop at the bottom cannot start a second
	 * load.
	 */
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header must have a fixed pixel height in its layout, because all visible-height math
		// is measured against it.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// A margin of minus the full height pushes the content out of view before the header is
		// added.
		setHeaderVisibleHeight(0);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		// The list listens to its own scroll state. A later setOnScrollListener call replaces this
		// listener and stops loads triggered at the bottom.
		super.setOnScrollListener(this);
	}

	/**
	 * @param listType 调用方的列表类型编号（见 Constant），列表本身不用它
	 */
	public void setXListViewListener(IXListViewListener l, int listType) {
		mListViewListener = l;
	}

	/**
	 * 开启或关闭加载更多；关闭时列表尾不显示。
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 列表头里显示的刷新时间。
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * 刷新完成，收起列表头。
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText("下拉刷新");
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 加载完成，列表尾回到“查看更多”。
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setText("查看更多");
		}
	}

	/**
	 * The margin runs upward from minus the height, so height plus margin is the shown height: a
	 * margin of -60 on a 60px header gives 0.
	 */
	private int getHeaderVisibleHeight() {
		return mHeaderHeight + ((LinearLayout.LayoutParams) mHeaderContent.getLayoutParams()).topMargin;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative requests are clamped to 0. For example, 90 on a 60px header sets the margin to
		// 30.
		lp.topMargin = Math.max(height, 0) - mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
	}

	/**
	 * Both load triggers come here. The call is ignored when loading is disabled or a load is
	 * already running, and it marks loading even when no listener is set.
	 */
	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If this view never saw ACTION_DOWN, the first event it does see becomes the reference
		// point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header moves only at the top (position 0 is the header row) and not during a
			// refresh. It moves downward only unless it already shows, so an upward drag can
			// shrink it back.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// The drag is damped: a 180px finger move adds 100px of header.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
				setSelection(0);
			}
			break;
		// Up, cancel and any other action end the gesture. Past the header height, the header
		// snaps to exactly that height and a refresh starts; below it, the header collapses.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				if (getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新");
					mHeaderProgress.setVisibility(View.VISIBLE);
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		// The event is always passed on, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * getCount includes the header and footer, so the last position is the footer itself.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部（列表尾露出）停下时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
