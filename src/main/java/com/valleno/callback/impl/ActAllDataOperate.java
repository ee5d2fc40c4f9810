package com.valleno.callback.impl;

import com.valleno.beans.ActBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses an activity list response into a RequestReturnBean whose listData holds ActBean items.
 */
public class ActAllDataOperate implements DataOperate<RequestReturnBean>{
	// 数据为空，返回null;否则，返回解析结果
	@Override
	public RequestReturnBean operate(Object json, boolean isNull) {
		RequestReturnBean returnBean = null;
		if (isNull) {
			return returnBean;
		}
		returnBean = new RequestReturnBean();
		try {
			// The cast sits inside the try, so a non-String argument ends up in the catch like bad
			// JSON.
			JSONObject jobjAll = new JSONObject((String) json);

			int status = jobjAll.getInt("status");
			returnBean.setStatus(status);
			String info = jobjAll.getString("info");
			returnBean.setInfo(info);

			// Only status 1 carries data; for other statuses only status and info are set.
			if (1 == status) {
				JSONObject jobjData = jobjAll.getJSONObject("data");
				int totalNum = jobjData.getInt("totalNum");// 总条数
				returnBean.setTotalNum(totalNum);
				
				JSONArray jsonArr = jobjData.getJSONArray("currentData");

				List<Object> listData = new ArrayList<Object>();
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jo = jsonArr.getJSONObject(i);
					ActBean ab = new ActBean();
					ab.setAct_id(jo.getInt("act_id"));// 活动id
					ab.setAct_type(jo.getInt("act_type"));// 活动类型(1.寻求帮组  2.帮助他人  3.纳什开开)
					ab.setAct_name(jo.getString("act_name"));// 活动名称
					ab.setAct_time(jo.getString("act_time"));// 活动时间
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
					// Here "act_member" is read as a string; the detail parser reads the same key
					// as an array.
					ab.setAct_join_member(jo.getString("act_member"));// 活动参加人头像信息
					listData.add(ab);
				}
				// Set only after every item parses, so one bad item leaves listData unset.
				returnBean.setListData(listData);
			}
		} catch (Exception e) {
			// TAG is inherited from DataOperate. The bean is still returned with whatever was set
			// before the failure, but with status 0, so callers take it as a failed request.
			Log.e(TAG,"解析JSON数据失败");
			returnBean.setStatus(0);
			// 非法数据结果
		}

		return returnBean;
	}

}
