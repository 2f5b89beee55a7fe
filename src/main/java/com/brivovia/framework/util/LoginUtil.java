package com.brivovia.framework.util;

import com.brivovia.framework.model.LoginModel;

public class LoginUtil {
	/**
	 * 返回登录用户是否拥有指定的权限
	 * 
	 * @param login 登录用户
	 * @param role 权限
	 * @return true/false
	 */
	public static boolean isRole(LoginModel login, String role) {
		String[] roles = login.getRoles();
		if (roles == null) return false;
		for (int i = 0; i < roles.length; i++) {
			if (role.equals(roles[i])) return true;
		}
		return false;
	}
}
