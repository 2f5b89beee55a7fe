package com.brivovia.cms.bo;

import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.tree.NodeModel;
import com.brivovia.framework.util.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds a site's menu tree and computes the site roles that decide which entries appear. getRole
 * reads the site row and the catalog rows that mention the user, and returns role names.
 * getSiteTree does not compute roles itself; it reads them through LoginUtil.isRole and hangs the
 * site's catalog hierarchy under the 站点内容 node. isInclude tests whether a user code appears in a
 * comma-separated code list, and ContentBo also uses it.
 */
public class SiteBo 
{
	/**
	 * 生成用户在站点下的权限树
	 * 
	 * @param login 当前登录用户
	 * @param siteid 站点编号
	 * @return 树
	 * @throws Exception
	 */
	public NodeModel getSiteTree(LoginModel login, String siteid) throws Exception {
		DatabaseBo dbo = new DatabaseBo();
		HashMap<String, String> map = dbo.getRowData("select * from cms_site where orgcode=? and code=?", new String[] { login.getOrgCode(), siteid });
		// getRowData may give null or an empty map for a missing site, and both are treated as not
		// found.
		if ((map == null) || (map.size() == 0))
			throw new Exception("站点" + siteid + "的定义信息不存在!");
		
		NodeModel root = new NodeModel();
		root.setTitle(map.get("NAME"));
		
		NodeModel node;
		// Only siteadmin unlocks template, catalog, survey and link management. The later blocks
		// also admit one narrower role each.
		if(LoginUtil.isRole(login, "siteadmin"))
		{
			node = new NodeModel();
			node.setTitle("模板管理");
			node.setAction("templet.cmd?$ACTION=list&siteid=" + siteid);
			root.addSubNode(node);
			
			node = new NodeModel();
			node.setTitle("栏目管理");
			node.setAction("../frame.jsp?system=cms&module=catalog&name=catalog&siteid=" + siteid);
			root.addSubNode(node);
			
			node = new NodeModel();
			node.setTitle("网上调查");
			node.setAction("vote.cmd?$ACTION=list&siteid=" + siteid);
			root.addSubNode(node);
			
			node = new NodeModel();
			node.setTitle("友情链接");
			node.setAction("link.cmd?$ACTION=list&siteid=" + siteid);
			root.addSubNode(node);
		}
		
		if (LoginUtil.isRole(login, "siteadmin") || LoginUtil.isRole(login, "siteremark")) 
		{
			node = new NodeModel();
			node.setTitle("评论管理");
			node.setAction("remark.cmd?$ACTION=list&siteid=" + siteid);
			root.addSubNode(node);
			
			node = new NodeModel();
			node.setTitle("留言版");
			node.setAction("msgboard.cmd?$ACTION=list&siteid=" + siteid);
			root.addSubNode(node);
		}
		
		if (LoginUtil.isRole(login, "siteadmin") || LoginUtil.isRole(login, "siteauditor")) 
		{
			node = new NodeModel();
			node.setTitle("内容审核");
			node.setAction("audit.cmd?$ACTION=list&siteid=" + siteid);
			root.addSubNode(node);
		}
		
		if (LoginUtil.isRole(login, "siteadmin") || LoginUtil.isRole(login, "sitereleaser")) 
		{
			node = new NodeModel();
			node.setTitle("内容发布");
			node.setAction("release.cmd?$ACTION=list&siteid=" + siteid);
			root.addSubNode(node);
		}
		
		// The content node is added for every user, whatever their roles. The catalog loop below
		// attaches to it because node still refers to this object.
		node = new NodeModel();
		node.setTitle("站点内容");
		node.setAction("content.cmd?$ACTION=list&siteid=" + siteid);
		root.addSubNode(node);
		
		// The rows are loaded once and ordered by parentid, then sn. addSubCatalog rescans this
		// same list for each level.
		ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select CODE,NAME,PARENTID,SITEID from cms_catalog where orgcode=? and siteid=? order by parentid,sn", new String[] { login.getOrgCode(), siteid });
		if (list.size() == 0) return root;
		
		for (int i = 0; i < list.size(); i++) {
			map = list.get(i);
			String parentId = map.get("PARENTID");
			// Only rows with a null or empty PARENTID are top-level catalogs.
			if ((parentId != null) && (!parentId.equals(""))) continue;
			NodeModel sub = new NodeModel();
			sub.setTitle(map.get("NAME"));
			sub.setAction("content.cmd?$ACTION=list&siteid=" + siteid + "&catalogid=" + map.get("CODE"));
			node.addSubNode(sub);
			
			addSubCatalog(list, sub, map.get("CODE"));
		}
		return root;
	}

