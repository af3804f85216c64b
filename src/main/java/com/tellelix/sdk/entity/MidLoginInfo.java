/*
 * Login result fields; UnderAgeLimit reads hasIdAuth, idAuth, age, isHoliday, isNewIdAuth, uid and
 * userName to decide which limits apply.
 */
package com.tellelix.sdk.entity;

import com.tellelix.entity.result.MidResult;

public class MidLoginInfo extends MidResult {
	public String uid;
	public String userName;
	public String phone;
	public String qq;
	public String email;
	public int idAuth;
	public int age;
	public String password;
	public boolean isNew;
	public int time;
	public String authCode;
	public boolean isHoliday = false;
	public int hasIdAuth;
	public boolean isNewIdAuth = false;
}
