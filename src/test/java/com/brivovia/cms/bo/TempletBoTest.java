/*
 * Tests TempletBo against a fresh temporary application root per test, which holds a copy of
 * templet.jsp under WEB-INF/config/cms. Saving is expected to store a definition under
 * WEB-INF/config/_cms/org/s1 and to generate org/s1/code.jsp, where marked button inputs become
 * c:import tags. The other tests cover reading, listing, updating, deleting, include files,
 * duplicate codes and names that hold path separators.
 */
package com.brivovia.cms.bo;

import static org.junit.Assert.*;

import com.brivovia.cms.model.TempletModel;
import com.brivovia.framework.AppData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 模板的测试: 临时目录为系统路径, 内含 templet.jsp 的副本
 */
public class TempletBoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TempletBo bo = new TempletBo();

	@Before
	public void setSystemPath() throws Exception {
		File dir = tmp.newFolder("WEB-INF", "config", "cms");
		// The source path is relative to the working directory, so tests must run from the project
		// root.
		Files.copy(Paths.get("src/main/webapp/WEB-INF/config/cms/templet.jsp"), new File(dir, "templet.jsp").toPath());
		AppData.getInstance().setSystemPath(tmp.getRoot().getPath());
	}

	private static TempletModel templet(String code, String content) {
		TempletModel templet = new TempletModel();
		templet.setCode(code);
		templet.setContent(content);
		return templet;
	}

	private String read(String path) throws Exception {
		return Files.readString(new File(tmp.getRoot(), path).toPath());
	}

	@Test
	public void saveTempletWritesDefinitionAndPage() throws Exception {
		// Only type="button" inputs that carry a ctrltype are expected to be replaced. The text
		// input and the plain button stay verbatim. Attribute values appear in double, single and
		// no quotes.
		bo.saveTemplet("org", "s1", templet("Index", "<p>hi</p>\n"
				+ "<input type=\"button\" ctrltype=\"include\" file=\"head.html\" />\n"
				+ "<input type=\"button\" ctrltype='tag' tagid=\"tag-news\" catalogid=c1 count=\"5\" wordnum=\"20\"/>\n"
				+ "<input type=\"text\" ctrltype=\"include\" file=\"x.html\" />"
				+ "<input type=\"button\" value=\"ok\" />"));
		// The code Index is stored under the lower-case name index.
		assertTrue(new File(tmp.getRoot(), "WEB-INF/config/_cms/org/s1/index.xml").exists());
		// The include becomes an import of /org/s1/include/head.html. The tag becomes a
		// PortletAction import whose $catalogid, $count and $wordnum come from the attributes,
		// with tagid tag-news giving $MODULE=news. Each replacement ends with "\r\n" before the
		// original newline.
		assertEquals("<%@ page contentType=\"text/html; charset=utf-8\" pageEncoding=\"utf-8\"%>\n"
				+ "<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\"%>\n"
				+ "<html>\n<body>\n<p>hi</p>\n"
				+ "<c:import url=\"/org/s1/include/head.html\" charEncoding=\"utf-8\"></c:import>\r\n\n"
				+ "<c:import url=\"/PortletAction.cmd?$SYSTEM=cms&$MODULE=news&$catalogid=c1&$count=5&$wordnum=20\"></c:import>\r\n\n"
				+ "<input type=\"text\" ctrltype=\"include\" file=\"x.html\" /><input type=\"button\" value=\"ok\" />"
				+ "\n</body>\n</html>\n", read("org/s1/index.jsp"));
	}

	@Test
	public void getAndListTemplets() throws Exception {
		// Before any template is saved the list is null, not an empty array.
		assertNull(bo.listTemplets("org", "s1"));
		bo.saveTemplet("org", "s1", templet("a", "<p>a</p>"));
		bo.saveTemplet("org", "s1", templet("b", "<p>b</p>"));
		assertEquals("<p>b</p>", bo.getTemplet("org", "s1", "b").getContent());
		assertNull(bo.getTemplet("org", "s1", "c"));
		assertEquals(2, bo.listTemplets("org", "s1").length);
	}

	@Test
	public void updateTempletRegeneratesPage() throws Exception {
		bo.saveTemplet("org", "s1", templet("a", "<p>old</p>"));
		bo.updateTemplet("org", "s1", templet("a", "<p>new</p>"));
		assertEquals("<p>new</p>", bo.getTemplet("org", "s1", "a").getContent());
		assertTrue(read("org/s1/a.jsp").contains("<body>\n<p>new</p>\n</body>"));
	}

	@Test
	public void deleteTempletsRemovesDefinitionAndPage() throws Exception {
		bo.saveTemplet("org", "s1", templet("a", "<p>a</p>"));
		bo.saveTemplet("org", "s1", templet("b", "<p>b</p>"));
		// deleteTemplets takes an array of codes and removes only the named pages, so b.jsp stays.
		bo.deleteTemplets("org", "s1", new String[] { "a" });
		assertFalse(new File(tmp.getRoot(), "org/s1/a.jsp").exists());
		assertTrue(new File(tmp.getRoot(), "org/s1/b.jsp").exists());
		assertEquals("b", bo.listTemplets("org", "s1")[0].getCode());
		assertEquals(1, bo.listTemplets("org", "s1").length);
	}

	@Test
	public void getIncludeFileListsIncludeFolder() throws Exception {
		// A missing include folder gives null. Otherwise the result holds bare file names.
		assertNull(bo.getIncludeFile("org", "s1"));
		tmp.newFolder("org", "s1", "include");
		tmp.newFile("org/s1/include/head.html");
		assertArrayEquals(new String[] { "head.html" }, bo.getIncludeFile("org", "s1"));
	}

	@Test
	public void savingAnExistingCodeThrows() throws Exception {
		bo.saveTemplet("org", "s1", templet("a", "<p>a</p>"));
		try {
			// Codes compare case-insensitively: A clashes with a, the message shows the lower-case
			// code, and the stored content is unchanged.
			bo.saveTemplet("org", "s1", templet("A", "<p>b</p>"));
			fail();
		} catch (Exception e) {
			assertEquals("模板号:a已经存在!", e.getMessage());
		}
		assertEquals("<p>a</p>", bo.getTemplet("org", "s1", "a").getContent());
	}

	@Test
	public void namesHoldingAPathSeparatorThrow() throws Exception {
		// Each of these names must be rejected both as a template code and as a site id, with the
		// same message.
		String[] bad = { "x/y", "../s1", "." };
		for (int i = 0; i < bad.length; i++) {
			try {
				bo.saveTemplet("org", "s1", templet(bad[i], ""));
				fail(bad[i]);
			} catch (Exception e) {
				assertEquals("名称无效:" + bad[i], e.getMessage());
			}
			try {
				bo.getIncludeFile("org", bad[i]);
				fail(bad[i]);
			} catch (Exception e) {
				assertEquals("名称无效:" + bad[i], e.getMessage());
			}
		}
	}
}
