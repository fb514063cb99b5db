package com.obteria.sdk.bean;

/**
 * Gson form of an encrypted value: cipher text, iv and the sign over both.
 */
public class EncryptObj {
	/**
	 * Gson maps these field names to the JSON keys value, iv and sign, so renaming a field changes
	 * the format.
	 */
	private String value;
	private String iv;
	private String sign;

	public EncryptObj(String value, String iv, String sign) {
		this.value = value;
		this.iv = iv;
		this.sign = sign;
	}

	public String getValue() {
		return value;
	}

	public String getIv() {
		return iv;
	}

	public String getSign() {
		return sign;
	}
}
