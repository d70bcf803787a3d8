package com.braronor.app.until;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JsonUtil {
	/**
	 * Reads the given top-level keys of a JSON object. Nested objects and arrays come back as
	 * their JSON text's objects, so toString() gives JSON again; a missing key maps to "".
	 */
	public static Map<String, Object> jsonToMap(String json, String[] keys) throws Exception {
		JSONObject object = new JSONObject(json);
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : keys) {
			map.put(key, object.isNull(key) ? "" : object.get(key));
		}
		return map;
	}
}
