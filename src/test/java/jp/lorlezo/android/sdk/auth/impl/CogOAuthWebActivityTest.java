/*
 * Robolectric tests for the OAuth web screen. setUp starts a login through CogOAuthImpl, takes the
 * intent the host activity launched, and builds CogOAuthWebActivity from it. It then pulls out the
 * screen's WebView and WebViewClient so each test can fire page events directly. The callback
 * appends its result and token to a shared list, which tests check along with whether the screen
 * is finishing.
 */
package jp.lorlezo.android.sdk.auth.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class CogOAuthWebActivityTest {

	private static final String CALLBACK = "http://127.0.0.1/client/sp/AndroidApp.html";
	/**
	 * Gets the result and then the token from each callback; staying empty means no callback
	 * fired.
	 */
	private final List<String> got = new ArrayList<>();
	private CogOAuthWebActivity screen;
	private WebView web;
	private WebViewClient client;

	@Before
	public void setUp() {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		new CogOAuthImpl(0, "CID", "perm", (result, token) -> got.addAll(Arrays.asList(result, token)))
				.login(app, "127.0.0.1", "", "login");
		screen = Robolectric.buildActivity(CogOAuthWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		web = (WebView) shadowOf(screen).getContentView();
		client = shadowOf(web).getWebViewClient();
	}

	@Test
	public void signInHandsOnTheTokenAndStopsNavigation() {
		assertEquals("http://127.0.0.1/server/login.php?client_id=CID", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, "http://127.0.0.1/server/login.php?client_id=CID");
		// A false return, plus /next becoming the last loaded URL, shows the client loads ordinary
		// pages itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/next"));
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
		assertTrue(got.isEmpty());
		assertFalse(screen.isFinishing());

		client.onPageFinished(web, CALLBACK + "?token=T1&state=s");
		assertEquals(Arrays.asList("success", "T1"), got);
		assertTrue(screen.isFinishing());

		// Once finished, the screen ignores a second callback and blocks navigation, so the last
		// URL stays /next and the list keeps only T1.
		client.onPageFinished(web, CALLBACK + "?token=T2");
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/after"));
		assertEquals("http://127.0.0.1/next", shadowOf(web).getLastLoadedUrl());
		assertEquals(Arrays.asList("success", "T1"), got);
	}

	@Test
	public void callbackWithoutTokenIsAnError() {
		// A callback URL with no token parameter reports error with a null token.
		client.onPageFinished(web, CALLBACK + "?state=s");
		assertEquals(Arrays.asList("error", null), got);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void onisoulspPageEndsTheScreen() {
		// A page on the onisoulsp scheme counts as success without a token.
		client.onPageFinished(web, "onisoulsp://close");
		assertEquals(Arrays.asList("success", null), got);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void screenWithoutExtrasShowsNothing() {
		// Without the extras that login puts in the intent, the activity sets no content view and
		// never calls back.
		Activity empty = Robolectric.buildActivity(CogOAuthWebActivity.class).setup().get();
		assertNull(shadowOf(empty).getContentView());
		assertTrue(got.isEmpty());
	}

	@Test
	public void loadErrorsShowTheErrorAndSslErrorsCancel() {
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://127.0.0.1/");
		// The error page text ends with the code in parentheses, here -2 for ERROR_HOST_LOOKUP,
		// then the description.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("(-2):net::ERR_NAME_NOT_RESOLVED"));

		SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
		// SSL errors are cancelled rather than allowed to proceed.
		client.onReceivedSslError(web, handler, Shadow.newInstanceOf(SslError.class));
		assertTrue(shadowOf(handler).wasCancelCalled());
	}
}
