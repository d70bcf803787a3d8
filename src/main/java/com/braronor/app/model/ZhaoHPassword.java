/*
 * Response whose data item holds only a code string.
 */
package com.braronor.app.model;

public class ZhaoHPassword {

	public String msg;
	public String status;
	public ZHpasswordDataItem data;

	public class ZHpasswordDataItem {
		public String code;
	}

}
