package com.brivovia.commons;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileIO {
	/**
	 * 读取 UTF-8 编码的文本文件
	 * 
	 * @param path 文件路径
	 * @return 文件内容, 文件不存在时为 null
	 * @throws Exception
	 */
	public static String readUTF8File(String path) throws Exception {
		File file = new File(path);
		if (!file.exists()) return null;
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * 以 UTF-8 编码写入文本文件, 目录不存在时创建
	 * 
	 * @param dir 目录
	 * @param name 文件名
	 * @param text 文件内容
	 * @throws Exception
	 */
	public static void writeUTF8File(String dir, String name, String text) throws Exception {
		File file = new File(dir);
		file.mkdirs();
		Files.write(new File(file, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 删除文件
	 * 
	 * @param path 文件路径
	 * @throws Exception
	 */
	public static void delFile(String path) throws Exception {
		new File(path).delete();
	}
}
