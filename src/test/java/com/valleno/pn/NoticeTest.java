/*
 * Tests TabUI with NotificationService against a local XMPP server. openTabs gives the app a fresh
 * random user id, opens TabUI, builds the service from the intent TabUI started, and waits until
 * the manager's connection is authenticated. A peer connection sends JSON chat messages to the
 * user's address. The tests then check rows in nshk_msg_list, the ongoing notification, the tab
 * dots, reconnection after a failed or dropped connection, and the crash dialog. closeXmpp runs
 * before the base teardown, destroying the service and clearing XmppChatManagerListener.map.
 */
package com.valleno.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.db.DBOpenHelper;
import com.valleno.ui.LoginUI;
import com.valleno.ui.TabUI;
import com.valleno.ui.WelcomeUI;
import com.valleno.utils.Constants;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** 主 tab 页与 prosody 上的推送消息；另一方是测试里的普通 Smack 连接，如同另一部手机 */
public class NoticeTest extends AppTestBase {
	private static final Random RANDOM = new Random();
	private ServiceController<NotificationService> service;

	@After
	public void closeXmpp() {
		if (service != null) {
			service.destroy();
		}
		XmppChatManagerListener.map.clear();
	}

	private static String newId() {
		// Always nine digits (100000000 to 999999999), so these ids never fall in the six-digit
		// range the server's nextUser counter starts from.
		return String.valueOf(100000000 + RANDOM.nextInt(900000000));
	}

	/** 以新用户打开 TabUI，运行它启动的服务，等到登录 prosody */
	private TabUI openTabs() throws Exception {
		app.user_id = newId();
		TabUI tabs = open(TabUI.class, new Intent());
		service = Robolectric.buildService(NotificationService.class, shadowOf(tabs).getNextStartedService())
				.create().startCommand(0, 1);
		waitFor(() -> connection() != null && connection().isAuthenticated());
		return tabs;
	}

	private static XMPPConnection connection() {
		// Read by reflection on every call, because after a reconnect the manager holds a
		// different connection object.
		return ReflectionHelpers.getField(Constants.xmppManager, "connection");
	}

	private void send(XMPPConnection peer, String json) throws Exception {
		// Opens a chat to the app user's bare address on localhost; the JSON string is the message
		// body.
		peer.getChatManager().createChat(app.user_id + "@localhost", null).sendMessage(json);
	}

