package jp.lorlezo.android.sdk.auth.oauth;

/**
 * COG-OAuthの結果を受け取るハンドラ(アプリ側で実装する)
 */
public interface CogOAuthResponseHandler {
	/**
	 * ログイン結果
	 * @param result "success" または "error"
	 * @param token トークン(無い場合はnull)
	 */
	public void responseLogin(String result, String token);
}
