package com.valleno.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.ui.act.NewActivityBodyUI;
import com.valleno.ui.act.ReportUI;
import com.valleno.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DynamicTest extends AppTestBase {

	String me;

	String login(String phone, String nick) throws Exception {
		me = newUser(phone, "secret1", nick);
		app.user_id = me;
		Constants.path = Environment.getExternalStorageDirectory().toString();
		XmppManager.messageListener = new XmppChatManagerListener(app);
		return me;
	}

	String act(String user, String name) throws Exception {
		return post("add_act", "user_id=" + user + "&act_type=1&act_name=" + name + "&act_topic=话题&act_time=2026-01-01 10:00"
				+ "&act_address=公园&act_desc=说明&act_lable=1&act_member=").getString("data");
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 发起人的活动详情（ActFragment 以 type 1 打开自己发起的活动） */
	NewActivityBodyUI detail(String actId) throws Exception {
		NewActivityBodyUI ui = open(NewActivityBodyUI.class, new Intent().putExtra("act_id", Integer.parseInt(actId)).putExtra("type", 1));
		waitFor(() -> text(ui.getWindow().getDecorView(), R.id.tv_new_activity_item_title).length() > 0);
		return ui;
	}

	static void shareMenu(NewActivityBodyUI ui, int item) {
		click(ui, R.id.ll_new_activity_item_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void shareToDynamicShowsInFeed() throws Exception {
		login("13800000001", "小明");
		String id = act(me, "爬山");
		NewActivityBodyUI ui = detail(id);
		shareMenu(ui, 0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已分享到动态", lastToast());
		ListView list = (ListView) open(DynamicUI.class, new Intent()).findViewById(R.id.ll_dynamic);
		waitFor(() -> list.getCount() > list.getHeaderViewsCount());
		assertEquals("爬山", text(row(list, 0), R.id.tv_new_activity_item_title));
	}

	@Test
	public void reportReachesServerWithItsActivity() throws Exception {
		login("13800000001", "小明");
		String id = act(me, "爬山");
		NewActivityBodyUI ui = detail(id);
		shareMenu(ui, 1);
		Intent next = shadowOf(ui).getNextStartedActivity();
		assertEquals(ReportUI.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("act_id"));
		ReportUI report = open(ReportUI.class, next);
		type(report, R.id.et_report_content, "虚假活动");
		click(report, R.id.btn_report_submit);
		waitFor(report::isFinishing);
		assertEquals("举报成功", lastToast());
	}

	@Test
	public void feedPagesLikesAndOpensDetail() throws Exception {
		login("13800000001", "小明");
		for (int i = 1; i <= 11; i++)
			post("dynamicShare", "user_id=" + me + "&act_id=" + act(me, "活动" + i));
		DynamicUI ui = open(DynamicUI.class, new Intent());
		ListView list = (ListView) ui.findViewById(R.id.ll_dynamic);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(11, list.getCount() - list.getHeaderViewsCount());
		TextView more = (TextView) row(list, 10).findViewById(R.id.tv_new_activity_text_item);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 11 && !(row(list, 10).findViewById(R.id.tv_new_activity_text_item) != null));
		assertEquals("活动1", text(row(list, 10), R.id.tv_new_activity_item_title));
		row(list, 0).findViewById(R.id.ll_new_activity_item_niunum).performClick();
		waitFor(() -> text(row(list, 0), R.id.tv_new_activity_item_niunum).equals("1已赞"));
		assertEquals("查看更多", text(row(list, 10), R.id.tv_new_activity_text_item));
		row(list, 0).findViewById(R.id.ll_new_activity_item).performClick();
		Intent detail = shadowOf(ui).getNextStartedActivity();
		assertEquals(NewActivityBodyUI.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("type", -1));
		post("dynamicShare", "user_id=" + me + "&act_id=" + act(me, "活动12"));
		ui.scrollRefresh();
		waitFor(() -> text(row(list, 0), R.id.tv_new_activity_item_title).equals("活动12"));
	}
}
