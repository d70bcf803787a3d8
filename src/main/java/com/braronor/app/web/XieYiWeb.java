/*
 * Shows the bundled xieyi.html page under the title 用户协议.
 */
package com.braronor.app.web;

/** 用户协议 */
public class XieYiWeb extends WebPageActivity {
	public XieYiWeb() {
		super("用户协议", "xieyi.html");
	}
}
