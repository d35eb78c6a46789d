/*
 * Plain data holder for a list of fare estimates; every item field, including price, time and
 * distance, is kept as a string.
 */
package com.jalvatro.goba.util;

import java.util.List;

public class DidiPrice {
	
	public List<PriceItem> price;
	
	public class PriceItem {
		public String estimate_price;
		public String car_type;
		public String time_in_second;
		public String currency_code;
		public String distance_in_meter;
		public String special_id;
		public String dynamic;
		public String estimate_id;
		
	}
}
