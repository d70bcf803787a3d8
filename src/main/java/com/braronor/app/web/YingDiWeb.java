/*
 * Shows the bundled yingdi.html page under the title 营地.
 */
package com.braronor.app.web;

/** 营地 */
public class YingDiWeb extends WebPageActivity {
	public YingDiWeb() {
		super("营地", "yingdi.html");
	}
}
