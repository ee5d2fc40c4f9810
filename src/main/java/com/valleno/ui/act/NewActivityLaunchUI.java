/*
 * Shows a form for launching a new activity, fills empty optional fields with randomly chosen
 * phrases, and posts it to the server. The views are bound in findView_AddListener, and
 * prepareData needs gvActType from there to build the type grid. The time and invite screens
 * return their choices through static fields, which onResume copies into the labels and submit
 * reads. Submit builds an ActBean and sends it through NetUtils. The handler gets the reply, and
 * on status 1 it sends a JSON message to each invitee over XMPP and closes the screen.
 */
package com.valleno.ui.act;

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
import com.valleno.callback.impl.ActLaunchDataOperate;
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

public class NewActivityLaunchUI extends BaseUI implements AdapterView.OnItemClickListener{

	private EditText et_act_launch_name;
	private EditText et_act_launch_address;
	private EditText et_act_launch_desc;
	private EditText et_act_launch_topic;
	private TextView tv_act_launch_label;
	private TextView tv_act_launch_time;
	private TextView tv_act_launch_invite;
	private MyGridView gvActType;
	private ActivitiesTypeAdapter typeAdapter;   //activity type GridView adapter
	/**
	 * Zero-based grid position of the chosen type. Submit sends act_type+1, so the first cell (0)
	 * goes to the server as 1.
	 */
	private int act_type = 0;  
	private List<String[]> listType;   //GridView activity type list,String[] for : String.valueOf(i); String.valueOf(arrIds[i]); "1 or 0
	private RequestReturnBean bean;  //请求返回包装实例
	private Utils util;
	/**
	 * Message code that jsonRequest passes to requestNet, and that the handler matches to pick out
	 * the server result.
	 */
	private static final int post_ok = 1;
	/**
	 * Every reply for this screen arrives here: PREPARE_OPERATE and REQUEST_FAILED show and hide
	 * the progress dialog, post_ok carries the server result, and the label id carries the pick
	 * from PopDialog.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.PREPARE_OPERATE:   //show progress dialog
				if(util != null)
					util.showProgressDialog(NewActivityLaunchUI.this, null);
				break;
			case Constants.REQUEST_FAILED:   //dismiss progress dialog
				if(util != null)
					util.dismissDialog();
				break;
			case post_ok:
				if(util != null)
					util.dismissDialog();
				
				bean = (RequestReturnBean) msg.obj;
				// Only status 1 counts as success. For any other status the dialog closes but the
				// screen stays open with no message.
				if(1 == bean.getStatus()){
					Map<String, String> map = bean.getMap();
					
					MyApplication application = (MyApplication) getApplication();
					//send message to inform who were invited  to join this activity.
					MessageBean  messageBean = new MessageBean();
					messageBean.setMsg_type(0);
					messageBean.setMsg_act_type(0);
					// The new activity's id is read from the reply map and parsed as an int, so it
					// goes into the message as a number.
					messageBean.setMsg_act_id(Integer.valueOf(map.get("act_id")));
					messageBean.setNick(application.nick);  
					Gson gson = new Gson();
					String mess = gson.toJson(messageBean);
					
					
					// act_member is a comma-separated list, and an empty string means no invitees.
					// For example, "a,b" sends the same JSON twice, once to each entry.
					if(!"".equals(InviteUI.act_member)){
						String[] arrMember = InviteUI.act_member.split(",");
						for(int i=0;i<arrMember.length;i++){
							XmppManager.sendMess(arrMember[i], mess);
						}
					}
					
					Toast.makeText(NewActivityLaunchUI.this, "发布成功", true).show();
					NewActivityLaunchUI.this.back();				}
				break;
			case R.id.ll_act_launch_label:   //label chosen in the pop dialog
				// arg1 is the picked index into Constants.arrLabel, sent back with what set to
				// this layout id.
				tv_act_launch_label.setText(Constants.arrLabel[msg.arg1]);
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.new_activity_launch);
	}
	
	@Override
	protected void back() {
		this.finish();
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.ll_act_launch_time:   //set time
			Intent newActivitySetTimeUI = new Intent(this, NewActivitySetTimeUI.class);
			startActivity(newActivitySetTimeUI);
			break;
		case R.id.ll_act_launch_label:   //set label
			// PopDialog gets the handler, the current label's index to preselect, and this view
			// id, which comes back as the message code.
			new PopDialog(v, this, handler, Constants.arrLabel, util.getArrLabelIdx(tv_act_launch_label.getText().toString()), R.id.ll_act_launch_label);
			break;
		case R.id.ll_act_launch_invite:   //Invite people
			
			Intent inviteUI = new Intent(this, InviteUI.class);
			startActivity(inviteUI);
			
			break;
		case R.id.btn_act_launch_submit:   //submit form to server and then post the activity
			
			ActBean actBean = new ActBean();
			
			actBean.setAct_name(et_act_launch_name.getText().toString().trim());
			actBean.setAct_topic(et_act_launch_topic.getText().toString().trim());
			// Turns the zero-based grid position into the server's type number.
			actBean.setAct_type(act_type+1);  
			actBean.setAct_time(NewActivitySetTimeUI.time);
			actBean.setAct_address(et_act_launch_address.getText().toString());
			actBean.setAct_desc(et_act_launch_desc.getText().toString());
			int act_lable = util.getArrLabelIdx(tv_act_launch_label.getText().toString());
			// An index of 0 is treated as no label, and one is drawn at random. nextInt(10) gives
			// 0..9, so adding 1 gives a label from 1 to 10.
			if(act_lable == 0){
				Random rand = new Random();
				act_lable = rand.nextInt(10)+1;
				
			}
			actBean.setAct_lable(act_lable);
			actBean.setAct_join_member(InviteUI.act_member);
			
			// Name and topic are required. Breaking out of the switch here skips jsonRequest, and
			// only the toast is shown.
			if("".equals(actBean.getAct_name())){
				Toast.makeText(this, "为活动起个好名字吧！", false).show();
				break;
			}
			if("".equals(actBean.getAct_topic())){
				Toast.makeText(this, "为活动准备个话题吧！", false).show();
				break;
			}
			// Each optional field left empty gets one of its phrases. The bound given to nextInt
			// equals the array length (3, 3, then 2), so idx always stays inside the array.
			if("".equals(actBean.getAct_time())){
				Random ra = new Random();
				int idx = ra.nextInt(3);
				String[] str = {"他还没想好时间","大家一起商量吧","时间你们定"};
				actBean.setAct_time(str[idx]);
			}
			if("".equals(actBean.getAct_address())){
				Random ra = new Random();
				int idx = ra.nextInt(3);
				String[] str = {"他还没想好地点","大家一起商量吧","地点你们定"};
				actBean.setAct_address(str[idx]);
			}
			if("".equals(actBean.getAct_desc())){
				Random ra = new Random();
				int idx = ra.nextInt(2);
				String[] str = {"真心无需多说","你懂的。"};
				actBean.setAct_desc(str[idx]);
			}
			// Reached only when both name and topic were filled in.
			jsonRequest(actBean);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void findView_AddListener() {
		
		et_act_launch_name = (EditText) this.findViewById(R.id.et_act_launch_name);
		et_act_launch_address = (EditText) this.findViewById(R.id.et_act_launch_address);
		et_act_launch_desc = (EditText) this.findViewById(R.id.et_act_launch_desc);
		et_act_launch_topic = (EditText) this.findViewById(R.id.et_act_launch_topic);
		tv_act_launch_label = (TextView) this.findViewById(R.id.tv_act_launch_label);
		tv_act_launch_time = (TextView) this.findViewById(R.id.tv_act_launch_time);
		tv_act_launch_invite = (TextView) this.findViewById(R.id.tv_act_launch_invite);
		gvActType = (MyGridView)this.findViewById(R.id.gv_activities_launch_act_type);
		gvActType.setOnItemClickListener(this);
		
		LinearLayout ll_act_launch_time = (LinearLayout) this.findViewById(R.id.ll_act_launch_time);
		ll_act_launch_time.setOnClickListener(this);
		
		LinearLayout ll_act_launch_invite = (LinearLayout) this.findViewById(R.id.ll_act_launch_invite);
		ll_act_launch_invite.setOnClickListener(this);
		
		Button btn_act_launch_submit = (Button) this.findViewById(R.id.btn_act_launch_submit);
		btn_act_launch_submit.setOnClickListener(this);
		
		LinearLayout ll_act_launch_label = (LinearLayout) this.findViewById(R.id.ll_act_launch_label);
		ll_act_launch_label.setOnClickListener(this);
	}

	@Override
	protected void prepareData() {
		setTitle("发起活动");
		// Marks the first cell as selected, which matches the default act_type of 0.
		setActTypeData(0);
		util =new Utils();
		// setActTypeData has to run first, so the adapter gets the list it builds.
		typeAdapter = new ActivitiesTypeAdapter(this, listType);
		gvActType.setAdapter(typeAdapter);
		// InviteUI and NewActivitySetTimeUI leave their results in static fields, so they are reset
		// here to keep a previous launch's invitees and time out of this one.
		InviteUI.act_member = "";
		NewActivitySetTimeUI.time = "";
	}
	

	/**
	 * set activity type data
	 * @param index index of the selected type
	 */
	private void setActTypeData(int index) {
		// Rebuilds the list with one entry per drawable from getActTypePic, eight in all. Each
		// entry is {position, drawable id, flag}. With index 0, the first entry is {"0", id of
		// bg_act_type_1, "1"} and the other seven have flag "0".
		listType = new ArrayList<String[]>();
		int[] arrIds = getActTypePic();
		for(int i=0;i<arrIds.length;i++){
			String[] arrData = new String[3];
			arrData[0] = String.valueOf(i);
			arrData[1] = String.valueOf(arrIds[i]);
			if(index == i){
				arrData[2] = "1";
			}else{
				arrData[2] = "0";
			}
			listType.add(arrData);
		}
	}
	/**
	 * get activity type pic resources id
	 * @return arrIds
	 */
	private int[] getActTypePic() {
		int[] arrIds = {R.drawable.bg_act_type_1,R.drawable.bg_act_type_2,R.drawable.bg_act_type_3
				,R.drawable.bg_act_type_4,R.drawable.bg_act_type_5,R.drawable.bg_act_type_6
				,R.drawable.bg_act_type_7,R.drawable.bg_act_type_8};
		return arrIds;
	}
	
