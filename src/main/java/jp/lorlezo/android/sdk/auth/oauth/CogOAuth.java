package jp.lorlezo.android.sdk.auth.oauth;

import android.app.Activity;

public interface CogOAuth {
	/**
	 * ログイン処理（認証）
	 * @param activity 呼び出し元Activity
	 */
	public Boolean login(Activity activity, String strDevServerIp, String strPreServerUrl,String php);
	/**
	 * ログイン処理（認証）
	 * @param activity 呼び出し元Activity
	 */
	public Boolean login(Activity activity);

}
