/*
 * Serializable base for entities, holding the XML root node name and the UTF-8 encoding name.
 */
package com.example.tobacco1.entity;

import java.io.Serializable;

public abstract class Base implements Serializable {
	public static final String NODE_ROOT = "tobacco"; // xml根节点
	public static final String UTF8 = "UTF-8"; // 编码
}
