/*
 * Robolectric tests of an activity's group chat, where the app user is the organiser and a second
 * user is a member. @Before creates both users and the activity, and sets the app identity,
 * storage path and XMPP message listener. The member acts only through plain HTTP posts (say) and
 * a raw XMPP connection (hint), so tests can inject messages and read the hints the app sends;
 * stored() reads back what the backend kept. Chat screens are always opened through the detail
 * screen's title_mess button, because that screen builds the chat intent. appOnline starts
 * NotificationService with stored credentials and waits for its XMPP login; offline destroys the
 * service after each test.
 */
package com.valleno.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.beans.MsgBean;
import com.valleno.pn.NotificationService;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.ui.act.NewActivityBodyUI;
import com.valleno.utils.Constants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** 活动群聊：本机用户是发起人，另一成员在测试中用普通 HTTP 请求和普通 Smack 连接 */
public class ChatTest extends AppTestBase {
	/**
	 * User ids of the organiser (the app user) and the member, returned by newUser.
	 */
	private String me, other;
	/**
	 * Activity id as an int, read from add_act's data field.
	 */
	private int actId;
	/**
	 * Set only by memberOnline; hint needs it, so it must come after memberOnline.
	 */
	private XMPPConnection member;
	/**
	 * Bodies of XMPP messages addressed to the member, filled through peer; polled to check the
	 * hints the app sends.
	 */
	private final BlockingQueue<String> hints = new LinkedBlockingQueue<>();
	/**
	 * Null unless appOnline ran; offline checks for null before destroying.
	 */
	private ServiceController<NotificationService> service;
	/**
	 * Kept so a test can pause, stop and restart the detail screen around the chat screen.
	 */
	private ActivityController<NewActivityBodyUI> detail;

	@Before
	public void twoMembers() throws Exception {
		me = newUser("13900000001", "pw1", "阿明");
		other = newUser("13900000002", "pw2", "小芳");
		actId = post("add_act", "user_id=" + me + "&act_type=1&act_name=周末爬山&act_topic=爬山&act_member=" + other).getInt("data");
		// The member's own manage_act call on the activity is made before the app identity is set.
		post("manage_act", "user_id=" + other + "&act_id=" + actId + "&type=1");
		app.user_id = me;
		app.nick = "阿明";
		app.user_pic = "";
		// 同 LoginUI.clearCache
		Constants.path = Environment.getExternalStorageDirectory().getPath();
		// A fresh listener bound to this test's app, so incoming chat messages reach the current
		// app instance.
		XmppManager.messageListener = new XmppChatManagerListener(app);
		// map is static, so clearing it keeps entries from earlier tests out of this one.
		XmppChatManagerListener.map.clear();
	}

	@After
	public void offline() {
		// Destroying the service ends the app's XMPP session so it does not carry over into the
		// next test.
		if (service != null)
			service.destroy();
	}

