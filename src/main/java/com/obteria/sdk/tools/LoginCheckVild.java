package com.obteria.sdk.tools;

/**
 * Input rules of the login and register forms (the toasts of the forms name them).
 */
public class LoginCheckVild {

	/**
	 * Type codes for checkValid; any other type returns false.
	 */
	private static final int TYPE_USERNAME = 12;
	private static final int TYPE_PASSWORD = 13;

	/** 12: 用户名 3-18 位字母、数字或下划线；13: 密码 6-20 位字母或数字 */
	public static boolean checkValid(String text, int type) {
		if (text == null) {
			return false;
		}
		// String.matches must cover the whole text, so a leading or trailing space fails either
		// rule.
		if (type == TYPE_USERNAME) {
			return text.matches("[A-Za-z0-9_]{3,18}");
		} else if (type == TYPE_PASSWORD) {
			return text.matches("[A-Za-z0-9]{6,20}");
		}
		return false;
	}

	/** 11 位、以 1 开头的手机号 */
	public static boolean isMobileNO(String text) {
		return text != null && text.matches("1[0-9]{10}");
	}

	/** 4-6 位数字验证码 */
	public static boolean isCheckNO(String text) {
		return text != null && text.matches("[0-9]{4,6}");
	}
}
