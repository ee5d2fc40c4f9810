/*
 * Parses a reply listing friends into a RequestReturnBean. It reads the same fourteen keys per
 * element as the all-users parser, but stores the UserBeans in the generic Object list set by
 * setListData. Status and info come from the top-level JSON; only status 1 makes the data array be
 * read, and each missing key becomes "". Each element yields exactly one bean, in array order.
 * isNull gives null; every other path returns a bean, and a failure is only logged.
 */
package com.valleno.callback.impl;

import com.valleno.beans.RequestReturnBean;
import com.valleno.beans.UserBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendAllDataOperate implements DataOperate<RequestReturnBean> {

	// 所有好友
	@Override
	public RequestReturnBean operate(Object obj, boolean isNull) {

		RequestReturnBean requestReturnBean = null;

		if (isNull) {

			return requestReturnBean;
		}

		requestReturnBean = new RequestReturnBean();

		try {

			// A non-String obj throws ClassCastException, which is caught and logged below the
			// same way as malformed JSON.
			JSONObject json = new JSONObject((String) obj);

			int status = json.getInt("status");
			requestReturnBean.setStatus(status);
			requestReturnBean.setInfo(json.getString("info"));

			if (1 == status) {

				JSONArray jsonAy = json.getJSONArray("data");

				UserBean userBean = null;

				JSONObject jsonObj = null;

				// Typed as Object so the same setListData slot can also carry MsgBean lists, as
				// the message-list parser does; callers must cast each element back to UserBean.
				List<Object> listData = new ArrayList<Object>();

				for (int i = 0; i < jsonAy.length(); i++) {

					jsonObj = jsonAy.getJSONObject(i);

					userBean = new UserBean();

					if (jsonObj.has("user_id")) {
						userBean.setUser_id(jsonObj.getString("user_id"));
					} else {
						userBean.setUser_id("");
					}

					if (jsonObj.has("user_pic")) {
						userBean.setUser_pic(jsonObj.getString("user_pic"));
					} else {
						userBean.setUser_pic("");
					}

					if (jsonObj.has("nick")) {
						userBean.setNick(jsonObj.getString("nick"));
					} else {
						userBean.setNick("");
					}

					if (jsonObj.has("sex")) {
						userBean.setSex(jsonObj.getString("sex"));
					} else {
						userBean.setSex("");
					}

					if (jsonObj.has("phone_num")) {
						userBean.setPhone_num(jsonObj.getString("phone_num"));
					} else {
						userBean.setPhone_num("");
					}

					if (jsonObj.has("email")) {
						userBean.setEmail(jsonObj.getString("email"));
					} else {
						userBean.setEmail("");
					}

					if (jsonObj.has("birthday")) {
						userBean.setBirthday(jsonObj.getString("birthday"));
					} else {
						userBean.setBirthday("");
					}

					if (jsonObj.has("address")) {
						userBean.setAddress(jsonObj.getString("address"));
					} else {
						userBean.setAddress("");
					}

					if (jsonObj.has("job")) {
						userBean.setJob(jsonObj.getString("job"));
					} else {
						userBean.setJob("");
					}

					if (jsonObj.has("school")) {
						userBean.setSchool(jsonObj.getString("school"));
					} else {
						userBean.setSchool("");
					}

					if (jsonObj.has("desc")) {
						userBean.setDesc(jsonObj.getString("desc"));
					} else {
						userBean.setDesc("");
					}

					if (jsonObj.has("name")) {
						userBean.setName(jsonObj.getString("name"));
					} else {
						userBean.setName("");
					}

					if (jsonObj.has("f_g_id")) {
						userBean.setG_id(jsonObj.getString("f_g_id"));
					} else {
						userBean.setG_id("");
					}

					if (jsonObj.has("gname")) {
						userBean.setGname(jsonObj.getString("gname"));
					} else {
						userBean.setGname("");
					}

					listData.add(userBean);
				}

				// Attached only once the loop completes: one bad element, such as a non-object
				// entry in data, drops the whole list while status stays as parsed.
				requestReturnBean.setListData(listData);
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return requestReturnBean;
	}
}
