/*
 * Common shape for a server reply: status and info describe the outcome, and each request fills
 * whichever list or map field fits its payload. The rest stay null unless set. Subclasses such as
 * UserBean and MsgBean inherit all of this, so one parsed object can carry both its own data and
 * the reply status.
 */
package com.valleno.beans;

import java.util.List;
import java.util.Map;

/**
 * 服务器应答的通用结果
 */
public class RequestReturnBean {
	private int status;//状态码
	private String info;//解释语
	/**
	 * Set independently of the lists below, and nothing here keeps it equal to their sizes.
	 */
	private int totalNum;//总条数
	private List<Object> listData;//列表数据
	private Map<String, String> map;//单项数据
	private List<Map<String, String>> listMap;//列表数据
	private List<UserBean> listUserBean;//用户列表
	/**
	 * Holds one list per initial-letter group, and the array index order is whatever the filler
	 * chose. Java forbids new List<UserBean>[n], so the builder must create a raw List[] and
	 * accept an unchecked conversion.
	 */
	private List<UserBean>[] listBeanArray;//按拼音首字母分组的用户
	private List<AddFriendBean> listAddFriendBean;//好友验证信息
	/**
	 * Has the same element type as listAddFriendBean but is kept separate, so contact-book entries
	 * and friend requests never share one list.
	 */
	private List<AddFriendBean> listAddBean;//通讯录好友
	private List<AddFriendBean>[] listAddBeanArray;//按拼音首字母分组的通讯录好友

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public List<Object> getListData() {
		return listData;
	}
	public void setListData(List<Object> listData) {
		this.listData = listData;
	}
	public Map<String, String> getMap() {
		return map;
	}
	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	public List<Map<String, String>> getListMap() {
		return listMap;
	}
	public void setListMap(List<Map<String, String>> listMap) {
		this.listMap = listMap;
	}
	public List<UserBean> getListUserBean() {
		return listUserBean;
	}
	public void setListUserBean(List<UserBean> listUserBean) {
		this.listUserBean = listUserBean;
	}
	public List<UserBean>[] getListBeanArray() {
		return listBeanArray;
	}
	public void setListBeanArray(List<UserBean>[] listBeanArray) {
		this.listBeanArray = listBeanArray;
	}
	public List<AddFriendBean> getListAddFriendBean() {
		return listAddFriendBean;
	}
	public void setListAddFriendBean(List<AddFriendBean> listAddFriendBean) {
		this.listAddFriendBean = listAddFriendBean;
	}
	public List<AddFriendBean> getListAddBean() {
		return listAddBean;
	}
	public void setListAddBean(List<AddFriendBean> listAddBean) {
		this.listAddBean = listAddBean;
	}
	public List<AddFriendBean>[] getListAddBeanArray() {
		return listAddBeanArray;
	}
	public void setListAddBeanArray(List<AddFriendBean>[] listAddBeanArray) {
		this.listAddBeanArray = listAddBeanArray;
	}
}
