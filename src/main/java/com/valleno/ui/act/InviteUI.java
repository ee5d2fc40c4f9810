/*
 * Lets the user pick friends to invite to an activity, then stores the picked user ids as one
 * comma-separated string in the static act_member field and closes the screen. prepareData chooses
 * the request by the application's isAdmin flag: admins fetch all users, others fetch their
 * friends. Both requests report to the same handler with post_ok, which checks isAdmin again to
 * choose postAllOk or postOk. Those methods fill the shared group map, mark users already in the
 * passed ActBean as checked and fixed, and give the map with an ordered group id list to an
 * InviteAdapter. The title OK button reads the checked users back from group "0".
 */
package com.valleno.ui.act;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.InviteAdapter;
import com.valleno.beans.ActBean;
import com.valleno.beans.FriendGroupBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.FriendAllDataOperate;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.ImageDownLoader;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteUI extends BaseUI {

	private ActBean actBean;
	private static final String ALLGROUP = "0";
	/**
	 * Static, so the value outlives this screen; it is empty until OK is pressed, and stays empty
	 * if no user is checked.
	 */
	public static String act_member = "";
	private RequestReturnBean bean;
	private Utils util;
	private ExpandableListView ex_lv_invite;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Keyed by group id: "0" holds every returned user, and each other key holds the users of that
	 * group. The InviteAdapter receives this same map instance.
	 */
	private Map<String, FriendGroupBean> map = new HashMap<String, FriendGroupBean>();

	private static final int post_ok = 1;
	/**
	 * PREPARE_OPERATE shows the progress dialog, REQUEST_FAILED dismisses it, and post_ok carries
	 * a RequestReturnBean in msg.obj.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.PREPARE_OPERATE:
				if (util != null) {
					util.showProgressDialog(InviteUI.this, null);
				}
				break;
			case Constants.REQUEST_FAILED:
				if (util != null) {
					util.dismissDialog();
				}
				break;
			case post_ok:
				MyApplication application = (MyApplication)getApplication();
				// Checked with the same flag prepareData used, so the parser matches the request:
				// admins get one flat group, others get their friend groups.
				if (application.isAdmin) {
					postAllOk(msg);
				} else {
					postOk(msg);
				}
				break;
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.invite);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.title_ok:
			// Only group "0" is scanned. It holds the same UserBean objects as the other groups,
			// so a check made under any group is counted. Before any data arrives the group is
			// missing, and the empty list gives "".
			FriendGroupBean friendGroupBean = map.get(ALLGROUP);
			List<UserBean> listChildren = friendGroupBean == null ? new ArrayList<UserBean>() : friendGroupBean.getListChildren();
			UserBean userBean;
			int i = 0;
			// A comma goes in before the second and later ids only, so checked users 7 and 9 give
			// "7,9". Users checked by checkActMembers are included too.
			boolean isAdd = false;
			StringBuilder builder = new StringBuilder();
			for (; i < listChildren.size(); i++) {
				userBean = listChildren.get(i);
				if (userBean.isCheck()) {
					if (isAdd) {
						builder.append(",");
					}
					builder.append(userBean.getUser_id());
					if (!isAdd) {
						isAdd = true;
					}
				}
			}
			act_member = builder.toString();
			back();
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		ex_lv_invite = (ExpandableListView)findViewById(R.id.ex_lv_invite);
		ImageView title_ok = (ImageView)findViewById(R.id.title_ok);
		title_ok.setVisibility(View.VISIBLE);
		title_ok.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("邀请好友");
		util = new Utils();
		mImageDownLoader = new ImageDownLoader(this);
		// May be null if the intent has no "bean" extra; checkActMembers then checks nobody.
		actBean = (ActBean)getIntent().getSerializableExtra("bean");
		MyApplication application = (MyApplication)getApplication();
		if (application.isAdmin) {
			jsonAllRequest();
		} else {
			jsonRequest();
		}
	}

	private void jsonAllRequest() {
		// With no network only a toast is shown, no request is sent, and the list stays empty.
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正常", false).show();
		} else {
			String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.get_all_user_url));

			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", ((MyApplication)getApplication()).user_id);
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new FriendAllDataOperate(), handler);
		}
	}

	private void jsonRequest() {
		if (!util.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接是否正常", false).show();
		} else {
			String url = getResources().getString(R.string.service_host_address).concat(getString(R.string.get_all_frients_url));

			NetUtils netUtils = new NetUtils();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", ((MyApplication)getApplication()).user_id);
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new FriendAllDataOperate(), handler);
		}
	}

	private void postOk(Message msg) {
		bean = (RequestReturnBean)msg.obj;
		// The list is rebuilt only on status 1 with at least one user; otherwise only the dialog
		// is dismissed.
		if (1 == bean.getStatus() && bean.getListData().size() > 0) {
			List<String> idxList = new ArrayList<String>();
			FriendGroupBean friendGroupBean = new FriendGroupBean();
			friendGroupBean.setG_id(ALLGROUP);
			friendGroupBean.setG_name("全部好友");
			friendGroupBean.setListChildren(new ArrayList<UserBean>());
			map.put(ALLGROUP, friendGroupBean);
			// idxList sets the group order: group "0" first, then the other groups in the order
			// their first user appears.
			idxList.add(ALLGROUP);
			
			int i = 0;
			for (; i < bean.getListData().size(); i++) {
				UserBean userBean = (UserBean)bean.getListData().get(i);
				map.get(ALLGROUP).getListChildren().add(userBean);
				friendGroupBean = map.get(userBean.getG_id());
				if (friendGroupBean == null) {
					friendGroupBean = new FriendGroupBean();
					friendGroupBean.setG_id(userBean.getG_id());
					friendGroupBean.setG_name(userBean.getGname());
					friendGroupBean.setListChildren(new ArrayList<UserBean>());
					this.map.put(userBean.getG_id(), friendGroupBean);
					if (!ALLGROUP.equals(userBean.getG_id())) {
						idxList.add(userBean.getG_id());
					}
				}
				// A user whose g_id is "0" finds the all group in the map, and this check stops
				// that user being added to it twice.
				if (!ALLGROUP.equals(userBean.getG_id())) {
					friendGroupBean.getListChildren().add(userBean);
				}
			}

			checkActMembers();
			InviteAdapter oneAdapter = new InviteAdapter(this, this.map, idxList, mImageDownLoader);
			ex_lv_invite.setAdapter(oneAdapter);
		}

		if (util != null) {
			util.dismissDialog();
		}
	}

	/**
	 * Compares each user in group "0" against every entry of act_member_out by "user_id", so the
	 * cost is users times members. It relies on group "0" being in the map, which both callers put
	 * in first.
	 */
	private void checkActMembers() {
		if (actBean != null) {
			Map<String, String> actMap;
			UserBean userBean;
			for (int i = 0; i < map.get(ALLGROUP).getListChildren().size(); i++) {
				userBean = map.get(ALLGROUP).getListChildren().get(i);
				for (int j = 0; j < actBean.getAct_member_out().size(); j++) {
					actMap = actBean.getAct_member_out().get(j);
					if (userBean.getUser_id().equals(actMap.get("user_id"))) {
						userBean.setCheck(true);
						userBean.setCheckFixed(true);
					}
				}
			}
		}
	}

	/**
	 * Works like postOk but puts every user in group "0" only, so the adapter shows a single
	 * group.
	 */
	private void postAllOk(Message msg) {
		bean = (RequestReturnBean)msg.obj;
		if (1 == bean.getStatus() && bean.getListData().size() > 0) {
			List<String> idxList = new ArrayList<String>();
			FriendGroupBean friendGroupBean = new FriendGroupBean();
			friendGroupBean.setG_id(ALLGROUP);
			friendGroupBean.setG_name("全部好友");
			friendGroupBean.setListChildren(new ArrayList<UserBean>());
			map.put(ALLGROUP, friendGroupBean);
			idxList.add(ALLGROUP);
			for (int i = 0; i < bean.getListData().size(); i++) {
				UserBean userBean = (UserBean)bean.getListData().get(i);
				map.get(ALLGROUP).getListChildren().add(userBean);
			}
			checkActMembers();
			InviteAdapter oneAdapter = new InviteAdapter(this, this.map, idxList, mImageDownLoader);
			ex_lv_invite.setAdapter(oneAdapter);
		}

		if (util != null) {
			util.dismissDialog();
		}
	}
}
