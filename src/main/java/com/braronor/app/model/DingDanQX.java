/*
 * Response whose data is a raw List, so element types go unchecked.
 */
package com.braronor.app.model;

import java.util.List;

//取消订单最后返回数据；异常格式
public class DingDanQX {
	public String msg;
	public String status;
	public List data;
}
