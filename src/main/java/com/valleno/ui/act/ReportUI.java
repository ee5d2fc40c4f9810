/*
 * Sends a user's written report about one activity to the server. The activity id comes from the
 * intent extra "act_id", and the user id comes from the application object. A submit click checks
 * that the text is not empty and that a network is connected, then submitContent posts the fields
 * through NetUtils. The handler gets the parsed RequestReturnBean under post_ok, closes the screen
 * on status 1 and shows a toast either way.
 */
package com.valleno.ui.act;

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

public class ReportUI extends BaseUI{

	private EditText etContent;
	/**
	 * content is re-read from the text box on each submit click; act_id is set once in
	 * prepareData.
	 */
	private String content, act_id;
	private Utils util;
	private RequestReturnBean returnBean;
	/**
	 * Passed to requestNet as the result code; the handler's post_ok branch matches it to handle
	 * the parsed reply.
	 */
	private static final int post_ok = 1;

	@Override
	public void loadViewLayout() {
		setContentView(R.layout.report);

	}

	@Override
	public void findView_AddListener() {
		this.etContent = (EditText) findViewById(R.id.et_report_content);
		Button btnSubmit = (Button) findViewById(R.id.btn_report_submit);
		btnSubmit.setOnClickListener(this);

	}

	@Override
	public void prepareData() {
		super.setTitle("活动举报");
		util = new Utils();
		returnBean = new RequestReturnBean();
		act_id = getIntent().getStringExtra("act_id");
	}

	/**
	 * PREPARE_OPERATE shows the progress dialog, and REQUEST_FAILED only dismisses it. The null
	 * checks cover a message arriving before prepareData has created util.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.PREPARE_OPERATE:
				if (util != null) {
					util.showProgressDialog(ReportUI.this, null);
				}
				break;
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
				// Only status 1 counts as success: the screen closes and a success toast shows.
				// Any other status keeps the screen open so the user can retry.
				if (1 == returnBean.getStatus()) {
					back();
					Toast.makeText(ReportUI.this, "举报成功", true).show();
				} else {
					Toast.makeText(ReportUI.this, "举报失败", false).show();
				}
				break;

			}
		};
	};

	private void submitContent() {
		// The endpoint URL is the host string resource followed by the report path resource.
		String url = getResources().getString(R.string.service_host_address)
				.concat(getString(R.string.report_url));
		NetUtils netUtils = new NetUtils();
		Map<String, String> map = new HashMap<String, String>();
		// Server parameters are user_id, act_id and content; act_id is null if the intent carried
		// no such extra.
		map.put("user_id", ((MyApplication) this.getApplication()).user_id);
		map.put("act_id", act_id);
		map.put("content", content);
		netUtils.requestNet(this, NetUtils.POST_REQUEST,
				Constants.JSON_DATA, post_ok, url, map,
				new ReturnDataOperate(), handler);

	}

	@Override
	protected void back() {
		finish();
	}

	@Override
	protected void onMyClick(View view) {
		switch (view.getId()) {
		case R.id.btn_report_submit:
			content = etContent.getText().toString();
			// Empty text shows a toast and sends nothing; whitespace-only text is not rejected
			// here.
			if ("".equals(content) || null == content) {
				Toast.makeText(this, "举报内容不能为空", false).show();
			} else if (!util.isNetworkConnected(this)) {
				Toast.makeText(this, "请检查网络连接是否正常", false).show();
				break;
			} else {
				submitContent();
			}

			break;

		}
	}

}
