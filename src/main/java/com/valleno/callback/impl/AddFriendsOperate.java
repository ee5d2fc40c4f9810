/*
 * Parses the add-friends reply into a RequestReturnBean. It copies the status and info. When
 * status is 1, data.checkdata becomes listAddFriendBean, with six required fields per entry.
 * data.newuserdata entries are then sorted three ways by their state. State "0" goes into
 * per-letter buckets chosen by Utils.getPinYinIdx on the name, which form listAddBeanArray. State
 * "1" goes to the front of listAddBean. Every other state, including a missing one, goes to the
 * end of listAddBean.
 */
package com.valleno.callback.impl;

import com.valleno.beans.AddFriendBean;
import com.valleno.beans.RequestReturnBean;
import com.valleno.callback.DataOperate;
import com.valleno.utils.Constants;
import com.valleno.utils.Log;
import com.valleno.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendsOperate implements DataOperate<RequestReturnBean> {
	// 数据为空，返回null;否则，返回解析结果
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

				// 好友验证信息
				List<AddFriendBean> listAddFriendBean = new ArrayList<AddFriendBean>();
				JSONObject jsonData = jobjAll.getJSONObject("data");
				// Every checkdata entry must have all six keys; one missing key throws, and
				// newuserdata is then never parsed.
				JSONArray jsonArrCheck = jsonData.getJSONArray("checkdata");
				for (int i = 0; i < jsonArrCheck.length(); i++) {
					JSONObject jsonCheck = jsonArrCheck.getJSONObject(i);
					AddFriendBean addFriendBean = new AddFriendBean();
					addFriendBean.setUser_id(jsonCheck.getString("user_id"));
					addFriendBean.setUser_pic(jsonCheck.getString("user_pic"));
					addFriendBean.setPhone_num(jsonCheck
							.getString("phone_num"));
					addFriendBean.setNick(jsonCheck.getString("nick"));
					addFriendBean.setDesc(jsonCheck.getString("desc"));
					addFriendBean.setAdd_time(jsonCheck.getString("add_time"));
					listAddFriendBean.add(addFriendBean);
				}
				returnBean.setListAddFriendBean(listAddFriendBean);

				// One bucket per Constants.LETTER entry. Buckets are created only when first used,
				// so letters with no matching contact stay null in the array.
				List[] listAddBeanArray = new ArrayList[Constants.LETTER.length];
				List<AddFriendBean> listAddBean = new ArrayList<AddFriendBean>();
				Utils util = new Utils();

				JSONArray result = jsonData.getJSONArray("newuserdata");

				for (int i = 0; i < result.length(); i++) {

					JSONObject jo = result.getJSONObject(i);
					AddFriendBean addFriendBean = new AddFriendBean();
					// Keys here are optional; an absent key leaves that bean field unset instead
					// of failing the whole parse.
					if(jo.has("phone_num")){
						addFriendBean.setPhone_num(jo.getString("phone_num"));
					}
					if(jo.has("phone_name")){
						addFriendBean.setName(jo.getString("phone_name"));
					}
					if(jo.has("state")){
						addFriendBean.setState(jo.getString("state"));
					}
					if(jo.has("user_id")){
						addFriendBean.setUser_id(jo.getString("user_id"));
					}
					if(jo.has("user_pic")){
						addFriendBean.setUser_pic(jo.getString("user_pic"));
					}
					if(jo.has("nick")){
						addFriendBean.setNick(jo.getString("nick"));
					}
					if(jo.has("desc")){
						addFriendBean.setDesc(jo.getString("desc"));
					}
					
					// state 为 "0" 时按姓名拼音首字母分组，"1" 置顶，其余追加到末尾
					if ("0".equals(addFriendBean.getState())) {
						// The returned index must fall within Constants.LETTER.length, because it
						// indexes listAddBeanArray directly.
						int idx = util.getPinYinIdx(addFriendBean.getName());
						if (null == listAddBeanArray[idx] ) {
							listAddBeanArray[idx] = new ArrayList<AddFriendBean>();
						}
						listAddBeanArray[idx].add(addFriendBean);
					} else if ("1".equals(addFriendBean.getState())) {
						// Inserting at 0 reverses the order of state-"1" entries. For example,
						// newuserdata A(1), B(1), C(2) yields listAddBean [B, A, C].
						listAddBean.add(0, addFriendBean);
					} else {
						// Appends. This branch also takes entries with no state key, because both
						// equals checks are false for null.
						listAddBean.add(listAddBean.size(), addFriendBean);
					}
				}
				returnBean.setListAddBeanArray(listAddBeanArray);
				// This clears only the local reference; the bean still holds the array set just
				// above.
				listAddBeanArray = null;
				returnBean.setListAddBean(listAddBean);
			}
		} catch (Exception e) {
			Log.e("DataOperate", "解析JSON数据失败");
			// 非法数据结果
		}

		return returnBean;
	}
}
