/*
 * Hosts the friends area: a fragment container switched by three tab buttons, plus a dot that
 * marks unread friend messages. The buttons do not swap fragments themselves. They broadcast
 * FRIENDS_RECEIVER_ACTION with a key, and the FriendsReceiver registered in prepareData performs
 * the replace, so any registered instance reacts. Key 3 opens the add-friend page; the stored
 * messages are then deleted, and key 4 rechecks the dot and broadcasts MESSAGE_ACTION. Admins get
 * the all-users title and no buttons.
 */
package com.valleno.ui.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.db.operate.MessageDBOpenHelper;
import com.valleno.ui.FBaseUI;
import com.valleno.utils.Constants;

import java.lang.ref.WeakReference;

public class FriendsMainUI extends FBaseUI{
	/**
	 * Held by this screen alone, so a destroyed screen is not kept; checkMess called from its
	 * receiver reaches this screen's dot. Each checkMess call replaces messDb.
	 */
	private ImageView ivDian;
	/**
	 * Message store set by checkMess. onMyClick relies on prepareData having already called
	 * checkMess.
	 */
	private MessageDBOpenHelper messDb;
	/**
	 * Registered in prepareData and unregistered in onDestroy.
	 */
	private FriendsReceiver receiver ;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.friend_main);
	}

	@Override
	protected void back() {
		exit();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		/* 好友 */
		case R.id.rb_friend_main_all:
			Intent intent = new Intent(Constants.FRIENDS_RECEIVER_ACTION);
			intent.putExtra("key", 1);
			sendBroadcast(intent);
			break;
		case R.id.rb_friend_main_group:
			Intent intent2 = new Intent(Constants.FRIENDS_RECEIVER_ACTION);
			intent2.putExtra("key", 2);
			sendBroadcast(intent2);
			break;
			/* 添加好友 */
		case R.id.rb_friend_main_add:
			Intent intent3 = new Intent(Constants.FRIENDS_RECEIVER_ACTION);
			intent3.putExtra("key", 3);
			sendBroadcast(intent3);
			// Clears the messages before the key 4 broadcast, so that its recheck finds them gone.
			messDb.delMess();
			Intent intent4 = new Intent(Constants.FRIENDS_RECEIVER_ACTION);
			intent4.putExtra("key", 4);
			sendBroadcast(intent4);
			break;

		default:
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		findViewById(R.id.back).setVisibility(View.GONE);
		/* button */
		RadioButton rb_friend_main_all = (RadioButton) findViewById(R.id.rb_friend_main_all);
		rb_friend_main_all.setOnClickListener(this);
		RadioButton rb_friend_main_group = (RadioButton) findViewById(R.id.rb_friend_main_group);
		rb_friend_main_group.setOnClickListener(this);
		RadioButton rb_friend_main_add = (RadioButton) findViewById(R.id.rb_friend_main_add);
		rb_friend_main_add.setOnClickListener(this);
		ivDian = (ImageView) findViewById(R.id.iv_friend_main_dian);
		/* ---------管理员可以查看全部，其他人只能查看自己的------------- */
		MyApplication application = (MyApplication) getApplication();
		if (application.isAdmin == true) {
			rb_friend_main_all.setVisibility(View.GONE);
			rb_friend_main_group.setVisibility(View.GONE);
			rb_friend_main_add.setVisibility(View.GONE);
		}
	}

	@Override
	protected void prepareData() {
		MyApplication application = (MyApplication) getApplication();
		if (application.isAdmin == true) {
			setTitle("全部用户");
		} else {
			setTitle("我的好友");
		}
		/* 检查消息 */
		checkMess();
		/* 注册广播接收器 */
		receiver = new FriendsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FRIENDS_RECEIVER_ACTION);
		registerReceiver(receiver, filter);

		/* 初始化fragment */
		AllFriendsFragment ALLFragment = new AllFriendsFragment();
		FragmentManager fm = getSupportFragmentManager();
		/* 开启一个事物 */
		FragmentTransaction transaction = fm.beginTransaction();
		/* 向容器内加入fragment：重建时容器里已有恢复的fragment，不再加入 */
		if (fm.findFragmentById(R.id.fl_friend_main_layout) == null) {
			transaction.add(R.id.fl_friend_main_layout, ALLFragment);
		}
		// commitAllowingStateLoss lets the commit go through even if the screen's state was
		// already saved; when the container already holds a fragment, the transaction is empty.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Turns keys into fragment swaps: 1 all friends, 2 groups, 3 add friend. Each replaces the
	 * container and is pushed on the back stack under its key, so Back returns to the previous
	 * page. Key 4 rechecks messages, and 0 or a missing key does nothing.
	 */
	public class FriendsReceiver extends BroadcastReceiver  {
		WeakReference<FriendsMainUI> ref;
		FriendsReceiver(FriendsMainUI activity) {
			ref = new WeakReference<FriendsMainUI>(activity);
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// The screen is held weakly so the registered receiver does not keep it reachable; its
			// fragment manager is used for the swap.
			FriendsMainUI activity = ref.get();
			FragmentManager fm = activity.getSupportFragmentManager();
			/* 开启一个事物 */
			FragmentTransaction transaction = fm.beginTransaction();
			int key = intent.getIntExtra("key", 0);
			if(key != 0){
				switch (key) {
				case 1:
					AllFriendsFragment ALLFragment = new AllFriendsFragment();
					/* 向容器内加入fragment */
					transaction.replace(R.id.fl_friend_main_layout, ALLFragment);
					transaction.addToBackStack("1");
					transaction.commitAllowingStateLoss();
					break;
				case 2:
					GroupFriendsFragment groupFragment = new GroupFriendsFragment();
					/* 向容器内加入fragment */
					transaction
							.replace(R.id.fl_friend_main_layout, groupFragment);
					transaction.addToBackStack("2");
					transaction.commitAllowingStateLoss();
					break;
				case 3:
					AddFriendFragment addFragment = new AddFriendFragment();
					/* 向容器内加入fragment */
					transaction.replace(R.id.fl_friend_main_layout, addFragment);
					transaction.addToBackStack("3");
					transaction.commitAllowingStateLoss();
					break;
				case 4:
					checkMess();
					Intent intentBroad = new Intent(Constants.MESSAGE_ACTION);
					// Broadcasts MESSAGE_ACTION with no extras once the dot has been rechecked.
					context.sendBroadcast(intentBroad);
					break;

				default:
					break;
				}
			}
			
		}
	};

	/**
	 * Opens a new MessageDBOpenHelper on each call and shows the dot only when checkFriendMess
	 * reports friend messages.
	 */
	private void checkMess() {
		messDb = new MessageDBOpenHelper(FriendsMainUI.this);
		boolean hasMess = messDb.checkFriendMess();
		if (hasMess == true) {
			ivDian.setVisibility(View.VISIBLE);
		} else if (hasMess == false) {
			ivDian.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in prepareData, so the registration does not outlive the
		// screen.
		unregisterReceiver(receiver);
	}

	
}
