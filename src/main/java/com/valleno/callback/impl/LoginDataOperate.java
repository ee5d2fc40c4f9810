/*
 * Parses a login reply into a UserBean carrying status, info and, for status 1, the user's profile
 * and a clock offset. Every profile key is read with getString, so any missing key throws and is
 * logged, and the fields after it stay unset.
 */
package com.valleno.callback.impl;

import com.valleno.beans.UserBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import org.json.JSONObject;

public class LoginDataOperate implements DataOperate<UserBean> {

	// 用户登录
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

				// Example: server time "1000" with local seconds 900 stores 100, meaning the
				// server runs 100 seconds ahead. A non-numeric time throws NumberFormatException,
				// which is caught below, and the offset stays unset.
				String timeStr = jo.getString("time");

				int cTime = (int) (System.currentTimeMillis() / 1000);

				int sTime = Integer.parseInt(timeStr);

				// 服务器时间与本地时间之差（秒）
				userBean.setTime(sTime - cTime);
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return userBean;
	}

}
