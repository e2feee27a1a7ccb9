/*
 * Plain public-field holder for rx and tx rates, a rate peak, power and a count, with string
 * defaults.
 */
package com.telritra.urouter.entity;

import java.io.Serializable;

public class MainRefreshInfo implements Serializable{

	public int rx_rate = 0;
	public int tx_rate = 0;
	public String rate_peak = "0";
	public String power = "18";
	public String ohd_count = "5";
	
}
