/*
 * Response with one item whose status, name, phone and img are separate from the outer status.
 */
package com.braronor.app.model;

//个人信息
public class Personnews {
	public String status;
	public String msg;

	public GeRenItem data;

	public class GeRenItem {
		public String status;
		public String name;
		public String phone;
		public String img;
	}
}
