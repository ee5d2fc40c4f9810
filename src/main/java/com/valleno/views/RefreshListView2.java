/*
 * Pull-down list that shows a "view more" header: a header row is inflated, measured and added
 * above the items with a negative top padding equal to its height, so it starts hidden. While the
 * first visible position is 0, onTouchEvent maps vertical drags to header padding at one third of
 * the finger travel, and refreshHeadView updates the arrow rotation and tip text whenever the pull
 * crosses the release point. Releasing past that point enters the loading state and calls the
 * registered listener. Drags are then ignored until the caller invokes refreshFinish, which resets
 * the flags and hides the header again.
 */
package com.valleno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleno.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 向下加载更多
 */
public class RefreshListView2 extends ListView implements AbsListView.OnScrollListener {

    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView dropDownTextView;
    private TextView lastUpdatedTextView;
    private View headView;

    /**
     * Start Y of the drag; 0 is treated as unset, and the next ACTION_MOVE fills it in.
     */
    private int currentY;// 手指按下的y坐标
    private int headViewPaddingTop;// headView的paddingTop
    /**
     * The header only responds to drags while this is 0, meaning the header row is the first
     * visible position.
     */
    private int topPosition;// 第一个可见项的位置

    /**
     * State codes used only as switch and comparison values in refreshHeadView and onTouchEvent.
     */
    private final int Drop_Down = -1;// 向下加载更多
    private final int Drop_Down_To_Refresh = -2;// 释放刷新
    private final int Refreshing = -3;// 加载中

    private int headViewHeight;// headView的高度
    private int refreshState = Drop_Down;// 初始状态

    private Animation reversedOnAnimation;
    private Animation reversedDownAnimation;

    /**
     * True once the header has been pulled past its full height, so lifting the finger starts
     * loading.
     */
    private boolean isRefresh = false;// 刷新的状态
    /**
     * Set when the listener fires and cleared only in refreshFinish; while set, drags leave the
     * header alone and onScroll keeps the old topPosition.
     */
    private boolean isExecuteRefreshListener = false;// 刷新时，不触发监听
    /**
     * Turns true as soon as a drag reveals part of the header and stays true until ACTION_UP, so
     * moving back up keeps adjusting the header rather than scrolling.
     */
    private boolean isMoveRefreshing = false; // 移动时，才触发刷新状态

    private OnScrollRefreshListener mScrollRefreshListener;

    /**
     * 下拉刷新监听
     */
    public interface OnScrollRefreshListener {
        /**
         * 松开后开始刷新
         */
        void scrollRefresh();
    }

    public RefreshListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // A cache color hint of 0 keeps the scrolling cache transparent.
        setCacheColorHint(0);

        headView = View.inflate(context, R.layout.listview_head, null);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        dropDownTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // The timestamp line stays hidden, so the time text set below and in refreshFinish is not
        // displayed.
        lastUpdatedTextView.setVisibility(View.GONE);

        arrowImageView.setMinimumWidth(80);
        arrowImageView.setMinimumHeight(40);
        arrowImageView.setVisibility(View.VISIBLE);

        // Measured by hand because the header is not attached yet, giving a height to hide it
        // with.
        measureView(headView);

        headViewHeight = headView.getMeasuredHeight();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        lastUpdatedTextView.setText("上次查看: " + date);

        // Negative padding of the full height places the header just above the visible area.
        headView.setPadding(0, -1 * headViewHeight, 0, 0);

        // Half-turn of the arrow about its center when the pull reaches the release point;
        // fill-after holds the end angle.
        reversedOnAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reversedOnAnimation.setInterpolator(new LinearInterpolator());
        reversedOnAnimation.setDuration(300);
        reversedOnAnimation.setFillAfter(true);

        // Goes on from -180 to -360, turning the arrow back when the pull drops below the release
        // point.
        reversedDownAnimation = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reversedDownAnimation.setInterpolator(new LinearInterpolator());
        reversedDownAnimation.setDuration(300);
        reversedDownAnimation.setFillAfter(true);

        headView.invalidate();

