/*
 * RelativeLayout that calls an OnSizeChange listener when its height grows, the change this layout
 * treats as the soft keyboard closing.
 */
package com.valleno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 软键盘收起时通知的RelativeLayout
 */
public class MyRelativeLayout extends RelativeLayout {
	private OnSizeChange onSizeChange;

	/** 尺寸变化监听 */
	public interface OnSizeChange {
		/** 软键盘收起 */
		void change();
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChange(OnSizeChange onSizeChange) {
		this.onSizeChange = onSizeChange;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 高度变大：软键盘已收起
		if (oldh != 0 && h > oldh && onSizeChange != null) {
			onSizeChange.change();
		}
	}
}
