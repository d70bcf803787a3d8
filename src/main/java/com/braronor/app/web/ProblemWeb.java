/*
 * Shows the bundled problem.html page under the title 常见问题.
 */
package com.braronor.app.web;

/** 常见问题 */
public class ProblemWeb extends WebPageActivity {
	public ProblemWeb() {
		super("常见问题", "problem.html");
	}
}
