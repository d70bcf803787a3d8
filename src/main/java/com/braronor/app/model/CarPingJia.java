/*
 * Response whose data is a list of review items, each with name, created, fraction and contents as
 * text.
 */
package com.braronor.app.model;

import java.util.List;

//点评
public class CarPingJia {
	public String msg;
	public String status;
	public List<CarpingjiaItem> data;

	public class CarpingjiaItem {
		public String name;
		public String created;
		public String fraction;
		public String contents;

	}
}
