package com.valleno.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valleno.R;
import com.valleno.views.MyRelativeLayout;

/**
 * 自定义弹窗
 * 
 */
public class PopInput extends PopupWindow implements View.OnClickListener,
		MyRelativeLayout.OnSizeChange {
	/**
	 * back reports layout size changes through OnSizeChange, and change() closes the popup each
	 * time it does.
	 */
	private MyRelativeLayout back;
	/*** 视图 */
	private View mMenuView;
	private Button btn_pop_input;
	private EditText et_pop_set_title;
	private Handler handler;
	private int act_id;
	private int what;

	@SuppressWarnings("deprecation")
	public PopInput(Activity context, String inputText, Handler handler,
			int what, int act_id, String nowText) {
		super(context);
		this.handler = handler;
		this.what = what;
		this.act_id = act_id;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载布局
		mMenuView = inflater.inflate(R.layout.pop_input, null);

		back = (MyRelativeLayout) mMenuView.findViewById(R.id.back);
		back.setOnSizeChange(this);
		back.setOnClickListener(this);

		btn_pop_input = (Button) mMenuView.findViewById(R.id.btn_pop_input);
		btn_pop_input.setOnClickListener(this);
		et_pop_set_title = (EditText) mMenuView
				.findViewById(R.id.et_pop_set_title);
		et_pop_set_title.setText(nowText);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// ADJUST_RESIZE lets the window resize when the soft keyboard opens instead of being
		// covered by it.
		setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses first, so a click on back just closes the popup without sending
		// anything.
		dismiss();
		switch (v.getId()) {
		case R.id.btn_pop_input:
			// arg1 is the button id itself and arg2 is the act_id from the constructor. obj is the
			// EditText's Editable rather than a String, so the receiver should call toString on
			// it.
			Message msg = new Message();
			msg.arg1 = R.id.btn_pop_input;
			msg.arg2 = act_id;
			msg.what = what;
			msg.obj = et_pop_set_title.getText();
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public void change() {
		PopInput.this.dismiss();
	}
}
