/*
 * Carries one chat message and, through RequestReturnBean, the status code and info text of the
 * reply it arrived in. One object can therefore serve both as a message and as a request result.
 * All of its own fields are strings, including the type code and the times.
 */
package com.valleno.beans;

/**
 * 聊天消息，同时带有应答的状态码和解释语
 */
public class MsgBean extends RequestReturnBean {
	private String act_id;//活动id
	private String user_id;//发送人id
	private String user_nick;//发送人昵称
	private String user_pic;//发送人头像
	private String msg_id;//消息id
	/**
	 * Compared as text, so the value is "1" rather than the number 1. Nothing here checks that it
	 * is one of the three codes.
	 */
	private String msg_type;//消息类型（0 文字  1 图片  2 语音）
	private String msg_content;//消息内容
	/**
	 * Only meaningful for voice messages. It is kept as text, so its unit and format come from
	 * whoever sets it.
	 */
	private String msg_content_time;//语音时长
	private String msg_time;//发送时间

	public String getAct_id() {
		return act_id;
	}
	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_nick() {
		return user_nick;
	}
	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}
	public String getUser_pic() {
		return user_pic;
	}
	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
	public String getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}
	public String getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public String getMsg_content_time() {
		return msg_content_time;
	}
	public void setMsg_content_time(String msg_content_time) {
		this.msg_content_time = msg_content_time;
	}
	public String getMsg_time() {
		return msg_time;
	}
	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}
}
