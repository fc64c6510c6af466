/*
 * Holds purchase result data passed to the charge-success listener.
 */
package com.tencent.ktcp.vipsdk;

public class ChargeOrder {
	public String orderNumber;
	public int orderMonth;
	public float orderMoney;
}
