/*
 * Parses the reply to launching an activity. The status and info are always copied. When status is
 * 1, the whole data value is read as a string and stored in a one-entry map under act_id.
 */
package com.valleno.callback.impl;

import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActLaunchDataOperate implements DataOperate<RequestReturnBean>{
	// 数据为空，返回null;
		@Override
		public RequestReturnBean operate(Object json, boolean isNull) {
			RequestReturnBean returnBean = null;
			if (isNull) {
				return returnBean;
			}

			returnBean = new RequestReturnBean();
			try {
				JSONObject jobjAll = new JSONObject((String) json);

				int status = jobjAll.getInt("status");
				returnBean.setStatus(status);
				String info = jobjAll.getString("info");
				returnBean.setInfo(info);

				if (1 == status) {
					Map<String, String> map = new HashMap<String, String>();
					// getString is used on data itself, so the id arrives as a string in the map,
					// even when the server sends it as a number.
					String act_id = jobjAll.getString("data");
					map.put("act_id", act_id);
					returnBean.setMap(map);
				}
			} catch (Exception e) {
				// On failure status keeps whatever was read, so a status-1 reply without data
				// returns status 1 with no map set.
				Log.e(TAG,"解析JSON数据失败");
				// 非法数据结果
			}

			return returnBean;
		}

}
