/*
 * Plain holder with getters and setters and no checks. Values are stored exactly as given, and
 * accessTokenExpire is kept as text, so callers must parse it before comparing it with a clock.
 */
package com.dortano.Dao;

/**
 * 认证服务器下发的 token 与 sessionKey；accessTokenExpire 为过期时刻（秒）
 */
public class BaseInfo {

	private int id;
	private String accessToken;
	private String accessTokenExpire;
	private String sessionKey;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessTokenExpire() {
		return accessTokenExpire;
	}

	public void setAccessTokenExpire(String accessTokenExpire) {
		this.accessTokenExpire = accessTokenExpire;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
