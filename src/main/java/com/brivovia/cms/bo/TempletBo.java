/*
 * Stores page templates as XML files under WEB-INF/config/_cms/<org>/<site>/ and renders each one
 * into a JSP under <org>/<site>/ in the system path. Saving or updating a template writes the XML
 * first. writeTemplet then splices the template content into the shared
 * WEB-INF/config/cms/templet.jsp at its PAGE-CONTENT marker. On the way, getJSPContent and
 * createJspTag rewrite marked button inputs into c:import tags. Before each path is built,
 * checkName requires every site id and template code to be one path segment directly under its
 * parent directory.
 */
package com.brivovia.cms.bo;

import com.brivovia.cms.model.TempletModel;
import com.brivovia.commons.FileIO;
import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.AppData;
import com.brivovia.framework.templet.HtmlJspUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

public class TempletBo 
{
	/**
	 * 返回站点号下定义的全部模板
	 * 
	 * @param orgCode 单位号
	 * @param siteid 站点号
	 * @return 模板数组
	 * @throws Exception
	 */
	public TempletModel[] listTemplets(String orgCode, String siteid) throws Exception {
		// Every entry in the site directory is deserialized, and null results are skipped. A
		// missing directory and an empty result both return null.
		checkName(AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode, siteid);
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode + "/" + siteid;
		File dir = new File(file);
		if (!dir.exists()) return null;
		String[] names = dir.list();
		ArrayList<TempletModel> list = new ArrayList<TempletModel>();
		for (int i = 0; i < names.length; i++) {
			TempletModel Templet = (TempletModel) XmlSerializer.getInstance()
					.fromXMLFile(file + "/" + names[i]);
			if (Templet != null) {
				list.add(Templet);
			}
		}
		if (list.size() == 0) {
			return null;
		}
		TempletModel[] Templets = new TempletModel[list.size()];
		list.toArray(Templets);
		return Templets;
	}

	/**
	 * 创建新的模板
	 * 
	 * @param orgCode 单位号
	 * @param siteid 站点号
	 * @param Templet 模板的定义
	 * @throws Exception
	 */
	public void saveTemplet(String orgCode, String siteid, TempletModel Templet) throws Exception {
		// The code is lower-cased before the checks and the file name. So ABC and abc both map to
		// abc.xml, and the second save is rejected as existing.
		Templet.setCode(Templet.getCode().toLowerCase());
		checkName(AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode, siteid);
		checkName(AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode + "/" + siteid, Templet.getCode());
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/"
				+ orgCode + "/" + siteid + "/" + Templet.getCode() + ".xml";
		File f = new File(file);
		if (f.exists()) {
			throw new Exception("模板号:" + Templet.getCode() + "已经存在!");
		}
		// The XML is written before the JSP. If writeTemplet then fails, the XML remains, and a
		// later save with the same code is refused.
		XmlSerializer.getInstance().toXMLFile(Templet, file);
		writeTemplet(orgCode, siteid, Templet);
	}

	/**
	 * 获取模板定义
	 * 
	 * @param orgCode 单位号
	 * @param siteid 站点号
	 * @param code 模板号
	 * @return 模板的定义
	 * @throws Exception
	 */
	public TempletModel getTemplet(String orgCode, String siteid, String code) throws Exception {
		checkName(AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode, siteid);
		checkName(AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode + "/" + siteid, code);
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/"
				+ orgCode + "/" + siteid + "/" + code + ".xml";
		return (TempletModel) XmlSerializer.getInstance().fromXMLFile(file);
	}

	/**
	 * 更新模板定义并重新生成模板页面
	 * 
	 * @param orgCode 单位号
	 * @param siteid 站点号
	 * @param Templet 模板的定义
	 * @throws Exception
	 */
	public void updateTemplet(String orgCode, String siteid, TempletModel Templet) throws Exception {
		checkName(AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode, siteid);
		checkName(AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode + "/" + siteid, Templet.getCode());
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/"
				+ orgCode + "/" + siteid + "/" + Templet.getCode() + ".xml";
		// There is no existence check, so updating an unknown code creates both files.
		XmlSerializer.getInstance().toXMLFile(Templet, file);
		writeTemplet(orgCode, siteid, Templet);
	}

