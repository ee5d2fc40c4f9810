/*
 * Sends the user's feedback text to the server and closes on success. A click checks the text and
 * the network, then submitContent posts the user id and text through NetUtils. The handler
 * receives progress, failure and result messages and shows or dismisses the dialog around them.
 */
package com.valleno.ui.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valleno.MyApplication;
import com.valleno.R;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.impl.ReturnDataOperate;
import com.valleno.ui.BaseUI;
import com.valleno.utils.Constants;
import com.valleno.utils.NetUtils;
import com.valleno.utils.Toast;
import com.valleno.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置---建议反馈界面
 * @ClassName: SuggestionFeedbackUI
 *
 */
public class SuggestionFeedbackUI extends BaseUI {

	private EditText etContent;
	private String content;
	/**
	 * Request code for the feedback post; the handler matches the result on it.
	 */
	private static final int post_ok=1;
	private RequestReturnBean returnBean;
	private Utils util;
	@Override
	public void loadViewLayout() {
		setContentView(R.layout.suggertion_feedback);
		
	}

	@Override
	public void findView_AddListener() {
		etContent=(EditText)findViewById(R.id.et_suggertion_feedback_content);
		Button btnSubmit=(Button)findViewById(R.id.btn_suggertion_feedback_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void prepareData() {
		setTitle("问题反馈");
		util=new Utils();
		returnBean=new RequestReturnBean();
	}

	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case post_ok:
				if (util!=null) {
					util.dismissDialog();
				}
				returnBean=(RequestReturnBean) msg.obj;
				// Status 1 closes the screen and shows the success toast; any other status keeps
				// the screen and the typed text, so the user can resubmit.
				if (1 == returnBean.getStatus()) {
					back();
					Toast.makeText(SuggestionFeedbackUI.this, "问题提交成功", true)
							.show();
				} else {
					Toast.makeText(SuggestionFeedbackUI.this, "问题提交失败", false)
							.show();
				}
				break;
			// A failed request only removes the dialog; no message is shown here.
			case Constants.REQUEST_FAILED:
				if (util!=null) {
					util.dismissDialog();
				}
				break;
			// request started: show the progress dialog
			case Constants.PREPARE_OPERATE:
				if (util!=null) {
					util.showProgressDialog(SuggestionFeedbackUI.this, null);
				}
				break;
			}
		};
	};

	private void submitContent(){
		String url=getResources().getString(R.string.service_host_address).concat(getString(R.string.feedback_url));
		NetUtils netUtils=new NetUtils();
		final Map<String, String> map=new HashMap<String, String>();
		map.put("user_id", ((MyApplication) getApplication()).user_id);
		map.put("content", content);
		netUtils.requestNet(this, NetUtils.POST_REQUEST, Constants.JSON_DATA, post_ok, url, map, new ReturnDataOperate(), handler);
	}
	@Override
	protected void back() {
		finish();
	}
	@Override
	protected void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.btn_suggertion_feedback_submit:
			content=etContent.getText().toString();
			// Only an exactly empty string is rejected; text of just spaces is sent.
			if ("".equals(content)||content==null) {
				Toast.makeText(this, "反馈内容不能为空", false).show();
			}else {
				// Without a connection nothing is sent and the text stays for a later try.
				if (!util.isNetworkConnected(this)) {
					Toast.makeText(this, "请检查网络连接是否正常", false).show();
				}else {
					submitContent();
				}
			}
			break;
		}
		
	}

	

}
