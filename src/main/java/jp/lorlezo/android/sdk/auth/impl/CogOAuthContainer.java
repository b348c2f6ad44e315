/*
 * Keeps one process-wide CogOAuthImpl in an eagerly built singleton; getCogOAuth returns null
 * until setCogOAuth has stored one, and each set replaces the last.
 */
package jp.lorlezo.android.sdk.auth.impl;

/**
 * CogOAuthImplを保持するコンテナクラス(Activity側でアクセスするため)
 */
public class CogOAuthContainer {

	private static final CogOAuthContainer instance = new CogOAuthContainer();
	private CogOAuthImpl cogOAuth;

	public static CogOAuthContainer getInstance() {
		return instance;
	}

	public CogOAuthImpl getCogOAuth() {
		return cogOAuth;
	}

	public void setCogOAuth(CogOAuthImpl cogOAuth) {
		this.cogOAuth = cogOAuth;
	}
}
