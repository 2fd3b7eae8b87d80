/*
 * Holds a user's nickname, birthday, signature and image URL as public strings, all null
 * initially.
 */
package com.fenvotro.yuezan;

public class ProfileData {

	public String nickname = null;
	public String birthday = null;
	public String sign = null;
	public String imageUrl = null;
}
