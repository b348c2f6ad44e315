/*
 * Runs a sample app screen that starts SDK login from onCreate, then acts as the login server. It
 * builds the login screen from the Intent the app started and prints the first URL that screen
 * loads. It then reports a finished page at the callback URL, taken from -Durl or a default that
 * carries a token. The app's handler prints the result, and the test prints whether the login
 * screen is finishing.
 */
package jp.lorlezo.android.sdk.auth.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import jp.lorlezo.android.sdk.auth.impl.CogOAuthImpl;
import jp.lorlezo.android.sdk.auth.impl.CogOAuthWebActivity;
import jp.lorlezo.android.sdk.auth.oauth.CogOAuthResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 使用例: SDKでログインするアプリ画面。READMEのコマンドがRobolectric上で実行する
 * (mvn -B -q test -Dtest=LoginExample [-Durl=...])。
 * ログインサーバの役は、ログイン画面のページを -Durl のURLで読み込み完了させることだけ。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

	public static class AppScreen extends Activity implements CogOAuthResponseHandler {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Index 0 with a host, a pre URL and a login name; the screen itself is passed as
			// handler, so responseLogin prints on this Activity.
			new CogOAuthImpl(0, "example-client", this).login(this, "127.0.0.1", "http://127.0.0.1/pre", "login");
		}

		@Override
		public void responseLogin(String result, String token) {
			System.out.println("responseLogin: " + result + ", token: " + token);
		}
	}

	@Test
	public void run() {
		AppScreen app = Robolectric.buildActivity(AppScreen.class).setup().get();
		// Robolectric records started Intents rather than launching them, so the recorded Intent
		// is used by hand to create the login screen with its extras.
		Activity screen = Robolectric.buildActivity(CogOAuthWebActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		WebView web = (WebView) shadowOf(screen).getContentView();
		System.out.println("login page: " + shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web,
				System.getProperty("url", "http://127.0.0.1/client/sp/AndroidApp.html?token=example-token&state=1"));
		System.out.println("login screen closed: " + screen.isFinishing());
	}
}
