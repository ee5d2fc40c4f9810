package com.valleno.callback.impl;

import com.valleno.beans.RequestReturnBean;
import com.valleno.beans.UserBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Constants;
import com.valleno.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups users into one list per entry of Constants.LETTER, using the bucket index that
 * Utils.getPinYinIdx gives for the nick.
 */
public class AllUserSortDataOperate implements DataOperate<RequestReturnBean>{

	// 所有好友，按拼音首字母分类
	@Override
	public RequestReturnBean operate(Object obj, boolean isNull) {

		RequestReturnBean requestReturnBean = null;

		if (isNull) {

			return requestReturnBean;
		}

		requestReturnBean = new RequestReturnBean();

		// One slot per letter; a slot stays null until a user lands in it, so readers must skip
		// null slots.
		@SuppressWarnings("unchecked")
		List<UserBean>[] listBeanArray = new ArrayList[Constants.LETTER.length];

		JSONObject obtains = null;
		Utils utils = null;

		try {

			obtains = new JSONObject((String) obj);

			int status = obtains.getInt("status");
			requestReturnBean.setStatus(status);
			requestReturnBean.setInfo(obtains.getString("info"));

			if (1 == status) {

				utils = new Utils();

				JSONArray result = obtains.getJSONArray("data");

				for (int i = 0; i < result.length(); i++) {

					JSONObject act = result.getJSONObject(i);

					UserBean userBean = new UserBean();

					// A missing key reads as "", as in AllUserDataOperate, so one user without a
					// field does not drop the whole array.
					userBean.setUser_id(act.optString("user_id"));
					userBean.setUser_pic(act.optString("user_pic"));
					userBean.setNick(act.optString("nick"));
					userBean.setSex(act.optString("sex"));
					userBean.setPhone_num(act.optString("phone_num"));
					userBean.setEmail(act.optString("email"));
					userBean.setBirthday(act.optString("birthday"));
					userBean.setAddress(act.optString("address"));
					userBean.setJob(act.optString("job"));
					userBean.setSchool(act.optString("school"));
					userBean.setDesc(act.optString("desc"));

					userBean.setG_id(act.optString("f_g_id"));
					userBean.setGname(act.optString("gname"));

					// The index must be below Constants.LETTER.length, or the out-of-bounds
					// exception is swallowed the same way.
					int idx = utils.getPinYinIdx(userBean.getNick());

					if (null == listBeanArray[idx]) {

						listBeanArray[idx] = new ArrayList<UserBean>();
					}

					listBeanArray[idx].add(userBean);
				}

				requestReturnBean.setListBeanArray(listBeanArray);
			}

		} catch (Exception ex) {
		}

		return requestReturnBean;
	}

}
