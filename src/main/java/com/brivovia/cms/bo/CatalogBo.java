/*
 * Builds a navigation tree of one site's catalogs for the logged-in user's organization. The root
 * takes the site's name, and each catalog becomes a node whose action lists that catalog's
 * children. createCatalogTree loads every catalog row in a single query. fillSubCatalog then walks
 * that in-memory list recursively, placing each row under the node whose code equals its PARENTID.
 */
package com.brivovia.cms.bo;

import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.tree.NodeModel;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogBo {
	/**
	 * 生成栏目树
	 * 
	 * @param login 当前登录用户信息
	 * @param siteid 站点编号
	 * @return 树
	 * @throws Exception
	 */
	public NodeModel createCatalogTree(LoginModel login, String siteid) throws Exception {
		NodeModel root = new NodeModel();
		
		DatabaseBo dbo = new DatabaseBo();
		// An organization with no site of this code gets an exception, not an empty tree.
		ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select NAME from cms_site where orgcode=? and code=?", new String[] { login.getOrgCode(), siteid });
		if (list.size() == 0) 
			throw new Exception("站点号:" + siteid + "不存在!");
		HashMap<String, String> map = list.get(0);
		root.setTitle(map.get("NAME"));
		
		// Rows are sorted by parentid, then sn, so siblings are added in sn order at every level.
		list = dbo.prepareQuery("select CODE,NAME,PARENTID from cms_catalog where orgcode=? and siteid=? order by parentid,sn", new String[] { login.getOrgCode(), siteid });
		if (list.size() == 0) return root;
		
		for (int i = 0; i < list.size(); i++) {
			map = list.get(i);
			String parentId = map.get("PARENTID");
			// Only rows with a null or empty PARENTID become top-level nodes.
			if ((parentId != null) && (!parentId.equals(""))) continue;
			NodeModel node = new NodeModel();
			node.setTitle(map.get("NAME"));
			node.setAction("catalog.cmd?$ACTION=list&siteid=" + siteid + "&parentid=" + map.get("CODE"));
			root.addSubNode(node);
			
			fillSubCatalog(list, siteid, map.get("CODE"), node);
		}
		return root;
	}
	
	private void fillSubCatalog(ArrayList<HashMap<String, String>> list, String siteid, String parentId, NodeModel pNode) {
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> map = list.get(i);
			String str = map.get("PARENTID");
			// Each call rescans the whole list for rows whose PARENTID equals this code. A row
			// whose parent code is not in the list is never placed.
			if ((str == null) || (str.equals("")) || (!str.equals(parentId))) continue;
			NodeModel node = new NodeModel();
			node.setTitle(map.get("NAME"));
			node.setAction("catalog.cmd?$ACTION=list&siteid=" + siteid + "&parentid=" + map.get("CODE"));
			pNode.addSubNode(node);
			
			fillSubCatalog(list, siteid, map.get("CODE"), node);
		}
	}
	
}
