/*
 * Parses an activity-detail response into an ActBean. The status and info are always copied. When
 * status is 1, the data object supplies every scalar field and then, in order, three lists:
 * act_member, act_member_out and act_photo_list. Each list is built in full before its setter
 * runs. Because of this, a parse failure leaves every later list null while the earlier ones stay
 * filled.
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

public class ActInfoDataOperate implements DataOperate<ActBean> {
	// 数据为空，返回null;否则，返回解析结果
	@Override
	public ActBean operate(Object json, boolean isNull) {
		ActBean ab = null;
		if (isNull) {
			return ab;
		}
		ab = new ActBean();
		try {
			// A non-String json throws ClassCastException here, which is caught below; the bean
			// then carries no status at all (0).
			JSONObject jobjAll = new JSONObject((String) json);

			int status = jobjAll.getInt("status");
			ab.setStatus(status);
			String info = jobjAll.getString("info");
			ab.setInfo(info);
			if (1 == status) {
				JSONObject jo = jobjAll.getJSONObject("data");
				// 活动信息
				ab.setAct_id(jo.getInt("act_id"));// 活动id
				ab.setAct_type(jo.getInt("act_type"));// 活动类型(1.寻求帮组  2.帮助他人  3.纳什开开)
				ab.setAct_name(jo.getString("act_name"));// 活动名称
				ab.setAct_time(jo.getString("act_time"));// 活动时间
				// The server key act_send_time feeds act_fq_time; the names differ on purpose of
				// the mapping here.
				ab.setAct_fq_time(jo.getString("act_send_time"));// 活动发起时间
				ab.setAct_address(jo.getString("act_address"));// 沙龙地址
				ab.setAct_desc(jo.getString("act_desc"));// 活动描述
				ab.setAct_join_count(jo.getInt("act_join_count"));// 活动参加人数
				ab.setAct_count(jo.getInt("act_count"));// 限定人数
				ab.setAct_topic(jo.getString("act_topic"));// 活动主题
				ab.setAct_lable(jo.getInt("act_lable"));// 活动标签类型（1.矿工聚会  2.电影沙龙  3.球会赛事  4.商务演讲  5.音乐沙龙）
				ab.setAct_laud(jo.getInt("act_laud"));// 活动点赞数
				ab.setAct_laud_type(jo.getInt("act_laud_type"));// 活动点赞类型(1：已点赞  2：未点赞)
				ab.setAct_photo_num(jo.getInt("act_photo_num"));// 活动照片数
				ab.setAct_comment(jo.getInt("act_comment"));// 活动评论数
				ab.setAct_fqr_id(jo.getInt("act_fqr_id"));// 活动发起人id
				ab.setAct_fqr_nick(jo.getString("act_fqr_nick"));// 活动发起人昵称
				ab.setAct_fqr_pic(jo.getString("act_fqr_pic"));// 活动发起人图像
				ab.setAct_state(jo.getInt("act_state"));// 活动状态(1:等待审核  2：开始活动  3：活动结束 暂时只出现1或2)
				// 加入用户信息集合
				List<Map<String, String>> act_member = new ArrayList<Map<String, String>>();
				// All three arrays are read with getJSONArray, so each must be present even when
				// empty; a missing act_member also skips the two lists after it.
				JSONArray act_member_jo = jo.getJSONArray("act_member");
				for (int i = 0; i < act_member_jo.length(); i++) {
					JSONObject jotem = act_member_jo.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// Each member map keeps the same four keys, and later code reads them by these
					// exact strings.
					map.put("user_id", jotem.getString("user_id"));
					map.put("user_pic", jotem.getString("user_pic"));
					map.put("nick", jotem.getString("nick"));
					map.put("friend_state", jotem.getString("friend_state"));
					act_member.add(map);
				}
				ab.setAct_member(act_member);
				
				// Same four keys as act_member. It is filled only if act_member parsed fully,
				// because this step runs after that list's setter.
				List<Map<String, String>> act_member_out = new ArrayList<Map<String, String>>();
				JSONArray act_member_out_jo = jo.getJSONArray("act_member_out");
				for (int i = 0; i < act_member_out_jo.length(); i++) {
					JSONObject jotem = act_member_out_jo.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", jotem.getString("user_id"));
					map.put("user_pic", jotem.getString("user_pic"));
					map.put("nick", jotem.getString("nick"));
					map.put("friend_state", jotem.getString("friend_state"));
					act_member_out.add(map);
				}
				ab.setAct_member_out(act_member_out);
				
				// 活动照片集合
				List<Map<String, String>> act_photo_list = new ArrayList<Map<String, String>>();
				// Photos are read last, so any failure in the photo array leaves both member lists
				// already set on the bean.
				JSONArray act_photo_list_jo = jo.getJSONArray("act_photo_list");
				for (int i = 0; i < act_photo_list_jo.length(); i++) {
					JSONObject jotem = act_photo_list_jo.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("photo_id", jotem.getString("photo_id"));
					map.put("photo_url", jotem.getString("photo_url"));
					act_photo_list.add(map);
				}
				ab.setAct_photo_list(act_photo_list);

			}

		} catch (Exception e) {
			// No status reset here, unlike ActAllDataOperate. For example, status 1 with a photo
			// entry missing photo_url returns a bean with status 1, scalars and members set, and
			// act_photo_list null.
			Log.e("解析JSON数据失败");
		}

		return ab;
	}

}
