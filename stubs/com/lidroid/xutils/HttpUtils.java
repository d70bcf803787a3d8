/* Stand-in for xUtils 2's HttpUtils (no registry serves xUtils): the app only constructs it. */
package com.lidroid.xutils;

public class HttpUtils {
	public HttpUtils(int connTimeout) {
	}
}
