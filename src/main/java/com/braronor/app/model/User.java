/*
 * Response with one user item; pwd and approve sit beside uid, avatar, username and mobile as
 * plain strings.
 */
package com.braronor.app.model;

/**
 * 用户信息
 * 
 */
public class User {
	public String msg;
	public String status;
	public UserDataItem data;

	public class UserDataItem {	//UserInfo类
		public String uid;
		public String avatar;
		public String username;
		public String mobile;
		public String pwd;
		public String approve;		
	}
	
}
