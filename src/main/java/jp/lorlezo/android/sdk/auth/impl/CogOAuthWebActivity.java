/*
 * Shows a login page in a WebView and reports the outcome to the response handler of the
 * CogOAuthImpl stored in CogOAuthContainer. onCreate reads the client id, environment and login
 * URL from the Intent extras, joins the URL and id, and loads the result. The WebViewClient shows
 * a progress indicator while each page loads. When a finished page's URL contains the fixed
 * callback path, it pulls out the token query value, reports it once, and closes the activity. A
 * URL with the app's custom scheme reports success without a token. The m_login flag is shared by
 * the callbacks, and once set it blocks further navigation and repeat reports.
 */
package jp.lorlezo.android.sdk.auth.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 認証画面用Activityクラス
 */
public class CogOAuthWebActivity extends Activity {

	//=========================================================
	// member(定数)
	//=========================================================
	private final String DEV_AUTH_SCHEME = "https";
	private final String DEV_AUTH_ATHORITY = "dev.portal.example";
	private final String DEV_AUTH_END_PATH = "/auth/oauth/authorize";
	private final String DEV_PERMISSON_SCHEME = "https";
	private final String DEV_PERMISSON_ATHORITY = "dev.portal.example";
	private final String DEV_PERMISSON_END_PATH = "/pc";
	private final String PRV_AUTH_SCHEME = "https";
	private final String PRV_AUTH_ATHORITY = "pre.portal.example";
	private final String PRV_AUTH_END_PATH = "/auth/oauth/authorize";
	private final String PRV_PERMISSON_SCHEME = "https";
	private final String PRV_PERMISSON_ATHORITY = "pre.portal.example";
	private final String PRV_PERMISSON_END_PATH = "/pc";
	private final String AUTH_SCHEME = "https";
	private final String AUTH_ATHORITY = "www.portal.example";
	private final String AUTH_END_PATH = "/auth/oauth/authorize";
	private final String PERMISSON_SCHEME = "https";
	private final String PERMISSON_ATHORITY = "www.portal.example";
	private final String PERMISSON_END_PATH = "/pc/oauth_client/callback/android/cog";
	private final String CLIENT_ID_PRM = "client_id";
	private final String PERMISSON_CODE_PARAM = "code";
	
	//=========================================================
	// member(変数)
	//=========================================================
	private String m_strEnv;
	/**
	 * Stays an empty string if the Intent has no extras. If extras exist but the key is missing,
	 * getString returns null.
	 */
	private String m_client_id = "";
	private String m_strPermRetUrl = "";
	private String m_strTitle = "";
	/**
	 * Becomes true once the callback page has been handled. After that, shouldOverrideUrlLoading
	 * stops every navigation and onPageFinished skips the report.
	 */
	private boolean m_login = false;
	private Activity m_activity;
	/**
	 * Prefix that the client id is appended to, such as "...?client_id=" + "abc" giving
	 * "...?client_id=abc".
	 */
	private String m_loginUrl = "";

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ------------------------------------
		// このActivity自身
		// ------------------------------------
		m_activity = this;
		
		// Saved before setTitle("COG") replaces it, so onPageFinished can put back the original
		// title.
		m_strTitle = this.getTitle().toString();
		
		// Reset on every creation, so a recreated activity can report again.
		m_login = false;

		// ------------------------------------
		// ログインパラメータ取得
		// ------------------------------------
		if ( this.getIntent() != null ) {
			if ( this.getIntent().getExtras() != null ) {
				m_client_id = this.getIntent().getExtras().getString("client_id");
				m_strPermRetUrl = this.getIntent().getExtras().getString("permissionUrl");
				m_strEnv = this.getIntent().getExtras().getString("NetworkEnvType");
				// A missing key yields null, and string joining then turns it into the text "null"
				// inside the URL.
				m_loginUrl = this.getIntent().getExtras().getString("LoginUrl");
				Log.d( "CogOAuthWebActivity", "ClintId : (" + m_client_id + ")" );
			}else{
				// Returning here leaves the activity open with no content and does not call
				// finish.
				return;
			}
		}else{
			return;
		}

		String strServerUrl = m_loginUrl + m_client_id;

		// プログレスバーを表示させるのに必要
		setTitle("COG");  // 初期タイトル
		// Android requires window features to be requested before setContentView is called. This
		// order lets the title-bar progress indicator work.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Webviewを作る
		WebView webview = new WebView( m_activity );
		
		m_activity.setContentView( webview );
		
		// javascriptを有効化
		webview.getSettings().setJavaScriptEnabled(true);

		// クライアントの設定
		webview.setWebChromeClient(new WebChromeClient());
		// Gives the WebView input focus so the login form can receive keystrokes.
		webview.requestFocus( View.FOCUS_DOWN );

