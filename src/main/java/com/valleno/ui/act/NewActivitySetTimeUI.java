/*
 * Lets the user set a time either as separate year, month, day, hour and minute fields or as free
 * text, and stores the result in the static time field before closing. Tapping a field opens a
 * PopWindowMenu with that field's value array, the shared handler and the field's tag. The handler
 * gets the chosen string back in msg.obj, keyed by msg.what, and writes it to both the field's
 * TextView and its matching str value. prepareData fills the fields with the current date and
 * time, so it relies on findView_AddListener having bound the TextViews first.
 */
package com.valleno.ui.act;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valleno.R;
import com.valleno.pop.PopWindowMenu;
import com.valleno.ui.BaseUI;

import java.util.Calendar;

public class NewActivitySetTimeUI extends BaseUI{

	/**
	 * Picker options for hour, minute (arrS), month and day, loaded from string-array resources in
	 * prepareData; the year options in arrY are built in code instead.
	 */
	private String arrH[],arrS[],arrM[],arrD[];

	private TextView tv_new_activity_set_time_year,tv_new_activity_set_time_minute,
					tv_new_activity_set_time_day,tv_new_activity_set_time_month,
					tv_new_activity_set_time_hour;
	private CheckBox cb_new_activity_set_time_accurate,cb_new_activity_set_time_blurs;
	private EditText et_new_activity_set_time_blurs;
	/**
	 * The str fields hold the value currently shown in each picker field, with strS holding the
	 * minute; OK joins them into the result.
	 */
	private String strD;
	private String strH;
	private String strS;
	private String strY;
	private String strM;
	private String arrY[];
	/**
	 * Static, so the value outlives this activity after finish; it is only overwritten when one of
	 * the two boxes is checked at OK.
	 */
	public static String time="";
	public static String oldTime;

