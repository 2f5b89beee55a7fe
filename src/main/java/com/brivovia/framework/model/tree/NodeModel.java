/*
 * One tree node with a title, an optional action link and its children in insertion order.
 * getSubNodes returns the field itself, so changes through it alter this node.
 */
package com.brivovia.framework.model.tree;

import java.util.ArrayList;

public class NodeModel {
	private String title;
	private String action;
	private ArrayList<NodeModel> subNodes = new ArrayList<NodeModel>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 添加子节点
	 * 
	 * @param node 子节点
	 */
	public void addSubNode(NodeModel node) {
		subNodes.add(node);
	}

	/**
	 * 返回子节点, 按添加的顺序
	 * 
	 * @return 子节点列表
	 */
	public ArrayList<NodeModel> getSubNodes() {
		return subNodes;
	}
}
