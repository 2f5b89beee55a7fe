/*
 * Carries the logged-in user's organisation code, user code and role names. A null roles array
 * means no roles, which LoginUtil.isRole reports as false.
 */
package com.brivovia.framework.model;

public class LoginModel {
	private String orgCode;
	private String userCode;
	private String[] roles;

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String[] getRoles() {
		return roles;
	}

	public void setRoles(String[] roles) {
		this.roles = roles;
	}
}
