/*
 * Lets the user pick a birthday as year, month and day, each chosen from a popup list, starting
 * from today's date. PopWindowMenu reports a choice back through the handler with the tag it was
 * opened with, which decides which label and string to update. Confirming joins the three strings
 * as year-month-day into the static field time and closes the screen.
 */
package com.valleno.ui.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.pop.PopWindowMenu;
import com.valleno.ui.BaseUI;

import java.util.Calendar;

/**
 * 设置---生日界面
 * @ClassName: SetBirthdayUI
 *
 */
public class SetBirthdayUI extends BaseUI {

	/**
	 * Tags passed to each popup and matched in the handler, so a choice reaches the right field.
	 */
	private static final int tagY = 1;
	private static final int tagM = 2;
	private static final int tagD = 3;
	private String strY;
	private String strM;
	private String strD;
	private String[] arrY;
	private String[] arrM;
	private String[] arrD;
	public static String oldTime;
	public static String time="";
	private TextView tv_set_birthday_year;
	private TextView tv_set_birthday_month;
	private TextView tv_set_birthday_day;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.set_birthday);

	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_birthday_year:
			new PopWindowMenu(v, this, arrY,handler,tagY);
			break;
		case R.id.tv_set_birthday_month:
			new PopWindowMenu(v, this, arrM,handler,tagM);
			break;
		case R.id.tv_set_birthday_day:
			new PopWindowMenu(v, this, arrD,handler,tagD);
			break;
		case R.id.tv_set_birthday_ok:
			// Uses the strings as last set by prepareData or the handler; a picked month or day
			// keeps the form of its resource array entry.
			time = strY.concat("-").concat(strM).concat("-").concat(strD);
			back();
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		tv_set_birthday_year = (TextView) findViewById(R.id.tv_set_birthday_year);
		tv_set_birthday_year.setOnClickListener(this);
		tv_set_birthday_month = (TextView) findViewById(R.id.tv_set_birthday_month);
		tv_set_birthday_month.setOnClickListener(this);
		tv_set_birthday_day = (TextView) findViewById(R.id.tv_set_birthday_day);
		tv_set_birthday_day.setOnClickListener(this);
		TextView tv_set_birthday_ok = (TextView) findViewById(R.id.tv_set_birthday_ok);
		tv_set_birthday_ok.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("设置生日");
		arrM = getResources().getStringArray(R.array.time_m);
		arrD = getResources().getStringArray(R.array.time_d);
		Calendar c = Calendar.getInstance();
		int year=c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based
		int m=c.get(Calendar.MONTH) + 1;
		int d=c.get(Calendar.DATE);
		strY=String.valueOf(year);
		strM=String.valueOf(m);
		strD=String.valueOf(d);
		// Adding int 0 to a String concatenates, so a one-digit value is padded: month 5 becomes
		// "05", while 12 stays as it is.
		strM = (strM.length() == 2) ? strM : 0 + strM;
		strD = (strD.length() == 2) ? strD : 0 + strD;
		tv_set_birthday_year.setText(strY);
		tv_set_birthday_month.setText(strM);
		tv_set_birthday_day.setText(strD);
		int firstYear=1900;
		// Holds every year from 1900 up to the one before the current year; for current year Y the
		// length is Y - 1900 and the last entry is Y - 1.
		arrY = new String[year-firstYear];
		for (int i = firstYear; i < year; i++) {
			arrY[i - firstYear] = String.valueOf(i);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String temp=(String) msg.obj;
			switch (msg.what) {
			case tagY:
				tv_set_birthday_year.setText(temp);
				strY=temp;
				break;
			case tagM:
				tv_set_birthday_month.setText(temp);
				strM=temp;
				break;
			case tagD:
				tv_set_birthday_day.setText(temp);
				strD=temp;
				break;
			default:
				break;
			}
		};
	};

}
