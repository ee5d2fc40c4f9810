/*
 * Change-password screen: tapping Save runs checkSubmit, then checks the network, then
 * updataPassData MD5-hashes the old and new passwords and posts them with the user id through
 * NetUtils. The reply comes back on handler on the UI thread. post_ok carries a RequestReturnBean,
 * and REQUEST_FAILED only dismisses the progress dialog. Status 1 opens LoginUI and closes this
 * screen; any other status shows the server's info text.
 */
package com.valleno.ui.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.ui.BaseUI;
import com.valleno.ui.LoginUI;
import com.valleno.utils.Constants;
import com.valleno.utils.MD5Util;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/***
 * 修改密码
 *
 */
public class UpdataUserPassUI extends BaseUI {

    private EditText etOldPass, etNewPass, etNewPassAgain;
    /**
     * Raw text that checkSubmit copies from the three fields and updataPassData reads, so
     * validation must run before every submit or stale values would be sent.
     */
    private String oldPass, newPass, newPassAgain;
    private Utils util;
    private RequestReturnBean returnBean;
    /**
     * Given to NetUtils as responseID and matched against msg.what in handler, so it must differ
     * from Constants.REQUEST_FAILED (-1).
     */
    private static final int post_ok = 1;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.updata_user_pass);
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.tv_updata_user_pass_save:
                if (checkSubmit()) {
                    // Runs only after the field checks pass, so empty or mismatched input is
                    // reported even when offline.
                    if (!util.isNetworkConnected(this)) {
                        Toast.makeText(this, "请检查网络连接是否正常", false).show();
                        return;
                    }
                    updataPassData();
                }
                break;
        }
    }

    @Override
    protected void findView_AddListener() {
        TextView tvOk = (TextView) findViewById(R.id.tv_updata_user_pass_save);
        etOldPass = (EditText) findViewById(R.id.et_updata_user_pass_old_pass);
        etNewPass = (EditText) findViewById(R.id.et_updata_user_pass_new_pass);
        etNewPassAgain = (EditText) findViewById(R.id.et_updata_user_pass_new_pass_again);
        tvOk.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        setTitle("修改密码");
        util = new Utils();
        returnBean = new RequestReturnBean();
    }

    /**
     * 将修改密码请求提交至服务器
     */
    private void updataPassData() {
        // util is set in prepareData; the null check skips the dialog if that has not happened
        // yet.
        if (util != null) {
            util.showProgressDialog(this, null);
        }
        // Host and path come from two string resources joined as-is, so any separator between them
        // must already be in the resources.
        String url = getResources().getString(R.string.service_host_address)
                .concat(getString(R.string.updata_pass_url));
        NetUtils netUtils = new NetUtils();
        Map<String, String> map = new HashMap<String, String>();
        MyApplication application = (MyApplication) getApplication();
        MD5Util md5 = new MD5Util();
        try {
            map.put("user_id", application.user_id);
            // Only MD5 hashes leave the device; newPassAgain is used solely for the local match in
            // checkSubmit.
            map.put("old_pass", md5.createMD5(oldPass));
            map.put("new_pass", md5.createMD5(newPass));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns at once because the request runs on ThreadPoolManager's worker thread; the
        // dialog stays up until handler dismisses it.
        netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA,
                post_ok, url, map, new ReturnDataOperate(), handler);
    }

    /**
     * 提交滞空检查
     *
     * @return true-：成功；false:失败
     */
    private boolean checkSubmit() {
        boolean result = false;
        oldPass = etOldPass.getText().toString();
        newPass = etNewPass.getText().toString();
        newPassAgain = etNewPassAgain.getText().toString();
        // Checks run in order and only the first failure is shown; the text is not trimmed, so a
        // password of only spaces passes.
        if ("".equals(oldPass) || oldPass == null) {
            Toast.makeText(this, "原密码不能为空", false).show();
        } else if ("".equals(newPass) || newPass == null) {
            Toast.makeText(this, "新密码不能为空", false).show();
        } else if ("".equals(newPassAgain) || newPassAgain == null) {
            Toast.makeText(this, "再次输入密码不能为空", false).show();
        } else if (!newPass.equals(newPassAgain)) {
            Toast.makeText(this, "两次密码输入不一致", false).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 处理通知UI变化的handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built while the activity is constructed on the main thread, so these
            // toasts and startActivity run on the UI thread.
            super.handleMessage(msg);
            switch (msg.what) {
                // A failed request only removes the dialog and shows no message; the user can tap
                // Save again.
                case Constants.REQUEST_FAILED:
                    if (util != null) {
                        util.dismissDialog();
                    }
                    break;
                case post_ok:
                    if (util != null) {
                        util.dismissDialog();
                    }
                    returnBean = (RequestReturnBean) msg.obj;
                    // 获取返回的基本信息对象
                    if (1 != returnBean.getStatus()) {
                        Toast.makeText(UpdataUserPassUI.this, returnBean.getInfo(), false).show();
                    } else//成功
                    {
                        Intent intent = new Intent(UpdataUserPassUI.this, LoginUI.class);
                        startActivity(intent);
                        Toast.makeText(UpdataUserPassUI.this, returnBean.getInfo(), true).show();
                        // Runs after LoginUI has been started, so finishing this screen leaves the
                        // login screen in front.
                        back();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
