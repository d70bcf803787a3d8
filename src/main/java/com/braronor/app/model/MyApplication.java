/*
 * Application subclass keeping the logged-in user name in memory; it starts as an empty string, so
 * readers see "" rather than null until a name is set.
 */
package com.braronor.app.model;

import android.app.Application;

public class MyApplication extends Application {
	private String login_user_name = "";

	public String getLoginUserName() {
		return login_user_name;
	}

	public void setLoginUserName(String login_user_name) {
		this.login_user_name = login_user_name;
	}
}
