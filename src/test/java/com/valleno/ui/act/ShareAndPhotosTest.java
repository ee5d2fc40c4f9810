/*
 * Robolectric tests that drive the activity feed, the share and report menu on an activity's
 * detail screen, and the activity photo album against the test backend. Each test first calls
 * login, then creates activities and shares through post calls, opens screens with Robolectric and
 * uses waitFor to ride out their asynchronous loads. The helpers act, photos and upload talk to
 * the backend directly, so assertions can set what a screen shows against what the server stored.
 * image writes small bitmaps to emulated external storage so the folder picker, image picker and
 * uploads have real files to find.
 */
package com.valleno.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.pn.XmppChatManagerListener;
import com.valleno.pn.XmppManager;
import com.valleno.ui.act.getimg.ImgFileListActivity;
import com.valleno.ui.act.getimg.ImgsActivity;
import com.valleno.ui.chat.LookOverActivity;
import com.valleno.ui.dynamic.DynamicUI;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 动态、分享、举报与活动相册 */
public class ShareAndPhotosTest extends AppTestBase {

	/**
	 * Id of the current user as returned by newUser, spliced into every post body; only login sets
	 * it, so login must run before act, photos, upload or detail.
	 */
	String me;

	/**
	 * Registers the user, makes it the app's current user, roots Constants.path at external
	 * storage so saved images land under it, and installs a listener bound to this app; a second
	 * call (as in photoRules) switches user while the earlier user's data stays on the server.
	 */
	void login(String phone) throws Exception {
		me = newUser(phone, "secret1", "小明");
		app.user_id = me;
		Constants.path = Environment.getExternalStorageDirectory().toString();
		XmppManager.messageListener = new XmppChatManagerListener(app);
	}

	String act(String name) throws Exception {
		// Creates an activity owned by me with fixed topic, time, place and an empty member list,
		// and returns the data field as a string id; callers that need an int extra parse it.
		return post("add_act", "user_id=" + me + "&act_type=1&act_name=" + name + "&act_topic=话题&act_time=2026-01-01 10:00"
				+ "&act_address=公园&act_desc=说明&act_lable=1&act_member=").getString("data");
	}

	JSONArray photos(String actId) throws Exception {
		// The length of this array is the number of stored album photos, which tests compare
		// against the grid and album counters.
		return post("get_act_info", "act_id=" + actId + "&user_id=" + me).getJSONObject("data").getJSONArray("act_photo_list");
	}

