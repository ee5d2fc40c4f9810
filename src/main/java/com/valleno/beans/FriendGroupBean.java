/*
 * One friend group with its members. The group-wide checked flag is stored apart from each
 * member's own check flag in UserBean, so keeping the two in step is left to the caller.
 */
package com.valleno.beans;

import java.util.List;

/**
 * 好友分组及组内好友
 */
public class FriendGroupBean {
	private String g_id;//分组id
	private String g_name;//分组名称
	private boolean checked;//整组是否选中
	private List<UserBean> listChildren;//组内好友

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}
	public String getG_name() {
		return g_name;
	}
	public void setG_name(String g_name) {
		this.g_name = g_name;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public List<UserBean> getListChildren() {
		return listChildren;
	}
	public void setListChildren(List<UserBean> listChildren) {
		this.listChildren = listChildren;
	}
}
