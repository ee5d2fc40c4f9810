/*
 * Holds the signed-in user's profile and an admin flag as public mutable fields, so any component
 * with the Application object can read or set them; strings start as null, isAdmin as false and
 * time as 0.
 */
package com.valleno;

import android.app.Application;

public class MyApplication extends Application {
	public boolean isAdmin = false;//此用户是否是管理员

	public String user_id; 						/*用户id										*/
	public String nick;							/*昵称											*/
	public String sex;							/*用户性别										*/
	public String user_pic;						/*用户头像										*/
	public String email;						/*Email											*/
	public String job;							/*用户工作										*/
	public String phone_num;					/*手机号码										*/
	public String birthday;						/*生日											*/
	public String desc;							/*个人描述										*/
	public String school;						/*学校											*/
	public String address;						/*个人地址										*/
	public int time;
}
