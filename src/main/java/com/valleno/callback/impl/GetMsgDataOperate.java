/*
 * Parses a reply carrying a list of chat messages into a RequestReturnBean. When status is 1, each
 * element of data becomes a MsgBean with nine string fields, a missing key being read as "". The
 * beans go in array order into the Object list set by setListData. A message whose msg_id is empty
 * gets a random numeric id, so every parsed message ends with a non-empty one. Parse failures are
 * logged and the bean is returned as far as it was filled.
 */
package com.valleno.callback.impl;

import com.valleno.beans.MsgBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMsgDataOperate implements DataOperate<RequestReturnBean> {

	// 获取聊天内容列表
	@Override
	public RequestReturnBean operate(Object obj, boolean isNull) {

		RequestReturnBean requestReturnBean = null;

		if (isNull) {

			return requestReturnBean;
		}

		requestReturnBean = new RequestReturnBean();

		try {

			// obj must be the reply String; a ClassCastException or JSONException here leaves
			// status and info unset.
			JSONObject json = new JSONObject((String) obj);

			int status = json.getInt("status");
			requestReturnBean.setStatus(status);
			requestReturnBean.setInfo(json.getString("info"));

			if (1 == status) {

				JSONArray jsonAy = json.getJSONArray("data");

				MsgBean msgBean = null;

				JSONObject jsonObj = null;

				List<Object> list = new ArrayList<Object>();

				for (int i = 0; i < jsonAy.length(); i++) {

					jsonObj = jsonAy.getJSONObject(i);

					msgBean = new MsgBean();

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

					// A message without a msg_id gets a random value from 0 to 1048575
					// (0x100000 is 1048576); the server's id is kept.
					String randomId = String.valueOf(new Random()
							.nextInt(0x100000));

					// The check runs after all fields are read, so it catches both an absent key
					// and an explicit empty string; a random id is drawn for every message even
					// when the server id is kept.
					if ("".equals(msgBean.getMsg_id())) {
						msgBean.setMsg_id(randomId);
					}

					list.add(msgBean);
				}

				// Set after the loop, so a failure on any element leaves no list.
				requestReturnBean.setListData(list);
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return requestReturnBean;
	}

}
