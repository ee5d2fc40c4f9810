/*
 * Parses the reply to sending a chat message into a MsgBean holding status, info and, for status
 * 1, the msg_id and msg_time the server returns, each set to "" when absent.
 */
package com.valleno.callback.impl;

import com.valleno.beans.MsgBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import org.json.JSONObject;

public class SendDataOperate implements DataOperate<MsgBean> {

	// 发送聊天内容
	@Override
	public MsgBean operate(Object obj, boolean isNull) {

		MsgBean msgBean = null;

		if (isNull) {

			return msgBean;
		}

		msgBean = new MsgBean();

		try {

			JSONObject json = new JSONObject((String) obj);

			int status = json.getInt("status");
			msgBean.setStatus(status);
			msgBean.setInfo(json.getString("info"));

			if (1 == status) {

				JSONObject jsonObj = json.getJSONObject("data");

				// Unlike the message parsers that read full messages, an empty msg_id is left
				// empty here, and no random id is assigned.
				if (jsonObj.has("msg_id")) {
					msgBean.setMsg_id(jsonObj.getString("msg_id"));
				} else {
					msgBean.setMsg_id("");
				}

				if (jsonObj.has("msg_time")) {
					msgBean.setMsg_time(jsonObj.getString("msg_time"));
				} else {
					msgBean.setMsg_time("");
				}
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return msgBean;
	}

}
