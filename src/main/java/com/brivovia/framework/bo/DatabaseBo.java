/*
 * Runs parameterised SQL queries and returns each row as a map from the uppercased column label to
 * the column's string value. Every query opens its own JDBC connection, using url, user and
 * password read from WEB-INF/config/database.properties under the AppData root.
 * AppData.setSystemPath must therefore be called before any query. getRowData delegates to
 * prepareQuery and keeps only the first row.
 */
package com.brivovia.framework.bo;

import com.brivovia.framework.AppData;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class DatabaseBo {
	/**
	 * 执行带参数的查询
	 * 
	 * @param sql 查询语句
	 * @param params 参数
	 * @return 记录列表, 每行以大写的列名为键
	 * @throws Exception
	 */
	public ArrayList<HashMap<String, String>> prepareQuery(String sql, String[] params) throws Exception {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Connection conn = getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// params must not be null; pass an empty array when the SQL has no placeholders.
			// Values bind in order to placeholders 1..n, always as strings.
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// A label such as siteName becomes the key SITENAME. getString returns numeric
					// columns as text and SQL NULL as null.
					map.put(meta.getColumnLabel(i).toUpperCase(), rs.getString(i));
				}
				list.add(map);
			}
		} finally {
			// Closing in finally releases the connection even when preparing or executing the
			// query throws.
			conn.close();
		}
		return list;
	}

	/**
	 * 返回查询的第一行记录
	 * 
	 * @param sql 查询语句
	 * @param params 参数
	 * @return 第一行记录, 没有记录时为 null
	 * @throws Exception
	 */
	public HashMap<String, String> getRowData(String sql, String[] params) throws Exception {
		ArrayList<HashMap<String, String>> list = prepareQuery(sql, params);
		// No matching row yields null, not an empty map.
		if (list.size() == 0) return null;
		return list.get(0);
	}

	private Connection getConnection() throws Exception {
		Properties props = new Properties();
		// Plain concatenation works because AppData.setSystemPath always stores the root with a
		// trailing "/".
		InputStream in = new FileInputStream(AppData.getInstance().getSystemPath() + "WEB-INF/config/database.properties");
		try {
			props.load(in);
		} finally {
			in.close();
		}
		return DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
	}
}
