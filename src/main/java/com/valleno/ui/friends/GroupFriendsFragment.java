/*
 * Shows the current user's friend groups in a list and lets the user create, open and delete
 * groups, and also reacts to pushed messages. Every server call posts the user id through NetUtils
 * with this fragment's handler. That handler receives both the server results, keyed by request
 * code, and the actions the adapter's rows send. Row actions set the shared field f_g_id before
 * the delete request reads it, and each successful load swaps in a new adapter over the returned
 * list.
 */
package com.valleno.ui.friends;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.GroupFriendsAdapter;
import com.valleno.beans.MessageBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.GroupFriendsOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.ui.BaseFragment;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好朋友---分组界面
 * @ClassName: GroupFriendsFragment
 *
 */
public class GroupFriendsFragment extends BaseFragment {
		
	private ListView mListView;
	
	/**
	 * Message codes the adapter's rows send through the handler; they share one switch with the
	 * request codes below, so their values must stay distinct from those.
	 */
	public static final int ACTION_OPEN_GROUP=4;
	public static final int ACTION_DEL_GROUP=3;
	private Utils util;
	/**
	 * Group chosen by the last row action; delFriendsGroup reads it, so it must be set before that
	 * call.
	 */
	private String f_g_id;
	private String f_g_name;
	/**
	 * The request codes passed to requestNet when loading the groups and when deleting one, so
	 * each result reaches the matching case.
	 */
	private static final int post_ok=1;
	private static final int del_post_ok=2;
	private RequestReturnBean returnBean;
	private GroupFriendsAdapter adapter;
	private List<Map<String, String>> listMap;
	private boolean isFirst=true;
	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		
		view=inflater.inflate(R.layout.friend_group, container, false);
		
	}

	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.btn_freind_group_create:
			Intent intent=new Intent(getActivity(),CreateGroupFriendsUI.class);
			startMyActivity(intent);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void findView_AddListener() {
		
		Button btnCreate=(Button)view.findViewById(R.id.btn_freind_group_create);
		btnCreate.setOnClickListener(this);
		
		mListView=(ListView)view.findViewById(R.id.lv_freind_group);
		
	}

	@Override
	protected void prepareData() {
		util=new Utils();
		returnBean=new RequestReturnBean();
		listMap=new ArrayList<Map<String,String>>();
		if (!util.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "请检查网络连接是否正常", false).show();
		}else {
			if (util!=null) {
				util.showProgressDialog(getActivity(), null);
			}
			// The request returns later through the handler, so the adapter built next still wraps
			// the empty list; the post_ok case then replaces it with one over the returned list.
			getAllFriendsGroup();
			adapter=new GroupFriendsAdapter(this.getActivity(),listMap,handler);
			mListView.setAdapter(adapter);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume only clears the flag; each later one reloads the groups, so changes
		// made on another screen show up.
		if (!isFirst) {
			getAllFriendsGroup();
		}
		isFirst=false;
	}
	
	Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	switch (msg.what) {
        	case post_ok:
        		if (util!=null) {
					util.dismissDialog();
				}
        		returnBean=(RequestReturnBean) msg.obj;
        		// Any status other than 1 keeps the list and adapter already shown.
        		if (1==returnBean.getStatus()) {
        			listMap=returnBean.getListMap();
        			adapter=new GroupFriendsAdapter(GroupFriendsFragment.this.getActivity(),listMap,handler);
        			mListView.setAdapter(adapter);
				}
        		break;
        	case del_post_ok:
        		if (util!=null) {
					util.dismissDialog();
				}
        		returnBean=(RequestReturnBean) msg.obj;
        		if (1==returnBean.getStatus()) {
        			// The reload posts under post_ok, so its result replaces the adapter, with no
        			// progress dialog shown first.
        			getAllFriendsGroup();
        			Toast.makeText(GroupFriendsFragment.this.getActivity(),"删除分组成功",true).show();
				}else {
					Toast.makeText(GroupFriendsFragment.this.getActivity(),"删除分组失败",false).show();
				}
        		break;
		case Constants.REQUEST_FAILED:
			if (util!=null) {
				util.dismissDialog();
			}
			break;
			
		// For a delete the adapter sends the group id as a String; for an open it sends a map with
		// keys f_g_id and gname.
		case ACTION_DEL_GROUP:
			f_g_id=(String) msg.obj;
			delFriendsGroup();
			break;
			case ACTION_OPEN_GROUP:
				Map<String, String>map=(Map<String, String>) msg.obj;
				f_g_id=map.get("f_g_id");
				f_g_name=map.get("gname");
				Intent intent=new Intent(getActivity(),FriendGroupListUI.class);
				intent.putExtra("f_g_id",f_g_id);
				intent.putExtra("gname",f_g_name);
				startMyActivity(intent);
				break;
        	default:
				break;
			}
      };
	};
	private void getAllFriendsGroup(){
		// The endpoint is the host string with the path appended; the only parameter is the
		// logged-in user's id, taken from the application object.
		String url=getResources().getString(R.string.service_host_address).concat(getString(R.string.get_friend_group_url));
		NetUtils netUtils=new NetUtils();
		final Map<String, String> map=new HashMap<String, String>();
		map.put("user_id", ((MyApplication) getActivity().getApplication()).user_id);
		
		netUtils.requestNet(getActivity(), NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new GroupFriendsOperate(), handler);
	}
	
	private void delFriendsGroup(){
		String url=getResources().getString(R.string.service_host_address).concat(getString(R.string.del_group_url));
		NetUtils netUtils=new NetUtils();
		final Map<String, String> map=new HashMap<String, String>();
		map.put("user_id", ((MyApplication) getActivity().getApplication()).user_id);
		// Deletes the group whose id the handler stored just before calling this; the result comes
		// back under del_post_ok.
		map.put("f_g_id",f_g_id);
		netUtils.requestNet(getActivity(), NetUtils.POST_REQUEST, Constants.JSON_DATA, del_post_ok, url, map, new ReturnDataOperate(),handler);
		}
	
	@Override
	public void messCallBack(MessageBean messageBean) {
		// Skips the broadcast once the fragment has no activity, because the broadcast is sent
		// through it.
		if(getActivity() != null){
			// message type 2: friend groups changed, tell the friends screen to refresh
			if(2 ==  messageBean.getMsg_type()){
				Intent broadIntent = new Intent(Constants.FRIENDS_RECEIVER_ACTION);
				broadIntent.putExtra("key", 4);
				getActivity().sendBroadcast(broadIntent);
			}
		}
	}
	
	
}
