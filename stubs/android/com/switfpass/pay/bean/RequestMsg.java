// Plain stand-in for the SwiftPass H5 billing SDK's request, not a rebuild: only the members the app and PayPlugin use.
package com.switfpass.pay.bean;

public class RequestMsg {
	private String tokenId;
	private String tradeType;
	private String outTradeNo;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
}
