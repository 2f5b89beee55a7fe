package com.brivovia.commons;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class XmlSerializer {
	private static XmlSerializer instance = new XmlSerializer();

	/**
	 * 返回序列化器的唯一实例
	 * 
	 * @return 实例
	 */
	public static XmlSerializer getInstance() {
		return instance;
	}

	/**
	 * 将对象以 XML 格式写入文件, 目录不存在时创建
	 * 
	 * @param obj 对象
	 * @param path 文件路径
	 * @throws Exception
	 */
	public void toXMLFile(Object obj, String path) throws Exception {
		File file = new File(path);
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			encoder.writeObject(obj);
		} finally {
			encoder.close();
		}
	}

	/**
	 * 从 XML 文件读出对象
	 * 
	 * @param path 文件路径
	 * @return 对象, 文件不存在时为 null
	 * @throws Exception
	 */
	public Object fromXMLFile(String path) throws Exception {
		File file = new File(path);
		if (!file.exists()) return null;
		XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)));
		try {
			return decoder.readObject();
		} finally {
			decoder.close();
		}
	}
}
