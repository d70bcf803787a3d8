/*
 * Response with one car item in which every value, including yajin, price and car_age, is a
 * String, so callers parse numbers themselves.
 */
package com.braronor.app.model;

import java.util.List;

//cd列表详情
public class CarXiangQing {
	public String msg;
	public String status;
	public CarDataItem data;

	public class CarDataItem {
		public String car_type; 
		public String fuel_type;
		public String car_module;
		public String car_age;
		public String transmission;
		public String engine;
		public List<String> img;
		public String yajin;
		public String price;
		public String car_desc;

	}
}
