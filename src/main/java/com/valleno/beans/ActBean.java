/*
 * Holds one activity together with the response envelope (status, info, totalNum), filled by the
 * JSON parsers. ActAllDataOperate fills the scalar fields for each list entry. ActInfoDataOperate
 * fills the scalars plus the member and photo lists for the detail view. ActCommentDataOperate
 * fills only the envelope, totalNum and act_comment_list. Any field a given parser does not touch
 * keeps its Java default: 0 for ints, null for strings and lists.
 */
package com.valleno.beans;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Default Java serialization covers the list fields only when the lists and maps they hold are
 * serializable; the ArrayList and HashMap instances built by the parsers are.
 */
public class ActBean implements Serializable{
	/**
	 * Parsers copy this from the response's "status" key; the activity and list fields are filled
	 * only when it is 1.
	 */
	private int status;//状态码
	private String info;// 解释语
	/**
	 * Set from data.totalNum by ActCommentDataOperate. It is read separately from currentData, so
	 * it can differ from the size of act_comment_list.
	 */
	private int totalNum;// 总条数
	
	private int act_id;//活动id
	private int act_type;//活动类型(1.寻求帮组  2.帮助他人  3.纳什开开)
	private String act_name;//活动名称
	private String act_time;//活动时间
	/**
	 * Parsers fill this from the JSON key act_send_time, not from a key of the same name.
	 */
	private String act_fq_time;//活动发起时间
	private String act_address;//沙龙地址
	private String act_desc;//活动描述
	private int act_join_count;//活动参加人数
	/**
	 * Compare with act_join_count for the current number of joined people; both come straight from
	 * the server with no check between them.
	 */
	private int act_count;//限定人数
	private String act_topic;//活动主题
	private int act_lable;//活动标签类型（1.矿工聚会  2.电影沙龙  3.球会赛事  4.商务演讲  5.音乐沙龙）
	private int act_laud;//活动点赞数
	private int act_laud_type;//活动点赞类型(1：已点赞  2：未点赞)
	private int act_photo_num;//活动照片数
	private int act_comment;//活动评论数
	private int act_fqr_id;//活动发起人id
	private String act_fqr_nick;//活动发起人昵称
	private String act_fqr_pic;//活动发起人图像
	private int act_state;//活动状态(1:等待审核  2：开始活动  3：活动结束 暂时只出现1或2)
	/**
	 * In list parsing this is read as one string from the JSON key act_member; the structured
	 * member list goes into act_member instead.
	 */
	private String act_join_member;//活动参加人头像信息
	/**
	 * Each map has the string keys user_id, user_pic, nick and friend_state, in the order of the
	 * server's act_member array.
	 */
	private List<Map<String, String>> act_member;//加入沙龙人员信息
	/**
	 * Same four keys as act_member, filled from the act_member_out array.
	 */
	private List<Map<String, String>> act_member_out;//沙龙人员信息（act_member_out）
	/**
	 * Each map has the string keys photo_id and photo_url.
	 */
	private List<Map<String, String>> act_photo_list;//活动照片列表
	/**
	 * Each map has the string keys comment_fbq_id, comment_fbq_nick and comment_content.
	 */
	private List<Map<String, String>> act_comment_list;//活动评论列表
	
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
	public int getAct_id() {
		return act_id;
	}
	public void setAct_id(int act_id) {
		this.act_id = act_id;
	}
	public int getAct_type() {
		return act_type;
	}
	public void setAct_type(int act_type) {
		this.act_type = act_type;
	}
	public String getAct_name() {
		return act_name;
	}
	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}
	public String getAct_time() {
		return act_time;
	}
	public void setAct_time(String act_time) {
		this.act_time = act_time;
	}
	public String getAct_fq_time() {
		return act_fq_time;
	}
	public void setAct_fq_time(String act_fq_time) {
		this.act_fq_time = act_fq_time;
	}
	public String getAct_address() {
		return act_address;
	}
	public void setAct_address(String act_address) {
		this.act_address = act_address;
	}
	public String getAct_desc() {
		return act_desc;
	}
	public void setAct_desc(String act_desc) {
		this.act_desc = act_desc;
	}
	public int getAct_join_count() {
		return act_join_count;
	}
	public void setAct_join_count(int act_join_count) {
		this.act_join_count = act_join_count;
	}
	public int getAct_count() {
		return act_count;
	}
	public void setAct_count(int act_count) {
		this.act_count = act_count;
	}
	public String getAct_topic() {
		return act_topic;
	}
	public void setAct_topic(String act_topic) {
		this.act_topic = act_topic;
	}
	public int getAct_lable() {
		return act_lable;
	}
	public void setAct_lable(int act_lable) {
		this.act_lable = act_lable;
	}
	public int getAct_laud() {
		return act_laud;
	}
	public void setAct_laud(int act_laud) {
		this.act_laud = act_laud;
	}
	public int getAct_laud_type() {
		return act_laud_type;
	}
	public void setAct_laud_type(int act_laud_type) {
		this.act_laud_type = act_laud_type;
	}
	public int getAct_photo_num() {
		return act_photo_num;
	}
	public void setAct_photo_num(int act_photo_num) {
		this.act_photo_num = act_photo_num;
	}
	public int getAct_comment() {
		return act_comment;
	}
	public void setAct_comment(int act_comment) {
		this.act_comment = act_comment;
	}
	public int getAct_fqr_id() {
		return act_fqr_id;
	}
	public void setAct_fqr_id(int act_fqr_id) {
		this.act_fqr_id = act_fqr_id;
	}
	public String getAct_fqr_nick() {
		return act_fqr_nick;
	}
	public void setAct_fqr_nick(String act_fqr_nick) {
		this.act_fqr_nick = act_fqr_nick;
	}
	public String getAct_fqr_pic() {
		return act_fqr_pic;
	}
	public void setAct_fqr_pic(String act_fqr_pic) {
		this.act_fqr_pic = act_fqr_pic;
	}
	public int getAct_state() {
		return act_state;
	}
	public void setAct_state(int act_state) {
		this.act_state = act_state;
	}
	public String getAct_join_member() {
		return act_join_member;
	}
	public void setAct_join_member(String act_join_member) {
		this.act_join_member = act_join_member;
	}
	public List<Map<String, String>> getAct_member() {
		return act_member;
	}
	public void setAct_member(List<Map<String, String>> act_member) {
		this.act_member = act_member;
	}
	public List<Map<String, String>> getAct_member_out() {
		return act_member_out;
	}
	public void setAct_member_out(List<Map<String, String>> act_member_out) {
		this.act_member_out = act_member_out;
	}
	public List<Map<String, String>> getAct_photo_list() {
		return act_photo_list;
	}
	public void setAct_photo_list(List<Map<String, String>> act_photo_list) {
		this.act_photo_list = act_photo_list;
	}
	public List<Map<String, String>> getAct_comment_list() {
		return act_comment_list;
	}
	public void setAct_comment_list(List<Map<String, String>> act_comment_list) {
		this.act_comment_list = act_comment_list;
	}
}
