package com.braronor.app.net;

import java.net.URLEncoder;

/**
 * 这个类是为了组装 Url 请求参数信息
 * 
 */
public class URLParam {
	StringBuilder params = new StringBuilder();

	/**
	 * Copies up's text, so further params continue with & after its ?; null starts empty.
	 */
	public URLParam(URLParam up) {
		if (up != null) {
			this.params.append(up.getParams());
		}
	}

	public String getParams() {
		return params.toString();
	}

	public void addParam(String key, String value) throws Exception {
		// An empty builder means the first param: uid=5 then page=2 gives ?uid=5&page=2.
		// The value is URL-encoded (UTF-8), so spaces, &, = and # stay inside it.
		if (this.params.length() == 0) {
			this.params.append("?").append(key).append("=")
					.append(URLEncoder.encode(value, "UTF-8"));
		} else {
			this.params.append("&").append(key).append("=")
					.append(URLEncoder.encode(value, "UTF-8"));
		}
	}

	public void addParam(String key, int value) {
		if (this.params.length() == 0) {
			this.params.append("?").append(key).append("=").append(value);
		} else {
			this.params.append("&").append(key).append("=").append(value);
		}
	}
}
