/*
 * Pull-to-refresh vertical layout. The constructor inflates a header, measures it and inserts it
 * as child 0 with a negative top margin equal to its height, so it sits just above the visible
 * area. onInterceptTouchEvent takes over a downward drag only when the content child is at its top
 * and no refresh is running. onTouchEvent then moves the header's margin by half the drag and
 * switches between the pull and release states at margin zero. Releasing in the release state
 * enters REFRESHING and calls the listener, and the owner must call onHeaderRefreshComplete to
 * hide the header again.
 */
package com.valleno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleno.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的LinearLayout，头部在第一个子视图之上，内容为其后的第一个子视图
 */
public class RefreshLinearLayout extends LinearLayout {
	private static final int PULL_TO_REFRESH = 0;// 下拉刷新
	private static final int RELEASE_TO_REFRESH = 1;// 松开刷新
	private static final int REFRESHING = 2;// 刷新中

	private View headerView;
	private ImageView headerImageView;
	private ProgressBar headerProgressBar;
	private TextView headerTextView;
	private TextView headerUpdateTextView;
	/**
	 * Measured once in the constructor. Its negation is the margin that keeps the header fully
	 * hidden.
	 */
	private int headerHeight;
	private int headerState = PULL_TO_REFRESH;
	/**
	 * Raw screen Y shared by both touch methods. The intercept records it on ACTION_DOWN because
	 * onTouchEvent may only start receiving events after the intercept has taken the gesture.
	 */
	private int downY;// 手指按下的y坐标
	private final int touchSlop;
	private OnHeaderRefreshListener onHeaderRefreshListener;

	/** 下拉刷新监听 */
	public interface OnHeaderRefreshListener {
		/** 松开后开始刷新 */
		void onHeaderRefresh(RefreshLinearLayout view);
	}

	public RefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerImageView = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerTextView = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerUpdateTextView = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);

		// The header is not attached yet, so an UNSPECIFIED measure gives its natural height.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headerView.measure(unspecified, unspecified);
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		// 构造时加入，布局文件中的子视图随后排在它后面
		addView(headerView, 0, params);
		setLastUpdated();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	/** 刷新完成，收起头部 */
	public void onHeaderRefreshComplete() {
		headerState = PULL_TO_REFRESH;
		setHeaderTopMargin(-headerHeight);
		headerImageView.setVisibility(View.VISIBLE);
		headerProgressBar.setVisibility(View.GONE);
		headerTextView.setText(R.string.pull_to_refresh_pull_label);
		setLastUpdated();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true hands the rest of the gesture to onTouchEvent. It needs a downward
			// move larger than the touch slop, measured from the intercept's ACTION_DOWN.
			return headerState != REFRESHING && y - downY > touchSlop && isContentTop();
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// During a refresh every touch is consumed, and the header stays pinned at margin 0.
		if (headerState == REFRESHING) {
			return true;
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动距离减半作为头部露出的高度
			int top = Math.max(-headerHeight, (y - downY) / 2 - headerHeight);
			setHeaderTopMargin(top);
			// The state checks make the label and arrow animation change only on a crossing, not
			// on every move event.
			if (top >= 0 && headerState != RELEASE_TO_REFRESH) {
				headerState = RELEASE_TO_REFRESH;
				headerTextView.setText(R.string.pull_to_refresh_release_label);
				headerImageView.animate().rotation(180);
			} else if (top < 0 && headerState != PULL_TO_REFRESH) {
				headerState = PULL_TO_REFRESH;
				headerTextView.setText(R.string.pull_to_refresh_pull_label);
				headerImageView.animate().rotation(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like up, so an interrupted gesture either starts the refresh or
			// hides the header.
			if (headerState == RELEASE_TO_REFRESH) {
				headerRefreshing();
			} else {
				setHeaderTopMargin(-headerHeight);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** 进入刷新状态并通知监听 */
	private void headerRefreshing() {
		headerState = REFRESHING;
		setHeaderTopMargin(0);
		// The running rotation is cancelled before rotation is reset; otherwise the animation
		// could overwrite the reset value.
		headerImageView.animate().cancel();
		headerImageView.setRotation(0);
		headerImageView.setVisibility(View.GONE);
		headerProgressBar.setVisibility(View.VISIBLE);
		headerTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (onHeaderRefreshListener != null) {
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** 内容视图是否已滚到顶部 */
	private boolean isContentTop() {
		// Index 1 because the header was inserted at index 0, ahead of the children from the
		// layout file.
		View content = getChildAt(1);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// && binds tighter than ||. An adapter view with no children counts as top. Otherwise
			// position 0 must be first visible and its top must not sit above the list's top
			// padding.
			return first == null || list.getFirstVisiblePosition() == 0
					&& first.getTop() >= list.getPaddingTop();
		}
		// For any other view, top means scrollY is at most 0. With no content child, a pull is
		// never intercepted.
		return content != null && content.getScrollY() <= 0;
	}

	private void setHeaderTopMargin(int top) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = top;
		// Re-applying the params requests a new layout, so the moved margin becomes visible.
		headerView.setLayoutParams(params);
	}

	private void setLastUpdated() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		headerUpdateTextView.setText("上次刷新: " + sdf.format(new Date()));
	}
}