	/*pop*/
	private static final int tagY =1;
	/**
	 * Each tag is handed to PopWindowMenu and returns as msg.what, so the five tag values must
	 * stay distinct for the handler to route a choice to the right field.
	 */
	private static final int tagM =2;
	private static final int tagD =3;
	private static final int tagH =4;
	private static final int tagS =5;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The popup's chosen item arrives as a String, taken verbatim from the array it was
			// given.
			String str = (String) msg.obj;
			switch (msg.what) {
				case tagY:
					tv_new_activity_set_time_year.setText(str);
					strY = str;
					break;

				case tagM:
					tv_new_activity_set_time_month.setText(str);
					strM = str;
					break;

				case tagD:
					tv_new_activity_set_time_day.setText(str);
					strD = str;
					break;

				case tagH:
					tv_new_activity_set_time_hour.setText(str);
					strH = str;
					break;

				case tagS:
					tv_new_activity_set_time_minute.setText(str);
					strS = str;
					break;

			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.new_activity_set_time);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {

			// Android has already toggled the clicked box itself; unchecking the other box keeps
			// the two modes mutually exclusive.
			case R.id.cb_new_activity_set_time_accurate:
				cb_new_activity_set_time_blurs.setChecked(false);
				break;

			// The labels beside each box toggle it through accurate() or blurs(), which also clear
			// the other box.
			case R.id.tv_new_activity_set_time_accurate:
				accurate();
				break;

			case R.id.tv_new_activity_set_time_year:
				// arrY only exists after prepareData, which runs before any click can reach this
				// point.
				new PopWindowMenu(v, this, arrY, handler, tagY);
				break;

			case R.id.tv_new_activity_set_time_month:
				new PopWindowMenu(v, this, arrM, handler, tagM);
				break;

			case R.id.tv_new_activity_set_time_day:
				new PopWindowMenu(v, this, arrD, handler, tagD);
				break;

			case R.id.tv_new_activity_set_time_hour:
				new PopWindowMenu(v, this, arrH, handler, tagH);
				break;

			case R.id.tv_new_activity_set_time_minute:
				new PopWindowMenu(v, this, arrS, handler, tagS);
				break;

			case R.id.cb_new_activity_set_time_blurs:
				cb_new_activity_set_time_accurate.setChecked(false);
				break;

			case R.id.tv_new_activity_set_time_blurs:
				blurs();
				break;
			case R.id.tv_new_activity_set_time_ok:
				// Fields-mode output has the pattern year-month-day hour:minute. Popup values are
				// used as given, while the initial values were zero-padded in prepareData.
				if(cb_new_activity_set_time_accurate.isChecked()){
					time=strY.concat("-").concat(strM).concat("-").concat(strD);
					time=time.concat(" ").concat(strH).concat(":").concat(strS);
				}else if(cb_new_activity_set_time_blurs.isChecked()){
					time=et_new_activity_set_time_blurs.getText().toString();
				}

				// Closes the screen even when neither box is checked, leaving time with its
				// previous value.
				back();
				break;
		}
	}

	@Override
	protected void findView_AddListener() {

		this.cb_new_activity_set_time_accurate = (CheckBox) findViewById(R.id.cb_new_activity_set_time_accurate);
		this.cb_new_activity_set_time_accurate.setOnClickListener(this);
		TextView tv_new_activity_set_time_accurate = (TextView)findViewById(R.id.tv_new_activity_set_time_accurate);
		tv_new_activity_set_time_accurate.setOnClickListener(this);
		this.cb_new_activity_set_time_blurs = (CheckBox) findViewById(R.id.cb_new_activity_set_time_blurs);
		this.cb_new_activity_set_time_blurs.setOnClickListener(this);
		TextView tv_new_activity_set_time_blurs = (TextView)findViewById(R.id.tv_new_activity_set_time_blurs);
		tv_new_activity_set_time_blurs.setOnClickListener(this);


		tv_new_activity_set_time_year = (TextView) findViewById(R.id.tv_new_activity_set_time_year);
		tv_new_activity_set_time_year.setOnClickListener(this);
		tv_new_activity_set_time_month = (TextView) findViewById(R.id.tv_new_activity_set_time_month);
		tv_new_activity_set_time_month.setOnClickListener(this);
		tv_new_activity_set_time_day = (TextView) findViewById(R.id.tv_new_activity_set_time_day);
		tv_new_activity_set_time_day.setOnClickListener(this);
		tv_new_activity_set_time_hour = (TextView) findViewById(R.id.tv_new_activity_set_time_hour);
		tv_new_activity_set_time_hour.setOnClickListener(this);
		tv_new_activity_set_time_minute = (TextView) findViewById(R.id.tv_new_activity_set_time_minute);
		tv_new_activity_set_time_minute.setOnClickListener(this);
		
		this.et_new_activity_set_time_blurs = (EditText) findViewById(R.id.et_new_activity_set_time_blurs);
		TextView tv_new_activity_set_time_ok = (TextView)findViewById(R.id.tv_new_activity_set_time_ok);
		tv_new_activity_set_time_ok.setOnClickListener(this);

	}

	@Override
	protected void prepareData() {
		super.setTitle("聚会时间");
		arrH = getResources().getStringArray(R.array.time_h);
		arrS = getResources().getStringArray(R.array.time_s);
		arrM = getResources().getStringArray(R.array.time_m);
		arrD = getResources().getStringArray(R.array.time_d);

		// The fields start at the device's current local date and time.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		int hour=c.get(Calendar.HOUR_OF_DAY);
		int minute=c.get(Calendar.MINUTE);
		
		strY=String.valueOf(year);
		strM=String.valueOf(month);
		strD=String.valueOf(date);
		strH=String.valueOf(hour);
		strS=String.valueOf(minute);

		// 0+strM is int-plus-String concatenation, so a one-digit value gets a leading zero: month
		// 3 becomes "03", while "11" is left as it is.
		strM=strM.length()==2?strM:0+strM;
		strD=strD.length()==2?strD:0+strD;
		strH=strH.length()==2?strH:0+strH;
		strS=strS.length()==2?strS:0+strS;

		tv_new_activity_set_time_year.setText(strY);
		tv_new_activity_set_time_month.setText(strM);
		tv_new_activity_set_time_day.setText(strD);
		tv_new_activity_set_time_hour.setText(strH);
		tv_new_activity_set_time_minute.setText(strS);

		// Year choices are the current year and the 24 that follow; for a current year of Y, index
		// 0 holds Y and index 24 holds Y+24.
		arrY = new String[25];
		for (int i = 0; i < 25; i++) {
			arrY[i]=String.valueOf(year+i) ;
		}
	}

	/**
	 * Toggles the exact-time box and always clears the free-text box, whatever the new state.
	 */
	private void accurate(){
		if(cb_new_activity_set_time_accurate.isChecked()){
			cb_new_activity_set_time_accurate.setChecked(false);
		}else{
			cb_new_activity_set_time_accurate.setChecked(true);
		}
		cb_new_activity_set_time_blurs.setChecked(false);
	}

	/**
	 * Mirror of accurate(): toggles the free-text box and always clears the exact-time box.
	 */
	private void blurs(){
		if(cb_new_activity_set_time_blurs.isChecked()){
			cb_new_activity_set_time_blurs.setChecked(false);
		}else{
			cb_new_activity_set_time_blurs.setChecked(true);
		}
		cb_new_activity_set_time_accurate.setChecked(false);
	}
}
