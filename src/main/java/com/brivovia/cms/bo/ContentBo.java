package com.brivovia.cms.bo;

import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Works out which content roles the logged-in user holds for a site and, optionally, one of its
 * catalogs. Roles come from the user codes on the site row, and from the given catalog row and
 * each of its ancestors. The result is null when the site is unknown, or when no catalog is given
 * and the user holds no site-level post.
 */
public class ContentBo {
	/**
	 * 获取当前登录用户的权限列表
	 * 
	 * @param login 登录用户信息
	 * @param siteid 站点号
	 * @param catalogid 栏目号
	 * @return 权限列表
	 * @throws Exception
	 */
	public String[] getRoles(LoginModel login, String siteid, String catalogid) throws Exception {
		DatabaseBo dbo = new DatabaseBo();
		ArrayList<HashMap<String, String>> list = dbo.prepareQuery("select * from cms_site where orgcode=? and code=?" , new String[] { login.getOrgCode(), siteid });
		if (list.size() == 0) return null;
		
		boolean isAdm = false;
		boolean isWriter = false;
		boolean isRemark = false;
		
		HashMap<String, String> map = list.get(0);
		String id = map.get("ADMID");
		if (id.equals(login.getUserCode())) {
			isAdm = true;
		}
		id = map.get("WRITERID");
		if ((id != null) && (id.equals(login.getUserCode()))) {
			isWriter = true;
		}
		id = map.get("REMARKADMID");
		if ((id != null) && (id.equals(login.getUserCode()))) {
			isRemark = true;
		}
		// With no catalog, holding any of the three site posts yields only {"sitereleaser"}, even
		// for a site administrator or writer.
		if ((catalogid == null) || (catalogid.equals(""))) {
			if ((!isAdm) && (!isWriter) && (!isRemark)) {
				return null;
			}
			String[] role = { "sitereleaser" };
			return role;
		}
		ArrayList roles = new ArrayList();
		if (isAdm) 
			roles.add("siteadmin");
		if (isWriter) 
			roles.add("sitewriter");
		if (isRemark) 
			roles.add("siteremark");
	
		// Site administrators and site writers skip the catalog lookup. Everyone else, including a
		// comment administrator, gets roles from the catalog chain.
		if ((!isAdm) && (!isWriter)) {
			ArrayList<HashMap<String, String>> ls = new ArrayList<HashMap<String, String>>();
			list = dbo.prepareQuery("select * from cms_catalog where orgcode=? and siteid=? and code=?", new String[] { login.getOrgCode(),siteid, catalogid });
			// An unknown catalog code returns null, even if siteremark was already collected.
			if (list.size() == 0) return null;
			map = list.get(0);
			ls.add(map);
			id = map.get("PARENTID");
			// Follows PARENTID upward and adds each ancestor row to ls. It stops at a root row
			// with an empty PARENTID, or when a parent code has no row.
			for (; (id != null) && (!id.equals("")); id = map.get("PARENTID")) {
				list = dbo.prepareQuery("select * from cms_catalog where orgcode=? and siteid=? and code=?", new String[] {login.getOrgCode(), siteid, id });
				if (list.size() == 0) break;
				map = list.get(0);
				ls.add(map);
			}
			boolean isAuditor = false;
			boolean isReleaser = false;
			
			// A post held on any row in the chain counts, so a writer on a parent catalog is a
			// writer on every catalog below it.
			for (int i = 0; i < ls.size(); i++) {
				map = ls.get(i);
				if (!isWriter) {
					id = map.get("WRITERID");
					if (SiteBo.isInclude(id, login)) {
						isWriter = true;
					}
				}
				if (!isAuditor) {
					id = map.get("AUDITORID");
					if (SiteBo.isInclude(id, login)) {
						isAuditor = true;
					}
				}
				if (!isReleaser) {
					id = map.get("RELEASERID");
					if (SiteBo.isInclude(id, login)) {
						isReleaser = true;
					}
				}
			}
			if (isWriter) {
				roles.add("sitewriter");
			}
			if (isAuditor) {
				roles.add("siteauditor");
			}
			if (isReleaser) {
				roles.add("sitereleaser");
			}
		}
		// The array can be empty rather than null, when a catalog exists but no role matched.
		String[] role = new String[roles.size()];
		roles.toArray(role);
		return role;
	}
}