	/** nshk_msg_list 的行：msg_type/msg_act_id/msg_state/nick */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		try (SQLiteDatabase db = new DBOpenHelper(app).getReadableDatabase(); Cursor c = db.rawQuery(
				"select msg_type, msg_act_id, msg_state, nick from nshk_msg_list order by msg_id", null)) {
			while (c.moveToNext()) {
				// A missing nick prints as "null", as in the expected row 1/5/0/null.
				rows.add(c.getInt(0) + "/" + c.getInt(1) + "/" + c.getString(2) + "/" + c.getString(3));
			}
		}
		return rows;
	}

	private static boolean shown(TabUI tabs, int id) {
		return tabs.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void tabsStoreXmppPrefsLogInAndShowUnreadDots() throws Exception {
		try (SQLiteDatabase db = new DBOpenHelper(app).getWritableDatabase()) {
			// Seeds one unread row of type 2, one unread row of type 1, and a type 0 row with
			// state '1'. The checks below expect the friend and dynamic dots on and the act dot
			// off.
			db.execSQL("insert into nshk_msg_list (msg_type, msg_act_type, msg_act_id, msg_act_child_type,"
					+ " msg_chat_id, msg_state) values (2, 0, 0, 0, 0, '0'), (1, 2, 3, 2, 0, '0'), (0, 0, 4, 0, 0, '1')");
		}
		TabUI tabs = openTabs();
		SharedPreferences prefs = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		assertEquals(app.user_id, prefs.getString(Constants.XMPP_USERNAME, null));
		assertEquals(XMPP_PASSWORD, prefs.getString(Constants.XMPP_PASSWORD, null));
		assertEquals(app.user_id + "@localhost/Smack", connection().getUser());
		assertTrue(shown(tabs, R.id.iv_login_tab_friend_dian));
		assertTrue(shown(tabs, R.id.iv_login_tab_dynamic_dian));
		assertFalse(shown(tabs, R.id.iv_login_tab_act_dian));
		List<String> tabsOpened = new ArrayList<String>();
		for (int id : new int[] { R.id.rb_tab_friend, R.id.rb_tab_message, R.id.rb_tab_scene, R.id.rb_tab_me }) {
			click(tabs, id);
			tabsOpened.add(((TextView) tabs.findViewById(id)).getText() + ":" + tabs.getTabHost().getCurrentTabTag());
		}
		// Each entry pairs the clicked button's label with the tab tag it selected, in click
		// order.
		assertEquals(List.of("活动:act", "动态:dynamic", "朋友:friend", "设置:setting"), tabsOpened);
		// 注销后另一用户登录：TabUI 再次启动服务，连接换成新用户的
		app.user_id = newId();
		open(TabUI.class, new Intent());
		// A second start command, with start id 2, is sent to the same service. The wait only ends
		// once the connection belongs to the new id.
		service.startCommand(0, 2);
		waitFor(() -> connection() != null && connection().isAuthenticated() && connection().getUser().startsWith(app.user_id + "@"));
	}

	/** 服务启动时 prosody 不应答：ReconnectionThread 接着重试，应答后上线 */
	@Test
	public void firstConnectThatFailsIsRetried() throws Exception {
		app.user_id = newId();
		TabUI tabs = open(TabUI.class, new Intent());
		int closed;
		// The socket is closed at once, so nothing listens on this port and the first connect
		// fails.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		SharedPreferences prefs = app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt(Constants.XMPP_PORT, closed).commit();
		service = Robolectric.buildService(NotificationService.class, shadowOf(tabs).getNextStartedService()).create().startCommand(0, 1);
		// A non-null reconnection field shows the retry path has begun. Only then is the port
		// switched to 5222, so a later attempt can succeed.
		waitFor(() -> ReflectionHelpers.getField(Constants.xmppManager, "reconnection") != null);
		prefs.edit().putInt(Constants.XMPP_PORT, 5222).commit();
		waitFor(() -> connection() != null && connection().isAuthenticated());
	}

	@Test
	public void noticesAreStoredNotifiedAndDotted() throws Exception {
		TabUI tabs = openTabs();
		XMPPConnection peer = peer(newId(), new ArrayList<String>());
		send(peer, "{\"msg_type\":2,\"msg_friend_type\":0,\"nick\":\"小红\"}");
		waitFor(() -> shown(tabs, R.id.iv_login_tab_friend_dian));
		// All notices reuse ONGOING_ID. The content view is inflated to read its text.
		Notification n = shadowOf(notifications()).getNotification(XmppChatManagerListener.ONGOING_ID);
		assertEquals("小红向您发送好友请求",
				((TextView) n.contentView.apply(app, null).findViewById(R.id.notifyTextView)).getText().toString());
		// Sending the notification's intent must start TabUI.
		n.contentIntent.send();
		assertEquals(TabUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		send(peer, "{\"msg_type\":0,\"msg_act_type\":0,\"msg_act_id\":5,\"nick\":\"小红\"}");
		waitFor(() -> shown(tabs, R.id.iv_login_tab_act_dian));
		n = shadowOf(notifications()).getNotification(XmppChatManagerListener.ONGOING_ID);
		assertEquals("小红向您发送新活动邀请",
				((TextView) n.contentView.apply(app, null).findViewById(R.id.notifyTextView)).getText().toString());
		assertFalse(shown(tabs, R.id.iv_login_tab_dynamic_dian));

		send(peer, "{\"msg_type\":1,\"msg_act_type\":2,\"msg_act_id\":5,\"msg_act_child_type\":3,\"msg_chat_id\":7}");
		waitFor(() -> shown(tabs, R.id.iv_login_tab_dynamic_dian));
		// Rows in arrival order: the friend request 2/0/0/小红, the invite 0/5/0/小红, and the dynamic
		// 1/5/0/null, which had no nick. msg_act_id is 0 when the message has none.
		assertEquals(List.of("2/0/0/小红", "0/5/0/小红", "1/5/0/null"), rows());
		// Both messages that carried msg_act_id 5 are counted under key 5.
		assertEquals(2, XmppChatManagerListener.map.get(5).size());
	}

	/** 发给没有账号的 id 时 prosody 退回一条无正文的错误消息：它被丢下，之后的消息照常收到 */
	@Test
	public void sendMessReachesTheUserAndABounceIsDropped() throws Exception {
		openTabs();
		String peerId = newId();
		XMPPConnection peer = peer(peerId, new ArrayList<String>());
		PacketCollector got = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		String json = "{\"msg_type\":2,\"msg_friend_type\":0,\"nick\":\"小明\"}";
		// The first message goes to an id without an account and comes back as a bounce. The
		// second reaches the peer, whose collector waits up to 5 seconds.
		XmppManager.sendMess(newId(), json);
		XmppManager.sendMess(peerId, json);
		Message m = (Message) got.nextResult(5000);
		assertEquals(json, m.getBody());
		assertEquals(app.user_id + "@localhost", StringUtils.parseBareAddress(m.getFrom()));
		send(peer, json);
		// A message sent after the bounce is still stored as the only row, and no alert dialog
		// appeared.
		waitFor(() -> !rows().isEmpty());
		assertEquals(List.of("2/0/0/小明"), rows());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void droppedConnectionComesBackAndNoticesArriveAgain() throws Exception {
		TabUI tabs = openTabs();
		XMPPConnection peer = peer(newId(), new ArrayList<String>());
		XMPPConnection old = connection();
		((Socket) ReflectionHelpers.getField(old, "socket")).close();
		waitFor(() -> connection() != old && connection().isAuthenticated());
		assertNull(ReflectionHelpers.getField(Constants.xmppManager, "reconnection"));
		send(peer, "{\"msg_type\":2,\"msg_friend_type\":0,\"nick\":\"小红\"}");
		waitFor(() -> shown(tabs, R.id.iv_login_tab_friend_dian));
	}

	@Test
	public void crashShowsRestartDialog() throws Exception {
		// The crash path changes the default handler, so the previous one is restored in finally
		// for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// Set so the check below can show that the crash handling clears it.
			XmppManager.messageListener = new XmppChatManagerListener(app);
			LoginUI login = open(LoginUI.class, new Intent());
			// An uncaught exception on a separate thread goes to the default handler.
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("测试");
			});
			crash.start();
			crash.join();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("提示", shadowOf(dialog).getTitle().toString());
			assertEquals("程序出现异常，需要重新启动", shadowOf(dialog).getMessage().toString());
			assertNull(XmppManager.messageListener);
			// The dialog's handler runs on the looper thread that created it, so the click is
			// posted there. After the process is reported killed, that looper is quit so its
			// thread ends.
			Handler dialogThread = ReflectionHelpers.getField(dialog, "mHandler");
			dialogThread.post(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
			waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
			dialogThread.post(() -> Looper.myLooper().quit());
			Intent restart = shadowOf(login).getNextStartedActivity();
			assertEquals(WelcomeUI.class.getName(), restart.getComponent().getClassName());
			assertTrue(login.isFinishing());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
