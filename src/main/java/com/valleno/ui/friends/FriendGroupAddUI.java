/*
 * Shows the friends who can still be added to one friend group, lets the user tick some of them,
 * and posts the ticked ids to the server as new group members. prepareData reads the group id from
 * the Intent, loads local contacts from FriendsDBOpenHelper and sends the list request. The shared
 * handler receives that reply, the add reply and the checkbox messages from
 * CreateGroupFriendsAdapter. listData holds the ticked ids between those messages and the confirm
 * click. The handler needs mListView, listMap and util to be set before the list reply arrives.
 */
package com.valleno.ui.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.adapter.CreateGroupFriendsAdapter;
import com.valleno.beans.RequestReturnBean;
import com.valleno.beans.UserBean;
import com.valleno.callback.impl.AllUserDataOperate;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.db.operate.FriendsDBOpenHelper;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友分组（添加分组成员）
 */
public class FriendGroupAddUI extends BaseUI {
    /**
     * Passed to requestNet by addFriendList and getFriendList, so the handler can tell the two
     * replies apart.
     */
    private static final int add_post_ok = 2;
    private static final int get_post_ok = 1;

    private ListView mListView;
    private Utils util;
    private CreateGroupFriendsAdapter adapter;
    private RequestReturnBean returnBean;
    /**
     * Group id read from the Intent extra "f_g_id"; it is sent as the "f_g_id" parameter in both
     * requests.
     */
    private String f_g_id;
    /**
     * Users from the list reply, shown by the adapter; after a successful add, the users that were
     * added are removed from it.
     */
    private List<UserBean> listUserBean;
    /**
     * Local contact rows with the keys "phone_num" and "phone_name", loaded only when the network
     * check passes.
     */
    private List<Map<String, String>> listMap;
    /**
     * Ids of the ticked friends in the order they were ticked, kept in step by the
     * COMMON_CHECKBOX_YES and COMMON_CHECKBOX_NO cases of the handler.
     */
    private List<String> listData;
    private String friend_id;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.friend_group_add);
    }

    @Override
    protected void back() {
        this.finish();
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
        case R.id.title_ok://确定
            // An empty selection shows a prompt and sends no request, so the add request never
            // carries an empty "group_member".
            if (listData.size() <= 0) {
                Toast.makeText(this, "您未选中需要添加的好友", false).show();
            } else {
                // The handler closes this dialog on add_post_ok or REQUEST_FAILED.
                util.showProgressDialog(this, null);
                addFriendList();
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected void findView_AddListener() {
        ImageView title_ok = (ImageView) this.findViewById(R.id.title_ok);
        title_ok.setVisibility(View.VISIBLE);
        title_ok.setOnClickListener(this);

        mListView = (ListView) this.findViewById(R.id.lv_friend_group_add);
    }

    @Override
    protected void prepareData() {
        setTitle("添加分组成员");
        util = new Utils();
        returnBean = new RequestReturnBean();
        // Created here, before any adapter exists, because the checkbox messages add to it and
        // onMyClick reads its size.
        listData = new ArrayList<String>();
        Intent intent = getIntent();
        f_g_id = intent.getStringExtra("f_g_id");
        // 判断网络是否正常
        if (!util.isNetworkConnected(FriendGroupAddUI.this)) {
            Toast.makeText(FriendGroupAddUI.this, "请检查网络连接是否正常", false).show();
        } else {
            util.showProgressDialog(this, null);
            FriendsDBOpenHelper friendDb = new FriendsDBOpenHelper(this);
            // Loaded before the request is sent so the handler can match local names when the
            // reply arrives.
            listMap = friendDb.getAllUser();
            getFriendList();
        }
    }

    /**
     * 获取分组外可添加的好友
     * */
    private void getFriendList() {
        String service_host_address = getResources().getString(R.string.service_host_address);
        String what_url = getString(R.string.get_all_frients_url);

        String url = service_host_address.concat(what_url);
        NetUtils netUtils = new NetUtils();
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", ((MyApplication) getApplication()).user_id);
        map.put("f_g_id", f_g_id);
        // The reply comes back to the handler with what = get_post_ok, parsed by
        // AllUserDataOperate into a RequestReturnBean.
        netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, get_post_ok, url, map, new AllUserDataOperate(), handler);
    }

    /**
     * 添加分组成员
     * */
    private void addFriendList() {
        String service_host_address = getResources().getString(R.string.service_host_address);
        String what_url = getString(R.string.add_group_user_url);

        String url = service_host_address.concat(what_url);
        NetUtils netUtils = new NetUtils();
        Map<String, String> map = new HashMap<String, String>();
        MyApplication application = (MyApplication) getApplication();
        StringBuilder sb = new StringBuilder();
        boolean isAdd = false;
        // Joins the selected ids with commas, e.g. ["12","7","30"] becomes "12,7,30". isAdd makes
        // the comma go only between ids.
        for (int i = 0; i < listData.size(); i++) {
            if (isAdd) {
                sb.append(",");
            }
            sb.append(listData.get(i));
            if (!isAdd) {
                isAdd = true;
            }
        }
        map.put("user_id", application.user_id);
        map.put("f_g_id", f_g_id);
        map.put("group_member", sb.toString());
        // The reply comes back with what = add_post_ok, parsed by ReturnDataOperate into a
        // RequestReturnBean whose status is checked.
        netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, add_post_ok, url, map, new ReturnDataOperate(), handler);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Constants.COMMON_CHECKBOX_YES:// 选中好友
                friend_id = (String) msg.obj;
                listData.add(friend_id);
                break;
            case Constants.COMMON_CHECKBOX_NO:// 取消选中好友
                friend_id = (String) msg.obj;
                // List.remove(Object) drops only the first equal entry; an id that is not in the
                // list leaves the list unchanged.
                listData.remove(friend_id);
                break;
            case get_post_ok:
                if (util != null) {
                    util.dismissDialog();
                }
                returnBean = (RequestReturnBean) msg.obj;
                // A status of 1 counts as success; any other value shows the failure toast and
                // leaves the list as it was.
                if (1 == returnBean.getStatus()) {
                    listUserBean = returnBean.getListUserBean();
                    if (listUserBean.size() <= 0) {
                        Toast.makeText(FriendGroupAddUI.this, "该分组外无好友", false).show();
                    } else {
                        // 将本地昵称与对应的数据库关联上
                        String phone = "";
                        for (int i = 0; i < listUserBean.size(); i++) {
                            UserBean userBean = listUserBean.get(i);
                            // Each server user is matched against the normalized local numbers,
                            // and the first match sets the display name. For example, a server
                            // number that equals the second local row gets that row's
                            // "phone_name", and later rows are not checked.
                            for (int j = 0; j < listMap.size(); j++) {
                                Map<String, String> map = listMap.get(j);
                                phone = util.normalizePhone(map.get("phone_num"));
                                if (userBean.getPhone_num().equals(phone)) {
                                    userBean.setName(map.get("phone_name"));
                                    break;
                                }
                            }
                        }
                        // The adapter receives this handler so its checkbox events come back as
                        // COMMON_CHECKBOX_YES or COMMON_CHECKBOX_NO.
                        adapter = new CreateGroupFriendsAdapter(FriendGroupAddUI.this, listUserBean, handler);
                        mListView.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(FriendGroupAddUI.this, "获取数据失败", false).show();
                }
                break;
            case add_post_ok:// 返回码
                if (util != null) {
                    util.dismissDialog();
                }
                returnBean = (RequestReturnBean) msg.obj;
                if (1 == returnBean.getStatus()) {
                    // Drops each added id from the shown list. For example, with listData
                    // ["7","30"] and users 5, 7, 30, only user 5 remains. Each id removes at most
                    // one matching user.
                    for (int i = 0; i < listData.size(); i++) {
                        String f_id = listData.get(i);
                        for (int j = 0; j < listUserBean.size(); j++) {
                            UserBean userBean = listUserBean.get(j);
                            if (f_id.equals(userBean.getUser_id())) {
                                listUserBean.remove(userBean);
                                break;
                            }
                        }
                    }
                    // Cleared so the ids just sent are not counted as selected again.
                    listData.clear();
                    adapter.setData(FriendGroupAddUI.this, listUserBean, handler);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(FriendGroupAddUI.this, "分组添加好友成功", true).show();
                    // The screen closes right after the toast, so the parent screen shows the
                    // group again.
                    finish();
                } else {
                    Toast.makeText(FriendGroupAddUI.this, "分组添加好友失败", false).show();
                }
                break;
            // A network failure only closes the dialog; listData is kept, so the user can press
            // confirm again.
            case Constants.REQUEST_FAILED:// 网络错误
                if (util != null) {
                    util.dismissDialog();
                }
                break;
            default:
                break;
            }
        }
    };
}
