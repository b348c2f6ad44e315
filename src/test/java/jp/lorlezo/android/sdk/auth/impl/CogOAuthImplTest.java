/*
 * Checks that each login overload starts CogOAuthWebActivity, with extras whose environment name
 * and login URL follow the constructor's index. It also checks that login returns false when that
 * Activity is not registered. Robolectric captures each started Intent, and started() takes the
 * next one and compares its extras.
 */
package jp.lorlezo.android.sdk.auth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CogOAuthImplTest {

	/**
	 * Expected login URL for index 2 in both overloads, so the server arguments leave it
	 * unchanged.
	 */
	private static final String WWW = "https://www.portal.example/auth/oauth/authorize?client_id=";
	private Activity app;

	@Before
	public void setUp() {
		app = Robolectric.buildActivity(Activity.class).setup().get();
		// 起動はマニフェストに宣言された画面だけ
		shadowOf(app.getApplication()).checkActivities(true);
	}

	/**
	 * Each call consumes one recorded Intent, so every login must be followed by exactly one
	 * started call, in the same order.
	 */
	private void started(String env, String loginUrl) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CogOAuthWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("CID", intent.getStringExtra("client_id"));
		assertEquals("perm", intent.getStringExtra("permissionUrl"));
		assertEquals(env, intent.getStringExtra("NetworkEnvType"));
		assertEquals(loginUrl, intent.getStringExtra("LoginUrl"));
	}

	@Test
	public void loginStartsTheScreenForEachEnvironment() {
		// Row position is the environment index; index 3 expects an empty name and an empty login
		// URL.
		String[][] envs = { { "dev", "http://203.0.113.10/server/oniMobileLogin.php?client_id=" },
				{ "pre", "http://10.202.3.61/member/login/oni?mobile_flag=1&os=" }, { "www", WWW }, { "", "" } };
		for (int env = 0; env < envs.length; env++) {
			assertTrue(new CogOAuthImpl(env, "CID", "perm", null).login(app));
			started(envs[env][0], envs[env][1]);
		}
	}

	@Test
	public void loginWithServersBuildsTheLoginUrl() {
		// Expected: index 0 puts the host into a fixed login path, index 1 passes the third
		// argument through unchanged, and index 2 ignores both.
		assertTrue(new CogOAuthImpl(0, "CID", "perm", null).login(app, "127.0.0.1", "http://127.0.0.1/pre?os=", "login"));
		started("dev", "http://127.0.0.1/server/login.php?client_id=");
		assertTrue(new CogOAuthImpl(1, "CID", "perm", null).login(app, "127.0.0.1", "http://127.0.0.1/pre?os=", "login"));
		started("pre", "http://127.0.0.1/pre?os=");
		assertTrue(new CogOAuthImpl(2, "CID", "perm", null).login(app, "127.0.0.1", "http://127.0.0.1/pre?os=", "login"));
		started("www", WWW);
	}

	@Test
	public void loginAnswersFalseWhenTheScreenIsMissing() {
		// With checkActivities on, removing the Activity makes its start fail, and both overloads
		// are expected to report that as false.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, CogOAuthWebActivity.class));
		assertFalse(new CogOAuthImpl(2, "CID", "perm", null).login(app));
		assertFalse(new CogOAuthImpl(0, "CID", "perm", null).login(app, "127.0.0.1", "", "login"));
	}
}
