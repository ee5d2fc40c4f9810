/*
 * Tests AddressListUI with a fake contacts provider registered under the ContactsContract
 * authority. The first test registers two users and lists two device contacts. The contact whose
 * number has an account must offer add, and the other must offer invite. Add must send a friend
 * request the server can see, and invite must toast success. The second test makes the server's
 * check_install endpoint fail and expects a failure toast and a closed progress dialog.
 */
package com.valleno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valleno.AppTestBase;
import com.valleno.R;
import com.valleno.utils.Constants;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AddressListTest extends AppTestBase {

	/** 设备的通讯录：按 Constants.PHONES_PROJECTION 的列给出各行 */
	static class Contacts extends ContentProvider {
		/**
		 * Columns come from PHONES_PROJECTION. The same cursor is returned for every query,
		 * whatever the selection.
		 */
		final MatrixCursor rows = new MatrixCursor(Constants.PHONES_PROJECTION);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsWithAccountsShowAddOthersInvite() throws Exception {
		String me = newUser("13800000001", "secret1", "小明");
		String friend = newUser("13800000002", "secret2", "小红");
		Contacts contacts = new Contacts();
		// Values follow the projection's column order. The numbers carry spaces, a country prefix
		// and dashes, which the screen shows as plain digits.
		contacts.rows.addRow(new Object[] { "王五", "139 0000 0009", 0, 1 });
		contacts.rows.addRow(new Object[] { "红红", "+86 138-0000-0002", 0, 2 });
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
		app.user_id = me;

		AddressListUI screen = open(AddressListUI.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.lv_address_list);
		waitFor(() -> list.getAdapter() != null);
		// By the time the adapter is set, the progress dialog has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		View red = adapter.getView(0, null, list), wang = adapter.getView(1, null, list);
		assertEquals("红红", ((TextView) red.findViewById(R.id.tv_friend_add_item_name)).getText().toString());
		assertEquals(View.VISIBLE, red.findViewById(R.id.tv_friend_add_item_add).getVisibility());
		assertEquals(View.GONE, red.findViewById(R.id.tv_friend_add_item_invite).getVisibility());
		assertEquals("13900000009", ((TextView) wang.findViewById(R.id.tv_friend_add_item_phone)).getText().toString());
		assertEquals(View.VISIBLE, wang.findViewById(R.id.tv_friend_add_item_invite).getVisibility());

		red.findViewById(R.id.tv_friend_add_item_add).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && "操作成功".equals(lastToast()));
		// Asking the server as the friend with an empty phone list returns me first in checkdata,
		// which shows the add request arrived.
		assertEquals(me, post("add_frients_list", "user_id=" + friend + "&phone_list=[]").getJSONObject("data")
				.getJSONArray("checkdata").getJSONObject(0).getString("user_id"));
		// Both actions toast the same text, so a rising toast count is what shows the invite
		// answered.
		int shown = ShadowToast.shownToastCount();
		wang.findViewById(R.id.tv_friend_add_item_invite).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("操作成功", lastToast());
	}

	@Test
	public void failedUploadClosesTheProgressDialog() throws Exception {
		HttpServer http = ReflectionHelpers.getField(server, "http");
		// This handler is registered on the server's HttpServer for check_install and always
		// replies with status 0 and an info message.
		http.createContext("/api/check_install", ex -> {
			byte[] reply = "{\"status\":0,\"info\":\"服务器繁忙\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		// An empty provider is enough, because the upload itself fails.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		open(AddressListUI.class, new Intent());
		waitFor(() -> ShadowToast.getLatestToast() != null && "导入通讯录失败".equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
