/*
 * Shared base for the Robolectric UI tests. Before each test it starts the test server on the port
 * of service_host_address, moves the server store's nextUser counter to a random start by
 * reflection, and marks external storage mounted. After each test it waits for the app's request
 * pool and image download executor, stops the server, disconnects the app's and peers' XMPP
 * connections, and clears static XMPP state. Between these, helpers drive screens, poll the main
 * looper, read the app's custom toast, post raw form requests, register users through SMS codes,
 * and log in peer XMPP accounts on localhost:5222.
 */
package com.valleno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valleno.pn.XmppManager;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.MD5Util;
import com.valleno.utils.ThreadPoolManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Server;

/** 界面测试的共用部分：每个测试一个新的后台替身（service_host_address 的端口），以及等待、注册和读 Toast 的小工具 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** TabUI 给每个用户的 xmpp 密码 */
	protected static final String XMPP_PASSWORD = "<XMPP_PASSWORD>";
	protected Server server;
	protected MyApplication app;
	/**
	 * Every connection made by peer(), disconnected in stopServer. It is added before connect, so
	 * a connection that fails to log in is still closed.
	 */
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();

	@Before
	public void startServer() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		server = Server.start(Uri.parse(app.getString(R.string.service_host_address)).getPort());
		// 用户号即 prosody 上的账号名（prosody 在测试之间保留账号和离线消息）：取随机起点，免得与别的测试撞名
		ReflectionHelpers.setField(ReflectionHelpers.getField(server, "store"), "nextUser", 100000 + new Random().nextInt(800000));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 后台替身停掉后在原端口再起，数据照旧 */
	protected void restartServer() throws Exception {
		// The old store object is kept and placed into the new server, so users and codes made
		// before the restart remain.
		Object store = ReflectionHelpers.getField(server, "store");
		server = Server.start(Uri.parse(app.getString(R.string.service_host_address)).getPort());
		ReflectionHelpers.setField(server, "store", store);
	}

	/** 等应用的请求和图片下载线程做完（其回复不落到下一个测试的主线程），停掉后台替身，断开本测试的 xmpp 连接，清掉静态的 xmpp 状态 */
	@After
	public void stopServer() throws InterruptedException {
		// A marker task is queued on the app's request pool, and the test waits at most 10 seconds
		// for it to run.
		CountDownLatch requestsDone = new CountDownLatch(1);
		ThreadPoolManager.getInstance().asyncExecuteTask(requestsDone::countDown);
		requestsDone.await(10, TimeUnit.SECONDS);
		ThreadPoolExecutor downloads = ReflectionHelpers.getStaticField(ImageDownLoader.class, "executor");
		// Polls up to 500 times at 20 ms, about 10 seconds, until no download is active or queued.
		// It then goes on either way.
		for (int i = 0; i < 500 && (downloads.getActiveCount() > 0 || !downloads.getQueue().isEmpty()); i++) {
			Thread.sleep(20);
		}
		server.stop();
		if (Constants.xmppManager != null) {
			Constants.xmppManager.disconnect();
		}
		// Cleared so the next test does not reuse this test's manager or message listener.
		Constants.xmppManager = null;
		XmppManager.messageListener = null;
		for (XMPPConnection peer : peers) {
			peer.disconnect();
		}
	}

	/** 另一台手机上的应用：在 prosody 上带内注册（密码转义）并以 id 登录，收到的聊天消息体放入 inbox */
	protected XMPPConnection peer(String id, Collection<String> inbox) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection peer = new XMPPConnection(config);
		peers.add(peer);
		peer.connect();
		try {
			// Registration sends the XML-escaped password while login uses it as is. A failure
			// here is taken to mean the account exists, and the method still logs in.
			peer.getAccountManager().createAccount(id, StringUtils.escapeForXML(XMPP_PASSWORD));
		} catch (XMPPException e) {
			// 账号已存在
		}
		// The listener is registered before login so chat messages arriving right after login are
		// captured. Only chat-type bodies go to inbox.
		peer.addPacketListener(p -> inbox.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
		peer.login(id, XMPP_PASSWORD);
		return peer;
	}

	/** 跑主线程的消息，直到条件成立（最多 10 秒；条件抛出的异常算未成立） */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		RuntimeException last = null;
		// At most 500 rounds of draining the main looper plus 20 ms sleep, about 10 seconds. The
		// last exception from the condition becomes the cause of the timeout error.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				// 列表正在重载等中间状态：条件读不到时再等
				last = e;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("等待超时", last);
	}

	/** 等到该页面启动下一个页面，返回其 Intent */
	protected static Intent waitForStarted(Activity activity) throws InterruptedException {
		// The one-element array lets the lambda keep the intent it found.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** 最近一个 utils.Toast 显示的文字 */
	protected static String lastToast() {
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.tv_common_toast_tip)).getText().toString();
	}

	/** 直接向后台替身发一个表单请求（值原样发出，不含 % 和 +），返回应答 JSON */
	protected JSONObject post(String api, String body) throws Exception {
		// The URL uses server.port(), not the resource address. The body is written as UTF-8
		// without any encoding.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/api/" + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream is = c.getInputStream()) {
			return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** 用短信验证码在后台替身上注册一个用户，返回其 user_id */
	protected String newUser(String phone, String password, String nick) throws Exception {
		// The first request makes the server issue a code for the phone, which lastCode reads
		// back. The password is sent through MD5Util.createMD5, and the new user_id is taken from
		// data.
		post("getyzm", "phone=" + phone);
		return post("register", "phone_num=" + phone + "&code=" + server.lastCode(phone) + "&user_pass="
				+ new MD5Util().createMD5(password) + "&nick=" + nick).getJSONObject("data").getString("user_id");
	}
}
