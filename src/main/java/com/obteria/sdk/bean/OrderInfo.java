/*
 * Serializable order record PayActivity reports to payListener; a cancel sets only amount and
 * extraInfo, a created order also orderId and payType.
 */
package com.obteria.sdk.bean;

import java.io.Serializable;

/**
 * The order PayActivity reports to UnionWan3456.payListener.
 */
public class OrderInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds with the same
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	private String orderId;
	/**
	 * Copied from UnionPaymentInfo.getAmount before any discount.
	 */
	private int amount;
	private String payType;
	private String extraInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	@Override
	public String toString() {
		return "OrderInfo{" + "orderId=" + orderId + ", " + "amount=" + amount + ", " + "payType=" + payType + ", " + "extraInfo=" + extraInfo + "}";
	}
}
