/*
 * Response with a single detail item; unlike the item in AddCar, its img list is typed as
 * List<String>.
 */
package com.braronor.app.model;

import java.util.List;

//车辆详情
public class CarXQ_XS {
	public String msg;
	public String status;
	public XiangQingDataItem data;

	public class XiangQingDataItem {
		public String car_module;
		public String transmission;
		public String plate_no;
		public String jiaoqximg;
		public String dliceimg;
		public String price;
		public String idenimg;
		public List<String> img;

	}
}
