/*
 * A command-line demo that points AppData at a web-application root and builds a login from its
 * arguments. It then prints the user's site roles, the site menu, the catalog tree, the roles for
 * an optional catalog, and the site's template codes. The roles come from SiteBo and are stored on
 * the login before the tree calls, which receive that same login.
 */
package com.brivovia.cms;

import com.brivovia.cms.bo.CatalogBo;
import com.brivovia.cms.bo.ContentBo;
import com.brivovia.cms.bo.SiteBo;
import com.brivovia.cms.bo.TempletBo;
import com.brivovia.cms.model.TempletModel;
import com.brivovia.framework.AppData;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.tree.NodeModel;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * 示例 (不是测试): 做调用者的那部分工作, 在自己的数据库上运行业务对象
 */
public class Example {
	private static PrintStream out;

	/**
	 * 参数: SYSTEMPATH ORGCODE USERCODE SITEID [CATALOGID]
	 * 
	 * @param args 参数
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Uses UTF-8 with autoflush, so the Chinese labels print as UTF-8 whatever the platform
		// charset is.
		out = new PrintStream(System.out, true, "UTF-8");
		if (args.length < 4) {
			out.println("参数: SYSTEMPATH ORGCODE USERCODE SITEID [CATALOGID]");
			return;
		}
		try {
			AppData.getInstance().setSystemPath(args[0]);
			LoginModel login = new LoginModel();
			login.setOrgCode(args[1]);
			login.setUserCode(args[2]);
			login.setRoles(new SiteBo().getRole(login, args[3]));
			out.println("站点权限: " + Arrays.toString(login.getRoles()));
			out.println("站点菜单:");
			print(new SiteBo().getSiteTree(login, args[3]), 0);
			out.println("栏目树:");
			print(new CatalogBo().createCatalogTree(login, args[3]), 0);
			if (args.length > 4) {
				out.println("栏目" + args[4] + "的权限: " + Arrays.toString(new ContentBo().getRoles(login, args[3], args[4])));
			}
			TempletModel[] templets = new TempletBo().listTemplets(args[1], args[3]);
			out.print("模板:");
			// listTemplets can return null, for example before any template exists. The guard then
			// prints only the label.
			for (int i = 0; (templets != null) && (i < templets.length); i++) {
				out.print(" " + templets[i].getCode());
			}
			out.println();
		} catch (Exception e) {
			out.println(e.getMessage());
		}
	}

	/**
	 * Indents two spaces per depth level and appends the action only when it is set. Children
	 * print depth-first in the order they were added.
	 */
	private static void print(NodeModel node, int depth) {
		String indent = "";
		for (int i = 0; i < depth; i++) indent += "  ";
		out.println(indent + node.getTitle() + (node.getAction() == null ? "" : " " + node.getAction()));
		for (int i = 0; i < node.getSubNodes().size(); i++) {
			print(node.getSubNodes().get(i), depth + 1);
		}
	}
}
