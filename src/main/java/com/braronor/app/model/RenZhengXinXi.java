/*
 * Response with one item holding type, time, realName, identity, dlicence and two image fields,
 * all as strings.
 */
package com.braronor.app.model;

//保存实名信息
public class RenZhengXinXi {
	public String msg;
	public String status;
	public RenZhengItem data;

	public class RenZhengItem {
		public String type;
		public String time;
		public String dlicenceImg;
		public String realName;
		public String identityImg;
		public String identity;
		public String dlicence;

	}

}
