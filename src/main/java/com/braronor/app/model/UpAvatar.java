/*
 * Response whose data item carries only an avatar string.
 */
package com.braronor.app.model;

//上传头像
public class UpAvatar {
	public String msg;
	public String status;
	public UpDataItem data;

	public class UpDataItem {
		public String avatar;

	}
}
