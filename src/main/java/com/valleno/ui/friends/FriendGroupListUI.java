/*
 * Lists the members of one friend group, opens a member's details when a row is tapped, and
 * removes a member from the group on request. The group id and title come from the Intent.
 * getGroupUser fills the list, and getYiChuUser posts one removal. Both replies, and the row
 * events from FriendGroupListAdapter, go to the same mHandler. friend_id carries the chosen member
 * from the row event to the removal request and then to its reply. After the first load, onResume
 * reloads the list, so members added in FriendGroupAddUI appear on return.
 */
package com.valleno.ui.friends;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.FriendGroupListAdapter;
import com.valleno.beans.RequestReturnBean;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.AllUserDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.db.operate.FriendsDBOpenHelper;
import com.valleno.ui.BaseUI;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;
import com.valleno.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签(查看成员)
 */
public class FriendGroupListUI extends BaseUI {

    /**
     * post_ok and yichu_post_ok are passed to requestNet by getGroupUser and getYiChuUser.
     */
    private static final int post_ok = 1;// 获取全部数据返回码
    private static final int yichu_post_ok = 2;// 移除成员返回码
    /**
     * Public so code outside this class can post these codes. mHandler reads msg.obj as the
     * member's user id String for both.
     */
    public static final int sel_post_ok = 3;// 查看好友返回码
    public static final int del_post_ok = 4;// 删除好友返回码

