/*
 * Robolectric tests for the event screens: the main list with its tabs, paging and
 * pull-to-refresh, creating an event, the detail page with likes, comments, joining and quitting,
 * the organiser menu, and the edit screen. Test data is put on the server directly through post
 * helpers. Screens are then opened as the user in app.user_id and polled with waitFor until their
 * background requests arrive. Views are read through texts, which joins several TextViews so that
 * one assertion checks many. Popup menus are reached through the latest PopupWindow, and xmpp
 * links a second session to catch the pushes the app sends.
 */
package com.valleno.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.adapter.NewActivityAdapter;
import com.valleno.beans.MessageBean;
import com.valleno.db.operate.MessageDBOpenHelper;
import com.valleno.pn.NotificationService;
import com.valleno.pn.XmppManager;
import com.valleno.ui.BaseFragment;
import com.valleno.ui.TabUI;
import com.valleno.utils.Constants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** 活动页：列表、发起、详情、赞与评论、参加退出与发起人管理、编辑 */
public class ActTest extends AppTestBase {
	/**
	 * Creates an event through add_act with fixed time, place, description and topic, act_type 5
	 * and act_lable 3, invites the ids in invite, and returns the new id from data.
	 */
	private String act(String org, String name, String invite) throws Exception {
		return post("add_act", "user_id=" + org + "&act_type=5&act_name=" + name + "&act_time=周六&act_address=公园&act_desc=说明&act_topic=话题"
				+ "&act_lable=3&act_member=" + invite).getString("data");
	}

	private JSONObject info(String id) throws Exception {
		return post("get_act_info", "act_id=" + id).getJSONObject("data");
	}

	/**
	 * Asks for the first page (p=0) of at most 10 events of the given list type as seen by user.
	 */
	private JSONObject list(String user, int type) throws Exception {
		return post("get_all_act", "user_id=" + user + "&type=" + type + "&p=0&num=10").getJSONObject("data");
	}

