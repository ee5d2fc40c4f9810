/*
 * Keeps one XMPP connection for the current user. connect and disconnect are synchronized on the
 * instance, while the network work runs in order on a single worker thread. A login drops any old
 * connection, registers the account if needed and logs in. Failure, or a later error on the live
 * connection, starts a ReconnectionThread. Incoming chats go to the static messageListener.
 * sendMess reaches the connection through Constants.xmppManager, which the constructor sets. After
 * disconnect the instance ignores further connects.
 */
package com.valleno.pn;

import android.content.Context;
import android.content.SharedPreferences;

import com.valleno.utils.Constants;
import com.valleno.utils.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 与xmpp服务器的连接：注册、登录、断线重连，收发聊天消息
 */
public class XmppManager {

	private static final String TAG = "XmppManager";
	/** 接收聊天消息的监听，为null时不处理收到的消息 */
	public static XmppChatManagerListener messageListener;

	private final Context context;
	/** 网络操作都在这个线程中依次执行，不占用主线程 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * volatile because sendMess reads it from whichever thread calls it, without taking the lock.
	 */
	private volatile XMPPConnection connection;
	private ReconnectionThread reconnection;
	/**
	 * connecting stops a second login from being queued while one is in flight. closed stays true
	 * once set.
	 */
	private boolean connecting;
	private boolean closed;

	/** 须在主线程创建：监听的回调在创建它的线程中执行 */
	public XmppManager(Context context) {
		this.context = context;
		// The listener is static and created only once, so later instances reuse the one built
		// with the first context.
		if (messageListener == null) {
			messageListener = new XmppChatManagerListener(context);
		}
		Constants.xmppManager = this;
	}

	/** 给用户userId发送一条聊天消息 */
	public static void sendMess(String userId, String json) {
		XmppManager manager = Constants.xmppManager;
		XMPPConnection conn = manager == null ? null : manager.connection;
		if (conn == null || !conn.isAuthenticated()) {
			Log.e(TAG, "未连接服务器，消息未发送给" + userId);
			return;
		}
		try {
			conn.getChatManager().createChat(userId + "@" + conn.getServiceName(), null).sendMessage(json);
		} catch (XMPPException e) {
			Log.e(TAG, "消息发送失败：" + e);
		}
	}

	/** 未以XMPP_USERNAME登录时在工作线程中注册并登录，先断开别的用户的登录；已登录或正在连接时什么也不做 */
	public synchronized void connect() {
		XMPPConnection conn = connection;
		// Skips only when already logged in as the stored XMPP_USERNAME. A different stored name
		// forces a fresh login, which drops the old user's connection.
		if (closed || connecting || conn != null && conn.isConnected() && conn.isAuthenticated()
				&& StringUtils.parseName(conn.getUser()).equals(prefs().getString(Constants.XMPP_USERNAME, ""))) {
			return;
		}
		connecting = true;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				XMPPConnection old = connection;
				if (old != null) {
					old.disconnect();
				}
				XMPPConnection conn = null;
				try {
					conn = login();
				} finally {
					// The lock is taken again because these fields are shared with connect,
					// disconnect and the reconnection methods, which run on other threads.
					synchronized (XmppManager.this) {
						connecting = false;
						if (conn != null) {
							connection = conn;
							stopReconnection();
						} else {
							// 连接失败也由ReconnectionThread每隔两秒重试
							startReconnection();
						}
					}
				}
			}
		});
	}

	/** 断开连接，之后不再重连 */
	public synchronized void disconnect() {
		if (closed) {
			return;
		}
		closed = true;
		stopReconnection();
		worker.execute(new Runnable() {
			@Override
			public void run() {
				if (connection != null) {
					connection.disconnect();
				}
			}
		});
		// shutdown still runs the queued disconnect task but rejects any later execute.
		worker.shutdown();
	}

	/** 每次用新的连接：登录失败后原连接不能再用 */
	private XMPPConnection login() {
		SharedPreferences prefs = prefs();
		String username = prefs.getString(Constants.XMPP_USERNAME, "");
		String password = prefs.getString(Constants.XMPP_PASSWORD, "");
		ConnectionConfiguration config = new ConnectionConfiguration(
				prefs.getString(Constants.XMPP_HOST, "localhost"),
				prefs.getInt(Constants.XMPP_PORT, 5222));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// 断线重连由ReconnectionThread负责
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		conn.getChatManager().addChatListener(new ChatManagerListener() {
			@Override
			public void chatCreated(Chat chat, boolean createdLocally) {
				XmppChatManagerListener listener = messageListener;
				if (listener != null) {
					listener.chatCreated(chat, createdLocally);
				}
			}
		});
		try {
			conn.connect();
			try {
				// 注册时密码写入xml不转义，须先转义；登录用原密码
				conn.getAccountManager().createAccount(username, StringUtils.escapeForXML(password));
			} catch (XMPPException e) {
				XMPPError error = e.getXMPPError();
				// conflict：账号已存在
				if (error == null || !"conflict".equals(error.getCondition())) {
					throw e;
				}
			}
			conn.login(username, password);
			// Added only after a successful login, so failures during connect or login come back
			// as null rather than through this listener.
			conn.addConnectionListener(new AbstractConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception e) {
					Log.e(TAG, "连接断开：" + e);
					startReconnection();
				}
			});
			return conn;
		} catch (Exception e) {
			Log.e(TAG, "登录xmpp服务器失败：" + e);
			// Closes the half-open connection so a failed attempt leaves no socket behind. The
			// null result makes connect start reconnecting.
			conn.disconnect();
			return null;
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	private synchronized void startReconnection() {
		// At most one ReconnectionThread exists at a time, and none starts after disconnect.
		if (!closed && reconnection == null) {
			reconnection = new ReconnectionThread(this);
			reconnection.start();
		}
	}

	private synchronized void stopReconnection() {
		if (reconnection != null) {
			reconnection.interrupt();
			reconnection = null;
		}
	}
}
