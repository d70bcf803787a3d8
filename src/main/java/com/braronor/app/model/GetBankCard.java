/*
 * Response whose data lists entries, each with id, bank and card text.
 */
package com.braronor.app.model;

import java.util.List;

//提现到银行卡
public class GetBankCard {
	public String status;
	public String msg;

	public List<GetBankCardItem> data;

	public class GetBankCardItem {
		public String id;
		public String bank;
		public String card;
	}

}