	/**
	 * Joins the raw values of the keys with single spaces. opt gives null for a missing key, and
	 * append writes that as "null" instead of failing.
	 */
	private static String fields(JSONObject o, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys)
			b.append(b.length() > 0 ? " " : "").append(o.opt(k));
		return b.toString();
	}

	/**
	 * The separator depends on what has been written so far. Leading empty texts therefore vanish
	 * without a space, while an empty text after a non-empty one leaves a double space.
	 */
	private static String texts(View v, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		return b.toString();
	}

	/**
	 * Searches the whole window, so ids inside fragments are found too.
	 */
	private static String texts(Activity a, int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	/** me 登录后由 TabUI 启动的推送服务连上 xmpp；peer 是 user 在另一台设备上的连接，收到的消息体放入返回的列表 */
	private List<String> xmpp(String me, String user) throws Exception {
		// Opening TabUI as me makes it start the push service. Robolectric does not run started
		// services by itself, so the service is built from that intent and started by hand.
		app.user_id = me;
		open(TabUI.class, new Intent());
		Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		List<String> got = new CopyOnWriteArrayList<>();
		peer(user, got);
		// The probe is resent on every poll until one reaches the peer, which shows that both
		// connections are up.
		waitFor(() -> {
			XmppManager.sendMess(user, "探测");
			return got.contains("探测");
		});
		// The pause lets late copies of the probe arrive before the list is cleared, so the caller
		// sees only messages sent after this returns.
		Thread.sleep(300);
		got.clear();
		return got;
	}

	/**
	 * The list sits in the fragment shown in fl_new_activity_main_layout. Its adapter is wrapped
	 * in a HeaderViewListAdapter, so getWrappedAdapter is needed to reach NewActivityAdapter.
	 */
	private static NewActivityAdapter adapter(NewActivityMainUI ui) {
		BaseFragment f = (BaseFragment) ui.getSupportFragmentManager().findFragmentById(R.id.fl_new_activity_main_layout);
		ListView lv = (ListView) f.getView().findViewById(R.id.lv_new_activity);
		return (NewActivityAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a fresh view for position i with no parent, so the view reflects the adapter's data
	 * now rather than what is drawn on screen.
	 */
	private static View row(NewActivityMainUI ui, int i) {
		return adapter(ui).getView(i, null, null);
	}

	private static int count(Activity a, int id) {
		return ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
	}

	/**
	 * Returns the content of the most recently shown popup, or null if none has been shown.
	 */
	private static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w == null ? null : w.getContentView();
	}

	/**
	 * Clicks an item in a list inside the current popup, then runs the main looper so the choice
	 * is handled before the caller continues.
	 */
	private static void pick(int list, int position) {
		((AdapterView<?>) popup().findViewById(list)).performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void popInput(String text) {
		((TextView) popup().findViewById(R.id.et_pop_set_title)).setText(text);
		popup().findViewById(R.id.btn_pop_input).performClick();
	}

	/** 手指按下后往下拖 by 像素再松开 */
	static void pull(View v, int by) {
		// The moves run from y 10 up to by in steps of by/10. For example, by 1000 gives moves at
		// 10, 110 … 910. A value of by below 10 gives no moves at all.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 10; y <= by; y += by / 10)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, by, 0));
		// The short idle lets the release and any refresh it starts be handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** 断网或恢复网络 */
	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Flips the state of the shadowed active network; getActiveNetworkInfo must return
		// non-null here or this throws.
		shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	private NewActivityBodyUI detail(String me, String id, int type) throws Exception {
		app.user_id = me;
		// act_id goes in as an int and type picks which list the detail was opened from.
		NewActivityBodyUI ui = open(NewActivityBodyUI.class, new Intent().putExtra("act_id", Integer.parseInt(id)).putExtra("type", type));
		// The organiser name appears only after the detail request returns, so this waits for
		// that.
		waitFor(() -> texts(ui, R.id.tv_new_activity_item_name).length() > 0);
		return ui;
	}

	/** 点发起人的管理标题，点菜单中的 button，等到标题与人数显示 shows；返回菜单各按钮的文字 */
	private String menu(NewActivityBodyUI ui, int button, String shows) throws Exception {
		click(ui, R.id.title_rect);
		String menu = "";
		// Buttons 1 to 4 are read in order and hidden ones are skipped, so the returned string
		// shows exactly which actions the menu offers.
		for (int id : new int[] { R.id.btn_pop_set_1, R.id.btn_pop_set_2, R.id.btn_pop_set_3, R.id.btn_pop_set_4 })
			menu += popup().findViewById(id).getVisibility() == View.VISIBLE ? texts(popup(), id) + " " : "";
		popup().findViewById(button).performClick();
		// shows joins the title and the member count with a space, e.g. "爬山 1/2".
		waitFor(() -> shows.equals(texts(ui, R.id.tv_new_activity_item_title, R.id.tv_new_activity_item_mennum)));
		return menu.trim();
	}

	@Test
	public void browseTabsPagesRefreshAndDots() throws Exception {
		String me = newUser("13800000001", "p", "甲"), b = newUser("13800000002", "p", "乙");
		// Twelve events from b invite me and one is mine. The default tab shows a page of ten plus
		// a "more" row, which makes 11 items, newest first.
		for (int i = 1; i <= 12; i++)
			act(b, "活动" + i, me);
		act(me, "我的", "");
		// A locally stored message with msg_act_type 1 and state "0" must light the dot on the me
		// tab and leave the other one hidden.
		MessageBean notice = new MessageBean();
		notice.setMsg_act_type(1);
		notice.setMsg_state("0");
		new MessageDBOpenHelper(app).insert(notice);
		app.user_id = me;
		NewActivityMainUI ui = open(NewActivityMainUI.class, new Intent());
		waitFor(() -> adapter(ui).getCount() == 11);
		assertEquals("活动12 查看更多", texts(row(ui, 0), R.id.tv_new_activity_item_title) + " " + texts(row(ui, 10), R.id.tv_new_activity_text_item));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.iv_new_activity_main_me_point).getVisibility());
		assertEquals(View.GONE, ui.findViewById(R.id.iv_new_activity_main_new_point).getVisibility());
		// With the server down, the "more" row falls back to its label after the failed request.
		// After the restart, the same tap appends the next page.
		server.stop();
		row(ui, 10).findViewById(R.id.tv_new_activity_text_item).performClick();
		waitFor(() -> "查看更多".equals(texts(row(ui, 10), R.id.tv_new_activity_text_item)));
		restartServer();
		row(ui, 10).findViewById(R.id.tv_new_activity_text_item).performClick();
		waitFor(() -> adapter(ui).getCount() == 12);

		click(ui, R.id.rb_new_activity_main_me);
		waitFor(() -> adapter(ui).getCount() == 1 && "我的".equals(texts(row(ui, 0), R.id.tv_new_activity_item_title)));
		act(me, "又一个", "");
		// The new event exists only on the server until the pull refresh fetches it to the top.
		pull(ui.findViewById(R.id.lv_new_activity), 1000);
		waitFor(() -> adapter(ui).getCount() == 2 && "又一个".equals(texts(row(ui, 0), R.id.tv_new_activity_item_title)));
		click(ui, R.id.editor);
		assertEquals(NewActivityLaunchUI.class.getName(), waitForStarted(ui).getComponent().getClassName());

		// 旋转后重建：只有恢复的那一个列表
		NewActivityMainUI turned = Robolectric.buildActivity(NewActivityMainUI.class).setup().recreate().get();
		waitFor(() -> adapter(turned).getCount() == 11);
		// The recreated screen must hold a single fragment view, not the restored fragment plus a
		// new one.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fl_new_activity_main_layout)).getChildCount());
	}

	@Test
	public void myListsKeepRowsWhenRefreshAndNextPageFail() throws Exception {
		String me = newUser("13800000001", "p", "甲"), b = newUser("13800000002", "p", "乙");
		// me organises 11 events and joins 11 of b's, so both of me's tabs show a page of ten plus
		// the "more" row.
		for (int i = 1; i <= 11; i++) {
			act(me, "我的" + i, "");
			// manage_act type 1 adds me as a member of b's event.
			post("manage_act", "act_id=" + act(b, "参加的" + i, "") + "&type=1&user_id=" + me);
		}
		app.user_id = me;
		NewActivityMainUI ui = open(NewActivityMainUI.class, new Intent());
		for (int tab : new int[] { R.id.rb_new_activity_main_me, R.id.rb_new_activity_main_me_to }) {
			click(ui, tab);
			waitFor(() -> adapter(ui).getCount() == 11);
			server.stop();
			// Both a refresh and the next page fail while the server is down, and the 11 items
			// must survive.
			pull(ui.findViewById(R.id.lv_new_activity), 1000);
			row(ui, 10).findViewById(R.id.tv_new_activity_text_item).performClick();
			waitFor(() -> "查看更多".equals(texts(row(ui, 10), R.id.tv_new_activity_text_item)));
			assertEquals(11, adapter(ui).getCount());
			restartServer();
		}
		// 离线时下拉：刷新头收起，联网后再下拉照常刷新
		online(false);
		pull(ui.findViewById(R.id.lv_new_activity), 1000);
		// The spinner is checked at once with no wait, so it must already be hidden when offline.
		assertEquals(View.GONE, ui.findViewById(R.id.head_progressBar).getVisibility());
		online(true);
		post("manage_act", "act_id=" + act(b, "新参加", "") + "&type=1&user_id=" + me);
		pull(ui.findViewById(R.id.lv_new_activity), 1000);
		waitFor(() -> "新参加".equals(texts(row(ui, 0), R.id.tv_new_activity_item_title)));
	}

	@Test
	public void aSwipeWhileRefreshingRefreshesOnce() throws Exception {
		String me = newUser("13800000001", "p", "甲");
		act(me, "我的", "");
		app.user_id = me;
		NewActivityMainUI ui = open(NewActivityMainUI.class, new Intent());
		click(ui, R.id.rb_new_activity_main_me);
		waitFor(() -> adapter(ui).getCount() == 1);
		act(me, "又一个", "");
		// 下拉松开后、回复到来之前，手指在列表上再滑一下
		View lv = ui.findViewById(R.id.lv_new_activity);
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves every 99 pixels reach 1000 for the first pull. The touches after it are a release
		// followed by a short new swipe before the refresh answers.
		for (int y = 10; y <= 1000; y += 99)
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		int[][] touches = { { MotionEvent.ACTION_UP, 1000 }, { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } };
		for (int[] t : touches)
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, t[0], 10, t[1], 0));
		waitFor(() -> adapter(ui).getCount() == 2 && "又一个".equals(texts(row(ui, 0), R.id.tv_new_activity_item_title)));
		// After the refreshed list appears, the sleep and idle give any second refresh time to
		// land. The count staying at 2 shows that rows were not added twice.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, adapter(ui).getCount());
	}

	@Test
	public void createWithTypeLabelTimeAndInviteeSendsInvitation() throws Exception {
		String me = newUser("13800000001", "p", "甲"), b = newUser("13800000002", "p", "乙"), c = newUser("13800000003", "p", "丙");
		// A request and its acceptance make both users friends of me, so both appear in the invite
		// list.
		for (String f : new String[] { b, c }) {
			post("add_frients", "user_id=" + me + "&friend_id=" + f);
			post("accept_frients", "user_id=" + f + "&friend_id=" + me);
		}
		List<String> got = xmpp(me, b);
		app.nick = "甲";
		ActivityController<NewActivityLaunchUI> launch = Robolectric.buildActivity(NewActivityLaunchUI.class).setup();
		NewActivityLaunchUI ui = launch.get();
		((AdapterView<?>) ui.findViewById(R.id.gv_activities_launch_act_type)).performItemClick(null, 3, 0);
		click(ui, R.id.ll_act_launch_label);
		pick(R.id.lv_pop_dialog2, 2);
		click(ui, R.id.ll_act_launch_time);
		NewActivitySetTimeUI time = open(NewActivitySetTimeUI.class, waitForStarted(ui));
		// Accurate mode, then row 1 of the year list, then OK. The time screen stays readable
		// afterwards, so its fields can build the expected text.
		click(time, R.id.tv_new_activity_set_time_accurate);
		click(time, R.id.tv_new_activity_set_time_year);
		pick(R.id.lv_window, 1);
		click(time, R.id.tv_new_activity_set_time_ok);
		click(ui, R.id.ll_act_launch_invite);
		InviteUI invite = open(InviteUI.class, waitForStarted(ui));
		ExpandableListView lv = (ExpandableListView) invite.findViewById(R.id.ex_lv_invite);
		waitFor(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter friends = lv.getExpandableListAdapter();
		assertEquals("2 乙", friends.getChildrenCount(0) + " " + texts(friends.getChildView(0, 0, false, null, lv), R.id.tv_act_yaoqing_chlild_nick));
		// Ticks b, the first child of group 0; c stays unticked and so must not get the event.
		friends.getChildView(0, 0, false, null, lv).performClick();
		click(invite, R.id.title_ok);
		// The launch screen is cycled through pause and resume, as it is when returning from the
		// screens it started, before its labels are read.
		launch.pause().resume();
		// The five time parts are joined with spaces, and the regex turns "a b c d e" into "a-b-c
		// d:e".
		String when = texts(time, R.id.tv_new_activity_set_time_year, R.id.tv_new_activity_set_time_month, R.id.tv_new_activity_set_time_day,
				R.id.tv_new_activity_set_time_hour, R.id.tv_new_activity_set_time_minute).replaceFirst("(\\S+) (\\S+) (\\S+) (\\S+) ", "$1-$2-$3 $4:");
		assertEquals("没你怎么行 " + when + " 邀请  1  人", texts(ui, R.id.tv_act_launch_label, R.id.tv_act_launch_time, R.id.tv_act_launch_invite));

		type(ui, R.id.et_act_launch_name, "爬山");
		type(ui, R.id.et_act_launch_topic, "香山");
		click(ui, R.id.btn_act_launch_submit);
		waitFor(ui::isFinishing);
		// Invitee b sees the event in list type 0, and the unticked friend c sees nothing.
		JSONObject a = list(b, 0).getJSONArray("currentData").getJSONObject(0);
		assertEquals("爬山 香山 4 2 " + when, fields(a, "act_name", "act_topic", "act_type", "act_lable", "act_time"));
		assertEquals(0, list(c, 0).getJSONArray("currentData").length());
		waitFor(() -> !got.isEmpty());
		// The push to b carries msg_type 0, msg_act_type 0, the sender's nick and the new event
		// id.
		assertEquals("0 0 甲 " + a.get("act_id"), fields(new JSONObject(got.get(0)), "msg_type", "msg_act_type", "nick", "msg_act_id"));
	}

	@Test
	public void detailFromListShowsHeaderMembersPhotosAndCommentPages() throws Exception {
		String b = newUser("13800000002", "p", "乙"), me = newUser("13800000001", "p", "甲");
		String id = act(b, "爬山", me);
		// Four new users and me join, so b plus five members give the 6/6 shown.
		for (int i = 3; i <= 6; i++)
			post("manage_act", "act_id=" + id + "&type=1&user_id=" + newUser("1380000000" + i, "p", "友" + i));
		post("manage_act", "act_id=" + id + "&type=1&user_id=" + me);
		// Twelve comments fill a first page of ten, and "more" loads the other two.
		for (int i = 1; i <= 12; i++)
			post("send_comment", "act_id=" + id + "&user_id=" + b + "&comment_content=评论" + i);
		// Four photos are uploaded through a hand-built multipart body with boundary X: the
		// user_id and act_id fields come first, then four file parts.
		HttpURLConnection h = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/api/send_photo").openConnection();
		h.setDoOutput(true);
		h.setRequestProperty("Content-Type", "multipart/form-data; boundary=X");
		String part = "--X\r\nContent-Disposition: form-data; name=", body = part + "\"user_id\"\r\n\r\n" + b + "\r\n" + part + "\"act_id\"\r\n\r\n" + id + "\r\n";
		for (int i = 0; i < 4; i++)
			body += part + "\"f" + i + "\"; filename=\"p.png\"\r\n\r\npng\r\n";
		try (OutputStream os = h.getOutputStream()) {
			os.write((body + "--X--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, h.getResponseCode());
		Constants.path = Environment.getExternalStorageDirectory().toString();

		app.user_id = me;
		NewActivityMainUI main = open(NewActivityMainUI.class, new Intent());
		click(main, R.id.rb_new_activity_main_me_to);
		waitFor(() -> adapter(main).getCount() == 1);
		row(main, 0).findViewById(R.id.ll_new_activity_item).performClick();
		NewActivityBodyUI ui = open(NewActivityBodyUI.class, waitForStarted(main));
		waitFor(() -> count(ui, R.id.lv_new_activity_body) == 10);
		assertEquals("爬山 话题 周六 乙 6/6 12 退出活动", texts(ui, R.id.tv_new_activity_item_title, R.id.tv_new_activity_item_title2,
				R.id.tv_new_activity_item_time, R.id.tv_new_activity_item_name, R.id.tv_new_activity_item_mennum, R.id.tv_new_activity_item_messnum,
				R.id.title_rect));
		String grids = "";
		// The member toggle is clicked twice, then the photo toggle. Members read 5, 6, 5 as the
		// list expands and collapses, and photos go from 3 to 4 once opened.
		for (int id2 : new int[] { R.id.iv_new_activity_body_icola, R.id.iv_new_activity_body_icola, R.id.iv_new_activity_body_imgla }) {
			grids += count(ui, R.id.gv_new_activity_body_ico) + "/" + count(ui, R.id.gv_new_activity_body_img) + " ";
			click(ui, id2);
		}
		assertEquals("5/3 6/3 5/3 5/4", grids + count(ui, R.id.gv_new_activity_body_ico) + "/" + count(ui, R.id.gv_new_activity_body_img));
		click(ui, R.id.tv_new_activity_more);
		waitFor(() -> count(ui, R.id.lv_new_activity_body) == 12);
		// With all 12 comments shown, the "more" link is hidden.
		assertEquals(View.GONE, ui.findViewById(R.id.tv_new_activity_more).getVisibility());

		post("send_comment", "act_id=" + id + "&user_id=" + b + "&comment_content=最新");
		pull(ui.findViewById(R.id.rll_new_activity_body), 1000);
		// The pull reloads from the first page: the count becomes 13, the list drops back to 10
		// rows, and the newest comment is first.
		waitFor(() -> "13".equals(texts(ui, R.id.tv_new_activity_item_messnum)) && count(ui, R.id.lv_new_activity_body) == 10);
		assertEquals("最新", ((Map<?, ?>) ((AdapterView<?>) ui.findViewById(R.id.lv_new_activity_body)).getItemAtPosition(0)).get("comment_content"));
	}

	@Test
	public void likeAndCommentFromListAndDetailNotifyMembers() throws Exception {
		String b = newUser("13800000002", "p", "乙"), me = newUser("13800000001", "p", "甲");
		String id = act(b, "爬山", me), other = act(b, "看电影", me);
		List<String> got = xmpp(me, b);
		NewActivityMainUI main = open(NewActivityMainUI.class, new Intent());
		waitFor(() -> adapter(main).getCount() == 2);
		// Rows are newest first, so row 1 is the event id, which the pushed msg_act_id confirms.
		row(main, 1).findViewById(R.id.ll_new_activity_item_niunum).performClick();
		waitFor(() -> "1已赞".equals(texts(row(main, 1), R.id.tv_new_activity_item_niunum)));
		row(main, 1).findViewById(R.id.ll_new_activity_item_messnum).performClick();
		popInput("一起去");
		waitFor(() -> "1".equals(texts(row(main, 1), R.id.tv_new_activity_item_messnum)) && !got.isEmpty());
		assertEquals("1 2 " + id, fields(new JSONObject(got.get(0)), "msg_act_type", "msg_act_child_type", "msg_act_id"));

		NewActivityBodyUI ui = detail(me, other, 0);
		click(ui, R.id.ll_new_activity_item_niunum);
		waitFor(() -> "1已赞".equals(texts(ui, R.id.tv_new_activity_item_niunum)));
		click(ui, R.id.ll_new_activity_item_messnum);
		popInput("好看");
		// got reaching 2 means a second push, this time from the comment on the detail page.
		waitFor(() -> count(ui, R.id.lv_new_activity_body) == 1 && got.size() == 2);
		View c = ((AdapterView<?>) ui.findViewById(R.id.lv_new_activity_body)).getAdapter().getView(0, null, null);
		assertEquals("1 甲: 好看", texts(ui, R.id.tv_new_activity_item_messnum) + " "
				+ texts(c, R.id.tv_new_activity_body_text_item_nick, R.id.tv_new_activity_body_text_item_content));
		assertEquals("1 2 " + other, fields(new JSONObject(got.get(1)), "msg_act_type", "msg_act_child_type", "msg_act_id"));
	}

	@Test
	public void joinQuitAndOrganiserMenuChangeState() throws Exception {
		String b = newUser("13800000002", "p", "乙"), me = newUser("13800000001", "p", "甲");
		String id = act(b, "爬山", me);
		NewActivityBodyUI ui = detail(me, id, 0);
		// me is invited but not a member, so the title offers joining. Joining gives 2/2 and
		// quitting gives 1/2.
		assertEquals("参加活动", texts(ui, R.id.title_rect));
		click(ui, R.id.title_rect);
		waitFor(() -> "退出活动 2/2".equals(texts(ui, R.id.title_rect, R.id.tv_new_activity_item_mennum)));
		click(ui, R.id.title_rect);
		waitFor(() -> "参加活动 1/2".equals(texts(ui, R.id.title_rect, R.id.tv_new_activity_item_mennum)));
		// 成员已满时退出
		click(ui, R.id.title_rect);
		waitFor(() -> "退出活动 2/2".equals(texts(ui, R.id.title_rect, R.id.tv_new_activity_item_mennum)));
		// Type 3 sent as b marks the event full. The screen shows this only after a pull refresh.
		post("manage_act", "act_id=" + id + "&type=3&user_id=" + b);
		pull(ui.findViewById(R.id.rll_new_activity_body), 1000);
		waitFor(() -> "退出活动 2/2(成员已满)".equals(texts(ui, R.id.title_rect, R.id.tv_new_activity_item_mennum)));
		click(ui, R.id.title_rect);
		waitFor(() -> "参加活动 1/2(成员已满)".equals(texts(ui, R.id.title_rect, R.id.tv_new_activity_item_mennum)));
		// Type 4 reopens the event, so the organiser's menu starts from the not-full state.
		post("manage_act", "act_id=" + id + "&type=4&user_id=" + b);

		NewActivityBodyUI org = detail(b, id, 1);
		// Button 3 toggles full. Its label flips between the two texts, and act_state reads 1
		// while the event is full.
		assertEquals("取消 取消活动 成员已满 编辑活动", menu(org, R.id.btn_pop_set_3, "爬山 1/2(成员已满)"));
		assertEquals("1", fields(info(id), "act_state"));
		assertEquals("取消 取消活动 继续邀请 编辑活动", menu(org, R.id.btn_pop_set_3, "爬山 1/2"));
		// Button 2 cancels the event. The title gets the cancelled suffix, and the organiser's own
		// list shows it too.
		menu(org, R.id.btn_pop_set_2, "爬山(已取消) 1/2");
		app.user_id = b;
		NewActivityMainUI main = open(NewActivityMainUI.class, new Intent());
		click(main, R.id.rb_new_activity_main_me);
		waitFor(() -> adapter(main).getCount() == 1 && "爬山(已取消)".equals(texts(row(main, 0), R.id.tv_new_activity_item_title)));
		// Once the event is cancelled, the menu offers only restore, and restoring sets act_state
		// back to 0.
		assertEquals("取消 恢复活动", menu(org, R.id.btn_pop_set_2, "爬山 1/2"));
		assertEquals("0", fields(info(id), "act_state"));
		menu(org, R.id.btn_pop_set_4, "爬山 1/2");
		assertEquals(NewActivityEditUI.class.getName(), waitForStarted(org).getComponent().getClassName());
	}

	@Test
	public void editIsPrefilledAndSavesChosenTimeAndKeptType() throws Exception {
		String b = newUser("13800000002", "p", "乙"), me = newUser("13800000001", "p", "甲");
		String id = act(b, "爬山", me);
		// A static time left over from an earlier launch must not leak into the form, which has to
		// show the event's own time.
		NewActivitySetTimeUI.time = "上次发起时选的时间";
		NewActivityBodyUI org = detail(b, id, 1);
		menu(org, R.id.btn_pop_set_4, "爬山 1/2");
		ActivityController<NewActivityEditUI> edit = Robolectric.buildActivity(NewActivityEditUI.class, waitForStarted(org)).setup();
		NewActivityEditUI ui = edit.get();
		// Every field is prefilled from the event, and the label shows the text for act_lable 3.
		assertEquals("爬山 话题 周六 公园 说明 心情美美", texts(ui, R.id.et_act_launch_name, R.id.et_act_launch_topic, R.id.tv_act_launch_time,
				R.id.et_act_launch_address, R.id.et_act_launch_desc, R.id.tv_act_launch_label));
		type(ui, R.id.et_act_launch_name, "登山");
		click(ui, R.id.ll_act_launch_time);
		NewActivitySetTimeUI time = open(NewActivitySetTimeUI.class, waitForStarted(ui));
		click(time, R.id.tv_new_activity_set_time_blurs);
		type(time, R.id.et_new_activity_set_time_blurs, "周日下午");
		click(time, R.id.tv_new_activity_set_time_ok);
		// The edit screen is cycled like the launch screen so that it takes in the new time before
		// submitting.
		edit.pause().resume();
		click(ui, R.id.btn_act_launch_submit);
		waitFor(ui::isFinishing);
		// The name and time change, while type 5 and label 3 set by act are kept.
		assertEquals("登山 周日下午 5 3", fields(info(id), "act_name", "act_time", "act_type", "act_lable"));
		// The invitee me is still listed in act_member_out at index 1.
		assertEquals(me, info(id).getJSONArray("act_member_out").getJSONObject(1).get("user_id"));
	}

	@Test
	public void adminEditKeepsInviteesAndFixedRowsStayFixed() throws Exception {
		// addAdmin adds an admin to the test server. With app.isAdmin set, the organiser menu of
		// an event organised by 9999 is used.
		server.addAdmin("13800000000", "admin1");
		String b = newUser("13800000002", "p", "乙"), c = newUser("13800000003", "p", "丙");
		String id = act("9999", "爬山", b);
		app.isAdmin = true;
		NewActivityBodyUI org = detail("9999", id, 1);
		menu(org, R.id.btn_pop_set_4, "爬山 1/2");
		ActivityController<NewActivityEditUI> edit = Robolectric.buildActivity(NewActivityEditUI.class, waitForStarted(org)).setup();
		click(edit.get(), R.id.ll_act_launch_invite);
		InviteUI invite = open(InviteUI.class, waitForStarted(edit.get()));
		ExpandableListView lv = (ExpandableListView) invite.findViewById(R.id.ex_lv_invite);
		waitFor(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter all = lv.getExpandableListAdapter();
		// 已邀请的乙勾着；点丙，再把这一行复用给乙并点它
		View row = all.getChildView(0, 1, false, null, lv);
		row.performClick();
		// Passing row as convertView reuses it for b, who was invited before and must show as
		// ticked instead of carrying c's state.
		View reused = all.getChildView(0, 0, false, row, lv);
		assertEquals("乙 true", texts(reused, R.id.tv_act_yaoqing_chlild_nick) + " " + ((CheckBox) reused.findViewById(R.id.cb_act_yaoqing_chlild)).isChecked());
		// Clicking the already-invited b must not drop b: the saved list keeps b at index 1 and
		// adds c at index 2.
		reused.performClick();
		click(invite, R.id.title_ok);
		edit.pause().resume();
		click(edit.get(), R.id.btn_act_launch_submit);
		waitFor(edit.get()::isFinishing);
		JSONArray out = info(id).getJSONArray("act_member_out");
		assertEquals("3 " + b + " " + c, out.length() + " " + fields(out.getJSONObject(1), "user_id") + " " + fields(out.getJSONObject(2), "user_id"));
	}

	@Test
	public void rulesRequiredFieldsPagingEndFoundListAndRefusedJoin() throws Exception {
		String me = newUser("13800000001", "p", "甲"), b = newUser("13800000002", "p", "乙");
		app.user_id = me;
		NewActivitySetTimeUI.time = "上次发起时选的时间";
		NewActivityLaunchUI launch = open(NewActivityLaunchUI.class, new Intent());
		// A leftover static time must not prefill a new launch.
		assertEquals("", texts(launch, R.id.tv_act_launch_time));
		// 没有好友时点 ✓：同没有勾选任何人
		click(launch, R.id.ll_act_launch_invite);
		InviteUI invite = open(InviteUI.class, waitForStarted(launch));
		// bean is read by reflection, and once it is set the friend request has returned, here
		// with no friends.
		waitFor(() -> ReflectionHelpers.getField(invite, "bean") != null);
		click(invite, R.id.title_ok);
		// OK with nobody ticked closes the invite screen.
		assertTrue(invite.isFinishing());
		// The name is checked before the topic, and each empty field stops the submit with its own
		// toast.
		click(launch, R.id.btn_act_launch_submit);
		assertEquals("为活动起个好名字吧！", lastToast());
		type(launch, R.id.et_act_launch_name, "爬山");
		click(launch, R.id.btn_act_launch_submit);
		assertEquals("为活动准备个话题吧！", lastToast());
		// No event was created, so list type 1 is still empty for me.
		assertEquals(0, list(me, 1).getJSONArray("currentData").length());

		// 发现：别人的 8 个、我发起的、我受邀未参加的（共 10 个，正好一页，没有“查看更多”），不含我已参加的
		for (int i = 0; i < 8; i++)
			act(b, "别人的" + i, "");
		String mine = act(me, "我的", ""), joined = act(b, "已参加", me), full = act(b, "已满", me);
		// me joins this event, so it must drop out of the found list.
		post("manage_act", "act_id=" + joined + "&type=1&user_id=" + me);
		NewActivityMainUI main = open(NewActivityMainUI.class, new Intent());
		click(main, R.id.rb_new_activity_main_found);
		// The found list is newest first: the full event is row 0 and my own event row 1.
		waitFor(() -> adapter(main).getCount() == 10 && "已满".equals(texts(row(main, 0), R.id.tv_new_activity_item_title)));
		assertEquals("我的", texts(row(main, 1), R.id.tv_new_activity_item_title));
		// Opened from list type 3, my own event shows the manage title.
		assertEquals("管理", texts(detail(me, mine, 3), R.id.title_rect));

		// With the event marked full, the join fails with the toast and the title stays on join.
		post("manage_act", "act_id=" + full + "&type=3&user_id=" + b);
		NewActivityBodyUI invited = detail(me, full, 0);
		click(invited, R.id.title_rect);
		waitFor(() -> "操作失败".equals(lastToast()));
		assertEquals("参加活动", texts(invited, R.id.title_rect));

		// 详情没有到（活动不存在）时点发起人的管理标题：不弹菜单
		app.user_id = b;
		// The menu needs loaded detail, so no popup may appear.
		click(open(NewActivityBodyUI.class, new Intent().putExtra("act_id", 99).putExtra("type", 1)), R.id.title_rect);
		assertNull(popup());

		// 详情没有到（服务器不通）时点发现列表详情的标题、赞：不处理
		server.stop();
		NewActivityBodyUI found = open(NewActivityBodyUI.class, new Intent().putExtra("act_id", Integer.parseInt(mine)).putExtra("type", 3));
		click(found, R.id.title_rect);
		click(found, R.id.ll_new_activity_item_niunum);
		assertEquals("", texts(found, R.id.title_rect));
		restartServer();

		// 离线打开详情，联网后下拉刷新
		post("send_comment", "act_id=" + mine + "&user_id=" + me + "&comment_content=评论");
		// The screen opens offline and loads nothing. The pull after going back online brings the
		// title and the one comment.
		online(false);
		NewActivityBodyUI offline = open(NewActivityBodyUI.class, new Intent().putExtra("act_id", Integer.parseInt(mine)).putExtra("type", 1));
		online(true);
		pull(offline.findViewById(R.id.rll_new_activity_body), 1000);
		waitFor(() -> "我的".equals(texts(offline, R.id.tv_new_activity_item_title)) && count(offline, R.id.lv_new_activity_body) == 1);
	}
}
