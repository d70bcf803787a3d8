/*
 * Response whose data lists items with id, img, title and creatTime, with creatTime spelled as
 * written.
 */
package com.braronor.app.model;

import java.util.List;

//活动实体
public class HuoDong {
	public String status;
	public String msg;

	public List<HuoDongItem> data;

	public class HuoDongItem {
		public String id;
		public String img;
		public String title;
		public String creatTime;
	}
}
