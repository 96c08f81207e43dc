package com.welmerex.gaea.client.core.logic;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.view.WidgetItem;

/**
 * 应用配置（config.xml）的读取。
 * 配置的根元素是 &lt;config&gt;，应用标识和版本写成子元素 &lt;appid&gt;、&lt;version&gt;，
 * 或写成根元素的同名属性。
 */
public class SrvManager {

	/**
	 * 由 config.xml 的根元素得到应用描述
	 * @param root 根元素
	 * @param requireAppId 为 true 时，没有应用标识的配置视为无效
	 * @return 应用描述，配置无效时为 null
	 */
	public static WidgetItem getServiceInfoFromXml(DomElement root, boolean requireAppId) {
		if (root == null || !"config".equals(root.getName())) {
			return null;
		}
		if (requireAppId && value(root, "appid") == null) {
			return null;
		}
		WidgetItem item = new WidgetItem();
		item.srvVersion = value(root, "version");
		return item;
	}

	/** 子元素的文本，没有子元素时取根元素的属性；都没有（或为空）时为 null */
	private static String value(DomElement root, String name) {
		String v = null;
		DomElement child = root.getChild(name);
		if (child != null) {
			v = child.getText();
		} else {
			v = root.getAttribute(name);
		}
		if (v != null && v.trim().length() == 0) {
			v = null;
		}
		return v == null ? null : v.trim();
	}
}