    private ListView lv_friend_group_list;
    private FriendGroupListAdapter adapter;
    private List<UserBean> listUserBean;
    private RequestReturnBean returnBean;
    /**
     * Group id from the Intent extra "f_g_id", sent with the list request and passed on to
     * FriendGroupAddUI.
     */
    private String f_g_id;
    /**
     * Group name from the Intent extra "gname", used only as the screen title.
     */
    private String gname;
    private Utils util;
    private List<Map<String, String>> listMap;
    private String friend_id;
    /**
     * Makes the first onResume skip its reload, so the first load is left to prepareData and not
     * sent twice.
     */
    private boolean isFirst = true;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.friend_group_list);
    }

    @Override
    protected void back() {
        this.finish();
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
        case R.id.ll_friend_group_list:// 添加成员
            Intent intent = new Intent(FriendGroupListUI.this, FriendGroupAddUI.class);
            intent.putExtra("f_g_id", f_g_id);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void findView_AddListener() {
        lv_friend_group_list = (ListView) this.findViewById(R.id.lv_friend_group_list);

        LinearLayout ll_friend_group_list = (LinearLayout) this.findViewById(R.id.ll_friend_group_list);
        ll_friend_group_list.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        util = new Utils();
        returnBean = new RequestReturnBean();
        // Starts as an empty list, so if the device is offline now and a later onResume loads the
        // group, the name-matching loop just runs zero times.
        listMap = new ArrayList<Map<String, String>>();
        Intent intent = getIntent();
        f_g_id = intent.getStringExtra("f_g_id");
        gname = intent.getStringExtra("gname");
        setTitle(gname);
        // 判断网络是否正常
        if (!util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接是否正常", false).show();
        } else {
            util.showProgressDialog(this, null);
            FriendsDBOpenHelper friendDb = new FriendsDBOpenHelper(this);
            listMap = friendDb.getAllUser();
            getGroupUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first, for example when returning from FriendGroupAddUI, fetches
        // the members again and rebuilds the adapter.
        if (!isFirst) {
            getGroupUser();
        }
        isFirst = false;
    }

    /***
     * 获取所有分组成员
     * */
    private void getGroupUser() {
        String service_host_address = getResources().getString(R.string.service_host_address);
        String what_url = getString(R.string.get_group_user_url);

        String url = service_host_address.concat(what_url);
        NetUtils netUtils = new NetUtils();
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", ((MyApplication) getApplication()).user_id);
        map.put("f_g_id", f_g_id);
        // The reply comes back with what = post_ok as a RequestReturnBean parsed by
        // AllUserDataOperate.
        netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new AllUserDataOperate(), mHandler);
    }

    /***
     * 移除分组成员
     * */
    private void getYiChuUser() {
        String service_host_address = getResources().getString(R.string.service_host_address);
        String what_url = getString(R.string.remove_group_user_url);

        String url = service_host_address.concat(what_url);
        NetUtils netUtils = new NetUtils();
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", ((MyApplication) getApplication()).user_id);
        // friend_id must already hold the member chosen by del_post_ok; the reply comes back as
        // yichu_post_ok.
        map.put("f_user_id", friend_id);
        netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, yichu_post_ok, url, map, new ReturnDataOperate(), mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String phone = "";
            switch (msg.what) {
            case sel_post_ok:
                // The tapped member's id is passed to FriendsInfoUI as the "user_id" extra.
                friend_id = (String) msg.obj;
                // 根据点击item中的用户ID进入好友个人详情
                Intent intent = new Intent(FriendGroupListUI.this, FriendsInfoUI.class);// 跳转好友信息
                intent.putExtra("user_id", friend_id);
                startActivity(intent);
                break;
            case del_post_ok:
                // Kept in friend_id so the yichu_post_ok case knows which row to drop once the
                // server confirms.
                friend_id = (String) msg.obj;
                util.showProgressDialog(FriendGroupListUI.this, null);
                getYiChuUser();
                break;
            case post_ok:
                if (util != null) {
                    util.dismissDialog();
                }
                returnBean = (RequestReturnBean) msg.obj;
                if (1 == returnBean.getStatus()) {
                    listUserBean = returnBean.getListUserBean();
                    if (listUserBean.size() <= 0) {
                        Toast.makeText(FriendGroupListUI.this, "该分组下无好友", false).show();
                    } else {
                        Toast.makeText(FriendGroupListUI.this, "获取数据成功", true).show();

                        // 将本地昵称与对应的数据库关联上

                        for (int i = 0; i < listUserBean.size(); i++) {
                            UserBean userBean = listUserBean.get(i);
                            for (int j = 0; j < listMap.size(); j++) {
                                Map<String, String> map = listMap.get(j);
                                // Compared with the stored number as is, and the first equal local
                                // row sets the display name.
                                phone = map.get("phone_num");
                                if (userBean.getPhone_num().equals(phone)) {
                                    userBean.setName(map.get("phone_name"));
                                    break;
                                }
                            }
                        }
                    }
                    // A new adapter is built on every successful load, including reloads from
                    // onResume and an empty group.
                    adapter = new FriendGroupListAdapter(FriendGroupListUI.this, listUserBean, mHandler);
                    lv_friend_group_list.setAdapter(adapter);
                } else {
                    Toast.makeText(FriendGroupListUI.this, "获取数据失败", false).show();
                }
                break;
            case yichu_post_ok:
                if (util != null) {
                    util.dismissDialog();
                }
                returnBean = (RequestReturnBean) msg.obj;
                if (1 == returnBean.getStatus()) {
                    // Only the first user whose id equals friend_id is removed, and the adapter
                    // then gets the shortened list.
                    for (int i = 0; i < listUserBean.size(); i++) {
                        UserBean userBean = listUserBean.get(i);
                        if (friend_id.equals(userBean.getUser_id())) {
                            listUserBean.remove(userBean);
                            break;
                        }
                    }
                    adapter.setData(FriendGroupListUI.this, listUserBean);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(FriendGroupListUI.this, "移除好友成功", true).show();
                } else {
                    Toast.makeText(FriendGroupListUI.this, "移除好友失败", false).show();
                }
                break;
            // A failed request only closes the dialog; the list and friend_id are left as they
            // were.
            case Constants.REQUEST_FAILED:// 网络错误
                if (util != null) {
                    util.dismissDialog();
                }
                break;
            }
        }
    };
}
