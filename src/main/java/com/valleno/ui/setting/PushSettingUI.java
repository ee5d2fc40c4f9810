/*
 * Lets the user switch message sound and vibration on or off, keeping each choice as a boolean in
 * the private config preferences and mirroring it in a button's selected state.
 */
package com.valleno.ui.setting;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.valleno.R;
import com.valleno.ui.BaseUI;

/**
 * 设置---消息设置界面
 * @ClassName: PushSettingUI
 *
 */
public class PushSettingUI extends BaseUI {

	private Button btnVoice;
	private Button btnVibrator;
	private boolean isVoice;
	private boolean isVibrator;
	private SharedPreferences sp;
	@Override
	public void loadViewLayout() {
		setContentView(R.layout.setting);
	}

	@Override
	public void findView_AddListener() {
		sp=getSharedPreferences("config",MODE_PRIVATE);
		btnVoice=(Button)findViewById(R.id.btn_setting_voice);
		btnVibrator=(Button)findViewById(R.id.btn_setting_vibrator);
		btnVoice.setOnClickListener(this);
		btnVibrator.setOnClickListener(this);
	}

	@Override
	public void prepareData() {
		setTitle("消息设置");
		// Both default to true when nothing has been saved yet, so a new install shows both
		// buttons selected.
		isVoice=sp.getBoolean("isVoice",true);
		isVibrator=sp.getBoolean("isVibrator",true);
		if(isVoice){
			btnVoice.setSelected(true);
		}else{
			btnVoice.setSelected(false);
		}
		if(isVibrator){
			btnVibrator.setSelected(true);
		}else{
			btnVibrator.setSelected(false);
		}
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		SharedPreferences.Editor editVoi,editVib;
		switch (v.getId()) {
		case R.id.btn_setting_voice:
			// Selection, the saved value and the field all take the negated old value: a stored
			// true becomes an unselected button, false is written, and isVoice turns false.
			btnVoice.setSelected(!isVoice);
			editVoi= sp.edit();
			editVoi.putBoolean("isVoice", !isVoice);
			editVoi.commit();
			isVoice=isVoice?false:true;
			break;
		case R.id.btn_setting_vibrator:
			btnVibrator.setSelected(!isVibrator);
			editVib=sp.edit();
			editVib.putBoolean("isVibrator", !isVibrator);
			editVib.commit();
			isVibrator=isVibrator?false:true;
			break;
		}
		
	}

}
