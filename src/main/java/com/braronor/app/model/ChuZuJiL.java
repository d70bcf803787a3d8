/*
 * Response whose data lists records, each with its own status, start and end time, name and
 * orderID.
 */
package com.braronor.app.model;

import java.util.List;

// 出租记录
public class ChuZuJiL {
	public String msg;
	public String status;
	public List<JLDataItem> data;

	public class JLDataItem {
		/**
		 * This per-record status is separate from the outer response status.
		 */
		public String status;
		public String startTime;
		public String endTime;
		public String name;
		public String orderID;
	}
}