	private void addSubCatalog(ArrayList<HashMap<String, String>> list, NodeModel node, String parentid) {
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, String> map = list.get(i);
			String str = map.get("PARENTID");
			if ((str == null) || (str.equals("")) || (!str.equals(parentid))) continue;
			NodeModel sub = new NodeModel();
			sub.setTitle(map.get("NAME"));
			// Nested nodes take the site from each row's SITEID, while top-level nodes use the
			// siteid argument. The two agree because the query filters on siteid.
			sub.setAction("content.cmd?$ACTION=list&siteid=" + map.get("SITEID") + "&catalogid=" + map.get("CODE"));
			node.addSubNode(sub);
			
			addSubCatalog(list, sub, map.get("CODE"));
		}
	}

	/**
	 * 返回用户的站点权限列表
	 * 
	 * @param login 登录用户
	 * @param siteid 站点号
	 * @return 权限列表
	 * @throws Exception
	 */
	public String[] getRole(LoginModel login, String siteid) throws Exception {
		DatabaseBo dbo = new DatabaseBo();
		ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select * from cms_site where orgcode=? and code=?" , new String[] { login.getOrgCode(), siteid });
		if (list.size() == 0) {
			return null;
		}
		boolean isWriter = false;
		ArrayList ls = new ArrayList();
		HashMap<String, String> map = list.get(0);
		// Only the site administrator is compared without a null check, unlike the remark and
		// writer codes below.
		if (map.get("ADMID").equals(login.getUserCode())) {
			ls.add("siteadmin");
		}
		String id = map.get("REMARKADMID");
		if ((id != null) && (id.equals(login.getUserCode()))) {
			ls.add("siteremark");
		}
		id = map.get("WRITERID");
		if ((id != null) && (id.equals(login.getUserCode()))) {
			isWriter = true;
		}
		// LIKE only narrows the rows. A user code 12 also matches a list holding 123, so isInclude
		// below makes the exact comparison against each entry.
		ArrayList<HashMap<String, String>> recs = dbo.prepareQuery("select * from cms_catalog where orgcode=? and siteid=? and (WRITERID like ? or AUDITORID like ? or RELEASERID like ?)", new String[] { login.getOrgCode(), siteid, "%"+ login.getUserCode() + "%","%"+ login.getUserCode() + "%","%"+ login.getUserCode() + "%" });
		boolean isAuditor = false;
		boolean isReleaser = false;

		// Each flag is set by the first matching row and not rechecked, so the roles are the union
		// over every matching catalog.
		for (int i = 0; i < recs.size(); i++) {
			map = recs.get(i);
			if (!isWriter) {
				id = map.get("WRITERID");
				if (isInclude(id, login)) {
					isWriter = true;
				}
			}
			if (!isAuditor) {
				id = map.get("AUDITORID");
				if (isInclude(id, login)) {
					isAuditor = true;
				}
			}
			if (!isReleaser) {
				id = map.get("RELEASERID");
				if (isInclude(id, login)) {
					isReleaser = true;
				}
			}
		}
		if (isWriter) {
			ls.add("sitewriter");
		}
		if (isAuditor) {
			ls.add("siteauditor");
		}
		if (isReleaser) {
			ls.add("sitereleaser");
		}
		// A user with no role gets null instead of an empty array.
		if (ls.size() == 0) {
			return null;
		}
		String[] ret = new String[ls.size()];
		ls.toArray(ret);
		return ret;
	}

	/**
	 * 返回检查的用户是否在用户集合中
	 * 
	 * @param users 用户集合
	 * @param login 检查的用户
	 * @return true/false
	 */
	public static boolean isInclude(String users, LoginModel login) {
		// A null or empty list includes no one.
		if ((users == null) || (users.equals(""))) {
			return false;
		}
		// Entries are compared exactly, with no trimming. For example, "a, b" does not include b,
		// because the second entry is " b".
		String[] ids = users.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(login.getUserCode())) {
				return true;
			}
		}
		return false;
	}
}
