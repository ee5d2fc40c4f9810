/*
 * Parses a reply listing friend groups into a RequestReturnBean holding one map per group. For
 * status 1 each element of data becomes a map with exactly the keys f_g_id and gname, in array
 * order. The list is set via setListMap after the loop. Failures are logged and the bean is
 * returned without the list.
 */
package com.valleno.callback.impl;

import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupFriendsOperate implements DataOperate<RequestReturnBean> {

	// 获取好友分组
	@Override
	public RequestReturnBean operate(Object obj, boolean isNull) {

		RequestReturnBean requestReturnBean = null;

		if (isNull) {

			return requestReturnBean;
		}

		requestReturnBean = new RequestReturnBean();

		try {

			JSONObject json = new JSONObject((String) obj);

			int status = json.getInt("status");
			requestReturnBean.setStatus(status);
			requestReturnBean.setInfo(json.getString("info"));

			if (1 == status) {

				List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

				Map<String, String> map = null;

				JSONArray jsonAy = json.getJSONArray("data");

				JSONObject groupObj = null;

				for (int i = 0; i < jsonAy.length(); i++) {

					groupObj = jsonAy.getJSONObject(i);

					map = new HashMap<String, String>();

					// Unlike the user parsers, a missing key here throws; because the list is
					// attached only after the loop, one incomplete group drops them all.
					map.put("f_g_id", groupObj.getString("f_g_id"));
					map.put("gname", groupObj.getString("gname"));

					listMap.add(map);
				}

				requestReturnBean.setListMap(listMap);
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return requestReturnBean;
	}
}