	/**
	 * add a new activity
	 * @param actBean
	 */
	private void jsonRequest(ActBean actBean) {
		// When offline, only the toast is shown. No request is made and no progress dialog opens.
		if (!util.isNetworkConnected(this)) {
			
			Toast.makeText(this, "请检查网络连接是否正常", false).show();
		}else{
			// The request URL is the host string followed directly by the add-activity path
			// string.
			String url = this.getResources().getString(R.string.service_host_address)
					.concat(this.getString(R.string.add_act_url));  //获取网络服务地址，获取请求接口，拼装访问请求路径
		
			NetUtils netUtils = new NetUtils();
			
			// The form is sent as string key/value pairs. The type and label numbers are converted
			// with String.valueOf.
			Map<String,String> map = new HashMap<String, String>();
			// user_id is read from the application object, not from the bean.
			map.put("user_id", ((MyApplication)getApplication()).user_id);
			map.put("act_type", String.valueOf(actBean.getAct_type()));
			map.put("act_name", actBean.getAct_name());
			map.put("act_time", actBean.getAct_time());
			map.put("act_address", actBean.getAct_address());
			map.put("act_desc", actBean.getAct_desc());
			map.put("act_topic", actBean.getAct_topic());
			map.put("act_lable", String.valueOf(actBean.getAct_lable()));
			map.put("act_member", String.valueOf(actBean.getAct_join_member()));
			// The handler and post_ok are passed along together, so the reply can come back to
			// handleMessage under the code it checks.
			netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url,
					map, new ActLaunchDataOperate(), handler);
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label keeps its layout text until the time screen has stored a non-empty value.
		if(!"".equals(NewActivitySetTimeUI.time))
			tv_act_launch_time.setText(NewActivitySetTimeUI.time);
		
		
		// The count is the number of comma-separated entries. For example, "a,b,c" shows 3.
		if(!"".equals(InviteUI.act_member))
			tv_act_launch_invite.setText("邀请  "+InviteUI.act_member.split(",").length+"  人");
	}
	 
	 @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// All flags are cleared first so that only the tapped cell ends up as "1".
		for(int i=0;i<listType.size();i++){
			listType.get(i)[2] = "0";
		}
		act_type = position;
		listType.get(position)[2] = "1";
		// A new adapter is built over the same list so the grid redraws with the new highlight.
		typeAdapter = new ActivitiesTypeAdapter(this, listType);
		gvActType.setAdapter(typeAdapter);
	}

}
