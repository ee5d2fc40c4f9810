/*
 * Parses a reply holding one chat message into a MsgBean that also carries the reply's status and
 * info. Only status 1 makes the single data object be read. It copies nine string fields, using ""
 * for any missing key, and fills an empty msg_id with a random one. isNull yields null; otherwise
 * a bean is always returned, with parse errors only logged.
 */
package com.valleno.callback.impl;

import com.valleno.beans.MsgBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import java.util.Random;

import org.json.JSONObject;

public class GetMsgInfoOperate implements DataOperate<MsgBean> {

	// 获取回复消息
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

				// data must be a JSON object here, not the array the list parser expects; anything
				// else throws and leaves the message fields unset.
				JSONObject jsonObj = json.getJSONObject("data");

				if (jsonObj.has("act_id")) {
					msgBean.setAct_id(jsonObj.getString("act_id"));
				} else {
					msgBean.setAct_id("");
				}

				if (jsonObj.has("user_id")) {
					msgBean.setUser_id(jsonObj.getString("user_id"));
				} else {
					msgBean.setUser_id("");
				}

				if (jsonObj.has("user_nick")) {
					msgBean.setUser_nick(jsonObj.getString("user_nick"));
				} else {
					msgBean.setUser_nick("");
				}
				
				if (jsonObj.has("user_pic")) {
					msgBean.setUser_pic(jsonObj.getString("user_pic"));
				} else {
					msgBean.setUser_pic("");
				}

				if (jsonObj.has("msg_id")) {
					msgBean.setMsg_id(jsonObj.getString("msg_id"));
				} else {
					msgBean.setMsg_id("");
				}

				if (jsonObj.has("msg_type")) {
					msgBean.setMsg_type(jsonObj.getString("msg_type"));
				} else {
					msgBean.setMsg_type("");
				}

				if (jsonObj.has("msg_content")) {
					msgBean.setMsg_content(jsonObj.getString("msg_content"));
				} else {
					msgBean.setMsg_content("");
				}

				if (jsonObj.has("msg_content_time")) {
					msgBean.setMsg_content_time(jsonObj
							.getString("msg_content_time"));
				} else {
					msgBean.setMsg_content_time("");
				}

				if (jsonObj.has("msg_time")) {
					msgBean.setMsg_time(jsonObj.getString("msg_time"));
				} else {
					msgBean.setMsg_time("");
				}

				// As in GetMsgDataOperate, only a missing msg_id is replaced by a random value in
				// 0..1048575, so the server id is kept.
				String randomId = String.valueOf(new Random().nextInt(0x100000));

				// Example: data with msg_id "" ends up with a random id such as "52317", while
				// data with msg_id "8" keeps "8".
				if ("".equals(msgBean.getMsg_id())) {
					msgBean.setMsg_id(randomId);
				}
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return msgBean;
	}
}
