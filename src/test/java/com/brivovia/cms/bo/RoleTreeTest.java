/*
 * Tests SiteBo role lookup, ContentBo per-catalog roles, the site menu tree and the catalog tree
 * against an in-memory H2 database. The class-rule folder serves as the application root.
 * createDatabase writes a database.properties file there that names the in-memory database, so
 * each connection DatabaseBo opens reaches the same data. setSystemPath runs before every test
 * because AppData is a shared singleton that other tests, such as TempletBoTest, also repoint.
 */
package com.brivovia.cms.bo;

import static org.junit.Assert.*;

import com.brivovia.framework.AppData;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.tree.NodeModel;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 权限与树的测试: 内存 H2 数据库, 表结构取自 cms.sql
 */
public class RoleTreeTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void createDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named database alive after its last connection closes, so
		// the close at the end of this method does not drop the data.
		String url = "jdbc:h2:mem:roletree;DB_CLOSE_DELAY=-1";
		// The nested folders match the WEB-INF/config/database.properties path that DatabaseBo
		// reads.
		File config = tmp.newFolder("WEB-INF", "config");
		Files.writeString(new File(config, "database.properties").toPath(), "url=" + url + "\nuser=sa\npassword=\n");
		Connection conn = DriverManager.getConnection(url, "sa", "");
		Statement st = conn.createStatement();
		// The script path is relative to the working directory, so these tests must run from the
		// project root.
		st.execute("runscript from 'src/main/webapp/WEB-INF/config/cms/cms.sql'");
		// The tests expect adm, w and rm to hold the site's admin, writer and remark roles.
		st.execute("insert into cms_site values ('org', 's1', '站点一', 'adm', 'w', 'rm')");
		// c2 is a child of c1. c3 has an empty-string parent yet renders as top-level, just like
		// c1 with its null parent. The catalog user list 'u1,u2' gives u2 the writer role.
		st.execute("insert into cms_catalog values ('org', 's1', 'c1', '新闻', null, 1, 'u1,u2', 'a1', 'r1'),"
				+ " ('org', 's1', 'c2', '国内', 'c1', 1, 'u3', null, null),"
				+ " ('org', 's1', 'c3', '公告', '', 2, 'u10', null, null)");
		conn.close();
	}

	@Before
	public void setSystemPath() {
		AppData.getInstance().setSystemPath(tmp.getRoot().getPath());
	}

	private static LoginModel login(String user, String... roles) {
		LoginModel login = new LoginModel();
		login.setOrgCode("org");
		login.setUserCode(user);
		// Passing no roles leaves the login's roles null.
		login.setRoles(roles.length == 0 ? null : roles);
		return login;
	}

	private static String[] role(String user) throws Exception {
		return new SiteBo().getRole(login(user), "s1");
	}

	private static String[] roles(String user, String catalogid) throws Exception {
		return new ContentBo().getRoles(login(user), "s1", catalogid);
	}

	/**
	 * Renders a title followed by its children in brackets, separated by commas. A childless node
	 * renders as its title only. For example, a root with child 新闻, which has child 国内, renders as
	 * 站点一[新闻[国内]].
	 */
	private static String render(NodeModel node) {
		String s = node.getTitle();
		for (int i = 0; i < node.getSubNodes().size(); i++) {
			s += (i == 0 ? "[" : ",") + render(node.getSubNodes().get(i));
		}
		return node.getSubNodes().size() == 0 ? s : s + "]";
	}

	@Test
	public void getRoleGivesEachSiteRole() throws Exception {
		assertArrayEquals(new String[] { "siteadmin" }, role("adm"));
		assertArrayEquals(new String[] { "siteremark" }, role("rm"));
		assertArrayEquals(new String[] { "sitewriter" }, role("w"));
		assertArrayEquals(new String[] { "sitewriter" }, role("u2"));
		assertArrayEquals(new String[] { "siteauditor" }, role("a1"));
		assertArrayEquals(new String[] { "sitereleaser" }, role("r1"));
	}

	@Test
	public void getRoleIgnoresPartOfACodeAndUnknownUsers() throws Exception {
		// "u" is a prefix of u1, u2, u3 and u10, but the lookup must still give it no role, so
		// matching is on whole codes.
		assertNull(role("u"));
		assertNull(role("nobody"));
		assertNull(new SiteBo().getRole(login("adm"), "nosite"));
	}

	@Test
	public void getRolesForWholeSite() throws Exception {
		// With a null or empty catalog id, each site-level user gets sitereleaser, while u1, who
		// appears only on a catalog, gets null.
		assertArrayEquals(new String[] { "sitereleaser" }, roles("adm", null));
		assertArrayEquals(new String[] { "sitereleaser" }, roles("w", ""));
		assertArrayEquals(new String[] { "sitereleaser" }, roles("rm", null));
		assertNull(roles("u1", null));
	}

	@Test
	public void getRolesForCatalogInheritsFromParents() throws Exception {
		// Users listed on parent c1, and site users, keep their roles on child c2. u3, listed only
		// on c2, gets an empty array on c1, which differs from the null returned for an unknown
		// catalog.
		assertArrayEquals(new String[] { "siteadmin" }, roles("adm", "c2"));
		assertArrayEquals(new String[] { "sitewriter" }, roles("w", "c2"));
		assertArrayEquals(new String[] { "siteremark" }, roles("rm", "c2"));
		assertArrayEquals(new String[] { "sitewriter" }, roles("u1", "c2"));
		assertArrayEquals(new String[] { "siteauditor" }, roles("a1", "c2"));
		assertArrayEquals(new String[] { "sitereleaser" }, roles("r1", "c2"));
		assertArrayEquals(new String[0], roles("u3", "c1"));
		assertNull(roles("u3", "nocatalog"));
	}

	@Test
	public void getSiteTreeForSiteAdmin() throws Exception {
		NodeModel root = new SiteBo().getSiteTree(login("adm", "siteadmin"), "s1");
		// The admin menu has eight entries before 站点内容, so the content node is at index 8. That
		// node holds the catalog tree, with list actions per catalog.
		assertEquals("站点一[模板管理,栏目管理,网上调查,友情链接,评论管理,留言版,内容审核,内容发布,站点内容[新闻[国内],公告]]", render(root));
		NodeModel content = root.getSubNodes().get(8);
		assertEquals("content.cmd?$ACTION=list&siteid=s1", content.getAction());
		assertEquals("content.cmd?$ACTION=list&siteid=s1&catalogid=c1", content.getSubNodes().get(0).getAction());
		assertEquals("content.cmd?$ACTION=list&siteid=s1&catalogid=c2", content.getSubNodes().get(0).getSubNodes().get(0).getAction());
	}

	@Test
	public void getSiteTreeShowsTheMenuOfEachRole() throws Exception {
		String catalogs = "站点内容[新闻[国内],公告]]";
		// No roles, or sitewriter alone, shows only the content node. Each other role adds its own
		// entries, and auditor plus releaser shows both.
		assertEquals("站点一[" + catalogs, render(new SiteBo().getSiteTree(login("x"), "s1")));
		assertEquals("站点一[" + catalogs, render(new SiteBo().getSiteTree(login("x", "sitewriter"), "s1")));
		assertEquals("站点一[评论管理,留言版," + catalogs, render(new SiteBo().getSiteTree(login("x", "siteremark"), "s1")));
		assertEquals("站点一[内容审核," + catalogs, render(new SiteBo().getSiteTree(login("x", "siteauditor"), "s1")));
		assertEquals("站点一[内容审核,内容发布," + catalogs, render(new SiteBo().getSiteTree(login("x", "siteauditor", "sitereleaser"), "s1")));
	}

	@Test
	public void createCatalogTreeNestsByParent() throws Exception {
		NodeModel root = new CatalogBo().createCatalogTree(login("adm"), "s1");
		assertEquals("站点一[新闻[国内],公告]", render(root));
		// In the catalog tree, a node's action lists catalogs whose parentid is that node's id,
		// here c2.
		assertEquals("catalog.cmd?$ACTION=list&siteid=s1&parentid=c2", root.getSubNodes().get(0).getSubNodes().get(0).getAction());
	}

	@Test
	public void unknownSiteThrows() throws Exception {
		try {
			new SiteBo().getSiteTree(login("adm", "siteadmin"), "nosite");
			fail();
		} catch (Exception e) {
			// The two calls report a missing site with different messages.
			assertEquals("站点nosite的定义信息不存在!", e.getMessage());
		}
		try {
			new CatalogBo().createCatalogTree(login("adm"), "nosite");
			fail();
		} catch (Exception e) {
			assertEquals("站点号:nosite不存在!", e.getMessage());
		}
	}
}
