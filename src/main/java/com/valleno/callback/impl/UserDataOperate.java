/*
 * Parses a user profile reply into a UserBean with status, info and, for status 1, the profile
 * fields plus the integer is_friend. All keys are required: getString and getInt throw on a
 * missing key, the error is logged, and fields read before it keep their values.
 */
package com.valleno.callback.impl;

import com.valleno.beans.UserBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import org.json.JSONObject;

public class UserDataOperate implements DataOperate<UserBean>{

	// 用户信息
	@Override
	public UserBean operate(Object obj, boolean isNull) {

		UserBean userBean = null;

		if (isNull) {

			return userBean;
		}

		userBean = new UserBean();

		try {

			JSONObject json = new JSONObject((String) obj);

			int status = json.getInt("status");
			userBean.setStatus(status);
			userBean.setInfo(json.getString("info"));

			if (1 == status) {

				JSONObject jo = json.getJSONObject("data");
				userBean.setUser_id(jo.getString("user_id"));
				userBean.setUser_pic(jo.getString("user_pic"));
				userBean.setNick(jo.getString("nick"));
				userBean.setSex(jo.getString("sex"));
				userBean.setPhone_num(jo.getString("phone_num"));
				userBean.setEmail(jo.getString("email"));
				userBean.setBirthday(jo.getString("birthday"));
				userBean.setAddress(jo.getString("address"));
				userBean.setJob(jo.getString("job"));
				userBean.setSchool(jo.getString("school"));
				userBean.setDesc(jo.getString("desc"));

				// Read as an int, so the JSON value must be numeric; a missing or non-numeric
				// is_friend throws only after every profile field is already set.
				userBean.setIs_friend(jo.getInt("is_friend"));
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return userBean;
	}

}
