/*
 * Parses a server reply into a RequestReturnBean whose users are bucketed by the index
 * Utils.getPinYinIdx gives for each nickname. Status and info are always copied; for status 1 each
 * element of data becomes a UserBean appended to the list at its bucket index, which is created on
 * first use. The array has one slot per Constants.LETTER entry, and slots no user maps to stay
 * null. Any exception is swallowed without logging, and the bean is returned as far as it got.
 */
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

public class AllUserSortDataOperate implements DataOperate<RequestReturnBean>{

	// 所有好友，按拼音首字母分类
	@Override
	public RequestReturnBean operate(Object obj, boolean isNull) {

		RequestReturnBean requestReturnBean = null;

		if (isNull) {

			return requestReturnBean;
		}

		requestReturnBean = new RequestReturnBean();

		// Java cannot create a generic array, so a raw ArrayList array is used and the unchecked
		// warning is suppressed.
		@SuppressWarnings("unchecked")
		List<UserBean>[] listBeanArray = new ArrayList[Constants.LETTER.length];

		JSONObject json = null;
		Utils utils = null;

		try {

			json = new JSONObject((String) obj);

			int status = json.getInt("status");
			requestReturnBean.setStatus(status);
			requestReturnBean.setInfo(json.getString("info"));

			if (1 == status) {

				utils = new Utils();

				JSONArray result = json.getJSONArray("data");

				for (int i = 0; i < result.length(); i++) {

					JSONObject jsonObj = result.getJSONObject(i);

					UserBean userBean = new UserBean();

					// A missing key reads as "", as in AllUserDataOperate, so one user without a
					// field does not drop the whole array.
					userBean.setUser_id(jsonObj.optString("user_id"));
					userBean.setUser_pic(jsonObj.optString("user_pic"));
					userBean.setNick(jsonObj.optString("nick"));
					userBean.setSex(jsonObj.optString("sex"));
					userBean.setPhone_num(jsonObj.optString("phone_num"));
					userBean.setEmail(jsonObj.optString("email"));
					userBean.setBirthday(jsonObj.optString("birthday"));
					userBean.setAddress(jsonObj.optString("address"));
					userBean.setJob(jsonObj.optString("job"));
					userBean.setSchool(jsonObj.optString("school"));
					userBean.setDesc(jsonObj.optString("desc"));

					userBean.setG_id(jsonObj.optString("f_g_id"));
					userBean.setGname(jsonObj.optString("gname"));

					int idx = utils.getPinYinIdx(userBean.getNick());

					// Example: users whose nicks map to indexes 3, 3 and 7 give slot 3 a two-user
					// list in arrival order and slot 7 a one-user list.
					if (null == listBeanArray[idx]) {

						listBeanArray[idx] = new ArrayList<UserBean>();
					}

					listBeanArray[idx].add(userBean);
				}

				// Set only after the loop, so a failure on any element leaves the result with no
				// array.
				requestReturnBean.setListBeanArray(listBeanArray);
			}

		} catch (Exception ex) {
		}

		return requestReturnBean;
	}

}