        // A non-selectable header, so it takes position 0 and items begin at 1.
        addHeaderView(headView, null, false);
        setOnScrollListener(this);
    }

    /**
     * 设置滚动监听器
     */
    public void setOnScrollRefreshListener(OnScrollRefreshListener listener) {
        mScrollRefreshListener = listener;
    }

    /**
     * 刷新完成
     */
    public void refreshFinish() {
        // With this flag cleared, touches, drags and onScroll drive the header again.
        isExecuteRefreshListener = false;
        isRefresh = false;
        refreshState = Drop_Down;

        progressBar.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.VISIBLE);

        headView.setPadding(0, -1 * headViewHeight, 0, 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        lastUpdatedTextView.setText("上次查看: " + date);
        // Returns the list to position 0 once loading has finished.
        setSelection(0);
    }

    /**
     * 刷新状态
     */
    private void refreshHeadView() {
        // Shows the visuals for refreshState, which callers set beforehand.
        switch (refreshState) {
            case Drop_Down:
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(reversedDownAnimation);
                dropDownTextView.setText("下拉查看更多");
                break;
            case Drop_Down_To_Refresh:
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(reversedOnAnimation);
                dropDownTextView.setText("松开查看更多");
                break;
            case Refreshing:
                // Zero padding keeps the header fully open while loading runs.
                headView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                dropDownTextView.setText("正在查看...");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Becomes true only when a move is consumed by the header logic, which then skips
        // ListView's handling.
        boolean onTouchEvent = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While loading, a new touch does not reset the baseline, so it cannot begin
                // another pull.
                if (!isExecuteRefreshListener) {
                    currentY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                isMoveRefreshing = false;
                currentY = 0;
                if (isExecuteRefreshListener) {
                    // 正在加载：松手不再触发监听，等refreshFinish
                } else if (isRefresh) {// 更新状态
                    // isRefresh is only set in the move branch guarded by the listener null check.
                    refreshState = Refreshing;
                    isExecuteRefreshListener = true;
                    refreshHeadView();
                    mScrollRefreshListener.scrollRefresh();
                } else {
                    // A release before the threshold hides the header again.
                    headView.setPadding(0, -1 * headViewHeight, 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // When ACTION_DOWN left no baseline, the first move sets it.
                if (currentY == 0) {
                    currentY = (int) event.getY();
                }
                int moveY = (int) event.getY();
                // One third of the finger travel is added to the hidden offset: a 90px header
                // dragged 300px gives -90 + 100 = 10.
                headViewPaddingTop = -1 * headViewHeight + ((moveY - currentY) / 3);
                // Moving up at the top before the header appears is passed to ListView.
                if (topPosition == 0 && !isMoveRefreshing && headViewPaddingTop < -1 * headViewHeight) {
                    // headView未被拉出，交给ListView处理
                } else if (topPosition == 0) {// headView显示出来
                    if (!isExecuteRefreshListener) {// 正在刷新的时候不触发了
                        if (mScrollRefreshListener != null) {
                            if (!isMoveRefreshing && headViewPaddingTop > -1 * headViewHeight) {
                                isMoveRefreshing = true;
                            }
                            // Padding above 0, e.g. the 10 above, means fully out, so the state
                            // goes to release; a 240px drag gives -10, which returns it to pull.
                            if (headViewPaddingTop > 0 && refreshState == Drop_Down) {
                                isRefresh = true;
                                refreshState = Drop_Down_To_Refresh;
                                refreshHeadView();
                            } else if (headViewPaddingTop < 0 && refreshState == Drop_Down_To_Refresh) {
                                isRefresh = false;
                                refreshState = Drop_Down;
                                refreshHeadView();
                            }
                            // Set on every consumed move so the header tracks the finger between
                            // state changes too.
                            headView.setPadding(0, headViewPaddingTop, 0, 0);
                            onTouchEvent = true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Anything not consumed, including every DOWN and UP, goes on to ListView for scrolling
        // and clicks.
        if (!onTouchEvent) {
            onTouchEvent = super.onTouchEvent(event);
        }
        return onTouchEvent;
    }

    /**
     * 记录第一个可见项的位置
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // During loading the last position is held until refreshFinish clears the flag.
        if (!isExecuteRefreshListener) {
            topPosition = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void measureView(View headView) {
        ViewGroup.LayoutParams lp = headView.getLayoutParams();
        if (lp == null) {
            // A header inflated without a parent may have no layout params, so match-parent width
            // and wrap-content height are used.
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width spec comes from the layout param with a zero parent size; height is exact when
        // positive, otherwise unbounded so the content sets it.
        int width_spec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int heightHead = lp.height;
        int height_spec;

        if (heightHead > 0) {
            height_spec = MeasureSpec.makeMeasureSpec(heightHead, MeasureSpec.EXACTLY);
        } else {
            height_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headView.measure(width_spec, height_spec);
    }

}
