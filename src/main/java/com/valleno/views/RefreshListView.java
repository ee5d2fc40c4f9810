/*
 * Pull-to-refresh list: a header row is inflated, measured and added above the items with a
 * negative top padding equal to its height, so it starts hidden. While the first visible position
 * is 0, onTouchEvent turns vertical drags into header padding at one third of the finger travel
 * and switches between the pull and release states through refreshHeadView, which swaps the arrow
 * rotation and tip text. Lifting the finger in the release state enters the refreshing state and
 * calls the registered listener. The header then stays open and drags no longer move it until the
 * caller invokes refreshFinish, which resets the flags, hides the header and stamps the current
 * time.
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
 * 下拉刷新ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView dropDownTextView;
    private TextView lastUpdatedTextView;
    private View headView;

    /**
     * Baseline Y of the current drag; 0 means unset, so the next ACTION_MOVE takes its own Y as
     * the baseline.
     */
    private int currentY;// 手指按下的y坐标
    private int headViewPaddingTop;// headView的paddingTop
    /**
     * Dragging only opens the header while this is 0, i.e. while the header row is the first
     * visible position.
     */
    private int topPosition;// 第一个可见项的位置

    /**
     * The three state codes are only compared by value, in refreshHeadView and onTouchEvent.
     */
    private final int Drop_Down = -1;// 下拉刷新
    private final int Drop_Down_To_Refresh = -2;// 释放刷新
    private final int Refreshing = -3;// 刷新中

    private int headViewHeight;// headView的高度
    private int refreshState = Drop_Down;// 初始状态

    private Animation reversedOnAnimation;
    private Animation reversedDownAnimation;

    /**
     * True while the header is pulled past its full height, so lifting the finger starts a
     * refresh.
     */
    private boolean isRefresh = false;// 刷新的状态
    /**
     * Set when the listener is called and cleared only in refreshFinish; while set, drags do not
     * move the header and onScroll stops updating topPosition.
     */
    private boolean isExecuteRefreshListener = false;// 刷新时，不触发监听
    /**
     * Becomes true once a drag has shown part of the header and stays true until ACTION_UP, so
     * dragging back up after that keeps moving the header instead of scrolling the list.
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

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // A cache color hint of 0 makes the list's scrolling cache transparent.
        setCacheColorHint(0);

        headView = View.inflate(context, R.layout.listview_head, null);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        dropDownTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

        arrowImageView.setMinimumWidth(80);
        arrowImageView.setMinimumHeight(40);
        arrowImageView.setVisibility(View.VISIBLE);

        // The header is not attached yet, so it is measured by hand here to get a usable height
        // before hiding it.
        measureView(headView);

        headViewHeight = headView.getMeasuredHeight();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        lastUpdatedTextView.setText("上次刷新: " + date);

        // A top padding of minus the height pushes the whole header above the list's top edge.
        headView.setPadding(0, -1 * headViewHeight, 0, 0);

        // Turns the arrow half a turn about its center once a pull reaches the release point;
        // fill-after keeps the final angle.
        reversedOnAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reversedOnAnimation.setInterpolator(new LinearInterpolator());
        reversedOnAnimation.setDuration(300);
        reversedOnAnimation.setFillAfter(true);

        // Continues from -180 to -360, turning the arrow back when the pull falls short again.
        reversedDownAnimation = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reversedDownAnimation.setInterpolator(new LinearInterpolator());
        reversedDownAnimation.setDuration(300);
        reversedDownAnimation.setFillAfter(true);

        headView.invalidate();

        // Added as a non-selectable header, so it is position 0 and real items start at 1.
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
        // Clearing this flag lets the next ACTION_DOWN, drag and onScroll take effect again.
        isExecuteRefreshListener = false;
        isRefresh = false;
        refreshState = Drop_Down;

        progressBar.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.VISIBLE);

        headView.setPadding(0, -1 * headViewHeight, 0, 0);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        lastUpdatedTextView.setText("上次刷新: " + date);
        // Scrolls back to position 0 so the list sits at its top after the refresh.
        setSelection(0);
    }

    /**
     * 刷新状态
     */
    private void refreshHeadView() {
        // Applies the visual side of refreshState; callers set the state before calling this.
        switch (refreshState) {
            case Drop_Down:
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(reversedDownAnimation);
                dropDownTextView.setText("下拉刷新");
                break;
            case Drop_Down_To_Refresh:
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(reversedOnAnimation);
                dropDownTextView.setText("松开刷新");
                break;
            case Refreshing:
                // Zero padding shows the header at its full height while the refresh runs.
                headView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                dropDownTextView.setText("正在刷新...");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays false unless the drag handling consumes the move, in which case ListView's own
        // handling is skipped.
        boolean onTouchEvent = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // During a refresh the baseline is left unchanged, so a new touch cannot restart
                // the pull.
                if (!isExecuteRefreshListener) {
                    currentY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                isMoveRefreshing = false;
                currentY = 0;
                if (isExecuteRefreshListener) {
                    // 正在刷新：松手不再触发监听，等refreshFinish
                } else if (isRefresh) {// 更新状态
                    // isRefresh is only set inside the move branch that has already checked the
                    // listener for null.
                    refreshState = Refreshing;
                    isExecuteRefreshListener = true;
                    refreshHeadView();
                    mScrollRefreshListener.scrollRefresh();
                } else {
                    // A release short of the threshold snaps the header back to hidden.
                    headView.setPadding(0, -1 * headViewHeight, 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // If ACTION_DOWN recorded no baseline, the first move supplies it.
                if (currentY == 0) {
                    currentY = (int) event.getY();
                }
                int moveY = (int) event.getY();
                // Padding follows one third of the finger travel: with a 60px header and a 240px
                // drag, -60 + 240/3 = 20.
                headViewPaddingTop = -1 * headViewHeight + ((moveY - currentY) / 3);
                // An upward drag at the top before the header has appeared is left to ListView.
                if (topPosition == 0 && !isMoveRefreshing && headViewPaddingTop < -1 * headViewHeight) {
                    // headView未被拉出，交给ListView处理
                } else if (topPosition == 0) {// headView显示出来
                    if (!isExecuteRefreshListener) {// 正在刷新的时候不触发了
                        if (mScrollRefreshListener != null) {
                            if (!isMoveRefreshing && headViewPaddingTop > -1 * headViewHeight) {
                                isMoveRefreshing = true;
                            }
                            // Padding above 0 means the header is fully out, e.g. the 20 above, so
                            // the state flips to release; dropping back below 0, e.g. a 150px drag
                            // giving -10, flips it back to pull.
                            if (headViewPaddingTop > 0 && refreshState == Drop_Down) {
                                isRefresh = true;
                                refreshState = Drop_Down_To_Refresh;
                                refreshHeadView();
                            } else if (headViewPaddingTop < 0 && refreshState == Drop_Down_To_Refresh) {
                                isRefresh = false;
                                refreshState = Drop_Down;
                                refreshHeadView();
                            }
                            // Applied on every consumed move so the header follows the finger even
                            // when the state does not change.
                            headView.setPadding(0, headViewPaddingTop, 0, 0);
                            onTouchEvent = true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Events not consumed above, including every DOWN and UP, still reach ListView for normal
        // scrolling and clicks.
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
        // While a refresh runs the last position is kept until refreshFinish clears the flag.
        if (!isExecuteRefreshListener) {
            topPosition = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void measureView(View headView) {
        ViewGroup.LayoutParams p = headView.getLayoutParams();
        if (p == null) {
            // Inflated with a null parent, the header can lack layout params, so match-parent
            // width and wrap-content height are assumed.
            p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Width comes from the layout param alone with a zero parent size; a positive height is
        // measured exactly, otherwise unbounded so wrap-content gets its natural height.
        int width_spec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height_spec;
        int heightHead = p.height;

        if (heightHead > 0) {
            height_spec = MeasureSpec.makeMeasureSpec(heightHead, MeasureSpec.EXACTLY);
        } else {
            height_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headView.measure(width_spec, height_spec);
    }

}
