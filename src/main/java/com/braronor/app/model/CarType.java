/*
 * Response holding one DataItem with two lists, a and e, whose items both carry id, price and name
 * as strings.
 */
package com.braronor.app.model;

import java.util.List;

// 所需增值服务碳酸项
public class CarType {
	public String msg;
	public String status;
	public DataItem data;

	public class DataItem {
		public List<ZZDataItem> a;
		public List<SBDataItem> e;
	}

	// 所需增值服务列表
	public class ZZDataItem {
		public String id;
		public String price;
		public String name;
	}

	// 所需要的碳酸上半部分
	public class SBDataItem {
		public String id;
		public String price;
		public String name;
	}
}
