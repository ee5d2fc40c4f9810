/*
 * Parses an address-list reply. The status and info are copied, and when status is 1, each element
 * of the top-level data array becomes a map of six string fields in listMap.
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

public class AddressListDataOperate implements DataOperate<RequestReturnBean> {
	// 数据为空，返回null;否则，返回解析结果
	@Override
	public RequestReturnBean operate(Object json, boolean isNull) {
		RequestReturnBean returnBean = null;
		if (isNull) {
			return returnBean;
		}

		returnBean = new RequestReturnBean();
		try {
			// A non-String json throws ClassCastException, which is caught below, so status and
			// info stay unset.
			String jsondata = (String) json;

			JSONObject jobjAll = new JSONObject(jsondata);

			int status = jobjAll.getInt("status");
			returnBean.setStatus(status);
			String info = jobjAll.getString("info");
			returnBean.setInfo(info);

			if (1 == status) {
				// Here data is itself the array, unlike other replies where the list sits inside a
				// data object.
				JSONArray dataArray = jobjAll.getJSONArray("data");
				List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// A missing key reads as "", so one incomplete entry does not lose the
					// whole list.
					map.put("user_id", jsonObject.optString("user_id"));
					map.put("phone_num", jsonObject.optString("phone_num"));
					map.put("phone_name", jsonObject.optString("phone_name"));
					map.put("nick", jsonObject.optString("nick"));
					map.put("user_pic", jsonObject.optString("user_pic"));
					map.put("desc", jsonObject.optString("desc"));
					listMap.add(map);
				}

				returnBean.setListMap(listMap);
			}
		} catch (Exception e) {
			// Because entries use optString, a failure here most likely comes from the envelope or
			// data array; listMap then stays unset while status keeps the value read.
			Log.e("DataOperate", "解析JSON数据失败");
			// 非法数据结果
		}

		return returnBean;
	}
}
