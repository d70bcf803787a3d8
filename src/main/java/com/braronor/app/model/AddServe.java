/*
 * Response wrapper whose data carries only an oid string.
 */
package com.braronor.app.model;

//增值服务
public class AddServe {
	public String msg;
	public String status;
	public DataItem data;

	public class DataItem {
		public String oid;
	}
}
