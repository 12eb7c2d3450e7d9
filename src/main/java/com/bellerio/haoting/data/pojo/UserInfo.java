/*
 * The Weibo binding that WeiboActivity fills after the OAuth exchange: the user_id response
 * parameter and the access token with its secret, handed to SinaDao.save.
 */
package com.bellerio.haoting.data.pojo;

public class UserInfo {
	private String userId;
	private String token;
	private String tokenSecret;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
}
