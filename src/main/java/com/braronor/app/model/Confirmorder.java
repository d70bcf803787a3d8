/*
 * Response with one item holding start and end time, numDay, money, and a list f of ggDataItem
 * entries, each with name, price and num.
 */
package com.braronor.app.model;

import java.util.List;

/**
 * 确认订单
 * 
 */
public class Confirmorder {

	public String msg;
	public String status;
	public ZZDataItem data;

	public class ZZDataItem {
		public String endTime;
		public String startTime;
		public String numDay;
		public String money;
		public List<ggDataItem> f;
	}

	public class ggDataItem {
		public String name;
		public String price;
		public String num;
	}
}
