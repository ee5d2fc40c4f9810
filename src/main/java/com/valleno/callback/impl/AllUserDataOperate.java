/*
 * Turns a server reply string into a RequestReturnBean holding every user listed under data.
 * operate copies status and info from the top-level JSON, and only when status equals 1 walks the
 * data array, building one UserBean per element in array order. Each of the fourteen string fields
 * that is absent from an element is set to "" instead, so one sparse element does not abort the
 * loop. A parse failure is logged and the partly filled bean is still returned; only isNull yields
 * null.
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

public class AllUserDataOperate implements DataOperate<RequestReturnBean> {

	// 所有用户
	@Override
	public RequestReturnBean operate(Object obj, boolean isNull) {

		RequestReturnBean requestReturnBean = null;

		// When the caller flags the result as empty, null is returned and obj is never read or
		// cast.
		if (isNull) {

			return requestReturnBean;
		}

		requestReturnBean = new RequestReturnBean();

		try {

			// obj must be a String holding a JSON object; any other type throws
			// ClassCastException, which the catch below logs the same way as a JSON error.
			JSONObject json = new JSONObject((String) obj);

			int status = json.getInt("status");
			requestReturnBean.setStatus(status);
			requestReturnBean.setInfo(json.getString("info"));

			// status and info are stored before the data array is touched, so a failure inside the
			// array still leaves them in the result.
			if (1 == status) {

				JSONArray jsonAy = json.getJSONArray("data");

				UserBean userBean = null;
				JSONObject jsonObj = null;

				List<UserBean> listUserBean = new ArrayList<UserBean>();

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

					// The server key f_g_id lands in the G_id field, a name that differs from the
					// JSON key, so a search for one will not find the other.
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

					listUserBean.add(userBean);
				}

				// The list is attached only after the whole loop finishes, so an exception on any
				// element leaves no list at all rather than a partial one; an empty data array
				// gives an empty list.
				requestReturnBean.setListUserBean(listUserBean);
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return requestReturnBean;
	}
}
