/*
 * Holds one row of a user list: an id, name, phone, project, total and paid price, and end time,
 * all as strings, plus an int newFlag. It has no logic beyond field access, so any parsing of the
 * price or time strings happens in the caller.
 */
package com.zalranex.yhtdoctor.bean;

/**
 * 项目
 * 用户列表bean
 *
 */
public class UserInfoService {

	//用户id
	private String id="";
	//用户姓名
	private String m_name;
	//电话
	private String m_username;
	//项目名称
	private String m_project;
	//总价
	private String m_price;
	//已付
	private String m_lprice;
	//结束时间
	private String m_endtime;
   //1 新套餐
	private int newFlag=0;
	/**
	 * Leaves id as an empty string and newFlag at 0, while the other fields stay null until they
	 * are set.
	 */
	public UserInfoService() {
	}
	
	/**
	 * Overwrites every field, so passing null for id replaces the empty-string default.
	 */
	public UserInfoService(String id, String m_name, String m_username,
			String m_project, String m_price, String m_lprice, String m_endtime,
			int newFlag) {
		super();
		this.id = id;
		this.m_name = m_name;
		this.m_username = m_username;
		this.m_project = m_project;
		this.m_price = m_price;
		this.m_lprice = m_lprice;
		this.m_endtime = m_endtime;
		this.newFlag = newFlag;
	}
	public int getNewFlag() {
		return newFlag;
	}
	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getM_name() {
		return m_name;
	}
	public void setM_name(String m_name) {
		this.m_name = m_name;
	}
	public String getM_username() {
		return m_username;
	}
	public void setM_username(String m_username) {
		this.m_username = m_username;
	}
	public String getM_project() {
		return m_project;
	}
	public void setM_project(String m_project) {
		this.m_project = m_project;
	}
	public String getM_price() {
		return m_price;
	}
	public void setM_price(String m_price) {
		this.m_price = m_price;
	}
	public String getM_lprice() {
		return m_lprice;
	}
	public void setM_lprice(String m_lprice) {
		this.m_lprice = m_lprice;
	}
	public String getM_endtime() {
		return m_endtime;
	}
	public void setM_endtime(String m_endtime) {
		this.m_endtime = m_endtime;
	}

}
