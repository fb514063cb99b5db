/*
 * Serializable order details that PayActivity reads from its payment_info extra: it shows role,
 * server, count and item name, sends serverId, gameRole, itemName, extraInfo and amount in the
 * order request, and copies amount and extraInfo into the OrderInfo it reports.
 */
package com.obteria.sdk.bean;

import java.io.Serializable;

/**
 * The order the game pays for in the union SDK; amount in yuan.
 */
public class UnionPaymentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int serverId;
	private String serverName;
	private String gameRole;
	private int roleLevel;
	/**
	 * Passed unchanged into the order request and back to the game in OrderInfo.
	 */
	private String extraInfo;
	private String itemName;
	/**
	 * A whole number; PayActivity sends it as text in the money field and shows it scaled by the
	 * server's discount percentage.
	 */
	private int amount;
	private int count;
	private int ratio;

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getGameRole() {
		return gameRole;
	}

	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	@Override
	public String toString() {
		return "UnionPaymentInfo{" + "serverId=" + serverId + ", " + "serverName=" + serverName + ", " + "gameRole=" + gameRole + ", " + "roleLevel=" + roleLevel + ", " + "extraInfo=" + extraInfo + ", " + "itemName=" + itemName + ", " + "amount=" + amount + ", " + "count=" + count + ", " + "ratio=" + ratio + "}";
	}
}
