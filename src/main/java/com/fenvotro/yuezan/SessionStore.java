/*
 * Key-value session storage with setters for the user id and the token.
 */
package com.fenvotro.yuezan;

public interface SessionStore {
	public String getValue(String key, String defaultValue);
	public void setUserId(String userId);
	public void setToken(String token);
	public String getToken();
}
