package com.valleno.ui.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valleno.R;
import com.valleno.db.operate.MessageDBOpenHelper;
import com.valleno.ui.FBaseUI;

import java.lang.ref.WeakReference;

/**
 * 活动首页
 */
public class NewActivityMainUI extends FBaseUI {
	/**
	 * Registered in prepareData and unregistered in onDestroy; the two calls must stay paired.
	 */
	private ActivitiesReceiver receiver;
	private static MessageDBOpenHelper messDb;
	private static ImageView ivNewDian;
	private static ImageView ivMeDian;
	private static ImageView ivMetoDian;
	private static ImageView ivFoundDian;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.new_activity_main);
	}

	@Override
	protected void back() {
		exit();
	}

	@Override
	protected void onMyClick(View v) {
		// The tabs do not swap fragments themselves. They broadcast key 1 to 4, and
		// ActivitiesReceiver does the replace, so other senders can switch tabs the same way.
		switch (v.getId()) {
		// 新活动
		case R.id.rb_new_activity_main_new:
			Intent intent = new Intent("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
			intent.putExtra("key", 1);
			sendBroadcast(intent);
			break;
		// 我的活动
		case R.id.rb_new_activity_main_me:
			Intent intent2 = new Intent("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
			intent2.putExtra("key", 2);
			sendBroadcast(intent2);
			break;
		// 跟我有关的
		case R.id.rb_new_activity_main_me_to:
			Intent intent3 = new Intent("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
			intent3.putExtra("key", 3);
			sendBroadcast(intent3);
			break;
		// 发现
		case R.id.rb_new_activity_main_found:
			Intent intent4 = new Intent("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
			intent4.putExtra("key", 4);
			sendBroadcast(intent4);
			break;
		// 发布
		case R.id.editor:
			Intent launchIntent = new Intent(this,
					NewActivityLaunchUI.class);
			startActivity(launchIntent);
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		RadioButton rb_new_activity_main_new = (RadioButton) findViewById(R.id.rb_new_activity_main_new);
		rb_new_activity_main_new.setOnClickListener(this);
		RadioButton rb_new_activity_main_me = (RadioButton) findViewById(R.id.rb_new_activity_main_me);
		rb_new_activity_main_me.setOnClickListener(this);
		RadioButton rb_new_activity_main_me_to = (RadioButton) findViewById(R.id.rb_new_activity_main_me_to);
		rb_new_activity_main_me_to.setOnClickListener(this);
		RadioButton rb_new_activity_main_found = (RadioButton) findViewById(R.id.rb_new_activity_main_found);
		rb_new_activity_main_found.setOnClickListener(this);
		ImageView editor = (ImageView) findViewById(R.id.editor);
		editor.setVisibility(View.VISIBLE);
		editor.setOnClickListener(this);
		ivNewDian = (ImageView) findViewById(R.id.iv_new_activity_main_new_point);
		ivMeDian = (ImageView) findViewById(R.id.iv_new_activity_main_me_point);
		ivMetoDian = (ImageView) findViewById(R.id.iv_new_activity_main_meto_point);
		ivFoundDian = (ImageView) findViewById(R.id.iv_new_activity_main_found_point);
	}

	@Override
	protected void prepareData() {
		setTitle("活动");
		setVisibility();
		receiver = new ActivitiesReceiver(this);
		IntentFilter filter = new IntentFilter();
		// This action must match the string used by the tab broadcasts, or switching stops
		// working.
		filter.addAction("com.valleno.ui.activities.ActivitiesMainUI.ActivitiesReceiver");
		this.registerReceiver(receiver, filter);
		NewActivityFragment activityFragment = new NewActivityFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 重建时框架已恢复原来的列表，不再添加
		if (fragmentManager.findFragmentById(R.id.fl_new_activity_main_layout) == null) {
			transaction.add(R.id.fl_new_activity_main_layout, activityFragment);
		}
		// A plain commit throws once state has been saved. Allowing state loss avoids that, but
		// the fragment may be missing after a restore.
		transaction.commitAllowingStateLoss();
	}

	private void checkMess() {
		// A new helper is created on every check.
		messDb = new MessageDBOpenHelper(this);
		// The arguments "0" to "3" map, in order, to the new, me, me-to and found dots.
		Boolean isActNew = messDb.checkSecondMess("0");
		if (isActNew) {
			ivNewDian.setVisibility(View.VISIBLE);
		} else {
			ivNewDian.setVisibility(View.GONE);
		}
		Boolean isActMe = messDb.checkSecondMess("1");
		if (isActMe) {
			ivMeDian.setVisibility(View.VISIBLE);
		} else {
			ivMeDian.setVisibility(View.GONE);
		}
		Boolean isActToMe = messDb.checkSecondMess("2");
		if (isActToMe) {
			ivMetoDian.setVisibility(View.VISIBLE);
		} else {
			ivMetoDian.setVisibility(View.GONE);
		}
		Boolean isActFind = messDb.checkSecondMess("3");
		if (isActFind) {
			ivFoundDian.setVisibility(View.VISIBLE);
		} else {
			ivFoundDian.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dots are rechecked every time the screen becomes visible again.
		checkMess();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	/**
	 * 接收广播切换活动列表或刷新消息提示点
	 */
	public class ActivitiesReceiver extends BroadcastReceiver {
		WeakReference<NewActivityMainUI> ref;

		/**
		 * A weak reference keeps the receiver from holding the activity alive.
		 */
		ActivitiesReceiver(NewActivityMainUI activity) {
			ref = new WeakReference<NewActivityMainUI>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			FragmentActivity activity = ref.get();
			FragmentManager fragmentManager = activity
					.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			Fragment mActivityFragment;
			int key = intent.getIntExtra("key", 0);
			// A key of 0 means the extra is absent, and nothing is done.
			if (0 != key) {// 切换不同的列表
				switch (key) {
				// 首页
				case 1:
					mActivityFragment = new NewActivityFragment();
					transaction.replace(R.id.fl_new_activity_main_layout,
							mActivityFragment);
					// The broadcast can arrive after state is saved, so the commit allows state
					// loss.
					transaction.commitAllowingStateLoss();
					break;
				// 我的活动
				case 2:
					mActivityFragment = new MeActivityFragment();
					transaction.replace(R.id.fl_new_activity_main_layout,
							mActivityFragment);
					transaction.commitAllowingStateLoss();
					break;
				// 跟我有关的
				case 3:
					mActivityFragment = new MeToActivityFragment();
					transaction.replace(R.id.fl_new_activity_main_layout,
							mActivityFragment);
					transaction.commitAllowingStateLoss();
					break;
				// 发现
				case 4:
					mActivityFragment = new FoundActivityFragment();
					transaction.replace(R.id.fl_new_activity_main_layout,
							mActivityFragment);
					transaction.commitAllowingStateLoss();
					break;
				// 刷新消息提示点并通知消息接收者
				case 5:
					// Key 5 only refreshes the dots, then forwards a plain broadcast to
					// MessReceiver.
					checkMess();
					Intent intentBroad = new Intent("com.valleno.ui.MessReceiver");
					context.sendBroadcast(intentBroad);
					break;
				}
			}
		}
	}

}
