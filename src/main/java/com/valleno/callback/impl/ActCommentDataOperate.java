/*
 * Parses a comment-list response into an ActBean. The status and info are always copied. When
 * status is 1, data.totalNum is also copied, and each entry of data.currentData becomes a map with
 * three string fields in act_comment_list.
 */
package com.valleno.callback.impl;

import com.valleno.beans.ActBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActCommentDataOperate implements DataOperate<ActBean>{
	// 数据为空，返回null;否则，返回解析结果
		@Override
		public ActBean operate(Object json, boolean isNull) {
			ActBean ab = null;
			if (isNull) {
				return ab;
			}
			ab = new ActBean();
			try {
				// json must be a String; any other type throws ClassCastException, which the catch
				// below absorbs.
				JSONObject jobjAll = new JSONObject((String) json);

				int status = jobjAll.getInt("status");
				ab.setStatus(status);
				String info = jobjAll.getString("info");
				ab.setInfo(info);
				
				if (1 == status) {
					JSONObject jo = jobjAll.getJSONObject("data");
					// 评论总条数
					int totalNum = jo.getInt("totalNum");
					ab.setTotalNum(totalNum);
					// 活动评论集合
					List<Map<String, String>> act_comment_list = new ArrayList<Map<String, String>>();
					// getJSONArray throws when currentData is absent or not an array, so
					// act_comment_list stays null in that case.
					JSONArray act_comment_list_jo = jo.getJSONArray("currentData");
					// 评论人信息解析
					for (int i = 0; i < act_comment_list_jo.length(); i++) {
						JSONObject jotem = act_comment_list_jo.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						// getString throws on a missing key, so one incomplete comment aborts the
						// loop and no list is set at all.
						map.put("comment_fbq_id", jotem.getString("comment_fbq_id"));// 评论发布人id
						map.put("comment_fbq_nick",jotem.getString("comment_fbq_nick"));// 评论发布人昵称
						map.put("comment_content", jotem.getString("comment_content"));// 评论内容
						act_comment_list.add(map);
					}
					ab.setAct_comment_list(act_comment_list);
				}
			} catch (Exception e) {
				// The partly filled bean is still returned and status is not reset. For example, a
				// status-1 reply whose second comment lacks comment_content comes back with status
				// 1, totalNum set and act_comment_list null.
				Log.e("解析JSON数据失败");
			}

			return ab;
		}


}
