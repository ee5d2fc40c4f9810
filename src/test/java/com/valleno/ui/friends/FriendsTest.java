/*
 * Robolectric tests of the friends screens: the all-friends list with letter index and search, the
 * add-friend tab built from device contacts, friend groups, a friend's profile, the admin view,
 * offline behaviour and row recycling. Fixtures go through the backend with post and newUser;
 * device contacts come from a fake ContactsContract provider registered by contacts(), and network
 * state is switched through the ConnectivityManager shadow. Assertions compare list rows as text:
 * rows() flattens each row's visible TextViews depth-first, joined by a space within a row and "|"
 * between rows, so one expected string spells out section headers, names, numbers and button
 * labels in order. login must run first, because friend() uses me.
 */
package com.valleno.ui.friends;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.db.operate.FriendsDBOpenHelper;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.ui.act.NewActivityBodyUI;
import com.valleno.utils.Constants;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FriendsTest extends AppTestBase {
	/**
	 * Set by login at the start of each test; friend() sends requests to this user.
	 */
	private String me;

	@Test
	public void friendsListSortsSearchesDeletesAndOpens() throws Exception {
		me = login("13800000001", "小明");
		String li = friend("13800000004", "李雷");
		friend("13800000002", "王五");
		friend("13800000003", "alice");
		friend("13800000005", "9号");
		newUser("13800000006", "secret1", "赵六");
		// 同一联系人的两个号码，只有第二个已注册
		contacts("老王", "13900000000", "老王", "138 0000 0002");
		FriendsMainUI main = open(FriendsMainUI.class, new Intent());
		// 通讯录由“添加好友”页读入并存下，回到好友页时联系人姓名标在昵称旁
		click(main, R.id.rb_friend_main_add);
		waitFor(() -> rows(main, R.id.lv_friend_add).contains("老王"));
		click(main, R.id.rb_friend_main_all);
		waitFor(() -> rows(main, R.id.lv_friend_all).contains("李雷"));
		assertEquals("A|alice 13800000003 查看|L|李雷 13800000004 查看|W|王五 (老王) 13800000002 查看|#|9号 13800000005 查看",
				rows(main, R.id.lv_friend_all));

		View bar = main.findViewById(R.id.msb_friend_all);
		// y is the middle of slot 22 out of Constants.LETTER.length slots of the bar's height; the
		// popup must name "W" and the list must jump to that section.
		touch(bar, MotionEvent.ACTION_DOWN, 0, (22.5f) * bar.getHeight() / Constants.LETTER.length);
		assertEquals("W", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_pop_friend_sb)).getText().toString());
		ListView list = main.findViewById(R.id.lv_friend_all);
		waitFor(() -> list.getFirstVisiblePosition() == 5);

		type(main, R.id.et_friend_all_content, "李");
		// Search narrows the list to the single matching friend.
		assertEquals("李雷 13800000004 查看", rows(main, R.id.lv_friend_all));
		View row = row(main, R.id.lv_friend_all, "李雷");
		row.performClick();
		assertEquals(li, waitForStarted(main).getStringExtra("user_id"));
		// A horizontal swipe reveals the row's delete button.
		swipe(row);
		row.findViewById(R.id.btn_all_friends_item_del).performClick();
		waitFor(() -> !rows(main, R.id.lv_friend_all).contains("李雷") && rows(main, R.id.lv_friend_all).contains("王五"));
		assertEquals("删除好友成功", lastToast());
		// Four friends were added and one deleted, leaving three on the server.
		assertEquals(3, post("get_all_frients", "user_id=" + me).getJSONArray("data").length());
	}

	@Test
	public void addTabAcceptsAddsInvitesWithNotices() throws Exception {
		me = login("13800000001", "小明");
		String bob = newUser("13800000002", "secret1", "Bob");
		String chen = newUser("13800000003", "secret1", "陈晨");
		post("add_frients", "user_id=" + bob + "&friend_id=" + me);
		contacts("老白", "13800000002", "陈同学", "13800000003", "大卫", "13900000009");
		List<String> inB = new CopyOnWriteArrayList<>(), inC = new CopyOnWriteArrayList<>();
		// Raw XMPP connections for the two other users; their inboxes collect the notices the app
		// sends.
		XMPPConnection b = peer(bob, inB), c = peer(chen, inC);
		// 应用的推送服务（TabUI 存入账号后由服务连接）
		app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0).edit().putString(Constants.XMPP_USERNAME, me)
				.putString(Constants.XMPP_PASSWORD, XMPP_PASSWORD).commit();
		XmppManager.messageListener = new XmppChatManagerListener(app);
		XmppManager xmpp = new XmppManager(app);
		// The manager is connected directly, so the app receives the notice that lights the dot.
		xmpp.connect();
		FriendsMainUI main = open(FriendsMainUI.class, new Intent());
		View dot = main.findViewById(R.id.iv_friend_main_dian);
		// Bob 的应用发出的好友请求通知：朋友页亮起红点，切到添加好友页后消去
		b.getChatManager().createChat(me + "@" + b.getServiceName(), null).sendMessage("{\"msg_type\":2,\"msg_friend_type\":0,\"nick\":\"Bob\"}");
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		click(main, R.id.rb_friend_main_add);
		waitFor(() -> rows(main, R.id.lv_friend_add).contains("大卫"));
		assertEquals(View.GONE, dot.getVisibility());
		// Sections in order: pending requests with their count, registered contacts who are not
		// friends, then letter sections for unregistered contacts with an invite button.
		assertEquals("等待验证的好友(1)|Bob 13800000002 接受|通讯录(1)|陈晨 (陈同学) 13800000003 添加|D|(大卫) 13900000009 邀请",
				rows(main, R.id.lv_friend_add));

		row(main, R.id.lv_friend_add, "陈晨").findViewById(R.id.tv_friend_add_item_add).performClick();
		// Adding puts the row into a waiting state and sends the contact a type 0 notice.
		waitFor(() -> rows(main, R.id.lv_friend_add).contains("等待对方同意") && notice(inC, 0));
		row(main, R.id.lv_friend_add, "Bob").findViewById(R.id.tv_friend_add_item_accept).performClick();
		// Accepting removes the row, sends a type 1 notice, and makes that user a friend on the
		// server.
		waitFor(() -> !rows(main, R.id.lv_friend_add).contains("Bob") && notice(inB, 1));
		assertEquals("操作成功", lastToast());
		assertEquals(bob, post("get_all_frients", "user_id=" + me).getJSONArray("data").getJSONObject(0).getString("user_id"));
		// The invite toast has the same text as the accept toast, so clearing it lets the wait
		// below see a new one.
		ShadowToast.reset();
		row(main, R.id.lv_friend_add, "大卫").findViewById(R.id.tv_friend_add_item_invite).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("操作成功", lastToast());

		type(main, R.id.et_friend_add_content, "陈");
		// The waiting state lasts after the search filter is applied.
		assertEquals("陈晨 (陈同学) 13800000003 等待对方同意", rows(main, R.id.lv_friend_add));
	}

	@Test
	public void groupsCreateOpenRemoveAddAndDelete() throws Exception {
		me = login("13800000001", "小明");
		friend("13800000002", "王五");
		friend("13800000004", "李雷");
		friend("13800000003", "alice");
		ActivityController<FriendsMainUI> mainCtl = Robolectric.buildActivity(FriendsMainUI.class).setup();
		FriendsMainUI main = mainCtl.get();
		click(main, R.id.rb_friend_main_group);
		waitFor(() -> main.findViewById(R.id.btn_freind_group_create) != null);
		click(main, R.id.btn_freind_group_create);
		CreateGroupFriendsUI create = open(CreateGroupFriendsUI.class, waitForStarted(main));
		waitFor(() -> rows(create, R.id.lv_friend_group_create).contains("alice"));
		row(create, R.id.lv_friend_group_create, "王五").findViewById(R.id.cb_all_friends_item).performClick();
		row(create, R.id.lv_friend_group_create, "李雷").findViewById(R.id.cb_all_friends_item).performClick();
		// Drains the main looper after the ticks so that work posted by the checkboxes runs before
		// the name is typed and saved.
		shadowOf(getMainLooper()).idle();
		type(create, R.id.et_friend_group_create_name, "同事");
		click(create, R.id.btn_friend_group_create_save);
		waitFor(create::isFinishing);
		assertEquals("创建分组成功", lastToast());
		// pause and resume make the group tab show the group just created.
		mainCtl.pause().resume();
		waitFor(() -> rows(main, R.id.lv_freind_group).equals("同事 查看"));

		row(main, R.id.lv_freind_group, "同事").performClick();
		ActivityController<FriendGroupListUI> groupCtl = Robolectric.buildActivity(FriendGroupListUI.class, waitForStarted(main)).setup();
		FriendGroupListUI group = groupCtl.get();
		waitFor(() -> rows(group, R.id.lv_friend_group_list).equals("王五 13800000002 查看|李雷 13800000004 查看"));
		View li = row(group, R.id.lv_friend_group_list, "李雷");
		swipe(li);
		li.findViewById(R.id.btn_all_friends_item_del).performClick();
		waitFor(() -> rows(group, R.id.lv_friend_group_list).equals("王五 13800000002 查看"));
		assertEquals("移除好友成功", lastToast());

		click(group, R.id.ll_friend_group_list);
		FriendGroupAddUI add = open(FriendGroupAddUI.class, waitForStarted(group));
		// The add page lists only friends not already in the group.
		waitFor(() -> rows(add, R.id.lv_friend_group_add).equals("李雷 13800000004|alice 13800000003"));
		row(add, R.id.lv_friend_group_add, "alice").findViewById(R.id.cb_all_friends_item).performClick();
		shadowOf(getMainLooper()).idle();
		click(add, R.id.title_ok);
		waitFor(add::isFinishing);
		assertEquals("分组添加好友成功", lastToast());
		groupCtl.pause().resume();
		waitFor(() -> rows(group, R.id.lv_friend_group_list).equals("王五 13800000002 查看|alice 13800000003 查看"));

		View row = row(main, R.id.lv_freind_group, "同事");
		swipe(row);
		row.findViewById(R.id.btn_group_frients_item_del).performClick();
		waitFor(() -> rows(main, R.id.lv_freind_group).isEmpty());
		assertEquals("删除分组成功", lastToast());
		// One entry remains on the server after the created group is deleted.
		assertEquals(1, post("get_friend_group", "user_id=" + me).getJSONArray("data").length());
	}

	@Test
	public void profileShowsFieldsPagesLikesCommentsAndOpens() throws Exception {
		me = login("13800000001", "小明");
		String wang = friend("13800000002", "王五");
		post("updata_user_info", "user_id=" + wang + "&sex=0&email=w@a.cn&job=教师&school=北大&address=北京&birthday=1990-01-01&desc=你好");
		for (int i = 1; i <= 11; i++)
			post("add_act", "user_id=" + wang + "&act_type=1&act_name=活动" + i + "&act_time=周六&act_address=公园&act_desc=散步&act_topic=周末&act_lable=1&act_member=");
		FriendsInfoUI info = open(FriendsInfoUI.class, new Intent().putExtra("user_id", wang));
		int list = R.id.lv_friend_info;
		waitFor(() -> rows(info, list).endsWith("查看更多"));
		// 12 rows: the profile row, the first ten activities and the load-more row.
		assertEquals(12, rows(info, list).split("\\|").length);
		View top = row(info, list, "教师");
		assertTrue(text(top), text(top).contains("13800000002") && text(top).contains("北大"));
		// sex=0 makes the profile show the sex_woman drawable.
		assertEquals(R.drawable.sex_woman, shadowOf(((ImageView) top.findViewById(R.id.iv_friend_info_sex)).getDrawable()).getCreatedFromResId());

		row(info, list, "查看更多").findViewById(R.id.tv_new_activity_text_item).performClick();
		// Still 12 rows after loading more: the profile row plus all eleven activities, with no
		// load-more row.
		waitFor(() -> rows(info, list).split("\\|").length == 12 && rows(info, list).contains("活动1 "));
		row(info, list, "活动11").findViewById(R.id.ll_new_activity_item_niunum).performClick();
		waitFor(() -> text(row(info, list, "活动11")).contains("1已赞"));
		assertEquals("赞成功", lastToast());
		// 重新载入第一页：不重复，仍可查看更多
		assertTrue(rows(info, list).split("\\|").length == 12 && rows(info, list).endsWith("查看更多"));

		row(info, list, "活动11").findViewById(R.id.ll_new_activity_item_messnum).performClick();
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.et_pop_set_title)).setText("一起去");
		pop.findViewById(R.id.btn_pop_input).performClick();
		waitFor(() -> text(row(info, list, "活动11")).endsWith("1已赞 0 1"));

		View act = row(info, list, "活动11");
		act.findViewById(R.id.ll_new_activity_item_imgnum).performClick();
		// The photo counter opens the album with that activity's id as an int extra.
		assertEquals(11, waitForStarted(info).getIntExtra("act_id", 0));
		act.performClick();
		assertEquals(NewActivityBodyUI.class.getName(), waitForStarted(info).getComponent().getClassName());
	}

	@Test
	public void rulesOfSearchSelfPicksStrangersAndAdmin() throws Exception {
		me = login("13800000001", "小明");
		String wang = friend("13800000002", "王五");
		String zhao = newUser("13800000006", "secret1", "赵六");
		// A contact holding the user's own number makes the add tab list the user, so the self-add
		// rule can be hit.
		contacts("我", "13800000001");
		FriendsMainUI main = open(FriendsMainUI.class, new Intent());
		waitFor(() -> rows(main, R.id.lv_friend_all).contains("王五"));
		click(main, R.id.tv_friend_all_search);
		assertEquals("搜索内容不能为空", lastToast());
		click(main, R.id.rb_friend_main_add);
		waitFor(() -> rows(main, R.id.lv_friend_add).contains("小明 (我)"));
		click(main, R.id.tv_friend_add_search);
		assertEquals("搜索内容不能为空", lastToast());
		row(main, R.id.lv_friend_add, "(我)").findViewById(R.id.tv_friend_add_item_add).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("不能添加本人为好友", lastToast());

		click(open(CreateGroupFriendsUI.class, new Intent()), R.id.btn_friend_group_create_save);
		assertEquals("分组名称不能为空", lastToast());
		post("add_group", "user_id=" + me + "&gname=同事&group_member=");
		// Index 1 is the group just created here.
		String group = post("get_friend_group", "user_id=" + me).getJSONArray("data").getJSONObject(1).getString("f_g_id");
		FriendGroupAddUI add = open(FriendGroupAddUI.class, new Intent().putExtra("f_g_id", group));
		waitFor(() -> rows(add, R.id.lv_friend_group_add).contains("王五"));
		click(add, R.id.title_ok);
		assertEquals("您未选中需要添加的好友", lastToast());

		// 非好友的资料不显示电话；没有活动时不显示“查看更多”
		FriendsInfoUI info = open(FriendsInfoUI.class, new Intent().putExtra("user_id", zhao));
		waitFor(() -> rows(info, R.id.lv_friend_info).startsWith("赵六") && !rows(info, R.id.lv_friend_info).contains("查看更多"));
		assertFalse(rows(info, R.id.lv_friend_info).contains("13800000006"));

		// 管理员（用户 9999）看到全部用户
		server.addAdmin("13800000000", "admin1");
		app.user_id = "9999";
		app.isAdmin = true;
		FriendsMainUI admin = open(FriendsMainUI.class, new Intent());
		waitFor(() -> rows(admin, R.id.lv_friend_all).contains("赵六"));
		// The admin list holds every registered user, the user named by the contact included, and
		// the add tab is hidden.
		assertEquals("W|王五 13800000002 查看|X|小明 (我) 13800000001 查看|Z|赵六 13800000006 查看", rows(admin, R.id.lv_friend_all));
		assertEquals(View.GONE, admin.findViewById(R.id.rb_friend_main_add).getVisibility());
		// 管理员删除一个好友后，重新列出的仍是全部用户（含新注册的）
		post("add_frients", "user_id=" + wang + "&friend_id=9999");
		post("accept_frients", "user_id=9999&friend_id=" + wang);
		newUser("13800000007", "secret1", "钱七");
		View row = row(admin, R.id.lv_friend_all, "王五");
		swipe(row);
		row.findViewById(R.id.btn_all_friends_item_del).performClick();
		// Deleting makes the admin list reload all users, so one registered after the first load
		// appears.
		waitFor(() -> rows(admin, R.id.lv_friend_all).contains("钱七"));
		assertEquals("删除好友成功", lastToast());
	}

	@Test
	public void offlineStartThenSearchPullDownAndFailedReload() throws Exception {
		me = login("13800000001", "小明");
		String wang = friend("13800000002", "王五");
		// null marks the network offline; the old value is kept to put the network back.
		NetworkInfo online = network(null);
		FriendsMainUI main = open(FriendsMainUI.class, new Intent());
		type(main, R.id.et_friend_all_content, "王");
		type(main, R.id.et_friend_all_content, "");
		network(online);
		pull(main.findViewById(R.id.lv_friend_all));
		waitFor(() -> rows(main, R.id.lv_friend_all).equals("W|王五 13800000002 查看"));

		network(null);
		FriendsInfoUI info = open(FriendsInfoUI.class, new Intent().putExtra("user_id", wang));
		network(online);
		ListView list = info.findViewById(R.id.lv_friend_info);
		pull(list);
		waitFor(() -> rows(info, R.id.lv_friend_info).startsWith("王五"));
		// 后台不可达时下拉：刷新头收起
		server.stop();
		for (ListView l : new ListView[] { list, main.findViewById(R.id.lv_friend_all) }) {
			pull(l);
			// Position 0 of the adapter is the pull header, which holds the progress bar.
			View progress = l.getAdapter().getView(0, null, l).findViewById(R.id.head_progressBar);
			assertEquals(View.VISIBLE, progress.getVisibility());
			waitFor(() -> progress.getVisibility() == View.GONE);
		}
		restartServer();
	}

	@Test
	public void recreatedScreenKeepsOneTabThatSearchesOffline() throws Exception {
		me = login("13800000001", "小明");
		newUser("13800000003", "secret1", "陈晨");
		contacts("陈同学", "13800000003");
		ActivityController<FriendsMainUI> ctl = Robolectric.buildActivity(FriendsMainUI.class).setup();
		// 在好友页、再在断网的添加好友页旋转屏幕
		ctl.recreate();
		click(ctl.get(), R.id.rb_friend_main_add);
		waitFor(() -> rows(ctl.get(), R.id.lv_friend_add).contains("陈晨"));
		network(null);
		FriendsMainUI main = ctl.recreate().get();
		type(main, R.id.et_friend_add_content, "陈");
		type(main, R.id.et_friend_add_content, "");
		// One child in the frame means the recreated screen did not stack a second fragment.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.fl_friend_main_layout)).getChildCount());
	}

	@Test
	public void groupPickRowsScrolledShowTheirOwnTickNameAndPhoto() throws Exception {
		me = login("13800000001", "小明");
		String li = friend("13800000002", "李雷");
		for (int i = 10; i < 25; i++)
			friend("138000000" + i, "好友" + i);
		// Stores a local name for the first friend's number in the app's friends database.
		new FriendsDBOpenHelper(app).insert("13800000002", "老李");
		Constants.path = Environment.getExternalStorageDirectory().toString();
		// 李雷的头像：后台上的一张图片
		Object store = ReflectionHelpers.getField(server, "store");
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", ((Path) ReflectionHelpers.getField(store, "dir")).resolve("li.png").toFile());
		Object user = ((Map<?, ?>) ReflectionHelpers.getField(store, "users")).get(li);
		((Map<String, String>) ReflectionHelpers.getField(user, "fields")).put("user_pic", "http://localhost:" + server.port() + "/files/li.png");
		CreateGroupFriendsUI create = open(CreateGroupFriendsUI.class, new Intent());
		ListView list = create.findViewById(R.id.lv_friend_group_create);
		// Waits until the first row's photo has been replaced by a downloaded bitmap.
		waitFor(() -> list.getChildCount() > 0 && photo(list.getChildAt(0)) instanceof BitmapDrawable);
		list.getChildAt(0).findViewById(R.id.cb_all_friends_item).performClick();
		// 向上划过一屏多：移出的行用于新出现的行
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(60);
			shadowOf(getMainLooper()).idle();
		}
		// The first visible position must exceed the child count, so none of the first rows is
		// still on screen.
		assertTrue(list.getFirstVisiblePosition() > list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Position p holds 好友(p+9): p = 1 is 好友10 and p = 15 is 好友24, since position 0 is the
			// friend with the photo.
			int n = 9 + list.getFirstVisiblePosition() + i;
			assertEquals("好友" + n + " 138000000" + n, text(row));
			assertFalse(((CheckBox) row.findViewById(R.id.cb_all_friends_item)).isChecked());
			assertEquals(R.drawable.photo_default, shadowOf(photo(row)).getCreatedFromResId());
		}
		list.setSelection(0);
		shadowOf(getMainLooper()).idle();
		// Back at the top, the first row still shows its tick.
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_all_friends_item)).isChecked());
	}

	/** 注册并以该用户登录后的状态 */
	private String login(String phone, String nick) throws Exception {
		// Sets the app identity but not me; callers assign the returned id to me.
		app.user_id = newUser(phone, "secret1", nick);
		app.nick = nick;
		return app.user_id;
	}

	/** 新用户向我申请、我接受：成为好友 */
	private String friend(String phone, String nick) throws Exception {
		// The new user asks and me accepts, so the friendship exists on both sides; me must
		// already be set.
		String id = newUser(phone, "secret1", nick);
		post("add_frients", "user_id=" + id + "&friend_id=" + me);
		post("accept_frients", "user_id=" + me + "&friend_id=" + id);
		return id;
	}

	/** 设置当前网络（null 为断网），返回原来的 */
	private NetworkInfo network(NetworkInfo info) {
		// Returns the previous info so a test can restore the network later; null means no active
		// network.
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo old = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return old;
	}

	private static Drawable photo(View row) {
		return ((ImageView) row.findViewById(R.id.iv_all_friends_item_photo)).getDrawable();
	}

	/** 下拉列表并松开 */
	private static void pull(View list) {
		// One DOWN, a single MOVE from y 10 to 2000 and an UP, all at x 10.
		touch(list, MotionEvent.ACTION_DOWN, 10, 10);
		touch(list, MotionEvent.ACTION_MOVE, 10, 2000);
		touch(list, MotionEvent.ACTION_UP, 10, 2000);
	}

	/** inbox 中有小明发来的好友通知（0 请求，1 接受） */
	private static boolean notice(List<String> inbox, int type) {
		// Matches substrings of the raw JSON, so it relies on the exact key order and spacing of
		// the app's notice and on the sender's nick.
		return inbox.stream().anyMatch(b -> b.contains("\"msg_type\":2,\"msg_friend_type\":" + type) && b.contains("\"nick\":\"小明\""));
	}

	/** 设备通讯录：姓名、号码交替 */
	private static void contacts(String... nameAndPhone) {
		// Replaces any provider for the ContactsContract authority, so the next query sees only
		// these pairs.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			// Ignores uri, selection and order: every pair becomes one row, filling the caller's
			// projection positionally with name, number, 0 and the array index i (0, 2, 4, ...),
			// so a projection of another width makes addRow throw.
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(projection);
				for (int i = 0; i < nameAndPhone.length; i += 2)
					c.addRow(new Object[] { nameAndPhone[i], nameAndPhone[i + 1], 0, i });
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** 列表各行（不含下拉头）的可见文字：行内以空格、行间以 | 相连 */
	private static String rows(Activity a, int listId) {
		ListView list = a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		StringJoiner all = new StringJoiner("|");
		// Positions start after the header count because the list's adapter includes header views;
		// a list with no adapter gives the empty string.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++)
			all.add(text(adapter.getView(i, null, list)));
		return all.toString();
	}

	/** 含该文字的第一行 */
	private static View row(Activity a, int listId, String text) {
		ListView list = a.findViewById(listId);
		// Has no end bound, so text that no row contains runs past the adapter's last position;
		// the matching row is built a second time to be returned.
		for (int i = list.getHeaderViewsCount();; i++)
			if (text(list.getAdapter().getView(i, null, list)).contains(text))
				return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v) {
		// Hidden views count as empty, so buttons a row hides never show up in expected strings.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Covers TextView subclasses too, such as buttons and checkboxes, by their text.
		if (v instanceof TextView t)
			return t.getText().toString();
		StringJoiner j = new StringJoiner(" ");
		// The loop runs only for a ViewGroup; other views yield "". Empty children are skipped, so
		// a row like "王五 (老王) 13800000002 查看" has no double spaces.
		for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++)
			if (!text(g.getChildAt(i)).isEmpty())
				j.add(text(g.getChildAt(i)));
		return j.toString();
	}

	/** 横向划过一行 */
	private static void swipe(View row) {
		// A 100-pixel leftward move sent as only DOWN and UP, with no MOVE between.
		touch(row, MotionEvent.ACTION_DOWN, 200, 10);
		touch(row, MotionEvent.ACTION_UP, 100, 10);
	}

	private static void touch(View v, int action, float x, float y) {
		// Both down and event times are the current uptime, unlike ChatTest's touch, which uses 0.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
