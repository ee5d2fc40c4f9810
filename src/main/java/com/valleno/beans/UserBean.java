/*
 * Describes one user's profile and, like MsgBean, also carries the reply status inherited from
 * RequestReturnBean. Profile fields are raw strings. time, is_friend and the two check flags are
 * primitives, so if never set they read as 0 or false rather than null.
 */
package com.valleno.beans;

/**
 * 用户信息，同时带有应答的状态码和解释语
 */
public class UserBean extends RequestReturnBean {
	private String user_id;//用户id
	private String user_pic;//用户头像
	private String nick;//昵称
	private String sex;//性别
	private String phone_num;//手机号码
	private String email;//Email
	private String birthday;//生日
	private String address;//地址
	private String job;//工作
	private String school;//学校
	private String desc;//个人描述
	private String name;//备注名
	private String g_id;//好友分组id
	private String gname;//好友分组名称
	/**
	 * Server time minus local time in seconds, so server time is the local epoch second plus this
	 * value. For example, local 1000 with time 30 gives 1030.
	 */
	private int time;//服务器时间与本地时间之差（秒）
	/**
	 * Stored as an int rather than a boolean, and this class does not restrict its values.
	 */
	private int is_friend;//是否好友
	/**
	 * checkFixed is held apart from check so that a pre-selected row can be told from one the user
	 * ticked. The two flags are not tied together here.
	 */
	private boolean check;//是否选中
	private boolean checkFixed;//是否已固定选中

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
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getG_id() {
		return g_id;
	}
	public void setG_id(String g_id) {
		this.g_id = g_id;
	}
	public String getGname() {
		return gname;
	}
	public void setGname(String gname) {
		this.gname = gname;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getIs_friend() {
		return is_friend;
	}
	public void setIs_friend(int is_friend) {
		this.is_friend = is_friend;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public boolean isCheckFixed() {
		return checkFixed;
	}
	public void setCheckFixed(boolean checkFixed) {
		this.checkFixed = checkFixed;
	}
}
