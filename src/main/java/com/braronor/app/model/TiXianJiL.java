/*
 * Response whose data lists entries with bank, money, time and a per-entry status, all as text.
 */
package com.braronor.app.model;

import java.util.List;

public class TiXianJiL {
	public String msg;
	public String status;
	public List<DataItem> data;

	public class DataItem {
		public String bank;
		public String money;
		public String time;
		public String status;

	}
}
