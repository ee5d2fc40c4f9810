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

					// No has() checks here: any missing key throws, and the silent catch drops the
					// whole array, not just that user.
					userBean.setUser_id(act.getString("user_id"));
					userBean.setUser_pic(act.getString("user_pic"));
					userBean.setNick(act.getString("nick"));
					userBean.setSex(act.getString("sex"));
					userBean.setPhone_num(act.getString("phone_num"));
					userBean.setEmail(act.getString("email"));
					userBean.setBirthday(act.getString("birthday"));
					userBean.setAddress(act.getString("address"));
					userBean.setJob(act.getString("job"));
					userBean.setSchool(act.getString("school"));
					userBean.setDesc(act.getString("desc"));

					userBean.setG_id(act.getString("f_g_id"));
					userBean.setGname(act.getString("gname"));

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
