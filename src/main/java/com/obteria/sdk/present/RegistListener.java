/*
 * Callback set for registration: normal and fast registration results as strings, plus a failure
 * notice.
 */
package com.obteria.sdk.present;

public interface RegistListener {

	void registCallback(String back);

	void fastRegistCallback(String back);

	void registFail();

}
