/*
 * Response whose data item holds a single balance string, which callers parse themselves.
 */
package com.braronor.app.model;

//我的页面  返回余额
public class ZhangHuYE {
	public String msg;
	public String status;
	public CarDataItem data;

	public class CarDataItem {
		public String balance;

	}
}
