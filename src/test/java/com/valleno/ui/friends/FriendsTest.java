package com.valleno.ui.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.utils.Constants;

import java.util.StringJoiner;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

public class FriendsTest extends AppTestBase {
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
		touch(bar, MotionEvent.ACTION_DOWN, 0, (22.5f) * bar.getHeight() / Constants.LETTER.length);
		assertEquals("W", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_pop_friend_sb)).getText().toString());
		ListView list = main.findViewById(R.id.lv_friend_all);
		waitFor(() -> list.getFirstVisiblePosition() == 5);

		type(main, R.id.et_friend_all_content, "李");
		assertEquals("李雷 13800000004 查看", rows(main, R.id.lv_friend_all));
		View row = row(main, R.id.lv_friend_all, "李雷");
		row.performClick();
		assertEquals(li, waitForStarted(main).getStringExtra("user_id"));
		touch(row, MotionEvent.ACTION_DOWN, 200, 10);
		touch(row, MotionEvent.ACTION_UP, 100, 10);
		row.findViewById(R.id.btn_all_friends_item_del).performClick();
		waitFor(() -> !rows(main, R.id.lv_friend_all).contains("李雷") && rows(main, R.id.lv_friend_all).contains("王五"));
		assertEquals("删除好友成功", lastToast());
		assertEquals(3, post("get_all_frients", "user_id=" + me).getJSONArray("data").length());
	}

	/** 注册并以该用户登录后的状态 */
	private String login(String phone, String nick) throws Exception {
		app.user_id = newUser(phone, "secret1", nick);
		app.nick = nick;
		return app.user_id;
	}

	/** 新用户向我申请、我接受：成为好友 */
	private String friend(String phone, String nick) throws Exception {
		String id = newUser(phone, "secret1", nick);
		post("add_frients", "user_id=" + id + "&friend_id=" + me);
		post("accept_frients", "user_id=" + me + "&friend_id=" + id);
		return id;
	}

	/** 设备通讯录：姓名、号码交替 */
	private static void contacts(String... nameAndPhone) {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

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
	private static String rows(android.app.Activity a, int listId) {
		ListView list = a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		StringJoiner all = new StringJoiner("|");
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++)
			all.add(text(adapter.getView(i, null, list)));
		return all.toString();
	}

	private static View row(android.app.Activity a, int listId, String text) {
		ListView list = a.findViewById(listId);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text(v).contains(text))
				return v;
		}
		throw new AssertionError("没有这一行：" + text);
	}

	private static String text(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView t)
			return t.getText().toString();
		StringJoiner j = new StringJoiner(" ");
		for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++)
			if (!text(g.getChildAt(i)).isEmpty())
				j.add(text(g.getChildAt(i)));
		return j.toString();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}
}
