/*
 * Shows the bundled about_us.html page under the title 关于我们.
 */
package com.braronor.app.web;

/** 关于我们 */
public class About_us_Web extends WebPageActivity {
	public About_us_Web() {
		super("关于我们", "about_us.html");
	}
}
