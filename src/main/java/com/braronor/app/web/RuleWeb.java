/*
 * Shows the bundled rule.html page under the title 服务规则.
 */
package com.braronor.app.web;

/** 服务规则 */
public class RuleWeb extends WebPageActivity {
	public RuleWeb() {
		super("服务规则", "rule.html");
	}
}
