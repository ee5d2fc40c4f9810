/*
 * Plain data holder for one contact-book entry or friend request. Every field is kept as text
 * exactly as set, with no parsing or checking, so empty or null values pass straight through to
 * whoever reads them.
 */
package com.valleno.beans;

/**
 * 通讯录好友及好友验证信息
 */
public class AddFriendBean {
	private String user_id;//用户id
	private String user_pic;//用户头像
	private String phone_num;//手机号码
	private String name;//通讯录姓名
	private String nick;//昵称
	private String desc;//个人描述
	private String add_time;//申请时间
	/**
	 * Stored as text, and no set of allowed values is enforced here.
	 */
	private String state;//好友状态

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_pic() {
		return user_pic;
	}
	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
