/*
 * Response listing entries that carry three identifiers, id, cid and orderID, alongside name,
 * plate_no, times, car_age, price and status.
 */
package com.braronor.app.model;

import java.util.List;

//未付款
public class ZuCarDing {
	public String msg;
	public String status;
	public List<DataItem> data;

	public class DataItem {
		public String name;
		public String plate_no;
		public String startTime;
		public String endTime;
		public String car_age;
		public String price;
		public String status;
		public String id;
		public String cid;
		public String orderID;
	}
}
