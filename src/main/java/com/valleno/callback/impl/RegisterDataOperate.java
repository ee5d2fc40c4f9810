/*
 * Parses a registration reply into a RequestReturnBean, copying status and info and, for status 1,
 * the new user's id from data into a one-entry map under the key user_id. A parse failure is
 * logged and the bean is returned without the map; isNull yields null.
 */
package com.valleno.callback.impl;

import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterDataOperate implements DataOperate<RequestReturnBean> {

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

				Map<String, String> map = new HashMap<String, String>();

				JSONObject dataObj = json.getJSONObject("data");

				map.put("user_id", dataObj.getString("user_id"));

				requestReturnBean.setMap(map);
			}

		} catch (Exception e) {

			Log.e("DataOperate", "解析JSON数据失败");
		}

		return requestReturnBean;
	}
}
