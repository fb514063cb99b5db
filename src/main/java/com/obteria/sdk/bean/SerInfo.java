/*
 * Serializable value holder for a role and its server, with plain getters and setters and a
 * toString that lists every field.
 */
package com.obteria.sdk.bean;

import java.io.Serializable;

/**
 * Role and server the player is on, as the game passes it to passSerInfo.
 */
public class SerInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds that keep these
	 * fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as text, while the server id is an int.
	 */
	private String roleId;
	private int serverId;
	private String serverName;
	private String gameRole;
	private int roleLevel;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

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

	@Override
	public String toString() {
		return "SerInfo{roleId=" + roleId + ", serverId=" + serverId + ", serverName=" + serverName
				+ ", gameRole=" + gameRole + ", roleLevel=" + roleLevel + "}";
	}
}
