/*
 * Receives Smack chat messages and parses each JSON body into a MessageBean. Each bean is stored
 * through MessageDBOpenHelper, and activity and chat messages are grouped in a static map keyed by
 * msg_act_id. Status-bar notifications are raised for activity invitations and friend requests. A
 * refresh broadcast is then sent, and the bean goes through a Handler to an optional callback.
 * chatCreated attaches one MessageListener to each chat, whether it was created locally or
 * remotely. The map and notificationManager are static, so they are shared by every instance.
 */
package com.valleno.pn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.valleno.R;
import com.valleno.beans.MessageBean;
import com.valleno.db.operate.MessageDBOpenHelper;
import com.valleno.utils.Constants;
import com.valleno.utils.Log;
import com.valleno.utils.TipHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppChatManagerListener implements ChatManagerListener {

	private Context context;
	/**
	 * Every notification is posted under this one id, so a new notification replaces the previous
	 * one in the status bar.
	 */
	public static final int ONGOING_ID = 0;// 通知的id=0
	public static NotificationManager notificationManager;
	/**
	 * Lists here build up across all instances for the life of the process, and nothing in this
	 * class removes entries. Type 0 and type 1 messages go into the same list when their
	 * msg_act_id values are equal.
	 */
	public static Map<Integer, List<MessageBean>> map = new HashMap<Integer, List<MessageBean>>();
	private SharedPreferences sharedPrefs;
	/**
	 * When this is null, beans are still stored and broadcast but not handed on.
	 */
	public XmppMessCallBack callBack;

	public interface XmppMessCallBack {
		public void messCallBack(MessageBean bean);
	}
	
	public void setXmppMessCall(XmppMessCallBack callBack){
		this.callBack = callBack;
	}

	/**
	 * The default Handler constructor binds to the Looper of the thread that builds this listener,
	 * so messCallBack runs on that thread rather than on Smack's receiving thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (callBack != null) {
				callBack.messCallBack((MessageBean) msg.obj);
			}
		}
	};

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		chat.addMessageListener(new MessageListener() {
			@Override
			public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
				// 无正文的消息（输入状态、退回的错误消息）不是推送
				if (message.getBody() == null) {
					return;
				}

				Log.e("收到的消息", message.getBody());

				// The tone plays before parsing, so bodies that fail to parse still trigger it.
				TipHelper.showTip(context);// 消息提示音

				// A body that is not the expected JSON gives null, and nothing is stored.
				final MessageBean bean = jsonToBean(message.getBody());
				if (bean == null) {
					return;
				}
				final MessageDBOpenHelper messDb = new MessageDBOpenHelper(
						context);
				// The value returned by insert becomes the bean's msg_id, so the map, the
				// broadcast receivers and the callback all see the stored id.
				bean.setMsg_id(messDb.insert(bean));

				// 推送消息
				if (bean.getMsg_type() == 0) {// 活动聊天成员列表消息
					if (bean.getMsg_act_type() == 0) {// 邀请活动
						if (bean.getNick() != null) {
							setNotify(bean.getNick() + "向您发送新活动邀请");
						}
					}
					setMap(bean);
				} else if (1 == bean.getMsg_type()) {// 聊天消息
					setMap(bean);
				} else if (2 == bean.getMsg_type()) {// 好友消息
					if (bean.getMsg_friend_type() == 0) {// 添加好友请求
						setNotify(bean.getNick() + "向您发送好友请求");
					}
				}

				// 通知界面刷新
				Intent intentBroad = new Intent("com.valleno.ui.MessReceiver");
				context.sendBroadcast(intentBroad);

				// The bean is passed to the handler for every parsed message, whichever branch ran
				// above.
				Message msg = new Message();
				msg.obj = bean;
				handler.sendMessage(msg);
			}
		});
	}

	public XmppChatManagerListener(Context context) {
		this.context = context;
	}

	/**
	 * Keys that are absent leave the bean's fields at their defaults, while a present key with the
	 * wrong type throws JSONException and the method returns null. For example,
	 * {"msg_type":1,"msg_chat_id":7} gives type 1, chat id 7 and state "0". A null body skips the
	 * try block and returns an empty bean with no state set.
	 */
	private MessageBean jsonToBean(String body) {
		MessageBean messageBean = new MessageBean();
		if (body != null) {
			try {
				JSONObject jsonObject = new JSONObject(body);
				if (jsonObject.has("msg_type")) {
					messageBean.setMsg_type(jsonObject.getInt("msg_type"));
				}
				if (jsonObject.has("msg_act_type")) {
					messageBean.setMsg_act_type(jsonObject.getInt("msg_act_type"));
				}
				if (jsonObject.has("msg_act_id")) {
					messageBean.setMsg_act_id(jsonObject.getInt("msg_act_id"));
				}
				if (jsonObject.has("msg_act_child_type")) {
					messageBean.setMsg_act_child_type(jsonObject.getInt("msg_act_child_type"));
				}
				if (jsonObject.has("msg_chat_id")) {
					messageBean.setMsg_chat_id(jsonObject.getInt("msg_chat_id"));
				}
				if (jsonObject.has("msg_friend_type")) {
					messageBean.setMsg_friend_type(jsonObject.getInt("msg_friend_type"));
				}
				if (jsonObject.has("nick")) {
					messageBean.setNick(jsonObject.getString("nick"));
				}
				messageBean.setMsg_state("0");// 添加未读标识
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return messageBean;
	}

	private void setMap(MessageBean bean) {
		// The put is needed only when a list is created here; an existing list is changed in
		// place.
		List<MessageBean> listBean = map.get(bean.getMsg_act_id());
		if (listBean == null) {
			listBean = new ArrayList<MessageBean>();
		}

		listBean.add(bean);
		map.put(bean.getMsg_act_id(), listBean);
	}

	/**
	 * Each call fetches the NotificationManager again and stores it in the static field.
	 */
	private void setNotify(String mess) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_launcher,
					"那时花开", System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// Assigning defaults replaces any earlier defaults, leaving only lights; the LED is
			// white and stays on for 5000 ms.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.ledARGB = 0xffffffff; // 控制灯的颜色
			notification.ledOnMS = 5000; // 灯亮的时间
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification_layout);
			contentView.setImageViewResource(R.id.notifyImageView,
					R.drawable.ic_launcher);

			contentView.setTextViewText(R.id.notifyTextView, mess);
			notification.contentView = contentView;

			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			//从sharedPref中取出要跳转的activity
			sharedPrefs = context.getSharedPreferences(
					Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			String callbackActivityPackageName = sharedPrefs.getString(
					Constants.CALLBACK_ACTIVITY_PACKAGE_NAME, "");
			String callbackActivityClassName = sharedPrefs.getString(
					Constants.CALLBACK_ACTIVITY_CLASS_NAME, "");
			// The stored class name is joined to the package with a dot, so package "a.b" and
			// class "Main" give the component a.b.Main.
			notificationIntent.setComponent(new ComponentName(
					callbackActivityPackageName, callbackActivityPackageName
							+ "." + callbackActivityClassName));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Request code 0 and flags 0 are used on every call, so each notification opens the
			// same stored activity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			notification.contentIntent = contentIntent;
			notificationManager.notify(ONGOING_ID, notification);

	}
}
