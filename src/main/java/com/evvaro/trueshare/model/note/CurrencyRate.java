/*
 * Plain field holders for a currency, its float exchange rates to other currencies, and a result
 * list of currencies.
 */
package com.evvaro.trueshare.model.note;

import java.util.List;

public class CurrencyRate {
	public class Result {
		public int result;
		public List<CurrencyRate> array;
	}
	
	public String id;
	public String name;
	public String cname;
	public List<Rate> to_currency;
	
	public class Rate {
		public String id;
		public String name;
		public float exchange_rate;
	}
}