	/** 本机按 TabUI、ServiceManager 写下的设置启动推送服务，等它登录 prosody */
	private void appOnline() throws Exception {
		// commit() writes synchronously, so the keys are in place before the service starts and
		// reads them.
		app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0).edit().putString(Constants.XMPP_USERNAME, me)
				.putString(Constants.XMPP_PASSWORD, XMPP_PASSWORD).putString(Constants.XMPP_HOST, "localhost")
				.putInt(Constants.XMPP_PORT, 5222).commit();
		service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		waitFor(() -> {
			// The connection is a private field read by reflection; it stays null until the
			// manager has connected, hence the null check before isAuthenticated.
			XMPPConnection c = ReflectionHelpers.getField(Constants.xmppManager, "connection");
			return c != null && c.isAuthenticated();
		});
	}

	/** 另一成员上线：带内注册（密码转义）后登录，收下发给它的消息 */
	private void memberOnline() throws Exception {
		member = peer(other, hints);
	}

	/** 另一成员发一条文字，返回 msg_id */
	private String say(String text) throws Exception {
		// The text goes into the form body unencoded; msg_time is the current epoch second with
		// ".00" appended, and the returned msg_id feeds hint or assertions.
		return post("send_mess", "act_id=" + actId + "&user_id=" + other + "&msg_type=0&msg_content=" + text + "&msg_content_time=0.00&msg_time="
				+ System.currentTimeMillis() / 1000 + ".00").getJSONObject("data").getString("msg_id");
	}

	/** 另一成员的应用发给本机的聊天提示 */
	private void hint(String msgId) throws Exception {
		// The JSON matches the hint the app itself sends (sentText checks act id, child type 3 and
		// chat id), so the app fetches message msgId as if another app had told it.
		member.getChatManager().createChat(me + "@" + member.getServiceName(), null).sendMessage("{\"msg_type\":0,\"msg_act_type\":1,\"msg_act_id\":"
				+ actId + ",\"msg_act_child_type\":3,\"msg_chat_id\":" + msgId + ",\"msg_state\":\"0\"}");
	}

	/** 后台存下的本活动消息，新的在前 */
	private JSONArray stored() {
		// Page 1 with ten per page; checked exceptions are wrapped so the call can sit inside
		// waitFor lambdas.
		try {
			return post("get_mess", "act_id=" + actId + "&p=1&num=10").getJSONArray("data");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 发起人打开活动详情（ActFragment 给 type 1），等活动读到 */
	private NewActivityBodyUI detail() throws Exception {
		// Kept in the field as well as returned, so tests can drive the detail's lifecycle later.
		detail = Robolectric.buildActivity(NewActivityBodyUI.class,
				new Intent(app, NewActivityBodyUI.class).putExtra("act_id", actId).putExtra("type", 1).putExtra("msg_type", 0)).setup();
		waitFor(() -> "周末爬山".contentEquals(((TextView) detail.get().findViewById(R.id.tv_new_activity_item_title)).getText()));
		return detail.get();
	}

	/** 详情页 title_mess 启动聊天页的 Intent */
	private static Intent chatIntent(NewActivityBodyUI detail) throws Exception {
		// waitForStarted supplies the intent the click starts, which tests then open or reuse.
		click(detail, R.id.title_mess);
		return waitForStarted(detail);
	}

	/** 从详情打开聊天页，等已有的消息显示（之后发出的才不会被最新一页替掉） */
	private ChatUI chat(NewActivityBodyUI body) throws Exception {
		ChatUI chat = open(ChatUI.class, chatIntent(body));
		// Waiting for the first rows matters because a later reload of the latest page would
		// replace anything added before it; every caller says something first, so the list is
		// never empty.
		waitFor(() -> !rows(chat).isEmpty());
		return chat;
	}

	private ChatUI chat() throws Exception {
		return chat(detail());
	}

	private static ListView list(ChatUI chat) {
		return chat.findViewById(R.id.rlv_message_liaotian_message);
	}

	private static List<String> rows(ChatUI chat) {
		// Starts after the header views, so index 0 is the oldest message on screen; the order is
		// the list's own, oldest to newest.
		List<String> out = new ArrayList<>();
		for (int i = list(chat).getHeaderViewsCount(); i < list(chat).getCount(); i++)
			out.add(((MsgBean) list(chat).getItemAtPosition(i)).getMsg_content());
		return out;
	}

	private static View row(ChatUI chat, int i) {
		// A fresh view from the adapter for the given data row, built with no recycled view.
		return list(chat).getAdapter().getView(i + list(chat).getHeaderViewsCount(), null, list(chat));
	}

	private static Spanned text(ChatUI chat) {
		// The first row's content is cast to Spanned because face codes are turned into
		// ImageSpans.
		return (Spanned) ((TextView) row(chat, 0).findViewById(R.id.tv_chatcontent)).getText();
	}

	private static List<String> range(int from, int to) {
		// Inclusive at both ends: range(3, 12) gives m3 to m12, one full page of ten.
		List<String> out = new ArrayList<>();
		for (int i = from; i <= to; i++)
			out.add("m" + i);
		return out;
	}

	/** 手指按住列表一路向下拉（先滚到顶，再拉出表头）后松开 */
	private static void pull(ChatUI chat) {
		// One DOWN at y 10, then MOVEs every 100 pixels up to 1910, then UP at 2000, a long drag
		// that first reaches the top and then pulls the header out.
		for (int y = 10; y < 2000; y += 100)
			touch(list(chat), y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
		touch(list(chat), MotionEvent.ACTION_UP, 2000);
	}

	private static void touch(View v, int action, int y) {
		// x is fixed at 10, and the down and event times are 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** 设备上的一张图片文件 */
	private static void png(String path, int w, int h) throws Exception {
		new File(path).getParentFile().mkdirs();
		// A blank RGB image of the given size, written as PNG by ImageIO after creating parent
		// folders.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(path));
	}

	@Test
	public void openShowsTheCacheThenTheLatestPageAndPullingLoadsOlderPages() throws Exception {
		String last = null;
		for (int i = 1; i <= 12; i++)
			last = say("m" + i);
		Intent intent = chatIntent(detail());
		ChatUI first = open(ChatUI.class, intent);
		waitFor(() -> rows(first).equals(range(3, 12)));
		// The newest message is the last row, and its id is the one the last say returned.
		assertEquals(last, ((MsgBean) list(first).getItemAtPosition(list(first).getCount() - 1)).getMsg_id());
		// 后台不应答时的下拉：表头收起，再拉取的仍是第 2 页
		server.stop();
		pull(first);
		waitFor(() -> first.findViewById(R.id.head_progressBar).getVisibility() == View.GONE);
		restartServer();
		// After a failed pull the next one must still ask for page 2, not skip ahead.
		pull(first);
		waitFor(() -> rows(first).equals(range(1, 12)));
		click(first, R.id.back);
		say("m13");
		ActivityController<ChatUI> again = Robolectric.buildActivity(ChatUI.class, intent).create();
		// Checked right after create, before start: the new screen already shows the twelve rows
		// the first screen held.
		assertEquals(range(1, 12), rows(again.get()));
		again.start().resume().visible();
		// Once resumed, the latest page from the backend replaces the cache: ten rows, m4 to m13.
		waitFor(() -> rows(again.get()).equals(range(4, 13)));
		pull(again.get());
		waitFor(() -> rows(again.get()).equals(range(1, 13)));
	}

	@Test
	public void aTapWhileLoadingLoadsNoFurtherPage() throws Exception {
		for (int i = 1; i <= 21; i++)
			say("m" + i);
		ChatUI chat = open(ChatUI.class, chatIntent(detail()));
		waitFor(() -> rows(chat).equals(range(12, 21)));
		pull(chat);
		touch(list(chat), MotionEvent.ACTION_DOWN, 10);
		touch(list(chat), MotionEvent.ACTION_UP, 10);
		waitFor(() -> rows(chat).equals(range(2, 21)));
		// Time and a looper idle let any extra request finish before the list is checked again.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(range(2, 21), rows(chat));
	}

	@Test
	public void sentTextShowsIsStoredAndHintsTheOtherMember() throws Exception {
		memberOnline();
		appOnline();
		say("在吗");
		ChatUI chat = chat();
		type(chat, R.id.et_sendmessage, "七点见");
		click(chat, R.id.iv_send);
		// Checked without waiting: the sent text is added to the list at once.
		assertEquals(List.of("在吗", "七点见"), rows(chat));
		waitFor(() -> !hints.isEmpty());
		JSONObject msg = stored().getJSONObject(0), hint = new JSONObject(hints.poll());
		// stored() is newest first, so index 0 is the message just sent.
		assertEquals(me + " 0 七点见", msg.getString("user_id") + " " + msg.getString("msg_type") + " " + msg.getString("msg_content"));
		assertEquals(actId + " 3 " + msg.getString("msg_id"), hint.getInt("msg_act_id") + " " + hint.getInt("msg_act_child_type") + " " + hint.getInt("msg_chat_id"));
	}

	@Test
	public void theOtherMembersLiveMessageIsFetchedShownAndCountedOnTheDetail() throws Exception {
		memberOnline();
		appOnline();
		NewActivityBodyUI body = detail();
		TextView unread = body.findViewById(R.id.title_mess_num);
		hint(say("到了吗"));
		waitFor(() -> unread.getVisibility() == View.VISIBLE && "1".contentEquals(unread.getText()));
		Intent intent = chatIntent(body);
		// Pausing and stopping the detail stands in for the chat screen covering it.
		detail.pause().stop();
		ChatUI chat = open(ChatUI.class, intent);
		waitFor(() -> rows(chat).equals(List.of("到了吗")));
		hint(say("马上到"));
		waitFor(() -> rows(chat).equals(List.of("到了吗", "马上到")));
		click(chat, R.id.back);
		detail.restart().resume();
		assertEquals(View.GONE, unread.getVisibility());
	}

	@Test
	public void cameraAndGalleryImagesUploadShowAndOpenTheViewer() throws Exception {
		say("在吗");
		NewActivityBodyUI body = detail();
		// 先拍照：拍照目录已有时 SDK 35 要媒体库扫描 file:// 输出，Robolectric 的媒体库不会
		ChatUI chat = chat(body);
		click(chat, R.id.tv_camera);
		Intent camera = waitForStarted(chat);
		// The camera intent's output URI names the file the app expects; a 100×400 PNG is written
		// there before the result is delivered.
		png(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 100, 400);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// Two stored messages: the opening text and the photo.
		waitFor(() -> stored().length() == 2);
		// 取图后添加面板收起，再从详情进聊天选图
		click(chat, R.id.back);
		ChatUI again = open(ChatUI.class, chatIntent(body));
		// 先显示缓存，等后台的最新一页（照片已是 URL）
		waitFor(() -> rows(again).get(1).startsWith("http://"));
		click(again, R.id.tv_pic);
		Intent gallery = waitForStarted(again);
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
		// 没有应答的提供者给的图片：不发送，页面留着
		shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
		assertFalse(again.isFinishing());
		// 图库里的一张图片：媒体库的一行及其文件
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "a.png");
		Uri media = again.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// The DATA column gives the file path of the new media row, where a 300×200 PNG is
		// written.
		try (Cursor c = again.getContentResolver().query(media, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			png(c.getString(0), 300, 200);
		}
		shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(media));
		waitFor(() -> stored().length() == 3);
		// Newest first: index 0 is the gallery image (height 200) and index 1 the camera photo
		// (height 400), both type 1, so the expected strings are "1 200" and "1 400".
		for (int i = 0; i < 2; i++) {
			JSONObject m = stored().getJSONObject(i);
			try (InputStream in = new URL(m.getString("msg_content")).openStream()) {
				assertEquals("1 " + 200 * (i + 1), m.getString("msg_type") + " " + ImageIO.read(in).getHeight());
			}
		}
		ImageView shown = row(again, 2).findViewById(R.id.iv_chatcontent);
		// The gallery row's bitmap must be visible and 100 pixels high.
		assertEquals(View.VISIBLE + " 100", shown.getVisibility() + " " + ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
		shown.performClick();
		Intent look = waitForStarted(again);
		// The viewer gets the same URL the row holds.
		assertEquals(rows(again).get(2), look.getStringExtra("img_path"));
		LookOverActivity viewer = open(LookOverActivity.class, look);
		// The viewer shows the full 300-pixel-wide gallery image.
		assertEquals(300, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.alo_iv)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void heldVoiceIsRecordedUploadedShownAndPlayed() throws Exception {
		say("在吗");
		ChatUI chat = chat();
		View button = chat.findViewById(R.id.btn_voice_send);
		touch(button, MotionEvent.ACTION_DOWN, 10);
		// The recorder is reached by reflection through the field chain mAr → recorder.
		MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mAr"), "recorder");
		String path = shadowOf(recorder).getOutputPath();
		assertEquals(Constants.path + "/com.valleno/audio", new File(path).getParent());
		// 录音机本该写下的文件（Robolectric 不录音）
		byte[] sound = "#!AMR\n声音".getBytes("UTF-8");
		Files.write(new File(path).toPath(), sound);
		Thread.sleep(1500);
		touch(button, MotionEvent.ACTION_UP, 10);
		waitFor(() -> stored().length() == 2);
		JSONObject m = stored().getJSONObject(0);
		// A hold of about 1.5 s is stored with length "1".
		assertEquals("2 1", m.getString("msg_type") + " " + m.getString("msg_content_time"));
		try (InputStream in = new URL(m.getString("msg_content")).openStream()) {
			assertArrayEquals(sound, in.readAllBytes());
		}
		View voice = row(chat, 1);
		assertEquals("1s", ((TextView) voice.findViewById(R.id.tv_chat_voice_length)).getText().toString());
		// Registers a 1000 ms media entry for the recorded path so ShadowMediaPlayer can prepare
		// and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures the player the app creates, which is otherwise out of reach.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		voice.findViewById(R.id.iv_chat_voice).performClick();
		assertEquals(DataSource.toDataSource(path), shadowOf(player[0]).getDataSource());
		assertTrue(player[0].isPlaying());
		voice.findViewById(R.id.iv_chat_voice).performClick();
		// The second tap on the same row stops playback.
		assertFalse(player[0].isPlaying());
	}

	@Test
	public void faceCodeShowsAsItsImageAndTheFaceButtonOpensTheFaceView() throws Exception {
		say("早]安[微笑]好[没有这个]");
		ChatUI chat = chat();
		// 表情对照表由详情页在后台线程读入
		waitFor(() -> text(chat).getSpans(0, 99, ImageSpan.class).length == 1);
		Spanned text = text(chat);
		ImageSpan face = text.getSpans(0, 99, ImageSpan.class)[0];
		assertEquals("早]安", text.subSequence(0, text.getSpanStart(face)).toString());
		assertEquals("好[没有这个]", text.subSequence(text.getSpanEnd(face), text.length()).toString());
		Bitmap shown = ((BitmapDrawable) face.getDrawable()).getBitmap();
		// The span's bitmap is scaled to the chat_face_size dimension, and its first pixel matches
		// emoji_1.
		assertEquals(chat.getResources().getDimensionPixelSize(R.dimen.chat_face_size), shown.getWidth());
		assertEquals(BitmapFactory.decodeResource(chat.getResources(), R.drawable.emoji_1).getPixel(0, 0), shown.getPixel(0, 0));
		click(chat, R.id.tv_face);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_faceview).getVisibility());
		// Opening the face view hides the add panel.
		assertEquals(View.GONE, chat.findViewById(R.id.ll_app_panel).getVisibility());
	}

	@Test
	public void emptyTextSendsNothingShortVoiceToastsAndAFailedSendKeepsTheScreen() throws Exception {
		say("在吗");
		ChatUI chat = chat();
		click(chat, R.id.iv_send);
		View button = chat.findViewById(R.id.btn_voice_send);
		touch(button, MotionEvent.ACTION_DOWN, 10);
		Thread.sleep(300);
		touch(button, MotionEvent.ACTION_UP, 10);
		assertEquals("录音时间太短！", lastToast());
		// Idling lets any posted work run, so the list and server are checked after it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("在吗"), rows(chat));
		assertEquals(1, stored().length());
		server.stop();
		type(chat, R.id.et_sendmessage, "喂");
		click(chat, R.id.iv_send);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// The failed send leaves the text in the list and the screen open.
		assertEquals(List.of("在吗", "喂"), rows(chat));
	}
}