	/** 设备上的一张小图 */
	static File image(String path, int color) throws Exception {
		// Paths are relative to the external storage root, so "Pictures/a.png" lands in the
		// Pictures folder that the folder picker lists.
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream os = new FileOutputStream(f)) {
			// The format follows the extension: ".png" gives PNG, anything else (such as "b.jpg")
			// gives JPEG at quality 90, so one folder can hold both kinds.
			b.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
		}
		return f;
	}

	/** 以应用的多文件上传把图片放进活动相册 */
	void upload(String actId, File... files) throws Exception {
		// A one-slot array lets the handler lambda pass the reply out; the callback returns true
		// only once m.obj is non-null, and waitFor blocks until then, so the upload has finished
		// before the test reads the album.
		Object[] reply = new Object[1];
		// The URL joins two string resources; parameters and files are copied into a HashMap and
		// ArrayList because Map.of and List.of give immutable collections.
		new NetUtils().requestNetMoreFile(app, 1, app.getString(R.string.service_host_address) + app.getString(R.string.send_photo_url),
				new HashMap<>(Map.of("user_id", me, "act_id", actId)), new ArrayList<>(List.of(files)), new ReturnDataOperate(),
				new Handler(Looper.getMainLooper(), m -> (reply[0] = m.obj) != null));
		waitFor(() -> reply[0] != null);
	}

	static View row(ListView list, int i) {
		// Offsetting by the header count makes i = 0 the first data row even with a
		// pull-to-refresh header; a null convertView builds a fresh row each call, so the returned
		// view is a snapshot and later state needs a new call.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View v, int id) {
		// Throws if the id is absent from the view or is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 发起人打开自己的活动详情（ActFragment 给的 type 1） */
	ActivityController<NewActivityBodyUI> detail(String actId) throws Exception {
		// The act_id extra is an int here, unlike the string extra ReportUI receives; setup() runs
		// the full create-to-resume cycle before waiting.
		ActivityController<NewActivityBodyUI> c = Robolectric.buildActivity(NewActivityBodyUI.class,
				new Intent().putExtra("act_id", Integer.parseInt(actId)).putExtra("type", 1)).setup();
		// A non-empty title is the sign that the activity details have arrived from the backend.
		waitFor(() -> text(c.get().getWindow().getDecorView(), R.id.tv_new_activity_item_title).length() > 0);
		return c;
	}

	/**
	 * In these tests item 0 shares to the feed and item 1 opens the report screen.
	 */
	static void shareMenu(NewActivityBodyUI ui, int item) {
		click(ui, R.id.ll_new_activity_item_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static void toast(String text) throws InterruptedException {
		// Toasts come from asynchronous callbacks, so this polls until the latest one has exactly
		// this text; lastToast is only read after the null check.
		waitFor(() -> ShadowToast.getLatestToast() != null && lastToast().equals(text));
	}

	@Test
	public void feedPagesLikesRefreshesAndOpensDetail() throws Exception {
		login("13800000001");
		for (int i = 1; i <= 11; i++)
			post("dynamicShare", "user_id=" + me + "&act_id=" + act("活动" + i));
		DynamicUI ui = open(DynamicUI.class, new Intent());
		ListView list = (ListView) ui.findViewById(R.id.ll_dynamic);
		// 11 data rows on the first load means ten activities plus the load-more row at index 10.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 11);
		assertEquals("查看更多", text(row(list, 10), R.id.tv_new_activity_text_item));
		row(list, 10).findViewById(R.id.tv_new_activity_text_item).performClick();
		// The count stays 11 after loading more, but index 10 no longer has a load-more label: the
		// row has become a real activity.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 11 && row(list, 10).findViewById(R.id.tv_new_activity_text_item) == null);
		assertEquals("活动1", text(row(list, 10), R.id.tv_new_activity_item_title));
		row(list, 0).findViewById(R.id.ll_new_activity_item_niunum).performClick();
		// One like turns the counter label into "1已赞".
		waitFor(() -> text(row(list, 0), R.id.tv_new_activity_item_niunum).equals("1已赞"));
		row(list, 0).findViewById(R.id.ll_new_activity_item_messnum).performClick();
		// The comment box is a PopupWindow, so it is reached through the application shadow rather
		// than the activity.
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.et_pop_set_title)).setText("同去");
		pop.findViewById(R.id.btn_pop_input).performClick();
		waitFor(() -> text(row(list, 0), R.id.tv_new_activity_item_messnum).equals("1"));
		row(list, 0).findViewById(R.id.ll_new_activity_item).performClick();
		Intent detail = shadowOf(ui).getNextStartedActivity();
		// Opening from the feed passes type 4, whereas the organiser's own entry uses type 1.
		assertEquals(4, detail.getIntExtra("type", -1));
		NewActivityBodyUI body = open(NewActivityBodyUI.class, detail);
		waitFor(() -> text(body.getWindow().getDecorView(), R.id.tv_new_activity_item_title).equals("活动11"));
		post("dynamicShare", "user_id=" + me + "&act_id=" + act("活动12"));
		// scrollRefresh reloads the first page, so the share made just above must appear at the
		// top.
		ui.scrollRefresh();
		waitFor(() -> text(row(list, 0), R.id.tv_new_activity_item_title).equals("活动12"));
	}

	@Test
	public void reportReachesServerWithItsActivity() throws Exception {
		login("13800000001");
		String id = act("爬山");
		NewActivityBodyUI ui = detail(id).get();
		shareMenu(ui, 1);
		Intent next = shadowOf(ui).getNextStartedActivity();
		assertEquals(ReportUI.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("act_id"));
		ReportUI report = open(ReportUI.class, next);
		type(report, R.id.et_report_content, "虚假活动");
		click(report, R.id.btn_report_submit);
		// Submitting finishes the screen once the server has answered, so finishing is awaited
		// before the toast is read.
		waitFor(report::isFinishing);
		assertEquals("举报成功", lastToast());
	}

	@Test
	public void uploadPicksPhotosFromTheDevice() throws Exception {
		login("13800000001");
		String id = act("爬山");
		image("Pictures/a.png", 0xFFFF0000);
		image("Pictures/b.jpg", 0xFF00FF00);
		ActivityController<NewActivityBodyUI> c = detail(id);
		GridView grid = (GridView) c.get().findViewById(R.id.gv_new_activity_body_img);
		// The last grid cell is the add cell; clicking it starts the folder picker.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		ImgFileListActivity folders = open(ImgFileListActivity.class, shadowOf(c.get()).getNextStartedActivity());
		ListView lv = (ListView) folders.findViewById(R.id.listView1);
		assertEquals("Pictures", text(lv.getAdapter().getView(0, null, lv), R.id.filename_textview));
		// Both images written above count toward the Pictures folder, whatever their format.
		assertEquals("2张", text(lv.getAdapter().getView(0, null, lv), R.id.filecount_textview));
		lv.performItemClick(null, 0, 0);
		ImgsActivity picker = open(ImgsActivity.class, shadowOf(folders).getNextStartedActivity());
		GridView imgs = (GridView) picker.findViewById(R.id.gridView1);
		imgs.getAdapter().getView(0, null, imgs).performClick();
		imgs.getAdapter().getView(1, null, imgs).performClick();
		// Each tap on a picker cell selects it, and the send button label carries the running
		// count.
		assertEquals("已选择(2)张", text(picker.getWindow().getDecorView(), R.id.button3));
		click(picker, R.id.button3);
		// Cycles the detail back to the foreground as when returning from the picker; the grid
		// then has to show three cells, the two photos plus the add cell.
		c.pause().stop().restart().start().resume();
		waitFor(() -> grid.getCount() == 3);
		assertEquals(2, photos(id).length());
	}

	@Test
	public void albumPagesSavesAndOrganiserDeletes() throws Exception {
		login("13800000001");
		String id = act("爬山");
		upload(id, image("Pictures/a.png", 0xFFFF0000), image("Pictures/b.png", 0xFF0000FF));
		NewActivityBodyUI ui = detail(id).get();
		GridView grid = (GridView) ui.findViewById(R.id.gv_new_activity_body_img);
		waitFor(() -> grid.getCount() == 3);
		// Position 1 is the second photo, so the album opens at "2/2".
		grid.performItemClick(null, 1, 1);
		NewActivityLookImgUI album = open(NewActivityLookImgUI.class, shadowOf(ui).getNextStartedActivity());
		waitFor(() -> text(album.getWindow().getDecorView(), R.id.tv_photo_num).equals("2/2"));
		String second = photos(id).getJSONObject(1).getString("photo_url");
		click(album, R.id.download);
		toast("图片已成功保存到相册");
		// The saved file name is the photo URL with every character other than a letter, digit,
		// underscore or dot removed.
		assertTrue(new File(Constants.path + "/DCIM/Camera", second.replaceAll("[^\\w.]", "")).length() > 0);
		click(album, R.id.delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(confirm).getMessage().toString());
		// Only the positive button deletes; the counter then drops to "1/1" and the server keeps
		// just the other photo.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		assertEquals("1/1", text(album.getWindow().getDecorView(), R.id.tv_photo_num));
		assertEquals(1, photos(id).length());
		assertTrue(!photos(id).getJSONObject(0).getString("photo_url").equals(second));
	}

	@Test
	public void bigChatImageSavesAndUploadsToTheAlbum() throws Exception {
		login("13800000001");
		String id = act("爬山");
		String url = "http://localhost:8089/files/f7.png";
		// The cache file is named from the URL by the same character filter and written before the
		// viewer opens, so the viewer has a local copy to save and upload.
		image("com.valleno/image/chat/" + url.replaceAll("[^\\w.]", ""), 0xFF00FFFF);
		// showUpload is static, so it has to be set before the viewer opens; photoRules sets it
		// false to check the opposite case.
		LookOverActivity.showUpload = true;// 发起人的活动详情（type 1）留下的值
		LookOverActivity look = open(LookOverActivity.class, new Intent().putExtra("act_id", id).putExtra("img_path", url));
		click(look, R.id.download);
		toast("图片已成功保存到相册");
		// The test expects this fixed file name in the camera folder for the URL above.
		assertTrue(new File(Constants.path + "/DCIM/Camera/089filesf7.png").length() > 0);
		click(look, R.id.upload);
		toast("图片上传活动相册成功");
		assertEquals(1, photos(id).length());
	}

	@Test
	public void shareReportAndFeedRules() throws Exception {
		login("13800000001");
		String id = act("爬山");
		NewActivityBodyUI ui = detail(id).get();
		shareMenu(ui, 0);
		toast("已分享到动态");
		shareMenu(ui, 0);
		toast("您已分享过该活动");
		shareMenu(ui, 1);
		ReportUI report = open(ReportUI.class, shadowOf(ui).getNextStartedActivity());
		click(report, R.id.btn_report_submit);
		assertEquals("举报内容不能为空", lastToast());
		// Together with the activity shared from the menu above, these ten shares give the eleven
		// feed items that need a second page.
		for (int i = 2; i <= 11; i++)
			post("dynamicShare", "user_id=" + me + "&act_id=" + act("活动" + i));
		ListView list = (ListView) open(DynamicUI.class, new Intent()).findViewById(R.id.ll_dynamic);
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() == 11);
		// With the backend down the load-more request fails, and the row has to go back to showing
		// its load-more label.
		server.stop();
		row(list, 10).findViewById(R.id.tv_new_activity_text_item).performClick();
		waitFor(() -> "查看更多".equals(text(row(list, 10), R.id.tv_new_activity_text_item)));
		restartServer();
		row(list, 10).findViewById(R.id.tv_new_activity_text_item).performClick();
		waitFor(() -> row(list, 10).findViewById(R.id.tv_new_activity_text_item) == null);
		// The oldest activity, the one shared from the menu, is the one the second page brings in.
		assertEquals("爬山", text(row(list, 10), R.id.tv_new_activity_item_title));

		// 下拉刷新时服务器不通、或离线：刷新头收起，再下拉照常刷新
		View progress = list.findViewById(R.id.head_progressBar);
		server.stop();
		ActTest.pull(list, 1000);
		waitFor(() -> progress.getVisibility() == View.GONE);
		restartServer();
		ActTest.online(false);
		ActTest.pull(list, 1000);
		// Checked without waiting: with no network the header must already be hidden when the pull
		// returns.
		assertEquals(View.GONE, progress.getVisibility());
		ActTest.online(true);
		post("dynamicShare", "user_id=" + me + "&act_id=" + act("最新"));
		// After going back online, a normal pull must refresh again and show the newest share.
		ActTest.pull(list, 1000);
		waitFor(() -> text(row(list, 0), R.id.tv_new_activity_item_title).equals("最新"));
	}

	@Test
	public void photoRules() throws Exception {
		login("13800000001");
		String id = act("爬山");
		for (int i = 0; i < 10; i++)
			image("Pictures/p" + i + ".png", 0xFF000000 + i);
		ImgFileListActivity folders = open(ImgFileListActivity.class, new Intent());
		((ListView) folders.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		ImgsActivity picker = open(ImgsActivity.class, shadowOf(folders).getNextStartedActivity());
		GridView imgs = (GridView) picker.findViewById(R.id.gridView1);
		for (int i = 0; i < 10; i++)
			imgs.getAdapter().getView(i, null, imgs).performClick();
		assertEquals("你最多只能选择9张照片", lastToast());
		// filelist is static on ImgsActivity; the tenth tap is refused with a toast, so only nine
		// paths stay selected.
		assertEquals(9, ImgsActivity.filelist.size());
		upload(id, image("Pictures/a.png", 0xFFFF0000));
		// Switches to a second user; id still names the first user's activity, so the album is
		// seen by a non-organiser.
		login("13800000002");
		NewActivityLookImgUI album = open(NewActivityLookImgUI.class, new Intent().putExtra("act_id", Integer.parseInt(id)));
		waitFor(() -> text(album.getWindow().getDecorView(), R.id.tv_photo_num).equals("1/1"));
		// The delete button is hidden for anyone but the organiser.
		assertEquals(View.GONE, album.findViewById(R.id.delete).getVisibility());
		LookOverActivity.showUpload = false;
		LookOverActivity look = open(LookOverActivity.class, new Intent().putExtra("act_id", id).putExtra("img_path", "x.png"));
		assertEquals(View.GONE, look.findViewById(R.id.upload).getVisibility());
	}
}
