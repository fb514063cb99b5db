package testsupport;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.inter.UnionUserCallBackListener;
import com.obteria.sdk.tools.InterTool;
import com.obteria.yyb.Wan3456;
import com.tencent.ysdk.api.YSDKApi;
import com.ulopay.android.h5_library.manager.CheckOderManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** One sandbox for all tests: the server stand-in, the SDK's static state reset, and looper helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

	/**
	 * Shared instance from SdkServer.get(); reset() runs on it before every test.
	 */
	protected SdkServer server;

	@Before
	public void resetSdk() throws Exception {
		server = SdkServer.get();
		server.reset();
		// Cleared by reflection, unlike the fields below that are assigned directly.
		setStatic(Wan3456.class, "instance", null);
		Wan3456.isInit = false;
		Wan3456.yyb_status = 1;
		UnionWan3456.instance = null;
		UnionWan3456.isShake = UnionWan3456.hasInit = UnionWan3456.isLogin = UnionWan3456.isHide = false;
		UnionWan3456.isLoginLock = UnionWan3456.isPayLock = false;
		UnionWan3456.cp_bind_phone_switch = UnionWan3456.cp_identify_switch = 0;
		UnionWan3456.bindPhoneListener = null;
		UnionWan3456.payListener = null;
		UnionWan3456.userListener = null;
		UnionWan3456.serListener = null;
		UnionWan3456.exitListener = null;
		InterTool.instance = null;
		InterTool.stringlist = null;
		// These two classes are looked up by name, and their singleton fields are cleared the same
		// way.
		setStatic(Class.forName("com.obteria.sdk.view.InfoMenuDialog"), "mInstance", null);
		setStatic(Class.forName("com.obteria.sdk.view.FloatDialog"), "floatDialog", null);
		YSDKApi.resetForTest();
		CheckOderManager.setPaidForTest(false);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void idle() {
		// Runs the tasks queued on the main looper now; tasks posted later by worker threads need
		// another call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds (replies arrive from HttpUtils_2's worker threads). */
	public static void idleUntil(BooleanSupplier cond) {
		// Polls by idling, testing and then sleeping 10 ms, failing after about 10 seconds. The
		// condition is tested right after each idle, so a reply posted during the sleep ends the
		// wait on the next pass.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected Activity game() {
		// A bare Activity taken through setup() to host the SDK in tests that need no game screen.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Initialises through the game's entry point with the server's yyb_status set. */
	protected void initSdk(Activity a, int yybStatus) {
		server.policy.put("yyb_status", yybStatus);
		// -1 stands for no callback yet. idleUntil waits until the callback replaces it, and only
		// code 1 counts as success.
		final int[] code = {-1};
		Wan3456.getInstance().initSdk(a, (c, msg) -> code[0] = c);
		idleUntil(() -> code[0] != -1);
		assertTrue("init failed", code[0] == 1);
	}

	/**
	 * Logs in through the real union login dialog (yyb_status 2), creating the server account if missing.
	 * A user listener is set only when the test has set none.
	 */
	protected void unionLogin(Activity a, String user, String pass) {
		// The account is created only when missing, so an account a test made first keeps its own
		// password.
		if (server.account(user) == null) server.createAccount(user, pass);
		// hasInit is false after the reset until init runs, so the first login also initialises,
		// with yyb_status 2.
		if (!UnionWan3456.hasInit) initSdk(a, 2);
		if (UnionWan3456.userListener == null) {
			UnionWan3456.getInstance(a).setUserListener(a, new UnionUserCallBackListener() {
				public void onLoginSuccess(int uid, int tstamp, String sign, int type) {}
				public void onLoginFailed(String msg) {}
				public void onLogout() {}
				public void onCertification(int status) {}
			});
		}
		UnionWan3456.getInstance(a).login(a);
		Dialog d = latestDialog();
		// The id must exist as a resource, but this dialog may not contain the view, so it is
		// clicked only when found.
		View toForm = d.findViewById(id(a, "wan3456_autologin_tologin"));
		if (toForm != null) toForm.performClick();
		((EditText) find(d, "wan3456_login_account")).setText(user);
		((EditText) find(d, "wan3456_login_pass")).setText(pass);
		find(d, "wan3456_login_login").performClick();
		idleUntil(() -> UnionWan3456.isLogin);
		idleUntil(SdkTest::floatBallShown);
	}

	/** The float ball comes after a union login from an AsyncTask: wait for it so it lands in this test. */
	protected static boolean floatBallShown() {
		return floatBall() != null;
	}

	protected static Object floatBall() {
		try {
			// Read by reflection on the current UnionWan3456.instance; a missing field is rethrown
			// as IllegalStateException.
			Field f = UnionWan3456.class.getDeclaredField("mFloatView");
			f.setAccessible(true);
			return f.get(UnionWan3456.instance);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, String idName) {
		// Each find overload resolves the name to an id in the context's package and casts
		// unchecked to the caller's type, so a wrong type fails with ClassCastException at the
		// caller, and a view missing from this root gives null.
		return (T) root.findViewById(id(root.getContext(), idName));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(Dialog d, String idName) {
		return (T) d.findViewById(id(d.getContext(), idName));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T find(Activity a, String idName) {
		return (T) a.findViewById(id(a, idName));
	}

	private static int id(android.content.Context c, String name) {
		// getIdentifier answers 0 when no id resource has this name, so a mistyped name fails here
		// with the name in the message.
		int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
		assertTrue("no id " + name, id != 0);
		return id;
	}

	public static Dialog latestDialog() {
		// The last dialog Robolectric saw shown; it may have been dismissed since, which is why
		// the tests check isShowing separately.
		return ShadowDialog.getLatestDialog();
	}

	public static String latestToast() {
		// Text of the last toast shown, or null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
