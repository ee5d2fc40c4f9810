/*
 * Draws Constants.LETTER as a vertical strip, highlights the touched entry and reports touches to
 * an OnTouchingLetterChangedListener. onTouchEvent sets choose and requests a redraw, and onDraw
 * colours the entry at choose. Lifting the finger resets choose to -1 and tells the listener the
 * gesture has ended.
 */
package com.valleno.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valleno.R;
import com.valleno.utils.Constants;

/**
 * 好友列表右侧的字母索引条
 */
public class MySideBar extends View {
	private OnTouchingLetterChangedListener listener;
	/** 当前触到的字母下标，-1为没有 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 字母触摸监听 */
	public interface OnTouchingLetterChangedListener {
		/** 触到的字母 */
		void onTouchingLetterChanged(String s);

		/** 触到的字母在Constants.LETTER中的下标 */
		void onTouchingLetterChanged(int idx);

		/** 手指抬起 */
		void onTouchingLetterUP();
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getResources().getDimension(R.dimen.my_sidebar_size));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets an equal slot; for example, 20 entries on a 400 px bar give 20 px slots.
		float h = (float) getHeight() / Constants.LETTER.length;
		// Subtracting half of ascent plus descent moves the baseline so the glyphs sit centred in
		// their slot.
		float offset = (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < Constants.LETTER.length; i++) {
			paint.setColor(getResources().getColor(i == choose ? R.color.orange : R.color.gray));
			canvas.drawText(Constants.LETTER[i], getWidth() / 2f, h * i + h / 2 - offset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, y = 250 on a 400 px bar with 20 entries gives index 12. Indexes beyond the
		// ends, from dragging past them, are ignored below.
		int idx = (int) (event.getY() / getHeight() * Constants.LETTER.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Both listener methods fire only when the touched entry changes, not on every move
			// event.
			if (idx != choose && idx >= 0 && idx < Constants.LETTER.length) {
				choose = idx;
				if (listener != null) {
					listener.onTouchingLetterChanged(Constants.LETTER[idx]);
					listener.onTouchingLetterChanged(idx);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (listener != null) {
				listener.onTouchingLetterUP();
			}
			invalidate();
			break;
		default:
			break;
		}
		// Consuming every event keeps the MOVE and UP events coming to this view.
		return true;
	}
}
