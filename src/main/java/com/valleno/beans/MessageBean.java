/*
 * Plain holder for one message entry, with getters and setters and no parsing or logic of its own.
 * Unlike ActBean it is not Serializable, so it cannot go through Java serialization as it stands.
 */
package com.valleno.beans;

public class MessageBean {
	private int msg_id;//消息id
	/**
	 * The type code decides which of the fields below carry meaning: the friend type for contacts,
	 * and the act ids for activity notices.
	 */
	private int msg_type;//消息类型(1：聊天  2：通讯录好友 3：活动好友信息变更通知)
	
	private int msg_friend_type;//通讯录好友可能的类型关系
	private int msg_act_type;//活动类型
	
	private int msg_act_id;//好友申请活动id
	private int msg_act_child_type;//好友申请子类型
	private int msg_chat_id;//好友聊天的chat id
	private String nick;//用户昵称
	/**
	 * Stored as a String, so compare it with "1" or "2", not with int values.
	 */
	private String msg_state;//消息状态（1 新消息  2 已有信息）
	
	public int getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}
	public int getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}
	public int getMsg_friend_type() {
		return msg_friend_type;
	}
	public void setMsg_friend_type(int msg_friend_type) {
		this.msg_friend_type = msg_friend_type;
	}
	public int getMsg_act_type() {
		return msg_act_type;
	}
	public void setMsg_act_type(int msg_act_type) {
		this.msg_act_type = msg_act_type;
	}
	public int getMsg_act_id() {
		return msg_act_id;
	}
	public void setMsg_act_id(int msg_act_id) {
		this.msg_act_id = msg_act_id;
	}
	public int getMsg_act_child_type() {
		return msg_act_child_type;
	}
	public void setMsg_act_child_type(int msg_act_child_type) {
		this.msg_act_child_type = msg_act_child_type;
	}
	public int getMsg_chat_id() {
		return msg_chat_id;
	}
	public void setMsg_chat_id(int msg_chat_id) {
		this.msg_chat_id = msg_chat_id;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getMsg_state() {
		return msg_state;
	}
	public void setMsg_state(String msg_state) {
		this.msg_state = msg_state;
	}
	
}