	/**
	 * 删除选中的模板
	 * 
	 * @param orgCode 单位号
	 * @param siteid 站点号
	 * @param selected 选中的模板号
	 * @throws Exception
	 */
	public void deleteTemplets(String orgCode, String siteid, String[] selected) throws Exception {
		checkName(AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/" + orgCode, siteid);
		// The site id is checked against both roots, because the loop deletes from the config
		// directory and from the page directory.
		checkName(AppData.getInstance().getSystemPath() + orgCode, siteid);
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/_cms/"
				+ orgCode + "/" + siteid + "/";
		for (int i = 0; i < selected.length; i++) {
			// Each selected code is checked against both directories before either of its files is
			// deleted.
			checkName(file, selected[i]);
			checkName(AppData.getInstance().getSystemPath() + orgCode + "/" + siteid, selected[i]);
			FileIO.delFile(file + selected[i] + ".xml");
			FileIO.delFile(AppData.getInstance().getSystemPath() + orgCode + "/" + siteid + "/" + selected[i] + ".jsp");
		}
	}

	/**
	 * 用模板内容替换 templet.jsp 中的 PAGE-CONTENT 标记, 生成模板页面
	 */
	private void writeTemplet(String orgCode, String siteid, TempletModel Templet) throws Exception {
		checkName(AppData.getInstance().getSystemPath() + orgCode, siteid);
		checkName(AppData.getInstance().getSystemPath() + orgCode + "/" + siteid, Templet.getCode());
		// Every template page is built from this one shared skeleton.
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/cms/templet.jsp";
		String content = FileIO.readUTF8File(file);
		if ((content == null) || (content.equals(""))) {
			throw new Exception("模板内容为空,请校对文件:WEB-INF/config/cms/templet.jsp");
		}

		StringBuffer sbHtml = new StringBuffer();
		// Only the first PAGE-CONTENT is replaced; any later occurrence stays as text.
		int nPos = content.indexOf("PAGE-CONTENT");
		if (nPos != -1) {
			sbHtml.append(content.substring(0, nPos));
			sbHtml.append(getJSPContent(orgCode, siteid, Templet));
			nPos += "PAGE-CONTENT".length();
		}

		// Without a marker, nPos stays -1 and the skeleton is written unchanged, without template
		// content. With a marker, "A PAGE-CONTENT B" becomes "A " + content + " B".
		sbHtml.append(content.substring(nPos == -1 ? 0 : nPos));
		file = AppData.getInstance().getSystemPath() + orgCode + "/" + siteid;
		FileIO.writeUTF8File(file, Templet.getCode() + ".jsp", sbHtml.toString());
	}

	private String getJSPContent(String orgCode, String siteid, TempletModel Templet) throws Exception {
		// The pieces from getHtmlTags are copied in order, and only qualifying button inputs are
		// replaced.
		ArrayList<String> list = HtmlJspUtil.getHtmlTags(Templet.getContent());
		if (list.size() == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			String tag = list.get(i);
			if ((tag == null) || (tag.equals(""))) {
				continue;
			}
			if ((tag.startsWith("<")) && (tag.endsWith(">"))) {
				// A tag is rewritten only if it starts with "<input ", contains type="button" with
				// a space on each side, and has a ctrltype attribute. For example, <input
				// type="button" ctrltype="include" file="top.jsp"> qualifies. A tag ending in
				// type="button">, or written in upper case, is copied as is.
				if (tag.indexOf("<input ") != 0) {
					sb.append(tag);
				} else if (tag.indexOf(" type=\"button\" ") == -1) {
					sb.append(tag);
				} else {
					if (tag.indexOf(" ctrltype=") == -1) {
						sb.append(tag);
					} else {
						String jspTag = createJspTag(orgCode, siteid, tag);
						// For an unrecognized ctrltype, createJspTag returns null, and the
						// original input tag is kept.
						if ((jspTag == null) || (jspTag.equals(""))) {
							sb.append(tag);
						} else {
							sb.append(jspTag);
						}
					}
				}
			} else {
				sb.append(tag);
			}
		}
		return sb.toString();
	}

	private String createJspTag(String orgCode, String siteid, String tag) {
		// Line breaks inside the tag are removed before its attributes are parsed.
		String text = tag.replaceAll("\r\n", "");
		text = text.replaceAll("\r", "");
		text = text.replaceAll("\n", "");
		HashMap<String, String> map = HtmlJspUtil.getTagProps(text);
		String ctrltype = map.get("ctrltype");
		if ((ctrltype == null) || (ctrltype.equals(""))) {
			return null;
		}
		if (ctrltype.equals("include")) {
			text = map.get("file");
			return "<c:import url=\"/" + orgCode + "/" + siteid + "/include/" + text
					+ "\" charEncoding=\"utf-8\"></c:import>" + "\r\n";
		}
		if (ctrltype.equals("tag")) {
			text = map.get("tagid");
			// The module is the second hyphen-separated part of tagid, so tagid "x-news" gives
			// $MODULE=news.
			String[] portlet = text.split("-");
			String tagJsp = "/PortletAction.cmd?$SYSTEM=cms&$MODULE=" + portlet[1] + "&$catalogid=" + map.get("catalogid");

			text = map.get("count");
			// count, more and wordnum are appended only when present and non-empty.
			if ((text != null) && (!text.equals(""))) {
				tagJsp = tagJsp + "&$count=" + text;
			}
			text = map.get("more");
			if ((text != null) && (!text.equals(""))) {
				tagJsp = tagJsp + "&$more=" + text;
			}
			text = map.get("wordnum");
			if ((text != null) && (!text.equals(""))) {
				tagJsp = tagJsp + "&$wordnum=" + text;
			}

			return "<c:import url=\"" + tagJsp + "\"></c:import>" + "\r\n";
		}
		return null;
	}

	/**
	 * 返回站点下定义的包含装饰文件
	 * 
	 * @param orgCode 单位号
	 * @param siteid 站点号
	 * @return 包含文件的数组
	 * @throws Exception
	 */
	public String[] getIncludeFile(String orgCode, String siteid) throws Exception {
		checkName(AppData.getInstance().getSystemPath() + orgCode, siteid);
		String file = AppData.getInstance().getSystemPath() + orgCode + "/" + siteid + "/include";
		File f = new File(file);
		// A missing include folder returns null; otherwise the raw directory listing is returned.
		if (!f.exists()) return null;
		
		return f.list();
	}

	/**
	 * 检查名称是否为目录下的单一路径段
	 */
	private static void checkName(String dir, String name) throws Exception {
		// The name is resolved against dir and normalized, and it passes only if the result's
		// parent is exactly dir. For example, "a" passes, while "../a", "a/b", "." and "" fail.
		Path base = Paths.get(dir).toAbsolutePath().normalize();
		Path path = base.resolve(String.valueOf(name)).normalize();
		if (!base.equals(path.getParent())) {
			throw new Exception("名称无效:" + name);
		}
	}
}
