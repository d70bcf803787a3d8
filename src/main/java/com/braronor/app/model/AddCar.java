/*
 * Holds a response with msg and status text plus one nested item describing a car, its price and
 * its images, all as strings.
 */
package com.braronor.app.model;

import java.util.List;

public class AddCar {
	public String msg;
	public String status;
	public CarpingjiaItem data;

	public class CarpingjiaItem {
		public String car_type;
		public String transmission;
		public String jiaoqximg;
		public String plate_no;
		public String idenimg;
		public String dliceimg;
		public String price;
		/**
		 * Raw List, so each image entry comes back as Object and needs a cast.
		 */
		public List img;

	}
}
