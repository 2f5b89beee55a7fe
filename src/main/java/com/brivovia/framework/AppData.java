package com.brivovia.framework;

public class AppData {
	private static AppData instance = new AppData();

	private String systemPath;

	/**
	 * 返回应用数据的唯一实例
	 * 
	 * @return 实例
	 */
	public static AppData getInstance() {
		return instance;
	}

	/**
	 * 返回 Web 应用的根目录, 以 "/" 结尾
	 * 
	 * @return 根目录
	 */
	public String getSystemPath() {
		return systemPath;
	}

	/**
	 * 设置 Web 应用的根目录
	 * 
	 * @param systemPath 根目录
	 */
	public void setSystemPath(String systemPath) {
		if (!systemPath.endsWith("/")) systemPath = systemPath + "/";
		this.systemPath = systemPath;
	}
}
