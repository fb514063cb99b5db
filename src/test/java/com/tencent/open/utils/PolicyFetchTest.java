package com.tencent.open.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.tencent.tmgp.qcyjzxs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.SdkTest;

/** The WeChat entry activity, and one policy fetch of f$1 through the open-platform stand-ins. */
public class PolicyFetchTest extends SdkTest {
	/**
	 * Requests are recorded under this path, and the failure test replaces its route.
	 */
	private static final String PATH = "/qqconnectopen/openapi/policy_conf";

	@Test
	public void wxEntryStartsAndFinishes() {
		// Only create() has run, so isFinishing being true means finish() was already called
		// inside onCreate.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
	}

	private f fetch() throws Exception {
		f owner = new f(RuntimeEnvironment.getApplication());
		// Marks a fetch as running; both tests expect g to be 0 once the thread is done.
		owner.g = 1;
		Bundle params = new Bundle();
		params.putString("appid", "1106");
		Thread t = new f$1(owner, params);
		t.start();
		// Waits at most 10 seconds, so a hung fetch leaves the asserts to read whatever state the
		// thread has reached.
		t.join(10000);
		return owner;
	}

	@Test
	public void policyFetchKeepsConfigAndEnds() throws Exception {
		f owner = fetch();
		assertEquals("1106", owner.config.getJSONObject("config").getString("appid"));
		assertEquals(0, owner.g);
		assertEquals("1106", server.requests(PATH).get(0).query.get("appid"));
	}

	@Test
	public void failedFetchStillEnds() throws Exception {
		// The route throws instead of answering, so the fetch fails and must still clear g and
		// leave config null.
		server.route(PATH, req -> { throw new IllegalStateException("down"); });
		f owner = fetch();
		assertNull(owner.config);
		assertEquals(0, owner.g);
	}
}
