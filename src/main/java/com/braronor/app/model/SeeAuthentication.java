/*
 * Same fields as the item in RenZhengXinXi, but declared as a separate class SeeDataItem, so the
 * two types are not interchangeable.
 */
package com.braronor.app.model;

//实名认证的 查看 实名
public class SeeAuthentication {
	public String msg;
	public String status;
	public SeeDataItem data;

	public class SeeDataItem {
		public String type;
		public String time;
		public String dlicenceImg;
		public String realName;
		public String identityImg;
		public String identity;
		public String dlicence;

	}
}
