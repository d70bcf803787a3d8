/*
 * Response marked Serializable that holds a list of DataItem entries with uid, mobile and
 * username.
 */
package com.braronor.app.model;

import java.io.Serializable;
import java.util.List;

public class Logins  implements Serializable {
	public String status;
	public String msg;

	public List<DataItem> data; 

	public class DataItem {
		public String uid;
		public String mobile;
		public String username;
	}

}
