/*
 * Opens the login web screen and reports whether it could be started. The constructors that take
 * arguments store the client id, environment number, optional permission URL and response handler,
 * then register the instance in the CogOAuthContainer singleton. Each login call packs these
 * values, plus a login URL chosen from the environment number, into Intent extras and starts
 * CogOAuthWebActivity. That activity later fetches this same instance from the container and
 * reports the result through getResponseHandler(), so an instance with a handler must be built
 * before login is called.
 */
package jp.lorlezo.android.sdk.auth.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import jp.lorlezo.android.sdk.auth.oauth.CogOAuth;
import jp.lorlezo.android.sdk.auth.oauth.CogOAuthResponseHandler;

/**
 * COG-OAuth処理の実装クラス
 * COG-OAuth SDKを扱えば、自動的にCOG-OAuth機能を実行してくれるクラス
 */
public class CogOAuthImpl implements CogOAuth{
	
	//=========================================================
	// member
	//=========================================================
	private String client_id;
	/**
	 * Set only by the four-argument constructor. Otherwise it stays null and is sent as a null
	 * "permissionUrl" extra.
	 */
	private String permissionUrl;
	/**
	 * Called by the web activity when a login page or the app scheme is reached. It receives
	 * "success" or "error" and a token that may be null.
	 */
	private CogOAuthResponseHandler responseHandler;
	private int env;
	
	/**
	 * コンストラクタ
	 * @param apiEnv 接続先環境
	 * @param appKey クライアントID
	 * @param responseHandler CogOAuthResponseHandlerインターフェース
	 */
	public CogOAuthImpl(int apiEnv, String appKey, CogOAuthResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
		this.client_id = appKey;
		this.env = apiEnv;
		// 自身のインスタンスをコンテナクラスに設定(Activity側でアクセスするため)
		CogOAuthContainer.getInstance().setCogOAuth(this);
	}
	
	/**
	 * コンストラクタ
     * @param apiEnv 接続先環境
     * @param appKey クライアントID
	 * @param permissionUrl パーミッションURL
	 * @param responseHandler CogOAuthResponseHandlerインターフェース
	 */
	public CogOAuthImpl(int apiEnv, String appKey, String permissionUrl, CogOAuthResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
		this.client_id = appKey;
		this.env = apiEnv;
		this.permissionUrl = permissionUrl;
		Log.d("CogOAuthImpl",this.permissionUrl);
		// 自身のインスタンスをコンテナクラスに設定(Activity側でアクセスするため)
		CogOAuthContainer.getInstance().setCogOAuth(this);
	}

	/**
	 * Registers nothing in the container and leaves every field null or zero, so env is 0 and
	 * login takes the dev branch.
	 */
	public CogOAuthImpl() {
	}
	
	/**
	 * ログイン処理（認証）
	 * @param activity 呼び出し元Activity
	 */
	public Boolean login(Activity activity, String strDevServerIp, String strPreServerUrl,String php) {

		// ------------------------------------
		// 起動Activityクラスを取得(任意のクラス名を指定)
		// ------------------------------------
		Intent mainIntent = new Intent(activity.getApplicationContext(), CogOAuthWebActivity.class);
		// The web activity appends this id to the end of "LoginUrl" to form the page it loads.
		mainIntent.putExtra( "client_id", this.client_id );
		mainIntent.putExtra( "permissionUrl", this.permissionUrl);
        // ------------------------------------
        // 起動Activityクラスに接続先環境を渡す
        // ------------------------------------
		if ( this.env == 0 ) {      // DEV
			mainIntent.putExtra( "NetworkEnvType", "dev" );
			String combineUrl = "http://"+strDevServerIp+"/server/"+php+".php?client_id=";
			mainIntent.putExtra( "LoginUrl", combineUrl);
			Log.d("CogOAuthImpl","combineUrl : " + combineUrl);
		}else if ( this.env == 1 ) { // PRE
			mainIntent.putExtra( "NetworkEnvType", "pre" );
			// The caller's URL is used exactly as given, and the client id is still appended after
			// it.
			mainIntent.putExtra( "LoginUrl", strPreServerUrl);
			Log.d("CogOAuthImpl","combineUrl : " + strPreServerUrl);
		}else if ( this.env == 2 ) {  // WWW
			mainIntent.putExtra( "NetworkEnvType", "www" );
			mainIntent.putExtra( "LoginUrl", "https://www.portal.example/auth/oauth/authorize?client_id=" );
		}else{
			// With empty extras, the activity loads a URL made of the client id alone.
			mainIntent.putExtra( "NetworkEnvType", "" );
			mainIntent.putExtra( "LoginUrl", "" );
		}

        // ------------------------------------
        // 起動
        // ------------------------------------
		try {
			// Throws ActivityNotFoundException if CogOAuthWebActivity cannot be resolved, and that
			// case returns false.
			activity.startActivity(mainIntent);
		} catch (ActivityNotFoundException e){
			e.printStackTrace();
			return false;
		}

		// True only means the screen was launched. The login result comes later through the
		// response handler.
		return true;

		
	}
	/**
	 * ログイン処理（認証）
	 * @param activity 呼び出し元Activity
	 */
	public Boolean login( Activity activity ){
		// ------------------------------------
		// 起動Activityクラスを取得(任意のクラス名を指定)
		// ------------------------------------
		Intent mainIntent = new Intent(activity.getApplicationContext(), CogOAuthWebActivity.class);
		// Takes the same steps as the four-argument login, but the login URLs are fixed per
		// environment instead of supplied by the caller.
		mainIntent.putExtra( "client_id", this.client_id );
		mainIntent.putExtra( "permissionUrl", this.permissionUrl);
		// ------------------------------------
        // 起動Activityクラスに接続先環境を渡す
        // ------------------------------------
		if ( this.env == 0 ) {      // DEV
			mainIntent.putExtra( "NetworkEnvType", "dev" );
			mainIntent.putExtra( "LoginUrl", "http://203.0.113.10/server/oniMobileLogin.php?client_id=" );
		}else if ( this.env == 1 ) { // PRE
			mainIntent.putExtra( "NetworkEnvType", "pre" );
			mainIntent.putExtra( "LoginUrl", "http://10.202.3.61/member/login/oni?mobile_flag=1&os=" );
		}else if ( this.env == 2 ) {  // WWW
			mainIntent.putExtra( "NetworkEnvType", "www" );
			mainIntent.putExtra( "LoginUrl", "https://www.portal.example/auth/oauth/authorize?client_id=" );
		}else{
			mainIntent.putExtra( "NetworkEnvType", "" );
			mainIntent.putExtra( "LoginUrl", "" );
		}

        // ------------------------------------
        // 起動
        // ------------------------------------
		try {
			activity.startActivity(mainIntent);
		} catch (ActivityNotFoundException e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	//=========================================================
	// accessor
	//=========================================================

	/**
	 * ハンドラの取得
	 * @return .. APIレスポンスハンドラ 
	 */
	public CogOAuthResponseHandler getResponseHandler() {
		// Returns null for an instance made with the no-argument constructor.
		return responseHandler;
	}

}