		Log.d( "CogOAuthWebActivity", "login : (" + strServerUrl + ")" );

		// COG Login画面をロード
		webview.loadUrl(strServerUrl);
    	
        // ------------------------------------
        // イベント処理
        // ------------------------------------
		webview.setWebViewClient(new WebViewClient(){
        	
			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
			 */
			@Override
			public void onPageStarted(WebView view, String strUrl, Bitmap favicon) {
				// Each page start shows the indeterminate progress indicator, and onPageFinished
				// hides it.
				super.onPageStarted(view, strUrl, favicon);
				
	        	// プログレスバーを表示
	        	setProgressBarIndeterminateVisibility(true);
			}

			// Only logs the realm and does not act on the login request.
			@Override
			public void onReceivedLoginRequest (WebView view, String realm,
					String account, String args) {
				Log.d( "CogOAuthWebActivity", "onReceivedLoginRequest : (" + realm + ")" );
			}
			

			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
				boolean handled = false;

				Log.d( "CogOAuthWebActivity", "shouldOverrideUrlLoading : (" + strUrl + ")" );

				// After login, the navigation is stopped and true is returned, so the WebView does
				// not follow the link.
				if ( m_login ) {
					view.stopLoading();
					handled = true;
				}else{
					// Before login, the link is loaded in this same WebView instead of being
					// handed to another app.
					view.loadUrl(strUrl);
				}
				
				return handled;
			}

			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
			 */
			@SuppressWarnings("deprecation")
			@Override
			public void onPageFinished(WebView view, String strUrl) {
				super.onPageFinished(view, strUrl);
				
				Log.d( "CogOAuthWebActivity", "onPageFinished : " + strUrl );
				
				setProgressBarIndeterminateVisibility(false);
				
				//------------------------------------
				// タイトル復旧()
				//------------------------------------
				setTitle( m_strTitle );                

				//------------------------------------
				// ログイン完了的な画面が表示された
				//------------------------------------
				String permUrl = m_strPermRetUrl;
				// The match uses this fixed path. The permission URL read from the Intent is not
				// used for it.
				permUrl = "/client/sp/AndroidApp.html";
				if(strUrl.indexOf(permUrl) != -1) {
					// Stops a second report if the callback page finishes loading more than once.
					if ( m_login == false ) {	
						m_login = true;
						
						//CallBackのURLから
						//トークンを取得
						CogOAuthImpl impl = CogOAuthContainer.getInstance().getCogOAuth();
						String getPrm = "?token=";
						// Example: for ".../client/sp/AndroidApp.html?token=XYZ&x=1", the index of
						// "?token=" plus 7 points at "X". The part before the first "&" is cut
						// from there, giving "XYZ". If "?token=" is not found, the index is -1 and
						// the error branch runs.
						int tokenIndex = strUrl.indexOf(getPrm);
						if(tokenIndex > getPrm.length()){
							tokenIndex = tokenIndex + getPrm.length();
							String[] strary = strUrl.split("&");
							// With no "&" in the URL, the first element is the whole URL, so the
							// token runs to its end.
							String token = strary[0].substring(tokenIndex);
							
							Log.d( "CogOAuthWebActivity", "onPageFinished[Code] : received" );
							
							impl.getResponseHandler().responseLogin("success",token);
						}else{
							Log.d( "CogOAuthWebActivity", "onPageFinished : toke null\uf04c" );
							impl.getResponseHandler().responseLogin("error",null);
						}

					}
					// Closes the screen every time the callback path appears, even when m_login
					// was already true.
					m_activity.finish();
				}

				//onisoulsp:// を読み込んだら終了
				String scheme="onisoulsp://";
				// Checked independently of the callback path above. Any URL containing this custom
				// scheme reports success with a null token and closes the screen.
				int schemeIndex = strUrl.indexOf(scheme);
				if(schemeIndex != -1) {
					Log.d("CogOAuthWebActivity","onisoulsp://onisoulsp://onisoulsp://onisoulsp://onisoulsp://onisoulsp://");

					CogOAuthImpl impl = CogOAuthContainer.getInstance().getCogOAuth();
					impl.getResponseHandler().responseLogin("success",null);
					m_activity.finish();
				}

			}

			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				Log.d( "CogOAuthWebActivity", "onReceivedError : " + description );
				// Replaces the failed page with plain text that shows the error code and the
				// description.
				view.loadDataWithBaseURL( null, "\ufffd\u5177\uf039\ufffd\ufffd(" + errorCode + "):" + description, "text/plain", "utf-8", null);
			}

			/* (非 Javadoc)
			 * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
			 */
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so that page is not displayed and only a
				// log line records the error.
				handler.cancel();
				Log.d( "CogOAuthWebActivity", "onReceivedSslError : " + error.toString() );
			}
		});
    }

}
