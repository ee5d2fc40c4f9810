/*
 * Edits an existing activity that arrives as a serialized ActBean under the "bean" extra, fills
 * the form from it and posts the changes to the edit endpoint. The user picks a type from an
 * eight-cell grid and a label through PopDialog; time and invitees are picked on
 * NewActivitySetTimeUI and InviteUI. Those two screens hand values back through the static fields
 * NewActivitySetTimeUI.time and InviteUI.act_member, which prepareData clears and onResume reads.
 * Submit copies the form into the bean, rejects an empty name or topic, and fills an empty time,
 * address or description with a random stock phrase. jsonRequest then posts the bean, and the
 * shared handler takes the reply under post_ok: on status 1 it messages any invitees over XMPP and
 * closes the screen.
 */
package com.valleno.ui.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.ActivitiesTypeAdapter;
import com.valleno.beans.ActBean;
import com.valleno.beans.MessageBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.ActAllDataOperate;
import com.valleno.pn.XmppManager;
import com.valleno.pop.PopDialog;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;
import com.valleno.views.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewActivityEditUI extends BaseUI implements AdapterView.OnItemClickListener {
	private Utils util;
	private EditText et_act_launch_address;
	private EditText et_act_launch_name;
	private EditText et_act_launch_desc;
	private EditText et_act_launch_topic;
	private TextView tv_act_launch_time;
	private TextView tv_act_launch_invite;
	private TextView tv_act_launch_label;
	private MyGridView gvActType;
	private List<String[]> listType;
	/**
	 * Zero-based grid position, while the bean stores the type one-based: a bean type of 3 loads
	 * as act_type 2, and act_type 2 is saved back as 3.
	 */
	private int act_type = 0;
	private ActivitiesTypeAdapter typeAdapter;
	private ActBean actBean;
	/**
	 * Passed to requestNet and matched in handleMessage, whose switch also holds
	 * Constants.PREPARE_OPERATE, Constants.REQUEST_FAILED and R.id.ll_act_launch_label, so its
	 * value must differ from theirs.
	 */
	private static final int post_ok = 1;
	private RequestReturnBean bean;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.new_activity_launch);
	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.ll_act_launch_time:
			Intent intent = new Intent(this, NewActivitySetTimeUI.class);
			startActivity(intent);
			break;
		case R.id.ll_act_launch_label:
			// The current label text is turned back into its index so the popup opens on that
			// choice; the pick comes back to this activity's handler.
			new PopDialog(v, NewActivityEditUI.this, handler,
					Constants.arrLabel, util
							.getArrLabelIdx(tv_act_launch_label.getText()
									.toString()), R.id.ll_act_launch_label);
			break;
		case R.id.ll_act_launch_invite:
			Intent inviteUI = new Intent(this, InviteUI.class);
			inviteUI.putExtra("bean", this.actBean);
			startActivity(inviteUI);
			break;
		case R.id.btn_act_launch_submit:
			this.actBean.setAct_name(et_act_launch_name.getText().toString()
					.trim());
			this.actBean.setAct_topic(et_act_launch_topic.getText().toString()
					.trim());
			this.actBean.setAct_type(act_type + 1);
			this.actBean.setAct_time(tv_act_launch_time.getText().toString());

			this.actBean
					.setAct_address(et_act_launch_address.getText().toString());
			this.actBean.setAct_desc(et_act_launch_desc.getText().toString());

			// A label index of 0 is replaced by a random index from 1 to 10, because nextInt(10)
			// gives 0–9 and one is added.
			int act_lable = util.getArrLabelIdx(tv_act_launch_label.getText()
					.toString());
			if (act_lable == 0) {
				act_lable = new Random().nextInt(10) + 1;
			}
			this.actBean.setAct_lable(act_lable);
			// Holds only the comma-separated ids picked in InviteUI since prepareData cleared it,
			// so it is empty when the invite screen was not used.
			this.actBean.setAct_join_member(InviteUI.act_member);

			// A break leaves the switch without sending a request, but the fields already copied
			// into the bean stay changed.
			if ("".equals(this.actBean.getAct_name())) {
				Toast.makeText(NewActivityEditUI.this, "为活动起个好名字吧！", false)
						.show();
				break;
			}

			if ("".equals(this.actBean.getAct_topic())) {
				Toast.makeText(NewActivityEditUI.this, "为活动准备个话题吧！", false)
						.show();
				break;
			}

			// Time, address and description are optional; each empty one gets a phrase picked by
			// nextInt of its array length, so every entry can be chosen.
			if ("".equals(this.actBean.getAct_time())) {
				int idx = new Random().nextInt(3);
				String[] str = { "他还没想好时间", "大家一起商量吧", "时间你们定" };
				this.actBean.setAct_time(str[idx]);
			}

			if ("".equals(this.actBean.getAct_address())) {
				int idx = new Random().nextInt(3);
				String[] str = { "他还没想好地点", "大家一起商量吧", "地点你们定" };
				this.actBean.setAct_address(str[idx]);
			}

			if ("".equals(this.actBean.getAct_desc())) {
				int idx = new Random().nextInt(2);
				String[] str = { "真心无需多说", "你懂的。" };
				this.actBean.setAct_desc(str[idx]);
			}

			jsonRequest();
			break;
		}
	}

	@Override
	protected void findView_AddListener() {
		et_act_launch_name = (EditText) findViewById(R.id.et_act_launch_name);
		et_act_launch_address = (EditText) findViewById(R.id.et_act_launch_address);
		et_act_launch_desc = (EditText) findViewById(R.id.et_act_launch_desc);
		et_act_launch_topic = (EditText) findViewById(R.id.et_act_launch_topic);
		tv_act_launch_label = (TextView) findViewById(R.id.tv_act_launch_label);
		tv_act_launch_time = (TextView) findViewById(R.id.tv_act_launch_time);
		tv_act_launch_invite = (TextView) findViewById(R.id.tv_act_launch_invite);

		gvActType = (MyGridView) findViewById(R.id.gv_activities_launch_act_type);
		gvActType.setOnItemClickListener(this);

		LinearLayout ll_act_launch_time = (LinearLayout) findViewById(R.id.ll_act_launch_time);
		ll_act_launch_time.setOnClickListener(this);

		LinearLayout ll_act_launch_invite = (LinearLayout) findViewById(R.id.ll_act_launch_invite);
		ll_act_launch_invite.setOnClickListener(this);

		Button btn_act_launch_submit = (Button) findViewById(R.id.btn_act_launch_submit);
		btn_act_launch_submit.setText("保存活动");
		btn_act_launch_submit.setOnClickListener(this);

		LinearLayout ll_act_launch_label = (LinearLayout) findViewById(R.id.ll_act_launch_label);
		ll_act_launch_label.setOnClickListener(this);

	}

	@Override
	protected void prepareData() {
		setTitle("编辑活动");
		util = new Utils();

		// Clears the values left by an earlier visit, because onResume treats an empty string as
		// nothing chosen.
		InviteUI.act_member = "";
		NewActivitySetTimeUI.time = "";
		// The bean must be in the intent; a missing extra makes the next line throw a
		// NullPointerException.
		this.actBean = (ActBean) getIntent().getSerializableExtra("bean");
		et_act_launch_name.setText(this.actBean.getAct_name());
		et_act_launch_address.setText(this.actBean.getAct_address());
		et_act_launch_desc.setText(this.actBean.getAct_desc());
		et_act_launch_topic.setText(this.actBean.getAct_topic());
		// The stored label is used directly as an index into Constants.arrLabel.
		tv_act_launch_label.setText(Constants.arrLabel[this.actBean
				.getAct_lable()]);
		tv_act_launch_time.setText(this.actBean.getAct_time());
		// The assignment inside the argument sets act_type and also builds the grid rows with that
		// cell marked.
		setActTypeData(act_type = this.actBean.getAct_type() - 1);
		typeAdapter = new ActivitiesTypeAdapter(NewActivityEditUI.this,
				listType);
		gvActType.setAdapter(typeAdapter);
	}

	/**
	 * Builds one row for each drawable, holding its position, its drawable id and "1" if it is
	 * selected or "0" if not; an index outside 0–7 leaves every row at "0".
	 */
	private void setActTypeData(int index) {
		listType = new ArrayList<String[]>();
		int[] arrIds = getActTypePic();
		for (int i = 0; i < arrIds.length; i++) {
			String[] arrData = new String[3];
			arrData[0] = String.valueOf(i);
			arrData[1] = String.valueOf(arrIds[i]);
			if (index == i) {
				arrData[2] = "1";
			} else {
				arrData[2] = "0";
			}
			listType.add(arrData);
		}
	}

	private int[] getActTypePic() {
		int[] arrIds = { R.drawable.bg_act_type_1, R.drawable.bg_act_type_2,
				R.drawable.bg_act_type_3, R.drawable.bg_act_type_4,
				R.drawable.bg_act_type_5, R.drawable.bg_act_type_6,
				R.drawable.bg_act_type_7, R.drawable.bg_act_type_8 };
		return arrIds;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: PREPARE_OPERATE shows progress, post_ok carries the server result, REQUEST_FAILED
			// only closes the dialog, and ll_act_launch_label comes from PopDialog with the chosen label
			// index in arg1.
			switch (msg.what) {
			case Constants.PREPARE_OPERATE:
				if (util != null) {
					util.showProgressDialog(NewActivityEditUI.this, null);
				}
				break;
			case post_ok:
				if (util != null) {
					util.dismissDialog();
				}
				bean = (RequestReturnBean) msg.obj;
				// Only status 1 counts as success; any other status just closes the progress
				// dialog and leaves the form open, with no message.
				if (1 == bean.getStatus()) {

					// xmpp发广播
					MessageBean messageBean = new MessageBean();
					// The fields are sent as JSON; NewActivityFragment.messCallBack reacts to
					// msg_type 0 by broadcasting and refreshing its list.
					messageBean.setMsg_type(0);
					messageBean.setMsg_act_type(0);
					Gson gson = new Gson();
					String mess = gson.toJson(messageBean);
					// 取出邀请的成员，逐一发消息
					if (!"".equals(InviteUI.act_member)) {
						// Sends one XMPP message per comma-separated id, for example "a,b" gives
						// two sends.
						String[] arrMember = InviteUI.act_member.split(",");
						for (int i = 0; i < arrMember.length; i++) {
							XmppManager.sendMess(arrMember[i], mess);
						}
					}

					Toast.makeText(NewActivityEditUI.this, "保存成功", true).show();

					// back() finishes this activity, so the user returns to the screen that opened
					// it.
					back();
				}
				break;
			case Constants.REQUEST_FAILED:
				if (util != null) {
					util.dismissDialog();
				}
				break;
			case R.id.ll_act_launch_label:
				tv_act_launch_label.setText(Constants.arrLabel[msg.arg1]);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on return from NewActivitySetTimeUI and InviteUI, and it picks up
		// their static results here.
		if (!"".equals(NewActivitySetTimeUI.time)) {
			tv_act_launch_time.setText(NewActivitySetTimeUI.time);
		}

		// The count is the number of ids in act_member. Without new invitees, a member list of 4
		// shows 3 (size minus one). A list of 0 or 1 leaves the text as it was.
		if (!"".equals(InviteUI.act_member)) {
			tv_act_launch_invite.setText("邀请  "
					+ InviteUI.act_member.split(",").length + "  人");
		} else {
			if (this.actBean.getAct_member_out() != null
					&& this.actBean.getAct_member_out().size() > 1) {
				tv_act_launch_invite.setText("邀请  "
						+ (this.actBean.getAct_member_out().size() - 1)
						+ "  人");
			}
		}
	}

	private void jsonRequest() {
		// With no network this shows a toast and returns before any progress dialog or request.
		boolean isConn = util.isNetworkConnected(this);
		if (!isConn) {
			Toast.makeText(this, "请检查网络连接是否正常", false).show();
			return;
		}

		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.edit_act_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", ((MyApplication) getApplication()).user_id);
		map.put("act_id", String.valueOf(this.actBean.getAct_id()));
		map.put("act_type", String.valueOf(this.actBean.getAct_type()));
		map.put("act_name", this.actBean.getAct_name());
		map.put("act_time", this.actBean.getAct_time());
		map.put("act_address", this.actBean.getAct_address());
		map.put("act_desc", this.actBean.getAct_desc());
		map.put("act_topic", this.actBean.getAct_topic());
		map.put("act_lable", String.valueOf(this.actBean.getAct_lable()));
		map.put("act_member", String.valueOf(this.actBean.getAct_join_member()));
		// The reply reaches the handler under post_ok, where msg.obj is cast to RequestReturnBean.
		netUtils
				.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map,
						new ActAllDataOperate(), handler);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Clears every flag, then marks the tapped position and records it as act_type. A new
		// adapter is set instead of notifying the old one, so the grid redraws from listType.
		for (int i = 0; i < listType.size(); i++) {
			listType.get(i)[2] = "0";
		}
		act_type = arg2;
		listType.get(arg2)[2] = "1";
		typeAdapter = new ActivitiesTypeAdapter(NewActivityEditUI.this,
				listType);
		gvActType.setAdapter(typeAdapter);
	}
}
